/*
 * Central game object that owns the model, five fixed tabs, an optional full-screen Screen and an
 * optional Dialog, and routes the platform's update, draw and input calls among them. setup queues
 * the loading steps as Runnables, and update runs one step per call after a short warm-up; the
 * last step builds the model and tabs and opens the title screen. While a screen is set it
 * receives updates, drawing and input; when it is null the side tab bar and the current tab do,
 * and a dialog takes input ahead of both. Options are kept as one comma-separated local string
 * plus per-device properties. Game saves go to local storage and, once logged in, to a remote
 * store, and login merges each local and remote slot by save version.
 */
package org.newdawn.touchquest.game;

import java.io.IOException;
import java.util.ArrayList;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.GameContextConstants;
import org.newdawn.touchapi.LoginPromptListener;
import org.newdawn.touchapi.Sound;
import org.newdawn.touchapi.http.HttpCallback;
import org.newdawn.touchapi.http.HttpPoster;
import org.newdawn.touchapi.xml.VerboseRuntimeException;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;
import org.newdawn.touchquest.data.DynamicLocations;
import org.newdawn.touchquest.data.Levels;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.Quests;
import org.newdawn.touchquest.data.Shops;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.Mixture;
import org.newdawn.touchquest.data.common.Modifier;
import org.newdawn.touchquest.data.common.PetTypes;
import org.newdawn.touchquest.data.common.SkillRecord;
import org.newdawn.touchquest.data.common.TreasureMapRecord;
import org.newdawn.touchquest.data.map.LoadedMap;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.map.towns.OverlandMap;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.data.script.Scripts;
import org.newdawn.touchquest.game.pad.PadAccess;
import org.newdawn.touchquest.util.Util;
import org.newdawn.touchquest.util.UtilProperties;

/**
 * The game main object - provides control and display of the game state, as
 * well as saving and loading objects
 */
