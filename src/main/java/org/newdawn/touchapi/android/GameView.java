package org.newdawn.touchapi.android;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.heyzap.sdk.HeyzapLib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.newdawn.touchapi.EmptySound;
import org.newdawn.touchapi.Font;
import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.Image;
import org.newdawn.touchapi.LoginPromptListener;
import org.newdawn.touchapi.Options;
import org.newdawn.touchapi.PromptListener;
import org.newdawn.touchapi.PurchaseListener;
import org.newdawn.touchapi.Sound;
import org.newdawn.touchapi.TextInputListener;
import org.newdawn.touchapi.http.HttpPoster;
import org.newdawn.touchapi.util.DefaultTileSet;
import org.newdawn.touchapi.util.TileSet;
import org.newdawn.touchapi.xml.XMLUtil;

/**
 * A definition of view for the game being run
 *
 */
public class GameView extends View implements GameContext {
	/** The length of time before a touch down event turns into a long touch */
	public static final long LONG_PRESS_TIME = 250;
	/** The frames per second of the game */
	public static final int FPS = 30;
	/** The delay required between frames of animation to achieve the required frames per second */
	public static final int DELAY = 1000 / FPS;
	/** The time in milliseconds to wait for a download connection */
	private static final int TIMEOUT = 3000;
	
	/** Sound toggle is global */
	public static boolean soundOn = true;
	
	/** The name of resource that stores the data to save */
	public static final String SAVE_FILE = "savedata";
	/** Export file */
	public static final String EXPORT_FILE = ".exportdata";
	
	/** The time of the next frame */
	public long nextFrame = System.currentTimeMillis() + DELAY;
	/** The game implementation */
	private Game game;
	/** The storage context */
	private Context context;
	/** The list of mouse events since the last render */
	private ArrayList<MouseEvent> events = new ArrayList<MouseEvent>();
	/** Canvas used for rendering */
	private Canvas canvas;
	/** Bitmap for back buffering */
	private Bitmap backBuffer;
	/** Scale matrix */
	private Matrix matrix = new Matrix();
	/** The height of the screen */
	private int screenHeight;
	/** The width of the screen */
	private int screenWidth;
	/** The list of sounds played */
	private ArrayList<AndroidSound> sounds = new ArrayList<AndroidSound>();
	/** The resolution we're doing */
	private float virtualWidth = 480;
	private float virtualHeight = 320;
	/** The load functionality */
	private Properties save = new Properties();
	/** The XML utility */
	private XMLUtil xmlUtil = new AndroidXMLUtil();
	/** The timer service used to schedule simple tasks */
	private Timer timer;
	/** The notification to be displayed */
	private Notification notification;
	/** The task that raises the notification at its time */
	private TimerTask notificationTask;
	/** The activity we're running within */
	private TouchActivity activity;
	/** A reusable destination rectangle */
	private Rect dest = new Rect();
	/** The paint used for drawing */
	private Paint paint;
	/** a buffer data */
	private byte[] buffer = new byte[50000];
	
	/** The connection used for the current download */
	private volatile URLConnection connection;
	/** The total number of bytes left to download */
	private volatile int total;
	/** True if there's been a failure downloading something */
	private boolean downloadingFailed;
	
	/** The latest battery level */
	private int batteryLevel = 100;
	/** The receiver of the battery level, for as long as the view lasts */
	private BroadcastReceiver mBatInfoReceiver;
	/** The last X we saw pressed */
	private int lastx;
	/** The last Y we saw pressed */
	private int lasty;
	/** The time of the last press (for detecting long) */
	private long lastPress;
	
	/** The number of ticks of events left */
	private int forceUpdate = 0;
	/** True if we're using IJKL */
	private boolean ijkl;
	/** True if we have a purchase receipt */
	private boolean hasReceipt = false;
	
