package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchapi.android.GameView;
import org.newdawn.touchapi.android.TouchActivity;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.Shops;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.script.StartQuestCommand;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Buying and selling in a shop, and the statistics tab's way to the current quest, played
 * through the game's view as a new Warrior.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopAndStatisticsTest {
	/** The game's view */
	private GameView view;
	/** The game being played */
	private TouchQuest game;
	/** The model of the new game */
	private Model model;
	/** The canvas the frames are drawn on */
	private Canvas canvas = new Canvas(Bitmap.createBitmap(960, 640, Bitmap.Config.ARGB_8888));
	/** The potion the general shop lists first */
	private ItemType potion;

	/**
	 * Start the game and a new Warrior through the title and class screens
	 */
	@Before
	public void startNewGame() {
		view = (GameView) ((ViewGroup) Robolectric.buildActivity(TouchActivity.class).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		game = TouchQuest.single;
		for (int i = 0; (i < 300) && (game.getModel() == null); i++) {
			frame();
		}
		tap(240, 135); // NEW GAME
		tap(240, 80); // Warrior
		model = game.getModel();
		for (int i = 0; (i < 300) && (model.getPlayer() == null); i++) {
			frame();
		}
		potion = ItemTypes.getByName("Red Potion");
	}

	/**
	 * Buying takes the cost and adds the item; selling one back pays the sell price
	 */
	@Test
	public void buyThenSell() {
		model.getPlayer().getStats().setGold(100);
		int potions = count();

		game.showShop(Shops.getShop("general"));
		tap(160, 250); // Buy
		tap(160, 250); // Buy the Red Potion
		tap(140, 250); // OK to "How many?" (1)
		assertEquals(90, model.getPlayer().getStats().getGold());
		assertEquals(potions + 1, count());
		tap(230, 250); // OK to the thanks, back to the list
		tap(290, 250); // Done
		assertNull(game.getDialog());

		game.showShop(Shops.getShop("general"));
		tap(290, 250); // Sell
		assertEquals(potion, ((ItemsDialog) game.getDialog()).getSelected());
		tap(160, 250); // Sell
		tap(140, 250); // OK to "How many?" (1)
		// 5% of the cost of 10, plus 1
		assertEquals(91, model.getPlayer().getStats().getGold());
		assertEquals(potions, count());
	}

	/**
	 * With less gold than the cost the shop keeper refuses and nothing changes hands
	 */
	@Test
	public void tooLittleGoldIsRefused() {
		model.getPlayer().getStats().setGold(5);
		int potions = count();

		game.showShop(Shops.getShop("general"));
		tap(160, 250); // Buy
		tap(160, 250); // Buy the Red Potion
		tap(140, 250); // OK to "How many?" (1)
		assertEquals(Shops.getShop("general").getNoMoneyMessage(), game.getDialog().getText());
		assertEquals(5, model.getPlayer().getStats().getGold());
		assertEquals(potions, count());
	}

	/**
	 * The quest bar of the statistics tab opens the quest's details, where it can be given up
	 */
	@Test
	public void statisticsTabOpensTheCurrentQuest() {
		new StartQuestCommand("rats").init(game, model, null);

		tap(455, 72); // the statistics tab
		tap(200, 297); // the quest bar
		tap(60, 297); // Give Up, on the quest's details
		assertEquals("Quit?", game.getDialog().getName());
		tap(160, 250); // Yes
		assertNull(model.getCurrentQuest());
	}

	/**
	 * Count the player's Red Potions
	 *
	 * @return The number of Red Potions the player holds
	 */
	private int count() {
		return model.getPlayer().getInvent().getCountOfType(potion);
	}

	/**
	 * Tap the game's view and run the frames that handle it
	 *
	 * @param x The x coordinate in the game's 480x320 space
	 * @param y The y coordinate in the game's 480x320 space
	 */
	private void tap(int x, int y) {
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			long t = SystemClock.uptimeMillis();
			MotionEvent event = MotionEvent.obtain(t, t, action, x * 2, y * 2, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
			frame();
		}
		frame();
	}

	/**
	 * Run one frame of the activity now, and draw it as the device would
	 */
	private void frame() {
		view.nextFrame = 0;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameView.DELAY));
		view.draw(canvas);
	}
}