public class TouchQuest implements
						ModelContext, Game,
						LoginPromptListener {

	/**
	 * Local property key; isOnScreenTargetEnabled reads it with a default of "false", and setup
	 * seeds it by platform when it has never been set.
	 */
	private static final String ON_SCREEN_TARGET = "onscreen.target";

	/**
	 * Local property key; setTabletMode stores it and switches the resolution between 800x600 and
	 * 480x320.
	 */
	private static final String TABLET_MODE = "tablet.mode";

	/** Big mode will let the game run in 800x600 mode */
	private static final String BIG_MODE = "big.mode";

	/** Hardcore mode will make it harder */
	private static final String HARDCORE_MODE = "hard.core";
	
	/**
	 * Local property key read with a default of "true", so monster info is on until it is
	 * explicitly set to false.
	 */
	private static final String MONSTER_INFO = "monster.info";
	
	/**
	 * Local property key read with a default of "true"; shake only vibrates while it holds "true".
	 */
	private static final String VIBRATE = "vibrate";
	
	/** The time between saves */
	private static final long SAVE_INTERVAL = 1000 * 60 * 5;
	
	/** Perma Death */
	private static final String PERMADEATH = "perma.death";
	
	/** Option for the layout of IJKL key commands */
	private static final String IJKL  = "ijkl";

	/** Cycles before a held cursor starts repeating */
	private static final int MOVE_TIMER_INITIAL = 15;
	/** Cycles between repeats of a held cursor */
	private static final int MOVE_TIMER_INTERVAL = 5;

	/**
	 * Created by a loading step in setup, so it stays null until that step has run;
	 * showUpgradeScreen picks between this and B_SCREEN by platform code.
	 */
	public static UScreen U_SCREEN;
	/**
	 * Created in the same loading step as U_SCREEN and null before it runs.
	 */
	public static BScreen B_SCREEN;
	
	/** The single instance of this game */
	public static TouchQuest single;

	/** The store to post to */
	private static final String STORE_URL = System.getProperty("store.url", "http://api.gamestore.example/api/store.php");
	
	/** The item name purchased to upgrade the game */
	private static final String ITEM_NAME = "upgrade";

	/**
	 * Spacing in pixels between on-screen cursor buttons, used both to draw the pad and to
	 * hit-test touches; setup raises it to 54 when the screen is wider than 480.
	 */
	public static int CURSOR_SPACE = 48;
	/**
	 * Vertical spacing of the up button above the bottom cursor row; raised to 54 together with
	 * CURSOR_SPACE on wide screens.
	 */
	public static int CURSOR_SPACE_HEIGHT = 48;
	/** Cursors Off */
	public static final int CURSORS_OFF = 0;
	/** Cursors on the left */
	public static final int CURSORS_LEFT = 10;
	/** Cursor to the right */
	public static final int CURSORS_RIGHT = 20;
	/** Cursor on the centre */
	public static final int CURSORS_CENTER = 30;
	
	/**
	 * X position of the first cursor button when the pad is laid out on the left.
	 */
	public static final int CURSOR_LEFT_POSITION = 66;

	/** The game context in which we'll run */
	private GameContext context;
	/** The current UI screen showing */
	private Screen screen;

	/** The last tab we were on */
	private Tab lastTab;
	/** The current tab showing */
	private Tab currentTab;
	
	/** The model for the current game */
	private Model model;
	/** The display for the map */
	private MapTab mapTab;
	/** The inventory tab shown */
	private InventoryTab inventTab;
	/** The options tab shown */
	private OptionsTab optionsTab = new OptionsTab();
	/** The dungeon view */
	private DungeonTab dungeonTab = new DungeonTab();
	/** A collection of tabs that are controls the visibility of */
	private Tab[] tabs = new Tab[] { dungeonTab, new StatisticsTab(),
					inventTab = new InventoryTab(),
					mapTab = new MapTab(), optionsTab };

	/** A dialog being shown */
	private Dialog dialog = null;
	/** The last save to have been loaded */
	private String lastSave;
	/** The time we last saved */
	private long lastSaveTime;
	/** Remote data saved between sessions */
	private UtilProperties remoteSaves = new UtilProperties();
	/** True if we're logged into the remote store */
	private boolean loggedIn;
	/** True if we're loading a game across the internet */
	private boolean loggingIn;
	/** A count down of update cycles used to delay network requests */
	private int loggingInCount = 0;
	/** True if we're creating an account */
	private boolean createAccount;
	/** True if the creation of an account failed */
	private boolean failedCreate;
	/** Part of a failure message */
	private String reason1 = "";
	/** Part of a failure message */
	private String reason2 = "";
	/** True if the user changed user name */
	private boolean changedUserName;
	/** The current user name */
	private String username;
	/** The current password */
	private String password;
	/** The number of cycles left to show a temporary message */
	private int toastTimer;
	/** The layout of the on screen cursors */
	private int cursorsOn = 0;
	/** True is music is on */
	private boolean musicOn = false;
	/** True if the sound is on */
	private boolean soundOn = false;
	/** True if move lock is supported */
	private boolean moveLockSupported = false;
	/** True if the people prefer to see the battery info */
	private boolean showBattery = false;
	/** True if move lock is enabled */
	private boolean moveLock = false;
	/** True if junk items should be thrown away for the player */
	private boolean ignoreJunkItemsOption = false;
	/** True if the mouse is currently down */
	private boolean mouseButtonDown;
	/** Cycles until a held cursor repeats its move */
	private int moveTimer = -1;
	/** The control repeated while a cursor is held */
	private int moveRepeat;
	/** True if we're ignoring mouse events until a mouse release */
	private boolean mouseReleasedBeforeDialog = true;
	/** The pad used for control */
	private PadAccess pad;
	
	/** The currently playing music */
	private Sound currentMusic;
	/** The last music the game requested to play */
	private Sound lastRequestedMusic;
	/** The offset to centre the screen */
	private int screenOffsetX;
	/** The offset to centre the screen */
	private int screenOffsetY;
	/** The whether the log is turned on */
	private boolean gameLogOn = true;
	/** True if we should stop movement on monster hit */
	private boolean stopOnHit = false;

	/**
	 * True when the inventory tab built by switchStash shows the stash rather than the carried
	 * inventory; a BACK press keeps stashing set only while this is true.
	 */
	private boolean stashMode;

	/**
	 * True while a tab built by switchStash is showing; moveToTab uses it to turn an inventory
	 * press into a stash or inventory switch, and any other tab choice clears it.
	 */
	private boolean stashing;

	/**
	 * Inventory offset applied to the stash view the next time it is shown; switchStash stores it
	 * only when switching away from the stash.
	 */
	private int stashOffset;
	
	/**
	 * Counts the first three update calls, stays at 3 while loading steps run one per call, and is
	 * set to 10 once the queue is empty so update stops pulling steps.
	 */
	private int loadCycleCount;
	
	/**
	 * Startup steps queued by setup, run in insertion order by nextLoadable, which removes each
	 * one before running it.
	 */
	private ArrayList<Runnable> loadables = new ArrayList<Runnable>();
	
	/**
	 * Quick-slot page index, cycled through 0, 1 and 2 by nextSlotPage.
	 */
	private int quickSlotPage;

	/** The title screen */
	public static final Screen TITLE_SCREEN = new TitleScreen();
	/** The account screen */
	public static final Screen ACCOUNT_SCREEN = new AccountScreen();
	/** The global option screen */
	public static final Screen GLOBAL_OPTIONS_SCREEN = new GlobalOptionsScreen();

	/**
	 * Toggled by the "ui" text command; while true renderGUI draws nothing and renderUI returns
	 * false.
	 */
	private boolean ui;

	/**
	 * Set when login is started so that update calls login only once while loggingIn stays true;
	 * cleared on the first update after logging in ends.
	 */
	private boolean requestPending;

	/**
	 * Create a new instance of the game
	 * 
	 */
	public TouchQuest() {
		// Each construction overwrites the static reference, so the latest instance is the one
		// other code reaches through single.
		single = this;
	}

	/**
	 * Start the playing of music
	 * 
	 * @param music
	 *            The music to start
	 */
	private void startMusic(Sound music) {
		// Recorded even when music is off, so setMusicOn(true) can later start whatever the game
		// last asked for.
		lastRequestedMusic = music;

		// Requesting the sound that is already current does nothing, so repeated calls on every
		// map move don't restart the track.
		if (currentMusic != music) {
			if (currentMusic != null) {
				currentMusic.stop();
			}

			// With music off the old track is stopped but the new one is not started or made
			// current.
			if (isMusicOn()) {
				currentMusic = music;
				currentMusic.loop();
			}
		}
	}

	/**
	 * Stop the currently playing music
	 * 
	 */
	private void stopMusic() {
		// Clearing currentMusic lets the next startMusic call treat any sound, including the same
		// one, as new.
		if (currentMusic != null) {
			currentMusic.stop();
			currentMusic = null;
		}
	}
	
	public int getQuickSlotPage() {
		return quickSlotPage;
	}
	
	public void setQuickSlotPage(int page) {
		this.quickSlotPage = page;
	}
	
	public void nextSlotPage() {
		// Wraps after the third page: 0, 1, 2, then back to 0.
		quickSlotPage++;
		if (quickSlotPage > 2) {
			quickSlotPage = 0;
		}
	}
	
	/**
	 * Add a visual effect to the game
	 * 
	 * @param effect The effect to be shown
	 */
	public void addEffect(Effect effect) {
		dungeonTab.addEffect(effect);
	}

	/**
	 * Get the model representing the current game state
	 * 
	 * @return The model representing the current game state
	 */
	public Model getModel() {
		return model;
	}

	/**
	 * @see ModelContext#changeScreen(Screen)
	 */
	public void changeScreen(Screen screen) {
		// A non-null screen gets setup and then enter on every call, even when it is the instance
		// already showing.
		this.screen = screen;
		if (screen != null) {
			screen.setup();
			screen.enter();
		} else {
			// A null screen returns to tab play: messages are cleared, pad focus is dropped and
			// the dungeon tab in slot 0 becomes current.
			clearToast();
			pad.deactivate();
			currentTab = tabs[0];
		}
	}

	/**
	 * Set up the game
	 * 
	 * @param c
	 *            The context in which this game is operating
	 */
	public void setup(GameContext c) {
		// The pad is created first because changeScreen(null), draw and the input handlers all
		// reach it.
		pad = new PadAccess(this);
		
		this.context = c;
		c.setFlipSupported(true);
		
		// Big mode takes priority; otherwise the stored tablet mode is applied again, which sets
		// the resolution to 800x600 or 480x320.
		if (isBigMode()) {
			setBigMode(true);
		} else {
			setTabletMode(isTabletMode());
		}
		
		// The width is read after the resolution has been set above, so a switch to 800x600 widens
		// the cursor spacing from 48 to 54.
		if (c.getScreenWidth() > 480) {
			CURSOR_SPACE = 54;
			CURSOR_SPACE_HEIGHT = 54;
		}
	
		context.getUUID();
		
		Util.init(c);
		if (c.getID().endsWith("ull") && c.getID().startsWith("org")) {
			complete();
		}
		
		// Android, applet, desktop and GWT start with no on-screen cursors and every other
		// platform with the right-hand pad; loadOptions below replaces this default when options
		// are stored.
		if ((context.getPlatform() == GameContextConstants.ANDROID)
				|| (context.getPlatform() == GameContextConstants.APPLET) ||
				context.getPlatform() == GameContextConstants.DESKTOP ||
				context.getPlatform() == GameContextConstants.GWT) {
			cursorsOn = CURSORS_OFF;
		} else {
			cursorsOn = CURSORS_RIGHT;
		}
		
		loadOptions();
		
		// The IJKL layout is only pushed to the context when enabled; a stored "false" leaves the
		// context as it is.
		if (useIJKL()) {
			context.setIJKL(true);
		}
		
		// An empty result means the option was never stored, so only then is it seeded: on for
		// iOS, off elsewhere.
		String set = context.getLocalProperty(ON_SCREEN_TARGET, "");
		if (set.length() == 0) {
			if (context.getPlatform() == GameContextConstants.IOS) {
				setOnScreenTargetEnabled(true);
			} else {
				setOnScreenTargetEnabled(false);
			}
		}
		
		optionsTab.setGame(this);

		// Images are pre-initialised synchronously here; the full image load is a later queued
		// step.
		Images.preinit(c);
		Sounds.setSoundOn(soundOn);
		
		// The loading screen is shared by the queued steps so each can post its progress message
		// before doing its work.
		final LoadingScreen loadingScreen = new LoadingScreen();
		// First step: remote music is fetched only when music is enabled, and any failure is
		// rethrown as a VerboseRuntimeException out of update.
		loadables.add(new Runnable() {
			public void run() {
				if (musicOn) {
					loadingScreen.setMessage("Loading remote music..");
					try {
						Sounds.doRemotes(context);
					} catch (Throwable e) {
						throw new VerboseRuntimeException("Unable to load data files: "
								+ e.getMessage(), e);
					}
				}
			}
		});
		// Sounds must be set up before the title music can be started, which is why both happen in
		// this one step.
		loadables.add(new Runnable() {
			public void run() {
				loadingScreen.setMessage("Loading sounds and music..");
				try {
					Sounds.setup(context);
					if (musicOn) {
						startMusic(Sounds.TITLE);
					}
				} catch (Throwable e) {
					throw new VerboseRuntimeException("Unable to load data files: "
							+ e.getMessage(), e);
				}
			}
		});
		loadables.add(new Runnable() {
			public void run() {
				loadingScreen.setMessage("Loading images..");
				Images.setup(context);
			}
		});
		loadables.add(new Runnable() {
			public void run() {
				loadingScreen.setMessage("Loading dynamics..");
				DynamicLocations.init(context);
			}
		});
		// Item types load before actor and pet types, and actor types take the current hardcore
		// setting so the chosen difficulty applies from the start.
		loadables.add(new Runnable() {
			public void run() {
				loadingScreen.setMessage("Starting Legends of Yore..");
				try {
					ItemTypes.load(context, "itemtypes.xml");
					ActorTypes.load(context, "actortypes.xml", isHardcore());
					PetTypes.load(context, "pets.xml");
				} catch (IOException e) {
					throw new VerboseRuntimeException("Unable to load data files: "
							+ e.getMessage(), e);
				} 
			}
		});
		// Scripts, levels and shops are loaded after the item and actor data of the previous step.
		loadables.add(new Runnable() {
			public void run() {
				try {
					Scripts.load(context);
					Levels.load(context, "levels.xml");
					Shops.init(context);
				} catch (IOException e) {
					throw new VerboseRuntimeException("Unable to load data files: "
							+ e.getMessage(), e);
				} 
			}
		});
		// The upgrade screens are built here and U_SCREEN becomes the purchase listener, so
		// purchase callbacks have nowhere to go before this step runs.
		loadables.add(new Runnable() {
			public void run() {
				try {
					Quests.load(context, "quests/quests.xml");
					U_SCREEN = new UScreen(TouchQuest.this);
					B_SCREEN = new BScreen(TouchQuest.this);
					context.setPurchaseListener(U_SCREEN);
				} catch (IOException e) {
					throw new VerboseRuntimeException("Unable to load data files: "
							+ e.getMessage(), e);
				} 
			}
		});
		
		// Runs last because the model and every tab's setup depend on all data loaded by the
		// earlier steps.
		loadables.add(new Runnable() {
			public void run() {
				System.out.println("Loading Model");
				// get the model for this game
				model = new Model(TouchQuest.this);
		
				// Each tab receives the game before its setup is given the new model and context.
				for (int i=0;i<tabs.length;i++) {
					tabs[i].setGame(TouchQuest.this);
					tabs[i].setup(model, context);
				}
		
				pad.deactivate();
				currentTab = tabs[0];
		
				// A fresh TitleScreen is opened here rather than the shared TITLE_SCREEN constant.
				changeScreen(new TitleScreen());	
			}
		});
		
		// Only the loading screen is shown now; the queued steps run later, one per update,
		// through nextLoadable.
		changeScreen(loadingScreen);
	}
	
	/**
	 * Removes the head of the queue before running it, so a step that throws is not retried; an
	 * empty queue sets loadCycleCount to 10, which stops update from calling this again.
	 */
	private void nextLoadable(GameContext context) {
		if (loadables.size() > 0) {
			loadables.remove(0).run();
		} else {
			loadCycleCount = 10;
		}
	}

	/**
	 * Clear the message toast
	 * 
	 */
	private void clearToast() {
		// Passing null to displayMessage on every tab removes any temporary message they show.
		for (int i=0;i<tabs.length;i++) {
			tabs[i].displayMessage(null);
		}
	}
	
	/**
	 * Fetches the remote properties and reconciles them with local storage; it is started from
	 * update after the countdown set in loginRequested.
	 */
	private void login() {
		loadProperties( new PropertiesLoadListener() { 
		// A connection failure reuses the failedCreate message path, so draw shows the two reasons
		// until the next mouse release clears them.
		public void loadFailed() {
			loggingIn = false;
			loggedIn = false;
			failedCreate = true;
			reason1 = "Failed to connect to server";
			reason2 = "Check internet connection.";
		}
		
		public void loaded(UtilProperties props) {
			// The fetched properties become the working remote copy that save later updates and
			// posts.
			remoteSaves = props;
			
			// Account creation path: every non-empty local slot game0 to game9 is copied into the
			// new remote set, along with "__a", and the set is posted.
			if (createAccount) {
				if (!failedCreate) {
					// import any locally saved games into the new account
					for (int i=0;i<10;i++) {
						String key = "game"+i;
						String value = context.load(key);
						if ((value != null) && (value.length() > 0)) {
							remoteSaves.setProperty(key, value);
						}
					}
					remoteSaves.setProperty("__a", context.load("__a"));
					
					saveProperties(remoteSaves);
				} else {
					loggedIn = false;
				}
			} else {
				// Login path: the remote "__a" value is copied into local storage before the ten
				// save slots are compared.
				context.save("__a", remoteSaves.getProperty("__a"));
				// Test each of the game saves and see which version is more recent
				// keeping that one
				for (int i=0;i<10;i++) {
					String key = "game"+i;
					String remoteValue = remoteSaves.getProperty(key);
					String localValue = context.load(key);
					
					// After a username change the local saves belong to another account, so they
					// are treated as empty and the remote copies win.
					if (changedUserName) {
						localValue = "";
					}
					
					if (remoteValue == null) {
						remoteValue = "";
					}
					if (localValue == null) {
						localValue = "";
					}

					// An empty slot on one side takes the other side's value; slots empty on both
					// sides stay empty.
					if ((remoteValue.length() == 0) && (localValue.length() != 0)) {
						remoteSaves.setProperty(key, localValue);
					}
					if ((localValue.length() == 0) && (remoteValue.length() != 0)) {
						context.save(key, remoteValue);
					}
					
					// With both sides present the higher version wins and ties take the remote
					// one; for example local version 12 against remote 10 pushes the local save
					// up, while 10 against 10 overwrites local with remote.
					if ((localValue.length() > 0) && (remoteValue.length() > 0)) {
						SaveGame remoteSave = SaveGame.decode(remoteValue);
						SaveGame localSave = SaveGame.decode(localValue);
						
						if (localSave.getVersion() > remoteSave.getVersion()) {
							// The local is newer so save it
							remoteSaves.setProperty(key, localValue);
						} else {
							// The remote is newer so use it
							context.save(key, remoteValue);
						}
					}
				}
				
				// The merged set is posted back in one request before the character screen opens.
				saveProperties(remoteSaves);
				changeScreen(new CharacterScreen());
			}
			
			// Clearing loggingIn lets update resume its normal work and resets requestPending on
			// the next call.
			loggingIn = false;
		}
		});
	}

	/**
	 * @see Game#update()
	 */
	public void update() {
		// Checked on every update, so an outstanding receipt keeps marking the game as upgraded.
		if (context.hasReceipt()) {
			// a sale has occurred and they still haven't complete
			complete();
		}
		
		// The first three calls only count up, then each call with the count at 3 runs one queued
		// loading step and continues with the rest of this method.
		if (loadCycleCount < 3) {
			loadCycleCount++;
			return;
		}
		if (loadCycleCount == 3) {
			nextLoadable(context);
		}
		// Held-cursor repeat: mouseDown fires the move at once and sets the timer to 15; reaching
		// 0 fires again and reloads 5, so a held button moves on press, 15 updates later and then
		// every 5; -1 disables it.
		if (moveTimer > 0) {
			moveTimer--;
			
			if (moveTimer == 0) {
				moveTimer = MOVE_TIMER_INTERVAL;
				controlPressed(moveRepeat);
			}
		}
		
		// loginRequested sets the count to 10, so login starts on the eleventh update after the
		// prompt; every other update task is skipped while logging in.
		if (loggingIn) {
			loggingInCount--;
			if (loggingInCount < 0) {
				if (!requestPending) {
					requestPending = true;
					login();
				}
			}
			return;
		} else {
			requestPending = false;
		}
		
		// The screen takes the whole update; otherwise the game logic and the message countdown
		// advance only when no dialog is open, which pauses play behind dialogs.
		if (screen != null) {
			screen.update(this);
		} else {
			if (dialog == null) {
				logic();
				
				// Messages last 100 updates after displayMessage or setToastTimer resets the
				// timer.
				if (toastTimer > 0) {
					toastTimer--;
					if (toastTimer<1) {
						clearToast();
					}
				}
			}
		}
	}
	
	public void logic() {
		// The current tab's logic runs first when it is not the dungeon tab, and the dungeon logic
		// runs every time, so play continues while another tab is showing.
		if ((currentTab != dungeonTab) && (currentTab != null)) {
			currentTab.logic(model);
		}
		dungeonTab.logic(model);
	}

	/**
	 * @see Game#draw()
	 */
	public void draw() {
		// Offsets that centre the 480x320 layout on the real screen; for example 800x600 gives
		// (160, 140) and 480x320 gives (0, 0).
		screenOffsetX = (context.getScreenWidth() - 480) / 2;
		screenOffsetY = (context.getScreenHeight() - 320) / 2;
		
		// Any screen wider or narrower than 480 sets the static actor search distance to 30.
		if (screenOffsetX != 0) {
			Actor.MAX_SEARCH_DISTANCE = 30;
		}
	
		// The failure message replaces the whole frame, centred within 480 pixels, until mouseUp
		// clears failedCreate.
		if (failedCreate) {
			String msg = reason1;
			if (reason1 != null) {
				context.drawString(msg, (480 - Images.FONT.getWidth(msg)) / 2,
						150, Images.FONT, 0xFFFFFF);
			}
			if (reason2 != null) {
				msg = reason2;
				context.drawString(msg, (480 - Images.FONT.getWidth(msg)) / 2,
						180, Images.FONT, 0xFFFFFF);
			}
			msg = "Touch to Continue";
			context.drawString(msg, (480 - Images.FONT.getWidth(msg)) / 2, 220,
					Images.FONT, 0xFFFFFF);
			return;
		} 
		
		if (loggingIn) {
			String msg = "Loading Games...";
			context.drawString(msg, (480 - Images.BIG_FONT.getWidth(msg)) / 2,
					150, Images.BIG_FONT, 0xFFFFFF);
		} else {
			// Screens are always drawn in the centred 480x320 area, and the translation is undone
			// right after.
			if (screen != null) {
				context.translate(screenOffsetX, screenOffsetY);
				screen.draw(context);
				context.translate(-screenOffsetX, -screenOffsetY);
			} else {
				// Pad zones are rebuilt every frame: one 48x48 zone per tab down the right edge at
				// y = i * 48 + 4, before the tab adds its own.
				pad.clear();

				for (int i = 0; i < tabs.length; i++) {
					pad.addZone(context.getScreenWidth() - 52, i * 48 + 4, 48, 48);
				}
				
				// Tabs that can't fill a big screen are drawn in the centred 480x320 area, and the
				// pad zones they add are shifted by the same offset, then both are shifted back.
				if (!currentTab.supportsBigScreen()) {
					context.translate(screenOffsetX, screenOffsetY);
					pad.translate(screenOffsetX, screenOffsetY);
				}
				currentTab.draw(model, context, pad);
				if (!currentTab.supportsBigScreen()) {
					context.translate(-screenOffsetX, -screenOffsetY);
					pad.translate(-screenOffsetX, -screenOffsetY);
				}
				
				// When the Util check holds, the GUI is drawn into 720x540 offset by (40, 30), the
				// pad at a net offset of (-40, 30) in 800x600, and the last translate brings the
				// offset back to zero.
				if (Util.isOUYA()) {
					context.setDimensions(720, 540);
					context.translate(40, 30);
				}
				renderGUI();
				if (Util.isOUYA()) {
					context.setDimensions(800, 600);
					context.translate(-80, 0);
				}
				
				pad.draw(context);
				if (Util.isOUYA()) {
					context.translate(40, -30);
				}
			}
			
			// The dialog is drawn last, on top of either a screen or the tabs.
			renderDialog();
		}
	}
	
	public boolean renderUI() {
		return !ui;
	}
	
	/**
	 * Render the UI overlay
	 * 
	 */
	private void renderGUI() {
		// The "ui" text command hides the whole overlay.
		if (ui) {
			return;
		}
		
		// tabs accross the side
		for (int i = 0; i < tabs.length - 1; i++) {
			Images.ICONS.draw(context, context.getScreenWidth() - 52, i * 48 + 4,
					tabs[i].getIcon());
			
			// Icon 4 is drawn over the current tab's icon to mark it.
			if (tabs[i] == currentTab) {
				Images.ICONS.draw(context, context.getScreenWidth() - 52, i * 48 + 4,
					4);
			}
		}
		// player icon in the status area
		Actor player = model.getPlayer();
		// The player image is drawn over the top tab slot, 8 pixels in from the icon's left edge.
		context.drawImage(player.getImage(), context.getScreenWidth() - 44, 12);

		if (moveLock) {
			Images.ITEMS.draw(context, context.getScreenWidth() - 44, 12, 75);
		}
		
		// Tile choice for the damage badge: 64 for a positive value, 65 with the value shown as
		// positive for a negative one, 66 for zero, then 71 for a special hit and 72 for a kill,
		// checked last so a kill wins; for example -5 shows tile 65 with "5".
		if (player.showDamage()) {
			// damage done at the moment!
			String txt = player.getLastDamage()+"";
			int tile = 64;
			if (player.getLastDamage() < 0) {
				tile = 65;
				txt = (-player.getLastDamage())+"";
			}
			if (player.getLastDamage() == 0) {
				tile = 66;
			}
			if (player.getLastDamageSpecial()) {
				tile = 71;
			}
			if (player.getLastDamageKill()) {
				tile = 72;
			}
			Images.ITEMS.draw(context, context.getScreenWidth() - 44, 12, tile);
			// The number is centred within the 32-pixel tile.
			context.drawString(txt, context.getScreenWidth() - 44 + (32 - Images.FONT.getWidth(txt)) / 2,
					34, Images.FONT, 0xFFFFFF);
		}
		
		// On the dungeon tab the first slot shows icon 6 while the player is busy and 7 otherwise;
		// mouseUp turns a tap on tab 0 here into a skipped turn.
		if (currentTab == dungeonTab) {
			// the wait tile in the upper right corner
			Images.ICONS
							.draw(context, context.getScreenWidth() - 52, 4,
											player.busy() ? 6 :
												7);
			// The move-lock marker is drawn again because the wait icon just covered the first
			// one.
			if (moveLock) {
				Images.ITEMS.draw(context, context.getScreenWidth() - 44, 12, 75);
			}
			
			// cursor pad
			if (cursorsOn != CURSORS_OFF) {
				// Centre layout: the four arrows sit 120 pixels left, right, below and above the
				// screen centre, matching the targets tested with close in mouseDown and mouseUp.
				if (cursorsOn == CURSORS_CENTER) {
					Images.ICONS.draw(context, (context.getScreenWidth() - 40)/2 - 20 - 120, context.getScreenHeight()/2 - 20, 13);
					Images.ICONS.draw(context, (context.getScreenWidth() - 40)/2 - 20 + 120, context.getScreenHeight()/2 - 20, 15);
					Images.ICONS.draw(context, (context.getScreenWidth() - 40)/2 - 20, context.getScreenHeight()/2 - 20 + 120, 14);
					Images.ICONS.draw(context, (context.getScreenWidth() - 40)/2 - 20, context.getScreenHeight()/2 - 20 - 120, 12);
				} else {
					// Right layout: the row starts 3 * CURSOR_SPACE + 20 from the right edge, for
					// example 480 - 144 - 20 = 316, with left, down and right along the bottom and
					// up above the middle button.
					int x = context.getScreenWidth() - CURSOR_SPACE * 3 - 20;
					if (cursorsOn == CURSORS_LEFT) {
						x = CURSOR_LEFT_POSITION;
					}
					
					Images.ICONS.draw(context, x, context.getScreenHeight() - 44, 13);
					Images.ICONS.draw(context, CURSOR_SPACE + x, context.getScreenHeight() - 44, 14);
					Images.ICONS.draw(context, CURSOR_SPACE * 2 + x, context.getScreenHeight() - 44, 15);
					Images.ICONS.draw(context, CURSOR_SPACE + x, context.getScreenHeight() - 44 - CURSOR_SPACE_HEIGHT, 12);
				}
			}
		}
		// the last tab at the end
		int i = 4;
		Images.ICONS.draw(context, context.getScreenWidth() - 52, 196, tabs[i].getIcon());
		
		if (tabs[i] == currentTab) {
			Images.ICONS.draw(context, context.getScreenWidth() - 52, 196, 4);
		}
	}

	public void setShowBattery(boolean show) {
		// The choice is pushed to the context at once and then written with the other options.
		showBattery = show;
		context.setShowBattery(show);
		saveOptions();
	}
	
	public boolean isShowingBattery() {
		return showBattery;
	}
	
	public boolean isMoveLockSupported() {
		return moveLockSupported;
	}
	
	public boolean isMoveLock() {
		return moveLock;
	}
	
	/**
	 * Render any dialog on the screen eg. a yes/no.
	 */
	private void renderDialog() {
		// Dialogs use the same centring offset as screens, undone after rendering.
		if (dialog != null) {
			context.translate(screenOffsetX, screenOffsetY);
			dialog.render(context);
			context.translate(-screenOffsetX, -screenOffsetY);
		}
	}

	/**
	 * @see ModelContext#viewUpdated()
	 */
	public void viewUpdated() {
	}

	/**
	 * @see ModelContext#displayMessage(String, int, boolean)
	 */
	public void displayMessage(String message, int col, boolean fade) {
		// Messages with fade off are always shown; fading ones only while the game log is on. A
		// shown message resets the toast timer to 100 and goes to the current tab, the options
		// tab's history and the dungeon log.
		if (!fade || gameLogOn) {
			toastTimer = 100;
			currentTab.displayMessage(message);
			optionsTab.addMessage(message);
			dungeonTab.displayMessage(message, col, fade);
		}
	}

	public boolean isMouseDown() {
		return mouseButtonDown;
	}
	
	/**
	 * @see Game#mouseUp(int, int)
	 */
	public void mouseUp(int x, int y) {
		// Leaving the dungeon tab doesn't clear its drag, so any release on another tab does it
		// here.
		if (currentTab != dungeonTab) {
			// this may be better done when we change
			// out of the dungeon tab...
			dungeonTab.clearDragging();
		}
		
		mouseButtonDown = false;
		// Any release stops the held-cursor repeat.
		moveTimer = -1;
		
		// A cursor press in mouseDown sets this false, so the matching release is consumed here
		// and doesn't also reach a tab or button.
		if (!mouseReleasedBeforeDialog) {
			mouseReleasedBeforeDialog = true;
			return;
		}
		
		// While the failure message shows, a release only dismisses it.
		if (failedCreate) {
			failedCreate = false;
			return;
		}
		
		// Dialogs and screens get coordinates shifted into the centred 480x320 layout, and nothing
		// else sees the release.
		if (dialog != null) {
			dialog.mousePressed(this, model, x - screenOffsetX, y - screenOffsetY);
			return;
		} else if (screen != null) {
			screen.mouseReleased(x - screenOffsetX, y - screenOffsetY);
			return;
		} else {
			// in the tabs
			if (x > context.getScreenWidth() - 52) {
				int tab = y / 48;
				if (tab < tabs.length) {
					// While a target is being chosen, taps on the tab bar are ignored.
					if (model.getTargetSelectionListener() != null) {
						return;
					}
					if (tab > 0) {
						clearToast();
						moveToTab(tab);
						return;
					} else if (tab == 0) {
						// Tab 0 while already on the dungeon tab is the wait button, so it skips a
						// turn instead of switching tabs.
						if (currentTab == dungeonTab) {
							model.skipTurn();
							return;
						} else {
							clearToast();
							moveToTab(tab);
							return;
						}
					}
				}
				
				// Below the tab icons the strip overlaps the right-hand cursor pad, so such a tap
				// goes no further.
				if (currentTab == dungeonTab) {
					if (isCursorsOn() == CURSORS_RIGHT) {
						return;
					}
				}
			}
		}
		
		// Cursor buttons already acted on press, so their releases stop here instead of reaching
		// the tab; the cell grid is the same as in mouseDown.
		if ((currentTab == dungeonTab) && (cursorsOn != CURSORS_OFF)) {
			int xp = x - (context.getScreenWidth() - (CURSOR_SPACE * 3) - 20);
			int yp = y - (context.getScreenHeight() - 44 - CURSOR_SPACE_HEIGHT);

			// Integer division truncates toward zero, so offsets from -47 to 47 all give cell 0.
			xp /= CURSOR_SPACE;
			yp /= CURSOR_SPACE_HEIGHT;

			if (cursorsOn == CURSORS_LEFT) {
				xp = x - CURSOR_LEFT_POSITION;
				yp = y - (context.getScreenHeight() - 44 - CURSOR_SPACE_HEIGHT);
				// In the left layout a touch left of the pad is pushed to -1000 so truncation
				// can't turn it into cell 0; for example x = 60 gives -6, then -1000 / 48 = -20,
				// which matches no button.
				if (xp < 0) {
					xp = -1000;
				}
				xp /= CURSOR_SPACE;
				yp /= CURSOR_SPACE_HEIGHT;
			}
			
			if (cursorsOn == CURSORS_CENTER) {
				// In the centre layout only a touch within 30 pixels of an arrow's centre maps to
				// a cell; -1 otherwise matches nothing.
				xp = -1;
				yp = -1;
				
				if (close(x,y,(context.getScreenWidth() - 40)/2 - 20 - 120, context.getScreenHeight()/2 - 20, 30)) {
					xp = 0;
					yp = 1;
				}
				if (close(x,y,(context.getScreenWidth() - 40)/2 - 20 + 120, context.getScreenHeight()/2 - 20, 30)) {
					xp = 2;
					yp = 1;
				}
				if (close(x,y,(context.getScreenWidth() - 40)/2 - 20, context.getScreenHeight()/2 - 20 + 120, 30)) {
					xp = 1;
					yp = 1;
				}
				if (close(x,y,(context.getScreenWidth() - 40)/2 - 20, context.getScreenHeight()/2 - 20 - 120, 30)) {
					xp = 1;
					yp = 0;
				}
			}

			// The four arrow cells plus cell (2, 0) are consumed.
			if (((xp == 1) && (yp == 0)) || ((xp == 0) && (yp == 1))
					|| ((xp == 1) && (yp == 1)) || ((xp == 2) && (yp == 1)) || ((xp == 2) && (yp == 0))) {
				return;
			}
		}

		// Only tabs drawn in the centred layout get their coordinates shifted, matching how draw
		// placed them.
		if (!currentTab.supportsBigScreen()) {
			x -= screenOffsetX;
			y -= screenOffsetY;
		}
		currentTab.mouseUp(context, model, x, y);
	}
	
	public int getStashOffset() {
		return stashOffset;
	}

	/**
	 * Move to a particular tab
	 * 
	 * @param index
	 *            The ID of the tab to move to
	 */
	public void moveToTab(int index) {
		// Indexes beyond the five fixed tabs are ignored.
		if (index < tabs.length) {
			if (stashing) {
				// While stashing, an inventory request switches the view instead of changing tab:
				// from the fixed inventory tab it flips between stash and inventory, otherwise it
				// reopens the current stash mode, both at offset 0.
				if ((index == 2) && (currentTab == inventTab)) {
					// we were in the stash but now want to
					// go back to inventory
					this.switchStash(!stashMode, 0);
					return;
				}
				if ((index == 2) && (currentTab != inventTab)) {
					this.switchStash(stashMode, 0);
					return;
				}
			}
			stashing = false;
			
			// Selecting the tab already showing goes back to the previous one, so a second tap on
			// a tab toggles between the two.
			if (currentTab != tabs[index]) {
				recordLastTab(currentTab);
				pad.deactivate();
				currentTab = tabs[index];
				currentTab.show(model);
			} else {
				if (lastTab != null) {
					pad.deactivate();
					currentTab = lastTab;
					currentTab.show(model);
				}
			}
		}
	}

	/**
	 * Record the last tab we were showing
	 * 
	 * @param tab
	 *            The last tab we were on
	 */
	private void recordLastTab(Tab tab) {
		// Only the five fixed tabs are recorded, so after a container or stash tab the previous
		// fixed tab is still the one returned to.
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == tab) {
				lastTab = tab;
			}
		}
		// Passing null forgets the previous tab, as the dungeon and inventory event handlers do
		// before jumping.
		if (tab == null) {
			lastTab = null;
		}
	}

	/**
	 * @see ModelContext#showContainer(int, String, Inventory)
	 */
	public void showContainer(int icon, String title, Inventory contents) {
		// Containers always open as a 4 by 4 grid.
		int width = 4;
		int height = 4;
		
		// Icon 82 opens silently; every other icon plays the door sound.
		if (icon != 82) {
			Sounds.playSound(Sounds.DOOR);
		}
		
		setTab(new InventoryTab(this, icon, title, contents, model, width, height));
	}

	/**
	 * The tab is made current without calling show, unlike moveToTab, and the previous fixed tab
	 * is recorded so BACK can return to it.
	 */
	public void setTab(Tab tab) {
		recordLastTab(currentTab);
		currentTab = tab;
		
		pad.deactivate();
	}
	
	public void revertToLastTab() {
		// With no recorded tab the current tab becomes null and show is skipped.
		currentTab = lastTab;
		pad.deactivate();
		
		if (currentTab != null) {
			currentTab.show(model);
		} 
	}
	
	/**
	 * @see Game#mouseAltPressed(int, int)
	 */
	public void mouseAltPressed(int x, int y) {
		// An alternate press ends any hold and repeat the same way as a release.
		mouseButtonDown = false;
		moveTimer = -1;

		if (!mouseReleasedBeforeDialog) {
			mouseReleasedBeforeDialog = true;
			return;
		}

		// On the dungeon tab the top of the tab strip toggles move lock and anywhere else is a
		// long press; on other tabs it acts as a normal release.
		if (currentTab == dungeonTab) {
			if ((x > context.getScreenWidth() - 52) && (y < 48)) {
				toggleMoveLock();
			} else {
				dungeonTab.considerLongPress(context, model, x, y);
			}
		} else {
			mouseUp(x, y);
		}
		// The drag is cleared on every path, including after a toggle.
		dungeonTab.clearDragging();
	}
	
	public void toggleMoveLock() {
		// Does nothing unless move lock support is enabled; the new state is written to storage
		// only by the next saveOptions call.
		if (!moveLockSupported) {
			return;
		}
		moveLock = !moveLock;
		
		if (moveLock) {
			displayMessage("Move Lock Enabled", 0xFFFFFF, false);
		} else {
			displayMessage("Move Lock Disabled", 0xFFFFFF, false);
		}
	}
	
	public void setMoveLockSupported(boolean lock) {
		moveLockSupported = lock;
		saveOptions();
	}

	/**
	 * Notification that we've moved to a new map
	 * 
	 * @see ModelContext#movedTo(Map, int, String, boolean)
	 */
	public void movedTo(Map map, int index, String message, boolean save) {
		// Entering a new map cancels any held button and its repeat.
		mouseButtonDown = false;
		moveTimer = -1;
		
		if (save) {
			saveGame(index, message, 0xFFFFFF, true, false);
		}

		// The map tab is recentred and the dungeon pan released after any save, then town music
		// plays overland and dungeon music elsewhere.
		mapTab.center();
		dungeonTab.releasePan();
		
		if (model.isOverland()) {
			startMusic(Sounds.TOWN);
		} else {
			startMusic(Sounds.DUNGEON);
		}
	}
	
	/**
	 * Configure the game at some point during the setup phase
	 * 
	 * @param version The version of the save
	 * @param player The player class
	 * @param startLevel The level the player should start at
	 * @param overlandMapID The starting map
	 * @param x The X location on the overland map
	 * @param y The Y location on the overland map
	 * @param up True if we're at the up stairs, false if we're at the down
	 * @param stopOnHit True if we should stop movement on monster hit
	 */
	public void configure(long version, Actor player, int startLevel,
			String overlandMapID, int x, int y, boolean up, boolean stopOnHit) {
		try {
			// Zeroing the last save time lets the first non-forced save of this game reach the
			// remote store without waiting for the interval.
			lastSaveTime = 0;
			this.stopOnHit = stopOnHit;
			// Quest data is loaded again and the dungeon log cleared before the model is
			// configured for this character.
			Quests.load(context, "quests/quests.xml");
			dungeonTab.clearLog();
			model.configure(context, version, player, startLevel, overlandMapID, x, y, up, null);
			displayMessage("Perma-death is "+(isPermadeath() ? "ON" : "OFF"), 
					0xFFFFFF, false);
		} catch (IOException e) {
			throw new VerboseRuntimeException("Failed to load overland map XML");
		}
	}

	/**
	 * Show a new dialog on the screen to the user
	 * 
	 * @param dialog
	 *            The dialog to show to the user (or null if we want to
	 *            clear any dialog showing)
	 */
	public void showDialog(Dialog dialog) {
		// Passing null removes the dialog; the forced update lets the change show without waiting
		// for input.
		this.dialog = dialog;
		context.forceUpdate();
	}
	
	public void setToastTimer() {
		this.toastTimer = 100;
	}

	/**
	 * @see ModelContext#attackOccured(Actor, Actor, Item, int, int, int)
	 */
	public void attackOccured(Actor source, Actor target, Item weapon,
			int x, int y, int damage) {
		// Only ranged or ammo attacks against non-object targets produce an effect; everything
		// else returns without one.
		if (weapon != null) {
			if (!target.isObject()) {
				if (weapon.getType().isRanged()
					|| (weapon.getType().isAmmo())) {
					// Tile coordinates become pixels at 32 per tile, starting from the source's
					// position and ending at the given x, y.
					int sx = source.getX() * 32;
					int sy = source.getY() * 32;
					int tx = x * 32;
					int ty = y * 32;
					int tile = weapon.getType().getProjectile();
					// A miss carries the projectile 96 pixels past the target along the same line;
					// for example a source at tile (2, 2) and a target at (5, 2) give an end of
					// 160 + 96 = 256 instead of 160.
					if (damage == 0) {
						float dx = tx - sx;
						float dy = ty - sy;
						float len = (float) Math.sqrt(dx * dx + dy * dy);
						tx = (int) (tx + (dx / len) * 96);
						ty = (int) (ty + (dy / len) * 96);
					}
					
					ProjectileEffect effect = new ProjectileEffect(sx, sy, tx, ty, tile);
					this.addEffect(effect);
					return;
				}
			}
		}
	}

	/**
	 * @see ModelContext#showMessageDialog(int, String, String)
	 */
	public void showMessageDialog(int icon, String title, String message) {
		showDialog(new Dialog(title, message, "ok", icon));
	}

	/**
	 * Called when a particular control is pressed.
	 * 
	 * @param control
	 *            The control code (@see GameContext)
	 */
	public boolean controlPressed(int control) {
		// Every control forces a redraw, whether or not it is handled.
		context.forceUpdate();
		
		// BACK undoes the innermost state first: item selection, then target selection, then
		// dungeon targeting, then the dialog (also clearing the running script), the screen, an
		// inventory tab that accepts back, and finally the previous tab.
		if (control == GameConstants.BACK) {
			// Leaving a stash with BACK clears stashing unless the stash itself is showing.
			if (!stashMode) {
				stashing = false;
			}
			if (model != null) {
				if (model.getItemSelectionListener() != null) {
					model.setItemSelectionListener(null);
					model.setHighlighted(null);
					return true;
				}
				if (model.getTargetSelectionListener() != null) {
					model.setTargetSelectionListener(null);
					model.setHighlighted(null);
					return true;
				}
			}
			
			if (dungeonTab.isTargetting()) {
				dungeonTab.back();
				recordLastTab(null);
				return true;
			}
			if (dialog != null) {
				showDialog(null);
				model.setScript(null);
				return true;
			} else if (screen != null) {
				return screen.back();
			} else if ((currentTab instanceof InventoryTab)
								&& ((InventoryTab) currentTab).acceptsBack()) {
				((InventoryTab) currentTab).back(model);
				return true;
			} else if (currentTab != lastTab) {
				if (lastTab != null) {
					revertToLastTab();
					return true;
				}
			} 
			// BACK is reported as handled even when nothing changed; only a screen can return
			// false.
			return true;
		} else if (dialog != null) {
			// An open dialog takes every non-BACK control, so tab shortcuts are blocked while it
			// shows.
			return dialog.controlPressed(this, model, control);
		} else if (control == GameConstants.MAIN) {
			// The tab shortcuts map to the fixed slots: 0 dungeon, 1 statistics, 2 inventory, 3
			// map and 4 options.
			moveToTab(0);
			return true;
		} else if (control == GameConstants.STATS) {
			moveToTab(1);
			return true;
		} else if (control == GameConstants.INVENT) {
			moveToTab(2);
			return true;
		} else if (control == GameConstants.MAP) {
			moveToTab(3);
			return true;
		} else if (control == GameConstants.OPTIONS) {
			moveToTab(4);
			return true;
		} else if (control == GameConstants.TOGGLE) {
			this.toggleMoveLock();
			return true;
		} else if (screen != null) {
			// let the current screen handle the keys	
			screen.controlPressed(control);
			return true;
		} else if ((screen == null) && (dialog == null)) {
			if (currentTab != null) {
				// The pad sees the control before the tab; the key that toggles pad focus still
				// falls through to the tab afterwards.
				if (pad.controlPressed(control)) {
					return true;
				}
				if (control == GameConstants.TOGGLE_KEYS) {
					if (pad.active()) {
						pad.deactivate();
					} else {
						pad.activate(false);
					}
				}
				if (currentTab.controlPressed(context, model, control)) {
					return true;
				}
			} 
		}

		// False tells the platform the control went unused.
		return false;
	}
	
	private boolean close(int x, int y, int dx, int dy, int t) {
		// True when the point lies strictly within t pixels on both axes of the centre of a
		// 40-pixel icon drawn at (dx, dy).
		return (Math.abs(x - (dx + 20)) < t) && (Math.abs(y - (dy + 20)) < t);
	}

	/**
	 * @see Game#mouseDown(int, int)
	 */
	public void mouseDown(int x, int y) {
		// Presses are ignored entirely while a dialog is open; dialogs act on release.
		if (dialog == null) {
			if (screen != null) {
				screen.mouseDown(x - screenOffsetX, y - screenOffsetY);
				return;
			} else {
				// Only tab play sets the button-down flag; screens get the press directly.
				mouseButtonDown = true;
			}
			
			if ((currentTab == dungeonTab) && (cursorsOn != CURSORS_OFF)) {
				// Same cell grid as mouseUp: cell (1, 0) is up, (0, 1) left, (1, 1) down and (2,
				// 1) right.
				int xp = x - (context.getScreenWidth() - (CURSOR_SPACE * 3) - 20);
				int yp = y - (context.getScreenHeight() - 44 - CURSOR_SPACE_HEIGHT);

				xp /= CURSOR_SPACE;
				yp /= CURSOR_SPACE_HEIGHT;

				if (cursorsOn == CURSORS_LEFT) {
					xp = x - CURSOR_LEFT_POSITION;
					yp = y - (context.getScreenHeight() - 44 - CURSOR_SPACE_HEIGHT);
					if (xp < 0) {
						xp = -1000;
					}
					xp /= CURSOR_SPACE;
					yp /= CURSOR_SPACE_HEIGHT;
				}
	
				if (cursorsOn == CURSORS_CENTER) {
					xp = -1;
					yp = -1;
					
					if (close(x,y,(context.getScreenWidth() - 40)/2 - 20 - 120, context.getScreenHeight()/2 - 20, 30)) {
						xp = 0;
						yp = 1;
					}
					if (close(x,y,(context.getScreenWidth() - 40)/2 - 20 + 120, context.getScreenHeight()/2 - 20, 30)) {
						xp = 2;
						yp = 1;
					}
					if (close(x,y,(context.getScreenWidth() - 40)/2 - 20, context.getScreenHeight()/2 - 20 + 120, 30)) {
						xp = 1;
						yp = 1;
					}
					if (close(x,y,(context.getScreenWidth() - 40)/2 - 20, context.getScreenHeight()/2 - 20 - 120, 30)) {
						xp = 1;
						yp = 0;
					}
				}
	
				// Each arrow acts on the press at once, arms the repeat with its 15-update delay
				// and marks the coming release to be consumed.
				if ((xp == 1) && (yp == 0)) {
					moveTimer = MOVE_TIMER_INITIAL;
					moveRepeat = GameConstants.CURSOR_UP;
					controlPressed(moveRepeat);
					mouseReleasedBeforeDialog = false;
					return;
				}
				if ((xp == 0) && (yp == 1)) {
					moveTimer = MOVE_TIMER_INITIAL;
					moveRepeat = GameConstants.CURSOR_LEFT;
					controlPressed(moveRepeat);
					mouseReleasedBeforeDialog = false;
					return;
				}
				if ((xp == 1) && (yp == 1)) {
					moveTimer = MOVE_TIMER_INITIAL;
					moveRepeat = GameConstants.CURSOR_DOWN;
					controlPressed(moveRepeat);
					mouseReleasedBeforeDialog = false;
					return;
				}
				if ((xp == 2) && (yp == 1)) {
					moveTimer = MOVE_TIMER_INITIAL;
					moveRepeat = GameConstants.CURSOR_RIGHT;
					controlPressed(moveRepeat);
					mouseReleasedBeforeDialog = false;
					return;
				}
			}
	
			// While a target is being chosen the press is not passed to the tab.
			if (model.getTargetSelectionListener() == null) {
				if (!currentTab.supportsBigScreen()) {
					x -= screenOffsetX;
					y -= screenOffsetY;
				}
				currentTab.mouseDown(context, model, x, y);
			}
		}
	}

	/**
	 * @see ModelContext#deactivate()
	 */
	public void deactivate() {
	}

	/**
	 * @see Game#mouseDragged(int, int, int, int)
	 */
	public void mouseDragged(int oldx, int oldy, int newx, int newy) {
		// Dialogs receive only the new point, shifted into the centred layout.
		if (dialog != null) {
			dialog.mouseDragged(this, model, newx - screenOffsetX, newy - screenOffsetY);
		} else if (screen != null) {
			screen.mouseDragged(oldx - screenOffsetX, oldy - screenOffsetY, 
						newx - screenOffsetX, newy - screenOffsetY);
		} else {
			// All four coordinates are shifted for tabs drawn in the centred layout, matching
			// mouseDown and mouseUp.
			if (!currentTab.supportsBigScreen()) {
				oldx -= screenOffsetX;
				oldy -= screenOffsetY;
				newx -= screenOffsetX;
				newy -= screenOffsetY;
			}
			currentTab.mouseDragged(context, oldx, oldy, newx, newy);
		}
	}

	/**
	 * @see ModelContext#showShop(ShopDefinition)
	 */
	public void showShop(ShopDefinition def) {
		Shop shop = new Shop(this, model, def);
		shop.show();
	}

	/**
	 * Show a screen asking if the user wants to really enable perma-death mode
	 * 
	 */
	public void showPermaDeathDialog() {
		Dialog dialog = 
			new Dialog("Death",
					"With perma-death enabled when you die your character will be lost forever. / / Are you sure?",
					new String[] { "Enable", "Cancel" }, 167,
					new DialogListener() {

						public void optionSelected(Dialog dialog,
								String name, int index) {
							// Only the first option, "Enable", changes the setting; cancelling
							// leaves perma-death as it was.
							if (index == 0) {
								setPermadeath(true);
							}
						}
					});
		showDialog(dialog);
	}
	
	/**
	 * Show a dialog asking if the user wants to quit
	 * 
	 */
	public void showQuitDialog() {
		Dialog dialog = new Dialog("Quit?",
						"Are you sure you want quit? Progress since last save will be lost!",
						new String[] { "Quit", "Cancel" }, 167,
						new DialogListener() {

					public void optionSelected(Dialog dialog,
									String name, int index) {
						// Quitting restores title music and opens a new title screen without
						// saving.
						if (index == 0) {
							startMusic(Sounds.TITLE);
							changeScreen(new TitleScreen());
						}
					}
				});
		showDialog(dialog);
	}
	
	public void deleteGame(String saveName) {
		// Two forced writes, first the marker value and then an empty one; when logged in each is
		// also posted to the remote store.
		save(saveName, "delete", true);
		save(saveName, "", true);
	}
	
	/**
	 * Save a string under a particular name
	 * 
	 * @param name
	 *            The name under which the string should be saved
	 * @param value
	 *            The value to be saved
	 */
	public void save(String name, String value, boolean force) {
		// The local copy is always written first.
		context.save(name, value);

		// The remote copy is updated only when logged in, for names not starting with "__", and
		// when forced or more than five minutes (300000 ms) after the last remote save; for
		// example a non-forced save two minutes after the last one stays local.
		if (loggedIn && !name.startsWith("__")
					&& ((System.currentTimeMillis() - lastSaveTime) > SAVE_INTERVAL || force)) {
			lastSaveTime = System.currentTimeMillis();
			// Only this key changes in the remote set, but the whole set is posted.
			remoteSaves.setProperty(name, value);
			saveProperties(remoteSaves);
		}
	}

	/**
	 * Load a string saved under a particular name
	 * 
	 * @param name
	 *            The name of the property to be loaded
	 * @return The value saved against the name
	 */
	public String load(String name) {
		return context.load(name);
	}

	/**
	 * Request a login, optionally creating an account
	 * 
	 */
	public void requestLogin(boolean create) {
		createAccount = create;
		// The prompt is pre-filled with the stored name and password, with missing values shown as
		// empty.
		String username = context.load("username");
		String password = context.load("password");

		if (username == null) {
			username = "";
		}
		if (password == null) {
			password = "";
		}

		context.showLoginPrompt(this, username, password);
	}

	/**
	 * Notification that we've entered a username and password
	 * 
	 * @param name
	 *            The username entered
	 * @param password
	 *            The password entered
	 */
	public void loginRequested(String name, String password) {
		// Both the name and the password need at least 3 characters; shorter input shows the
		// failure message instead.
		if ((name.length() >= 3) && (password.length() >= 3)) {
			String oldUsername = context.load("username");
			changedUserName = false;

			// A change only counts when a non-empty name was stored before and differs from the
			// new one; login then ignores the local saves.
			if ((oldUsername != null) && (!oldUsername.equals(""))) {
				if (!oldUsername.equals(name)) {
					changedUserName = true;
				}
			}

			// The entered name and password are stored locally so requestLogin can pre-fill them
			// next time.
			context.save("username", name);
			context.save("password", password);

			// loggedIn is set now, before the store answers; the failure paths in loadProperties
			// and login clear it again.
			loggingIn = true;
			TouchQuest.this.username = new String(name);
			// Only the transformed password is kept for the requests.
			TouchQuest.this.password = encrypt(password);
			loggedIn = true;
			// update counts this down and starts login once it goes below zero.
			loggingInCount = 10;
		} else {
			failedCreate = true;
			reason1 = "Longer Username";
			reason2 = "or Password please";
		}
	}

	/**
	 * @see LoginPromptListener#loginCancelled()
	 */
	public void loginCancelled() {
		loggedIn = false;
	}
	
	/**
	 * Load properties from the remote store
	 * 
	 * @param listener
	 *            The listener to notify once the data is loaded
	 */
	private void loadProperties(final PropertiesLoadListener listener) {	
		// The request carries the name, the transformed password and whether to create an account.
		String xml = "<data user=\""+username+"\" pass=\""+password+"\" game=\"legends\" create=\""+createAccount+"\">\n";
		xml += "</data>";

		HttpPoster poster = context.getHttpPoster();
		poster.postASync(STORE_URL, xml, new HttpCallback() {
			public void response(String response) {
				try {
					UtilProperties props = new UtilProperties();
					XMLElement root = XMLUtil.parse(context, response);
					ArrayList<XMLElement> children = root.getChildren();
					
					// Each child element of the reply becomes one property from its name and value
					// attributes.
					for (int i=0;i<children.size();i++) {
						XMLElement element = children.get(i);
						props.setProperty(element.getAttribute("name"), 
									element.getAttribute("value"));
					}
					
					failedCreate = false;

					// A reply marked as failed shows its two reasons, ends logging in and never
					// calls the listener.
					if ("true".equals(root.getAttribute("fail"))) {
						reason1 = root.getAttribute("reason1");
						reason2 = root.getAttribute("reason2");
						failedCreate = true;
						loggedIn = false;
						loggingIn = false;
					} else {
						// A reply with any properties leads to character selection, an empty one
						// to the shared title screen; login may then open a character screen
						// again.
						if (children.size() > 0) {
							changeScreen(new CharacterScreen());
						} else {
							changeScreen(TITLE_SCREEN);
						}
						
						props.setProperty("uuid", context.getUUID());
						
						// A status that is present but empty marks the game as upgraded and
						// replaces the status with this device's UUID before the listener saves
						// the set.
						if ((props.getProperty("status") != null) &&
								(props.getProperty("status").equals(""))) {
							context.setSecureSetting("upgraded", true);
							props.setProperty("status", context.getUUID());

							showDialog(new Dialog("Alric","Upgrade Complete","Awesome",166));
						}
						
						listener.loaded(props);
					}
				} catch (IOException e) {
					listener.loadFailed();
				}
			}
			public void error(String message) {
				listener.loadFailed();
			}
		});
	}

	/**
	 * Save remote properties back to the remote store
	 * 
	 * @param props
	 *            The properties to save
	 */
	private void saveProperties(final UtilProperties props) {
		String xml = "<data user=\""+username+"\" pass=\""+password+"\" game=\"legends\">\n";
		// Only slots game0 to game9, status and uuid are written into the request; other keys in
		// props are not sent.
		for (int i=0;i<10;i++) {
			String key = "game"+i;
			String value = props.getProperty(key);
			if (value != null) {
				xml += "<property name=\""+key+"\" value=\""+value+"\"/>\n";
			}
		}
		{
			String key = "status";
			String value = props.getProperty(key);
			if (value != null) {
				xml += "<property name=\""+key+"\" value=\""+value+"\"/>\n";
			}
		}
		{
			String key = "uuid";
			String value = props.getProperty(key);
			if (value != null) {
				xml += "<property name=\""+key+"\" value=\""+value+"\"/>\n";
			}
		}
		xml += "</data>\n";
		final String content = xml;
		
		final HttpPoster poster = context.getHttpPoster();
		// The asynchronous post is started from a new thread; the reply is ignored and only an
		// error is reported, both as a message and on the console.
		Thread thread = new Thread() {
			public void run() {
				poster.postASync(STORE_URL, content, new HttpCallback() {
					public void response(String response) {
					}
					public void error(String message) {
						displayMessage("Failed to save game!",0xFFFFFF,false);
						System.out.println("Failed to save game");
					}
				});
			}
		};
		thread.start();
	}

	/**
	 * Check if we're logged into the remote store
	 * 
	 * @return True if we're logged into the remote store
	 */
	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Set the save as being the last loaded save
	 * 
	 * @param save
	 *            The save that was last loaded
	 */
	public void setSave(String save) {
		lastSave = save;
	}

	/**
	 * Log out of the remote store
	 */
	public void logOut() {
		loggedIn = false;
	}

	/**
	 * Encrypt a string to use as a password.
	 * 
	 * @param text
	 *            The text to be encrypted
	 * @return The encrypted text
	 */
	protected static String encrypt(String text) {
		String result = "";

		// Each character is shifted up by one code point; for example "abc" becomes "bcd".
		for (int i = 0; i < text.length(); i++) {
			char c = (char) (text.charAt(i) + 1);

			// A shifted character equal to a double quote becomes '0', which keeps the result from
			// ending the quoted pass attribute it is inserted into.
			if (c == '"') {
				c = '0';
			}

			result += c;
		}

		return result;
	}

	public int isCursorsOn() {
		return cursorsOn;
	}

	public boolean isMusicOn() {
		return musicOn;
	}

	public boolean isSoundOn() {
		return soundOn;
	}

	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
		Sounds.setSoundOn(soundOn);
		
		saveOptions();
	}

	public void setMusicOn(boolean musicOn) {
		this.musicOn = musicOn;
		if (musicOn) {
			startMusic(lastRequestedMusic);
		} else {
			stopMusic();
		}
		
		saveOptions();
	}

	public void setCursorsOn(int cursorsOn) {
		this.cursorsOn = cursorsOn;
		saveOptions();
	}
	
	private void loadOptions() {
		// Under the Util platform check music and sound start on, and stored options below still
		// override them.
		if (Util.isOUYA()) {
			musicOn = true;
			soundOn = true;
		}
		String loadOptions = load("__options");
		// Fields are read in the order saveOptions writes them; trailing fields missing from older
		// strings keep their current values. For example "20,true,false" gives the right-hand pad,
		// music on and sound off and leaves the rest unchanged.
		if ((loadOptions != null) && (loadOptions.length() > 0)) {
			String[] parts = loadOptions.split(",");
			
			int n = 0;
			if (n<parts.length) {
				String setting = parts[n++];
				// "false" and "true" are older forms of this field and map to off and the
				// right-hand pad; anything else is parsed as a layout number, and an unparsable
				// value turns the cursors off.
				if ("false".equals(setting)) {
					cursorsOn = CURSORS_OFF;
				} else if ("true".equals(setting)) {
					cursorsOn = CURSORS_RIGHT;
				} else {
					try {
						cursorsOn = Integer.parseInt(setting);
					} catch (NumberFormatException e) {
						cursorsOn = CURSORS_OFF;
					}
				}
			}
			if (n<parts.length) {
				// On applet, desktop and GWT music stays on unless stored as "false"; elsewhere it
				// is on only when stored as "true".
				if ((getPlatform() == GameContextConstants.APPLET) || 
					 (getPlatform() == GameContextConstants.DESKTOP) ||
					 (getPlatform() == GameContextConstants.GWT)) {
					musicOn = !("false".equals(parts[n++]));	
				} else {
					musicOn = "true".equals(parts[n++]);
				}
			}
			if (n<parts.length) {
				soundOn = "true".equals(parts[n++]);
			}
			if (n<parts.length) {
				gameLogOn = "true".equals(parts[n++]);
			}
			if (n<parts.length) {
				moveLockSupported = "true".equals(parts[n++]);
			}
			if (n<parts.length) {
				moveLock = "true".equals(parts[n++]);
			}
			if (n<parts.length) {
				ignoreJunkItemsOption = "true".equals(parts[n++]);
			}
			// The battery choice is also pushed to the context as it is loaded.
			if (n<parts.length) {
				showBattery = "true".equals(parts[n++]);
				context.setShowBattery(showBattery);
			}
		}
	}

	private void saveOptions() {
		// Field order must match loadOptions; stop-on-hit is not part of it.
		String str = cursorsOn+","+musicOn+","+soundOn+","+gameLogOn+","+moveLockSupported+","+moveLock+","+ignoreJunkItemsOption+","+
				showBattery;
		// Forced, but the "__" prefix keeps it out of the remote store.
		save("__options", str, true);
	}
	
	/**
	 * Save the current game
	 * 
	 * @param levelIndex
	 *            The index of the dungeon level the player is on
	 * @param message
	 *            The message to be displayed after the game has been saved
	 */
	public void saveGame(int levelIndex, String message, int col, boolean fade, boolean force) {
		currentTab.displayMessage(message);
		dungeonTab.displayMessage(message, col, fade);
		
			// The save is built from the model's version, player, overland map and position, and
			// last stairs direction, plus the stop-on-hit choice.
			SaveGame game = new SaveGame(model.getVersion(), model.getPlayer(), levelIndex, model
							.getOverlandMap().getID(), model.getOverlandX(), model
							.getOverlandY(), model.getLastStairsUp());
			game.setStopOnHit(stopOnHit);
			
			// Written under the slot name last given to setSave, and the model takes the save's
			// version, which login later compares against the remote copy.
			save(lastSave, game.encode(), force);
			model.setVersion(game.getVersion());
	}

	/**
	 * @see ModelContext#loadMap(String)
	 */
	public LoadedMap loadMap(String map) {
		return new LoadedMap(context, map);
	}

	/**
	 * @see ModelContext#dungeonEventOccured()
	 */
	public void dungeonEventOccured() {
		// Forgets the previous tab so a second dungeon event can't toggle away from the dungeon.
		recordLastTab(null);
		moveToTab(0);
	}

	/**
	 * @see ModelContext#levelUp(int)
	 */
	public void levelUp(int levelIndex) {
		// Levelling up always forces a save, which also reaches the remote store when logged in.
		saveGame(levelIndex, "Game Saved", 0xFFFFFF, true, true);
	}

	/**
	 * @see ModelContext#getDebugContent()
	 */
	public String getDebugContent() {
		String content = "";
		
		String username = context.load("username");
		if (username == null) {
			username = "";
		}
		String version = Util.getVersion(context);
		content += "----------------------------\n";
		content += "Legends of Yore\n";
		content += "Version: "+version+"\n";
		content += "ID: "+context.getUUID()+"\n";
		content += "Username: "+username+"\n";
		
		return content;
	}

	/**
	 * @see ModelContext#getUpdateRange()
	 */
	public int getUpdateRange() {
		// One 48-pixel tile per column plus one; for example a 480-wide screen gives 11.
		return (context.getScreenWidth() / 48) + 1;
	}
	
	public int getViewRangeWidth() {
		return (context.getScreenWidth() / 48) + 1;
	}
	public int getViewRangeHeight() {
		return (context.getScreenHeight() / 48) + 1;
	}

	/**
	 * @see ModelContext#shake()
	 */
	public void shake() {
		if (useVibrate()) {
			context.vibrate();
		}
	}

	/**
	 * Requests the single upgrade item; completion arrives through complete, either from the
	 * receipt check in update or from other callers.
	 */
	public void purchase() {
		context.purchase(ITEM_NAME);
	}

	public void complete() {
		context.setSecureSetting("upgraded", true);
	}
	
	public void cancel() {
		context.setSecureSetting("upgraded", false);
	}

	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * @see ModelContext#showStash(Inventory, Inventory)
	 */
	public void showStash(Inventory stash, Inventory invent) {
		// The stash always opens at offset 0.
		this.switchStash(true, 0);
		
		// The explanation dialog is shown once per device, tracked by a local property.
		if (!seenStashMessage()) {
			this.setStashMessageSeen();
			Dialog dialog =  new Dialog("Stash", 
																"For saving items / / Items here are kept in town and won't be lost in combat", 
																"OK", 167);
			this.showDialog(dialog);
		}
	}

	public void switchStash(boolean show, int offset) {
		// A fresh inventory tab is built each time, from the stash or the carried inventory, and
		// shown through setTab so the previous fixed tab is remembered.
		stashMode = show;
		if (!show) {
			stashOffset = offset;
		}
		
		InventoryTab tab = new InventoryTab(this, show ? model.getPlayer().getStash() :
									model.getPlayer().getInvent(), model, show);
		if (show) {
			tab.setInventoryOffset(stashOffset);
		}
		setTab(tab);
		stashing = true;
	}

	/**
	 * @see ModelContext#inputCode(String)
	 */
	public void inputCode(String code) {
		// Text commands, with the first space-separated word as the command; words that match
		// nothing change nothing apart from the forced update.
		if (code != null) {
			String[] parts = code.split(" ");
	
			// Enters the named overland map one tile left of its start point.
			if ("go".equals(parts[0])) {
				OverlandMap map = model.getOverlandMapByID(parts[1]);
				map.enter();
				int startx = map.getStartX()-1;
				int starty = map.getStartY();
				model.moveToOverland(map, startx, starty, false);
			}
			// Reloads all maps and re-enters the current one at its start point; a load error is
			// only printed.
			if ("reload".equals(parts[0])) {
				try {
					String id = model.getMap().getID();
					model.reloadMaps(context);
					OverlandMap map = model.getOverlandMapByID(id);
					map.enter();
					int startx = map.getStartX()-1;
					int starty = map.getStartY();
					model.moveToOverland(map, startx, starty, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if ("up".equals(parts[0])) {
				model.useStairsUp();
			}
			if ("down".equals(parts[0])) {
				model.useStairsDown();
			}
			if ("rage".equals(parts[0])) {
				int value = Integer.parseInt(parts[1]);
				model.getPlayer().getStats().adjustRage(value);
			}
			if ("zen".equals(parts[0])) {
				int value = Integer.parseInt(parts[1]);
				model.getPlayer().getStats().adjustZen(value);
			}
			if ("hp".equals(parts[0])) {
				int value = Integer.parseInt(parts[1]);
				model.getPlayer().getStats().adjustHP(value);
			}
			if ("poison".equals(parts[0])) {
				int value = Integer.parseInt(parts[1]);
				model.getPlayer().poison(value);
			}
			if ("level".equals(parts[0])) {
				int level = Integer.parseInt(parts[1]);
				
	
				// Experience is first brought down by its current amount, the level set one below
				// the target, stats rebuilt, and then one more than the experience needed for the
				// next level added.
				model.getPlayer().getStats().adjustExp((int) -model.getPlayer().getStats().getXP());
				model.getPlayer().getStats().setLevel(level-1);
				model.getPlayer().getStats().rebuildStats(model.getPlayer().getType());
				model.getPlayer().getStats().adjustExp((int) (model.getPlayer().getStats().getNextLevel() - model.getPlayer().getStats().getXP()) + 1);
			}
			if ("class".equals(parts[0])) {
				int c = Integer.parseInt(parts[1]);
				model.getPlayer().setType(ActorTypes.getByID(c));
			}
			if ("upgrade".equals(parts[0])) {
				int c = Integer.parseInt(parts[1]);
				model.getPlayer().getStats().setUpgradeType(c);
				model.getPlayer().getStats().rebuildStats(model.getPlayer().getType());
			}
			if ("get".equals(parts[0])) {
				// The item name is everything after the first space, so names containing spaces
				// work.
				String name = code.substring(parts[0].length() + 1);
				Item item = new Item(ItemTypes.getByName(name));
				model.getPlayer().getInvent().addItem(item);
			}
			if ("remove".equals(parts[0])) {
				String name = code.substring(parts[0].length() + 1);
				Item item = new Item(ItemTypes.getByName(name));
				model.getPlayer().getInvent().removeItemType(item.getType());
			}
			if ("getpet".equals(parts[0])) {
				// Always adds the pet type with id 7.
				model.getPlayer().addPet(PetTypes.getTypeById(7), 1, 0, -1);
			}
			if ("endpet".equals(parts[0])) {
				model.getPlayer().setPet(null);
			}
			if ("uppet".equals(parts[0])) {
				if (model.getPlayer().getPet() != null) {
					int c = 1;
					// Without a count one level's worth of experience is added, with a count that
					// many times.
					if (parts.length > 1) {
						c = Integer.parseInt(parts[1]);
					}
					for (int i=0;i<c;i++) {
						Actor actor = model.getPlayer().getPet();
						
						actor.getStats().adjustExp((int) actor.getStats().getNextLevel() + 1);
					}
				}
			}
			if ("getn".equals(parts[0])) {
				int count = Integer.parseInt(parts[1]);
				// The name starts after both the command word and the count, so "getn 5 some item"
				// adds 5 of "some item".
				String name = code.substring(parts[0].length() + 1+parts[1].length()+1);
				Item item = new Item(ItemTypes.getByName(name), count);
				model.getPlayer().getInvent().addItem(item);
			}
			if ("gold".equals(parts[0])) {
				int delta = Integer.parseInt(parts[1]);
				model.getPlayer().getStats().adjustGold(delta);
			}
			if ("charge".equals(parts[0])) {
				int delta = Integer.parseInt(parts[1]);
				model.getPlayer().getStats().setMaxCharge(delta);
				model.getPlayer().getStats().setCharge(delta);
			}
			if ("loc".equals(parts[0])) {
				System.out.println("Location: "+model.getPlayer().getX()+","+model.getPlayer().getY());
			}
			if ("pos".equals(parts[0])) {
				model.getPlayer().setLocation(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), true);
			}
			if ("hide".equals(parts[0])) {
				dungeonTab.toggleHidden();
			}
			if ("ui".equals(parts[0])) {
				ui = !ui;
			}
			// Adds one fixed modifier to the inventory item at the given index, printing whether
			// the item existed.
			if ("enchant".equals(parts[0])) {
				int index = Integer.parseInt(parts[1]);
				Item item = model.getPlayer().getInvent().getItem(index);
				if (item != null) {
					Modifier modifier = new Modifier("undead", "atk", 1, true);
					item.enchant(modifier);
					System.out.println("Enchanted: "+item);
				} else {
					System.out.println("No item found");
				}
			}
			context.forceUpdate();
		}
	}
	
	public void setLogOn(boolean on) {
		gameLogOn = on;
		saveOptions();
	}
	
	public boolean isLogOn() {
		return gameLogOn;
	}
	
	public void showUpgradeScreen() {
		Sounds.playSound(Sounds.BUTTON);
		// Platform codes 2 and 3 get U_SCREEN and all others B_SCREEN; both are null until their
		// loading step has run.
		if ((getPlatform() == 2) ||
				 (getPlatform() == 3)) {
			
			changeScreen(U_SCREEN);
		} else {
			changeScreen(B_SCREEN);
		}
	}

	/**
	 * @see ModelContext#inventoryEventOccured()
	 */
	public void inventoryEventOccured() {
		recordLastTab(null);
		moveToTab(2);
	}
	
	public void setStopOnHit(boolean stopOnHit) {
		this.stopOnHit = stopOnHit;
		saveOptions();
	}
	
	public boolean isStopOnHit() {
		return stopOnHit;
	}

	/**
	 * @see ModelContext#shouldStopOnHit()
	 */
	public boolean shouldStopOnHit() {
		return isStopOnHit();
	}

	/**
	 * @see ModelContext#showTrainer(Actor, String)
	 */
	public void showTrainer(final Actor trainer, String code) {
		final Actor player = model.getPlayer();
		// The next skill this trainer's code offers the player, or null when there is none.
		final SkillRecord record = ItemTypes.getNextSkill(player, code);
		
		if (record == null) {
			showMessageDialog(trainer.getType().getPortrait(), trainer.getType().getName(), "Welcome hero, I know many things! Unfortunately there is nothing I can teach you at the moment.");
		} else {
			// A skill the player doesn't qualify for yet only tells the level it needs.
			if (!record.validFor(player)) {
				showMessageDialog(trainer.getType().getPortrait(), trainer.getType().getName(), "Welcome hero, I know many things! I can not teach you until level "+record.getLevel(player));
			} else {
				showDialog(new Dialog(trainer.getType().getName(),"I can train you in "+record.getSkill().getName()+". Would you like to learn?",new String[] {"Yes","No"},
						trainer.getType().getPortrait(), new DialogListener() {
					public void optionSelected(Dialog dialog, String selected, int index) {
						// Accepting shows the skill description, adds the skill to the skill set
						// and saves the game.
						if (index == 0) {
							showMessageDialog(trainer.getType().getPortrait(), trainer.getType().getName(), record.getDescription());
							player.getSkillSet().addItem(new Item(record.getSkill()));
							model.save("Game Saved", 0xFFFFFF, true, true);
						}
					}
				}));
			}
		}
	}

	/**
	 * @see ModelContext#showMaps(Actor, String)
	 */
	public void showMaps(Actor npc, String code) {
		final Actor player = model.getPlayer();
		final TreasureMapRecord record = ItemTypes.getNextMap(player);
		
		if (record == null) {
			showMessageDialog(npc.getType().getPortrait(), npc.getType().getName(), "I haven't found any maps recently!");
		} else {
			// Maps above the player's level are only announced with the level to come back at.
			if (record.getLevel() > player.getStats().getLevel()) {
				showMessageDialog(npc.getType().getPortrait(), npc.getType().getName(), "I have a lead on a map, come back at level "+record.getLevel());
			} else {
				showDialog(new Dialog(npc.getType().getName(),
						"I have a map! I'll sell it for "+record.getCost()+" gold. Would you like to buy?", new String[] {"Yes","No"},
						npc.getType().getPortrait(), new DialogListener() {
					public void optionSelected(Dialog dialog, String selected, int index) {
						if (index == 0) {
							// The gold check happens when Yes is chosen, not when the offer is
							// made; on success the map is added and its cost taken.
							if (player.getStats().getGold() < record.getCost()) {
								showMessageDialog(npc.getType().getPortrait(), npc.getType().getName(), "You don't have the cash, come back later!");
							} else {
								showMessageDialog(npc.getType().getPortrait(), npc.getType().getName(), "Here's your map, good luck!");
								player.getInvent().addItem(new Item(record.getMap()));
								player.getStats().adjustGold(-record.getCost());
							}
						}
					}
				}));
			}
		}
	}

	/**
	 * @see ModelContext#popOccured(int, int)
	 */
	public void popOccured(int x, int y) {
		// Tile to pixel at 32 per tile, moved back 16 pixels on each axis.
		PopEffect effect = new PopEffect((x * 32) - 16, (y * 32) - 16);
		addEffect(effect);
	}

	/**
	 * @see ModelContext#showCraft(Actor, String)
	 */
	public void showCraft(final Actor npc, final String name) {
		showDialog(new Dialog(npc.getType().getName(),
			"I can craft a few things, would you like to see?", new String[] {"Yes","No"},
			npc.getType().getPortrait(), new DialogListener() {
			public void optionSelected(Dialog dialog, String selected, int index) {
				if (index == 0) {
					ArrayList<Mixture> mixtures = ItemTypes.getMixtures(name);
					MixtureDialog mixDialog = new MixtureDialog(TouchQuest.this, npc, mixtures, model);
					
					showDialog(mixDialog);
				}
			}
		}));
	}

	public void setIgnoreJunkItems(boolean ignore) {
		ignoreJunkItemsOption = ignore;
		saveOptions();
	}
	
	/**
	 * @see ModelContext#ignoreJunkItems()
	 */
	public boolean ignoreJunkItems() {
		return ignoreJunkItemsOption;
	}

	/**
	 * @see ModelContext#effectOccured(int, int, int, int, int)
	 */
	public void effectOccured(int type, int x1, int y1, int x2, int y2) {
		// type 1 is a charge effect
		if (type == 1) {
			addEffect(new ChargeEffect(x1, y1, x2, y2));
		}
	}

	public boolean isBigMode() {
		// Stored as "true" or "false" text; any other value, including a missing one, reads as
		// off.
		return "true".equals(context.getLocalProperty(BIG_MODE, "false"));
	}

	public boolean isHardcore() {
		return "true".equals(context.getLocalProperty(HARDCORE_MODE, "false"));
	}
	
	/**
	 * @see ModelContext#isPermadeath()
	 */
	public boolean isPermadeath() {
		return "true".equals(context.getLocalProperty(PERMADEATH, "false"));
	}

	/**
	 * Stores the choice and switches between 800x600 and 480x320 at once.
	 */
	public void setBigMode(boolean on) {
		context.setLocalProperty(BIG_MODE, ""+on);
		
		if (on) {
			context.setResolution(800, 600);
		} else {
			context.setResolution(480, 320);
		}
	}

	public void setHardcore(boolean on) {
		context.setLocalProperty(HARDCORE_MODE, ""+on);
		
		try {
			// Actor types are reloaded immediately so the difficulty change applies without a
			// restart.
			ActorTypes.load(context, "actortypes.xml", on);
		} catch (IOException e) {
			throw new VerboseRuntimeException("Unable to load data files: ", e);
		}
	}
	
	public void setPermadeath(boolean on) {
		context.setLocalProperty(PERMADEATH, ""+on);
	}

	/**
	 * @see ModelContext#deleteGame()
	 */
	public void deleteGame() {
		// Empties the last loaded slot with a forced save and returns to a new title screen.
		currentTab.displayMessage("Game Ended");
		save(lastSave, "", true);
		
		changeScreen(new TitleScreen());
	}
	
	public void checkin() {
		context.checkin();
	}
	
	public int getPlatform() {
		return context.getPlatform();
	}
	
	public boolean isFullScreen() {
		return context.isFullScreen();	
	}
	
	public void setFullScreen(boolean full) {
		// Turning full screen on also stores big mode, which setup applies on the next start;
		// turning it off leaves big mode as stored.
		if (full) {
			context.setLocalProperty(BIG_MODE, "true");
		}
		context.setFullScreen(full);
	}
	
	public boolean useIJKL() {
		return "true".equals(context.getLocalProperty(IJKL, "false"));
	}
	
	public void setIJKL(boolean ijkl) {
		context.setLocalProperty(IJKL, ""+ijkl);
		context.setIJKL(ijkl);
	}

	public void setMonsterInfoEnabled(boolean enabled) {
		context.setLocalProperty(MONSTER_INFO, ""+enabled);
	}
	
	public boolean isMonsterInfoEnabled() {
		return "true".equals(context.getLocalProperty(MONSTER_INFO,"true"));
	}

	public void setVibrate(boolean vibrate) {
		context.setLocalProperty(VIBRATE, ""+vibrate);
	}
	
	public boolean useVibrate() {
		return "true".equals(context.getLocalProperty(VIBRATE,"true"));
	}
	
	/**
	 * @see ModelContext#getDialogShowing()
	 */
	public Dialog getDialogShowing() {
		return dialog;
	}
	
	/**
	 * @see ModelContext#updateAgain()
	 */
	public boolean updateAgain() {
		// Another update is wanted while a button is held, a screen shows, the model or player is
		// missing, it is not the player's turn, the player is busy, or dungeon effects are still
		// running.
		return (mouseButtonDown) || (screen != null) || 
			(model == null) || (model.getPlayer() == null) 
			|| !model.isPlayerTurn() || (model.getPlayer().busy())
			|| (dungeonTab.hasEffects());
	}

	public void forceUpdate() {
		context.forceUpdate();
	}
	
	public void exit() {
		context.exit();
	}

	public void showPets(Actor npc, String name) {
		PetShop shop = new PetShop(this, model, npc);
		shop.show();
	}
	
	public boolean seenStashMessage() {
		// Local property, so the stash message is shown once per device rather than per character.
		return "true".equals(context.getLocalProperty("seenStashMessage", "false"));
	
	}
	
	public void setStashMessageSeen() {
		context.setLocalProperty("seenStashMessage", "true");
	}
	
	public boolean isOnScreenTargetEnabled() {
		return "true".equals(context.getLocalProperty(ON_SCREEN_TARGET, "false"));	
	}
	
	public void setOnScreenTargetEnabled(boolean enabled) {
		context.setLocalProperty(ON_SCREEN_TARGET, ""+enabled);	
	}

	public void mouseMoved(int oldx, int oldy, int newx, int newy) {
	}
	
	public boolean isTabletMode() {
		return "true".equals(context.getLocalProperty(TABLET_MODE, "false"));
	}

	public void setTabletMode(boolean tabletMode) {
		// Same resolutions as setBigMode, under a separate key; setup applies this only when big
		// mode is off.
		context.setLocalProperty(TABLET_MODE, ""+tabletMode);
		
		if (tabletMode) {
			context.setResolution(800, 600);
		} else {
			context.setResolution(480, 320);
		}
	}
}