	/**
	 * Create a new touch view for this game
	 * 
	 * @param activity The activity this view runs within
	 * @param game The game this view shows
	 * @param context The context in which this view displays
	 */
	public GameView(final TouchActivity activity, Game game, Context context) {
		super(context);

		mBatInfoReceiver = new BroadcastReceiver(){
			int scale = -1;
			int level = -1;

			public void onReceive(Context context, Intent intent) {
				level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				
				// Converts the raw level and scale from the battery broadcast into a percentage.
				// For example, level 45 on scale 50 gives 90. If the broadcast omits the scale,
				// scale stays -1 and the result is negative.
				float ratio = (float) level / scale;
				batteryLevel = (int) (100 * ratio);
			}
		};

		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
		// straight away instead of waiting for the next change. It is registered with the
		// application, as the view outlives an activity that is re-created, until destroy().
		context.getApplicationContext().registerReceiver(mBatInfoReceiver, batteryFilter);
		
		this.context = context;
		this.activity = activity;
	
		if (!"${project.paid.adverts}".equals("true")) {
			HeyzapLib.load(context, false);
		}
		
		// Removes every entry whose name starts with "touchapi" from the root of external storage
		// each time the view is built.
		File root = Environment.getExternalStorageDirectory();
		if (root != null) {
			File[] files = root.listFiles();
			if (files != null) {
				for (int i=0; i < files.length; i++) {
					if (files[i].getName().startsWith("touchapi")) {
						files[i].delete();
					}
				}
			}
		}
		timer = new Timer("notif-imer",true);
		
		Log.i("TouchAPI", "Save Game: "+getSaveFile()+" "+getSaveFile().exists());
		// On first run, a ".full" package imports from the export file on external storage when
		// one exists. Any other package copies the old "yoredata" shared preferences into the new
		// properties file, with every value turned into a string.
		if (!getSaveFile().exists()) {
			if (getID().endsWith(".full")) {
				if (getExportFile().exists()) {
					loadExport();
				} 
				
				saveProperties();
			} else {
				Log.i("TouchAPI", "Copying old things across: ");
				// The toast is created without show(), so it never appears.
				Toast.makeText(context, "Creating game save file", 250);
				SharedPreferences prefs = context.getSharedPreferences("yoredata", 0);				
				Map map = prefs.getAll();
				
				save = new Properties();
				for (Iterator iter = map.keySet().iterator();iter.hasNext();) {
					String key = (String) iter.next();
					Log.i("TouchAPI", "Copying: "+key);
					save.put(key, ""+map.get(key));
				}
				saveProperties();
				Log.i("TouchAPI", "Done copy: ");
			}
		} else {
			save.clear();
			Log.i("TouchAPI", "Normal load");
			loadProperties();
			// A ".full" package whose own save loads empty falls back once to the export file and
			// then saves it locally, so the next run takes the normal path.
			if (getID().endsWith(".full")) {
				if (save.keySet().size() == 0) {
					if (getExportFile().exists()) {
						loadExport();
						saveProperties();
					}
				}
			}
		}
		
		Log.i("TouchAPI", "Export File: "+getExportFile());
		// Every package not ending in ".full" rewrites the export file on each start, so a ".full"
		// package on the same device can pick up its progress.
		if (!getID().endsWith(".full")) {
			saveExport();
		}

		paint = new Paint();
		
		this.game = game; 
		// setup() runs last so the game sees the save data and paint already prepared.
		this.game.setup(this);
	}
	
	/**
	 * Get the file to save data to
	 * 
	 * @return The file to save to
	 */
	public File getSaveFile() {
		File f = new File(context.getFilesDir(), SAVE_FILE); 
		return f;
	}
	
	/**
	 * Get the file to export data to
	 * 
	 * @return The file to export to
	 */
	public File getExportFile() {
		File f = new File(Environment.getExternalStorageDirectory(), EXPORT_FILE);
		return f;
	}

