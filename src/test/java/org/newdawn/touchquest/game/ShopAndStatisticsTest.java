package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.Shops;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.script.StartQuestCommand;
import org.robolectric.RobolectricTestRunner;

/**
 * Buying and selling in a shop, and the statistics tab's way to the current quest, played
 * through the game's view as a new Warrior.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopAndStatisticsTest {
	/** The game running */
	private Running run;
	/** The game being played */
	private TouchQuest game;
	/** The model of the new game */
	private Model model;
	/** The potion the general shop lists first */
	private ItemType potion;

	/**
	 * Start the game and a new Warrior through the title and class screens
	 */
	@Before
	public void startNewGame() {
		run = new Running();
		game = run.game;
		run.newGame(0);
		model = game.getModel();
		potion = ItemTypes.getByName("Red Potion");
	}

	/**
	 * Buying takes the cost and adds the item; selling one back pays the sell price
	 */
	@Test
	public void buyThenSell() {
		// The Red Potion costs 10, so 100 gold leaves 90 after buying one.
		model.getPlayer().getStats().setGold(100);
		int potions = count();

		game.showShop(Shops.getShop("general"));
		run.tap(160, 250); // Buy
		run.tap(160, 250); // Buy the Red Potion
		run.tap(140, 250); // OK to "How many?" (1)
		assertEquals(90, model.getPlayer().getStats().getGold());
		assertEquals(potions + 1, count());
		run.tap(230, 250); // OK to the thanks, back to the list
		run.tap(290, 250); // Done
		assertNull(game.getDialog());

		game.showShop(Shops.getShop("general"));
		run.tap(290, 250); // Sell
		// The Sell list opens with the Red Potion selected.
		assertEquals(potion, ((ItemsDialog) game.getDialog()).getSelected());
		run.tap(160, 250); // Sell
		run.tap(140, 250); // OK to "How many?" (1)
		// 5% of the cost of 10, plus 1
		assertEquals(91, model.getPlayer().getStats().getGold());
		assertEquals(potions, count());
	}

	/**
	 * With less gold than the cost the shop keeper refuses and nothing changes hands
	 */
	@Test
	public void tooLittleGoldIsRefused() {
		// 5 gold is less than the potion's cost of 10.
		model.getPlayer().getStats().setGold(5);
		int potions = count();

		game.showShop(Shops.getShop("general"));
		run.tap(160, 250); // Buy
		run.tap(160, 250); // Buy the Red Potion
		run.tap(140, 250); // OK to "How many?" (1)
		assertEquals(Shops.getShop("general").getNoMoneyMessage(), game.getDialog().getText());
		assertEquals(5, model.getPlayer().getStats().getGold());
		assertEquals(potions, count());
	}

	/**
	 * The quest bar of the statistics tab opens the quest's details, where it can be given up
	 */
	@Test
	public void statisticsTabOpensTheCurrentQuest() {
		// Starts the rat hunt directly, without a talk to the Elder.
		new StartQuestCommand("rats").init(game, model, null);

		run.tap(455, 72); // the statistics tab
		run.tap(200, 297); // the quest bar
		run.tap(60, 297); // Give Up, on the quest's details
		// Give Up asks for a confirmation before the quest is dropped.
		assertEquals("Quit?", game.getDialog().getName());
		run.tap(160, 250); // Yes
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
}