	/**
	 * Save the properties to disk
	 */
	public void saveProperties() {
		try {
			// The old file is deleted before writing, so if the write fails part way the previous
			// save is lost instead of kept.
			if (getSaveFile().exists()) {
				getSaveFile().delete();
			}
			FileOutputStream fout = new FileOutputStream(getSaveFile());
			try {
				save.store(fout,"");
			} finally {
				fout.close();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("ERROR SAVING SAVE FILE");
			Toast.makeText(context, "Failed to save data!", 250).show();
		}
	}
	
	/**
	 * Export the properties to sdcard
	 */
	private void saveExport() {
		Log.i("TouchAPI", "Exporting...");
		try {
			if (!getID().endsWith(".full")) {
				Log.i("TouchAPI", "Save Exporting...");
				FileOutputStream fout = new FileOutputStream(getExportFile());
				try {
					save.store(fout,"");
				} finally {
					fout.close();
				}
			}
		} catch (IOException e) {
			Log.e("TouchAPI", "Failed to export", e);
			Toast.makeText(context, "Failed to export data!", 250);
		}
	}

	/**
	 * Load the properties from disk
	 */
	public void loadProperties() {
		try {
			FileInputStream fin = new FileInputStream(getSaveFile());
			try {
				save.load(fin);
			} finally {
				fin.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("ERROR LOADING SAVE FILE");
			Toast.makeText(context, "Failed to load data!", 250);
		}
	}
	
	/**
	 * Load the properties from sdcard
	 */
	private void loadExport() {
		try {
			FileInputStream fin = new FileInputStream(getExportFile());
			try {
				save.load(fin);
			} finally {
				fin.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("ERROR LOADING SAVE FILE");
			Toast.makeText(context, "Failed to export data!", 250);
		}
	}
	
	/**
	 * Get the game being run
	 * 
	 * @return The game being run
	 */
	public Game getGame() {
		return game;
	}
	
	/**
	 * Render the game it's current state
	 */
	protected void onDraw(Canvas realCanvas) {
		screenHeight = getHeight();
		screenWidth = getWidth();
		
		// not set by the user using setResolution()
		if (virtualWidth == -1) {
			if ("landscape".equals("portrait")) {
				virtualWidth = 320;
				virtualHeight = 480;
			}
			
			// Only a screen taller than 721 physical pixels moves up to an 800x600 virtual
			// resolution.
			if (Options.SUPPORT_BIG_SCREEN) {
				if (screenHeight > 721) {
					virtualWidth = 800;
					virtualHeight = 600;
					if ("landscape".equals("portrait")) {
						virtualWidth = 600;
						virtualHeight = 800;
					}
				}
			}
		}
		
		// the ouya variant always uses a fixed resolution
		if ("@PROJECT_VARIANT@".equals("ouya")) {
			virtualWidth = 800;
			virtualHeight = 600;
		}
		
		if (Options.USE_BACK_BUFFER) {
			// The back buffer is sized from the measured width and height, and made again when
			// the view's size changes.
			if ((backBuffer == null) || (backBuffer.getWidth() != screenWidth) || (backBuffer.getHeight() != screenHeight)) {
				backBuffer = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(backBuffer);
			}
		} else {
			canvas = realCanvas;
		}
		
		// The virtual space is stretched to fill the view, with no aspect correction. For example,
		// 480x320 on a 1280x720 screen gives scaleX 2.67 and scaleY 2.25.
		float scaleX = screenWidth / virtualWidth;
		float scaleY = screenHeight / virtualHeight;
		
		// save/restore brackets the scale so game.draw() can translate or scale the canvas without
		// the change lasting past this frame.
		canvas.save();
		canvas.scale(scaleX, scaleY);
		
		game.draw();
		
		canvas.restore();
		
		if (Options.USE_BACK_BUFFER) {
			realCanvas.drawBitmap(backBuffer, 0, 0, paint);
		}
	}
	
	/**
	 * Check if it's time for the next frame
	 * 
	 * @return True if the next frame is due
	 */
	public boolean requiresUpdate() {
		return System.currentTimeMillis() > nextFrame;
	}

	/**
	 * Update the game internal state
	 */
	public void update() {
		// Advances nextFrame from the current time rather than from the old nextFrame, so a late
		// frame pushes every later frame back instead of catching up. With DELAY 33, a frame run
		// at 1040 ms schedules the next one after 1073 ms.
		if (System.currentTimeMillis() > nextFrame) {
			nextFrame = System.currentTimeMillis() + DELAY;
			
			// Input arrives on the UI thread in onTouchEvent, so the queue is drained under the
			// same lock and cleared in one step. Events added while this block runs wait for the
			// next frame.
			synchronized (events) {
				for (int i=0;i<events.size();i++) {
					MouseEvent event = events.get(i);
					
					int x = event.getX();
					int y = event.getY();
					
					// Drag is checked first because drag events are built with down and isLong
					// left false. A non-drag event that is neither down nor long reports mouseUp,
					// and a long release reports mouseAltPressed instead of mouseUp.
					if (event.isDrag()) {
						game.mouseDragged(event.getLastX(), event.getLastY(), x, y);
					} else {
						if (event.isDown()) {
							game.mouseDown(x, y);
						} else {
							if (event.isLong()) {
								game.mouseAltPressed(x, y);
							} else {
								game.mouseUp(x, y);
							}
						}
					}
				}
				events.clear();
			}
			
			game.update();
		}
	}

	/**
	 * @see GameContext#drawImage(Image, float, float)
	 */
	public void drawImage(Image image, float x, float y) {
		Bitmap bitmap = ((AndroidImage) image).getBitmap();
		dest.left = (int) x;
		dest.right = (int) (x + image.getWidth());
		dest.top = (int) y;
		dest.bottom = (int) (y + image.getHeight());
		canvas.drawBitmap(bitmap, ((AndroidImage) image).getSource(), dest, paint);
	}
	
	/**
	 * @see GameContext#drawScaledImage(Image, float, float, float, float)
	 */
	public void drawScaledImage(Image image, float x, float y, float width, float height) {
		Bitmap bitmap = ((AndroidImage) image).getBitmap();

		matrix.reset();
		matrix.postScale(width / image.getWidth(), height / image.getHeight());
		matrix.postTranslate(x, y);
	
		dest.left = (int) x;
		dest.right = (int) (x + width);
		dest.top = (int) y;
		dest.bottom = (int) (y + height);
		canvas.drawBitmap(bitmap, ((AndroidImage) image).getSource(), dest, paint);

	}
	/**
	 * @see GameContext#loadFont(java.lang.String, float)
	 */
	public Font loadFont(String ref, float size) {
		return new AndroidFont(context, ref, size, paint);
	}

	/**
	 * @see GameContext#loadImage(java.lang.String)
	 */
	public Image loadImage(String ref) {
		return new AndroidImage(ref);
	}
	
	/**
	 * Treats a colour whose top byte is zero as plain RGB and makes it fully opaque, so 0x00FF0000
	 * draws as opaque red. Because the shift is signed, only a top byte of exactly zero is
	 * changed.
	 */
	private int convertCol(int in) {
		int alpha = in >> 24;
		
		return (alpha == 0 ? (in | 0xFF000000) : in);
	}
	
	/**
	 * @see GameContext#fillRect(float, float, float, float, int)
	 */
	public void fillRect(float x, float y, float width, float height, int col) {
		col = convertCol(col);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(col);
        canvas.drawRect(x, y, x+width, y+height, paint);
        // The paint is shared by all draw calls, so the style and colour are reset to fill and
        // white after each fill; text drawn later stays solid.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
	}
	/**
	 * @see GameContext#drawString(java.lang.String, float, float, Font, int)
	 */
	public void drawString(String str, float x, float y, Font font, int col) {
		col = convertCol(col);
		paint.setTypeface(((AndroidFont) font).getTypeface());
		paint.setTextSize(((AndroidFont) font).getSize());
		paint.setColor(col);
		canvas.drawText(str, x, y, paint);
		paint.setColor(0xFFFFFFFF);
	}

	/**
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastPress = System.currentTimeMillis();
			// Touch positions are mapped from physical pixels into the virtual resolution so the
			// game sees the same space it draws in. Examples: x 960 on a 960-wide screen with
			// virtualWidth 480 gives 480; y 400 on an 800-high screen with virtualHeight 320 gives
			// 160.
			int x = (int) (event.getX() * virtualWidth / screenWidth);
			int y = (int) (event.getY() * virtualHeight / screenHeight);
			
			lastx = x;
			lasty = y;
			
			synchronized (events) {
				events.add(new MouseEvent(x,y,false,true));
			}
			
			activity.requestRender();
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int x = (int) (event.getX() * virtualWidth / screenWidth);
			int y = (int) (event.getY() * virtualHeight / screenHeight);
			// A move is queued only after it passes 5 virtual pixels on either axis from the last
			// queued point. lastx and lasty advance only when an event is queued, so slow motion
			// builds up until it crosses the threshold.
			if ((Math.abs(lastx-x) > 5) || (Math.abs(lasty-y) > 5)) {
				synchronized (events) {
					events.add(new MouseEvent(lastx,lasty,x,y));
				}
				
				lastx = x;
				lasty = y;
			}
			
			activity.requestRender();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) (event.getX() * virtualWidth / screenWidth);
			int y = (int) (event.getY() * virtualHeight / screenHeight);
			
			// A release counts as long when more than LONG_PRESS_TIME (250 ms) has passed since
			// the matching ACTION_DOWN.
			boolean isLong = System.currentTimeMillis() - lastPress > LONG_PRESS_TIME;
			
			synchronized (events) {
				events.add(new MouseEvent(x,y,isLong,false));
			}
			
			activity.requestRender();
		}
		
		return true;
	}

	/**
	 * After forceUpdate() this reports one pending event for up to 5 calls, even when the queue is
	 * empty, and each call uses up one of them. The queue size is read without taking the events
	 * lock.
	 */
	public int getPendingEventCount() {
		if (forceUpdate > 0) {
			forceUpdate--;
			return 1;
		}
		
		return events.size();
	}
	
	/**
	 * @see GameContext#getScreenWidth()
	 */
	public int getScreenWidth() {
		return (int) (virtualWidth);
	}
	/**
	 * @see GameContext#getScreenHeight()
	 */
	public int getScreenHeight() {
		return (int) (virtualHeight);
	}

	/**
	 * @see GameContext#getResource(java.lang.String)
	 */
	public InputStream getResource(String ref) {
		
		InputStream is = AndroidImage.class.getClassLoader().getResourceAsStream(ref);
		
		// Resources bundled in the package take priority; files downloaded into getFilesDir() by
		// getRemoteResource are used only when no packaged resource has that name.
		if (is == null) {
			is = getCachedResource(ref);
			if (is == null) {
				throw new RuntimeException("Unable to locate: "+ref);
			}
		}
		
		return is;
	}
	
	/**
	 * @see GameContext#save(java.lang.String, java.lang.String)
	 */
	public void save(String name, String value) {
		Log.e("TouchAPI", "Save "+name+"="+value);
		if (value == null) {
			save.remove(name);
		} else {
			save.setProperty(name, value);
		}
		saveProperties();
	}
	
	/**
	 * @see GameContext#load(java.lang.String)
	 */
	public String load(String name) {
		String value = save.getProperty(name);
		
		return value;
	}

	/**
	 * @see GameContext#drawRotatedImage(Image, float, float, float)
	 */
	public void drawRotatedImage(Image img, float x, float y, float angle) {
		Bitmap bitmap = ((AndroidImage) img).getSubBitmap();

		matrix.reset();
		// The pre-operations apply in reverse order to each point: the image is first shifted so
		// its centre is at the origin, then rotated, then moved to (x,y). (x,y) is therefore the
		// centre of the drawn image.
		matrix.preTranslate(x, y);
		matrix.preRotate((float) Math.toDegrees(angle));
		matrix.preTranslate(-img.getWidth()/2, -img.getHeight()/2);
		
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	/**
	 * @see GameContext#loadSound(java.lang.String)
	 */
	public Sound loadSound(String ref) {
		Sound sound;
		try {
			if (!resourceExists(ref)) {
				sound = new EmptySound();
			} else {
				InputStream in = getResource(ref);
				sound = new AndroidSound(context, ref, in, 1.0f);
				// Only sounds that actually loaded are tracked, so pause() and resume() reach
				// them. Any failure during loading gives a silent EmptySound instead of an error.
				sounds.add((AndroidSound) sound);
				in.close();
			}
		} catch (Throwable e) {
			sound = new EmptySound();
		}
		
		
		return sound;
	}
	
	/**
	 * @see GameContext#isSoundOn()
	 */
	public boolean isSoundOn() {
		return soundOn;
	}

	/**
	 * @see GameContext#setSoundOn(boolean)
	 */
	public void setSoundOn(boolean sound) {
		soundOn = sound;
	}

	/**
	 * @see GameContext#setProperty(int, int)
	 */
	public void setProperty(int property, int value) {
	}
	/**
	 * @see GameContext#drawRect(int, int, int, int, int)
	 */
	public void drawRect(int x, int y, int width, int height, int colour) {
		// The outline is built from four 1-pixel fills. The right and bottom edges sit at x+width
		// and y+height, so the box covers width+1 by height+1 pixels.
		fillRect(x, y, 1, height, colour);
		fillRect(x + width, y, 1, height, colour);
		fillRect(x, y, width, 1, colour);
		fillRect(x, y + height, width, 1, colour);
	}
	/**
	 * @see GameContext#drawScaledRotatedImage(Image, int, int, int, int, float)
	 */
	public void drawScaledRotatedImage(Image img, int x, int y, int width, int height, float angle) {
		Bitmap bitmap = ((AndroidImage) img).getSubBitmap();

		matrix.reset();
		matrix.postScale((float) width / img.getWidth(), (float) height / img.getHeight());
		// Here the post-operations apply in the order written: scale, centre on the origin,
		// rotate, then move. (x,y) is again the centre of the scaled image.
		matrix.postTranslate(-width/2,-height/2);
		matrix.postRotate((float) Math.toDegrees(angle), 0, 0);
		matrix.postTranslate(x, y);

		canvas.drawBitmap(bitmap, matrix, paint);
	}
	
	/**
	 * @see GameContext#raiseNotification(java.lang.String, long)
	 */
	public void raiseNotification(final String message, final long time) {
		cancelNotification();
		// The delay from now is logged; the task is scheduled for the time itself (at once when
		// it has passed), and the Notification shows that time as its timestamp.
		final long delay = time - System.currentTimeMillis();
		
		Log.e("TouchAPI", "Scheduling notification for "+(delay));
		notificationTask = new TimerTask() {
			public void run() {
				NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notification = new Notification(android.R.drawable.btn_star_big_on, message, time);

				CharSequence contentTitle = message;  // message for notification
				CharSequence contentText = message;      // expanded message text

				Intent notificationIntent = new Intent(context, TouchActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// Id 1 is fixed, so only one scheduled notification is shown at a time, and
				// cancelNotification cancels that id.
				mgr.notify(1, notification);
			}
		};
		timer.schedule(notificationTask, new Date(time));
	}
	
	/**
	 * @see GameContext#cancelNotification()
	 */
	public void cancelNotification() {
		NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A task that is scheduled but has not yet run is cancelled; a notification it has
		// already raised is taken down.
		if (notificationTask != null) {
			notificationTask.cancel();
			notificationTask = null;
		}
		if (notification != null) {
			mgr.cancel(1);
			notification = null;
		}
	}
	
	/**
	 * @see GameContext#log(java.lang.String)
	 */
	public void log(String string) {
		Log.e("TouchAPI", string);
	}
	
	/**
	 * @see GameContext#logThrowable(java.lang.String, java.lang.Throwable)
	 */
	public void logThrowable(String string, Throwable e) {
		Log.e("TouchAPI", string, e);
	}
	
	/**
	 * @see GameContext#getPlatform()
	 */
	public int getPlatform() {
		return "true".equals("%PLAYBOOK%") ? 6 : 2;
	}
	
	/**
	 * @see GameContext#getHttpPoster()
	 */
	public HttpPoster getHttpPoster() {
		return new AndroidHttpPoster(this);
	}
	
	/**
	 * @see GameContext#showLoginPrompt(LoginPromptListener, java.lang.String, java.lang.String)
	 */
	public void showLoginPrompt(final LoginPromptListener listener, String user, String pass) {
		AbsoluteLayout view = new AbsoluteLayout(context);
		
		TextView usernameLabel = new TextView(context);
		usernameLabel.setText("Username");
		TextView passwordLabel = new TextView(context);
		passwordLabel.setText("Password");
		final EditText username = new EditText(context);
		final EditText password = new EditText(context);

		username.setInputType(username.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS 
                   | InputType.TYPE_TEXT_VARIATION_FILTER);
		password.setInputType(password.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS 
                | InputType.TYPE_TEXT_VARIATION_FILTER);
		password.setTransformationMethod(PasswordTransformationMethod.getInstance()); 

		float scale = 1f;
		// The dialog fields are laid out half height on screens shorter than 320 physical pixels;
		// widths and x offsets do not scale.
		if (screenHeight < 320) {
			scale = 0.5f;
		}
		
		view.addView(usernameLabel, new AbsoluteLayout.LayoutParams(200, (int) (30*scale), 5, (int) (5*scale)));
		view.addView(username, new AbsoluteLayout.LayoutParams(300, (int) (65*scale), 15, (int) (35*scale)));
		view.addView(passwordLabel, new AbsoluteLayout.LayoutParams(200, (int) (30*scale), 5, (int) (95*scale)));
		view.addView(password, new AbsoluteLayout.LayoutParams(300, (int) (65*scale), 15, (int) (125*scale)));
		
		username.setText(user);
		password.setText(pass);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Secure Login");
		builder.setView(view);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				listener.loginRequested(username.getText().toString(),password.getText().toString());
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				listener.loginCancelled();
			}
		});

		AlertDialog dialog = builder.create();
		// If the activity is already finishing, the dialog is not shown and the listener is told
		// the login was cancelled, so it always receives one of the two callbacks.
		if (!activity.isFinishing()) {
			dialog.show();
		} else {
			listener.loginCancelled();
		}
	}

	/**
	 * Pause all the sounds
	 */
	public void pause() {
		for (int i=0;i<sounds.size();i++) {
			sounds.get(i).pause();
		}
	}
	
	/**
	 * Resume all the sounds
	 */
	public void resume() {
		for (int i=0;i<sounds.size();i++) {
			sounds.get(i).resume();
		}
	}
	
	/**
	 * Let go of the battery receiver, once the view is done with
	 */
	public void destroy() {
		context.getApplicationContext().unregisterReceiver(mBatInfoReceiver);
	}
	
	/**
	 * Set the activity we're running in.
	 * 
	 * @param activity The activity we're running in
	 */
	public void setActivity(TouchActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * @see GameContext#getResourceContents(java.lang.String)
	 */
	public String getResourceContents(String ref) {
		try {
			InputStream in = getResource(ref);
			
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			// The stream is read to its end, and the bytes are decoded with the platform default
			// charset all at once, so no character is split between chunks.
			while (true) {
				int count = in.read(buffer);
				if (count < 0) {
					break;
				}
				data.write(buffer, 0, count);
			}
			
			in.close();
			
			return new String(data.toByteArray());
		} catch (Throwable e) {
			throw new RuntimeException("Unable to find: "+ref, e);
		}
	}
	
	/**
	 * @see GameContext#getFPS()
	 */
	public int getFPS() { 
		return FPS;
	}

	/**
	 * @see GameContext#translate(int, int)
	 */
	public void translate(int x, int y) {
		canvas.translate(x, y);
	}

	/**
	 * @see GameContext#scale(float, float)
	 */
	public void scale(float x, float y) {
		canvas.scale(x, y);
	}
	
	/**
	 * @see GameContext#vibrate()
	 */
	public void vibrate() {
		Vibrator vb = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vb.vibrate(100);
	}
	
	/**
	 * @see GameContext#loadImageWithTransparency(java.lang.String, int)
	 */
	public Image loadImageWithTransparency(String ref, int type) {
		return new AndroidImage(ref);
	}
	
	/**
	 * @see GameContext#getUUID()
	 */
	public String getUUID() {
		String base = "noudid-android";
		
		try {
			// Builds a 15-character string from "35" followed by 13 digits, each the length of one
			// Build field mod 10. For example, a MODEL of length 12 adds the digit 2. Devices with
			// matching field lengths get the same value.
			base = 
					       //we make this look like a valid IMEI
					        "35" + 
					        Build.BOARD.length()%10+ Build.BRAND.length()%10 + 
					        Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 + 
					        Build.DISPLAY.length()%10 + Build.HOST.length()%10 + 
					        Build.ID.length()%10 + Build.MANUFACTURER.length()%10 + 
					        Build.MODEL.length()%10 + Build.PRODUCT.length()%10 + 
					        Build.TAGS.length()%10 + Build.TYPE.length()%10 + 
					        Build.USER.length()%10; //13 digits
		} catch (Throwable e) {
			// fall back to the default id
		}
		
        return base;
	}
	
	/**
	 * @see GameContext#getXMLUtil()
	 */
	public XMLUtil getXMLUtil() {
		return xmlUtil;
	}
	
	/**
	 * @see GameContext#billingSupported()
	 */
	public boolean billingSupported() {
		return activity.billingSupported();
	}
	
	/**
	 * @see GameContext#purchase(java.lang.String)
	 */
	public void purchase(String id) {
		if ("@PROJECT_VARIANT@".equals("ouya")) {
			activity.purchase(id);
		} else {
			String strURL = "market://details?id=org.newdawn.touchquest.full";
			if ("@PROJECT_VARIANT@".equals("samsung")) {
				strURL = "http://apps.samsung.com/mars/topApps/topAppsDetail.as?productId=000000634169"; 
			}
			Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(strURL));
			context.startActivity(myIntent);
		}
	}
	
	/**
	 * @see GameContext#getSecureSetting(java.lang.String)
	 */
	public boolean getSecureSetting(String key) {
		SharedPreferences prefs = context.getSharedPreferences("prefs", 0);				
		return prefs.getBoolean(key, false);
	}
	
	/**
	 * @see GameContext#setSecureSetting(java.lang.String, boolean)
	 */
	public void setSecureSetting(String key, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences("prefs", 0);
		// Reading with !value as the default means a key that has never been set always counts as
		// a change and is written.
		if (prefs.getBoolean(key, !value) == value) {
			return;
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * @see GameContext#setPurchaseListener(PurchaseListener)
	 */
	public void setPurchaseListener(PurchaseListener listener) {
		activity.setPurchaseListener(listener);
	}
	
	/**
	 * @see GameContext#getID()
	 */
	public String getID() {
		return context.getPackageName();
	}
	
	/**
	 * Get the content for the resource
	 * @param ref The name of the reference that should be returned
	 * @return The stream of data
	 */
	private InputStream getCachedResource(String ref) {
		File file = new File(context.getFilesDir(), ref);
		FileInputStream in;
		try {
			in = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			Log.e("TouchAPI", "Failed to access cache file: "+file.getAbsolutePath(), e);
			in = null;
		}
		
		return in;
	}
	
	/**
	 * @see GameContext#getRemoteResource(java.lang.String)
	 */
	public void getRemoteResource(String resource) {
		if (downloadingFailed) {
			return;
		}
		
		try {
			final URL url = new URL(resource);
			// The cache file takes only the last path segment of the URL, so two URLs that end in
			// the same name share one cache file and the second is never fetched.
			String[] parts = url.getPath().split("/");
			String filename = parts[parts.length-1];
			
			File file = new File(context.getFilesDir(), filename);
			
			
			// An existing file of that name counts as already downloaded, with no check of size or
			// content.
			if (!file.exists()) {
				System.out.println("Download: "+url);
				total = -1;
				Thread t = new Thread() {
					public void run() {
						try {
							// The connection is opened on a separate thread so the wait below can
							// be bounded by TIMEOUT; connection and total are written here and
							// read by the calling thread.
							connection = url.openConnection();
							total = connection.getContentLength();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}	
				};
				t.start();
				
				long startTime = System.currentTimeMillis();
				// Busy-waits in 100 ms steps for the connection thread to report a length, giving
				// up after TIMEOUT (3000 ms, so about 30 polls). A server that sends no content
				// length also leaves total at -1 and is treated as a timeout.
				while (total == -1) {
					try { Thread.sleep(100); } catch (Exception e) {}
					if (System.currentTimeMillis() - startTime > TIMEOUT) {
						break;
					}
				}
				
				if (total == -1) {
					// Once set, every later call returns at once, so one failed download stops all
					// further remote fetches for the life of this view.
					downloadingFailed = true;
					System.out.println("Download failed (timeout): "+resource);
					return;
				}
				
				byte[] buffer = new byte[100000];
				
				InputStream in = connection.getInputStream();

				FileOutputStream out = new FileOutputStream(file);
				try {
					// Counts total down by each chunk written; the file is complete only when the
					// advertised content length has been consumed exactly.
					while (total > 0) {
						int count = in.read(buffer , 0, buffer.length);
						// The stream ended before the advertised length arrived, so the partial file
						// is deleted; otherwise file.exists() would skip the download on the next call
						// and leave a truncated resource in the cache.
						if (count < 0) {
							in.close();
							out.close();
							file.delete();
							downloadingFailed = true;
							System.out.println("Download failed: "+resource);
							return;
						}
						out.write(buffer, 0 , count);
						total -= count;
					}
					
					out.flush();
				} finally {
					// the streams, and with them the connection, are closed however the copy ends
					in.close();
					out.close();
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			downloadingFailed = true;
			System.out.println("Download failed: "+resource);
		}
	}
	
	/**
	 * @see GameContext#resourceExists(java.lang.String)
	 */
	public boolean resourceExists(String ref) {
		InputStream is = AndroidImage.class.getClassLoader().getResourceAsStream(ref);
		boolean inJar = is != null;
		if (inJar) {
			try { is.close(); } catch (IOException e) {}
		}
		
		File file = new File(context.getFilesDir(), ref);
		boolean inCache = file.exists();
		
		return inJar || inCache;
	}
	
	/**
	 * @see GameContext#setLocalProperty(java.lang.String, java.lang.String)
	 */
	public void setLocalProperty(String name, String value) {
		SharedPreferences prefs = context.getSharedPreferences("prefs", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(name, value);
		editor.commit();
	}
	
	/**
	 * @see GameContext#getLocalProperty(java.lang.String, java.lang.String)
	 */
	public String getLocalProperty(String name, String def) {
		SharedPreferences prefs = context.getSharedPreferences("prefs", 0);
		return prefs.getString(name, def);
	}

	/**
	 * @see GameContext#setResolution(int, int)
	 */
	public void setResolution(int width, int height) {
		virtualWidth = width;
		virtualHeight = height;
	}

	/**
	 * @see GameContext#checkin()
	 */
	public void checkin() {
		HeyzapLib.checkin(context);
	}
	
	/**
	 * @see GameContext#activate(java.lang.String, java.lang.String)
	 */
	public void activate(String user, String pass) {
		// waste on android
	}

	/**
	 * @see GameContext#show(java.lang.String)
	 */
	public void show(String url) {
		// waste on android
	}

	/**
	 * @see GameContext#isFullScreen()
	 */
	public boolean isFullScreen() {
		return false;
	}

	/**
	 * @see GameContext#setFullScreen(boolean)
	 */
	public void setFullScreen(boolean b) {
		// waste on android
	}

	/**
	 * @see GameContext#getBattery()
	 */
	public int getBattery() {
		return batteryLevel;
	}
	
	private void clearNotifications() {
		NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (mgr != null) {
			mgr.cancelAll();
		}
	}
	
	/**
	 * @see GameContext#setShowBattery(boolean)
	 */
	public void setShowBattery(boolean show) {
		if (!"${project.paid.adverts}".equals("true")) {
			clearNotifications();
			if (show) {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}
	
	/**
	 * @see GameContext#setIJKL(boolean)
	 */
	public void setIJKL(boolean ijkl) {
		this.ijkl = ijkl;
	}
	
	/**
	 * @see GameContext#useIJKL()
	 */
	public boolean useIJKL() {
		return ijkl;
	}
	
	/**
	 * @see GameContext#loadImageFromURL(java.lang.String)
	 */
	public Image loadImageFromURL(String url) throws IOException {
		URL u = new URL(url);
		return new AndroidImage(url, u.openStream());
	}
	
	/**
	 * @see GameContext#getContentFromURL(java.lang.String)
	 */
	public String getContentFromURL(String url) throws IOException {
		URL u = new URL(url);
		URLConnection con = u.openConnection();
		int total = con.getContentLength();
		// A missing (-1) or zero content length is rejected, because the loop below reads exactly
		// that many bytes.
		if (total <= 0) {
			throw new IOException("No bytes available");
		}
		InputStream in = con.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int read = 0;
		
		while (read < total) {
			// Never reads past the advertised length, so it stops at total bytes even if the
			// stream holds more.
			int count = in.read(chunk, 0, Math.min(chunk.length, total - read));
			if (count < 0) {
				in.close();
				throw new IOException("Unexpected end of stream");
			}
			data.write(chunk, 0, count);
			read += count;
		}
		
		in.close();
		return new String(data.toByteArray());
	}

	/**
	 * @see GameContext#setFlipSupported(boolean)
	 */
	public void setFlipSupported(boolean supported) {
	}

	/**
	 * @see GameContext#forceUpdate()
	 */
	public void forceUpdate() {
		forceUpdate = 5;
	}
	
	/**
	 * @see GameContext#supportsBattery()
	 */
	public boolean supportsBattery() {
		// Battery is reported as supported only when the OS release string starts with "2".
		return android.os.Build.VERSION.RELEASE.startsWith("2");
	}

	/**
	 * @see GameContext#registerRequiredURL(java.lang.String)
	 */
	public void registerRequiredURL(String url) {
	}

	/**
	 * @see GameContext#exit()
	 */
	public void exit() {
	}

	/**
	 * @see GameContext#modded()
	 */
	public boolean modded() {
		return false;
	}

	/**
	 * @see GameContext#showPrompt(java.lang.String, PromptListener, java.lang.String)
	 */
	public void showPrompt(String string, PromptListener listener, String defaultValue) {
	}

	/**
	 * @see GameContext#setOnlyRunActive(boolean)
	 */
	public void setOnlyRunActive(boolean active) {
	}
	
	/**
	 * @see GameContext#showMessageDialog(java.lang.String)
	 */
	public void showMessageDialog(String string) {
	}

	/**
	 * @see GameContext#requestInput(TextInputListener, java.lang.String)
	 */
	public void requestInput(TextInputListener listener, String defaultValue) {
	}

	/**
	 * @see GameContext#loadImageData(byte[])
	 */
	public Image loadImageData(byte[] data) {
		return null;
	}
	
	/**
	 * @see GameContext#createTileSet()
	 */
	public TileSet createTileSet() {
		return new DefaultTileSet();
	}
	
	/**
	 * @see GameContext#hasReceipt()
	 */
	public boolean hasReceipt() {
		return hasReceipt;
	}
	
	/**
	 * Indicate whether we have a purchase receipt
	 * 
	 * @param b True if we have a purchase receipt
	 */
	public void setHasReceipt(boolean b) {
		hasReceipt = b;
	}
	
	/**
	 * A partial input event
	 */
	private class MouseEvent {
		/** The last X position at which the starting event happenned */
		private int lastx;
		/** The last Y position at which the starting event happenned */
		private int lasty;
		/** The X position of this event */
		private int x;
		/** The Y position of this event */
		private int y;
		/** True if this is a drag event */
		private boolean drag;
		/** True if its a long press */
		private boolean isLong;
		/** True if its a down event */
		private boolean down;
		
		/**
		 * Create a new mouse event
		 * 
		 * @param lastx The last X position either we dragged from or where we pressed
		 * @param lasty The last Y position either we dragged from or where we pressed
		 * @param x The current X position 
		 * @param y The current Y position 
		 */
		public MouseEvent(int lastx, int lasty, int x, int y) {
			this.lastx = lastx;
			this.lasty = lasty;
			this.x = x;
			this.y = y;
			this.drag = true;
		}

		/**
		 * Create a new mouse event
		 * 
		 * @param x The X coordinated involved in the event
		 * @param y The Y coordinate involved in the event
		 * @param isLong True if this was a long press
		 * @param down True if this a mouse down
		 */
		public MouseEvent(int x, int y, boolean isLong, boolean down) {
			this.x = x;
			this.y = y;
			this.isLong = isLong;
			this.down = down;
		}
		
		/**
		 * Check if this event represent a drag
		 * 
		 * @return True if this event represent a drag
		 */
		public boolean isDrag() {
			return drag;
		}

		/**
		 * Get the last X position involved in the drag
		 * 
		 * @return The last X position involved in the drag
		 */
		public int getLastX() {
			return lastx;
		}

		/**
		 * Get the last Y position involved in the drag
		 * 
		 * @return The last Y position involved in the drag
		 */
		public int getLastY() {
			return lasty;
		}

		/**
		 * Check if this is a mouse down
		 * 
		 * @return True if this is a mouse down
		 */
		public boolean isDown() {
			return down;
		}
		
		/**
		 * Get the X coordinate associated with this event
		 * 
		 * @return The X coordinate associated with this event
		 */
		public int getX() {
			return x;
		}
		
		/**
		 * Get the Y coordinate associated with this event
		 * 
		 * @return The Y coordinate associated with this event
		 */
		public int getY() {
			return y;
		}
		
		/**
		 * Check if this is a long press
		 * 
		 * @return True if this is a long press
		 */
		public boolean isLong() {
			return isLong;
		}
	}

	/**
	 * @see GameContext#setDimensions(int, int)
	 */
	@Override
	public void setDimensions(int width, int height) {
		virtualWidth = width;
		virtualHeight = height;
	}
}
