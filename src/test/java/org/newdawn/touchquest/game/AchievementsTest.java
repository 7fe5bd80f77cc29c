package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.player.Statistics;
import org.robolectric.RobolectricTestRunner;

/**
 * The statistics tab of a new Warrior: his statistics, and the achievements the game's
 * tracking has counted for him.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
	/**
	 * Five potions drunk from the backpack reach "Potion Taster", which the statistics tab
	 * picks out beside the achievements not reached, under the Warrior's level, health and gold
	 */
	@Test
	public void potionsDrunkAreAnAchievementOnTheStatisticsTab() {
		Running run = new Running();
		Actor player = run.newGame(0);
		ItemType red = ItemTypes.getByName("Red Potion");
		player.getInvent().addItem(new Item(red, 3));
		Statistics stats = player.getStats();
		stats.setGold(42);
		stats.setHP(1);

		run.tap(455, 120); // the inventory tab
		int cell = 0;
		while (player.getInvent().getItem(cell).getType() != red) {
			cell++;
		}
		run.tap(66 + (cell % 8) * 44, 24 + (cell / 8) * 44); // the potions
		for (int i = 0; i < 5; i++) {
			run.until(() -> !run.model().monstersActing());
			run.tap(80, 297); // Use
		}
		assertEquals(0, player.getInvent().getCountOfType(red));

		run.tap(455, 72); // the statistics tab
		assertNotNull(run.drawn("Level: 1"));
		assertNotNull(run.drawn("Health: " + stats.getHP() + "/" + stats.getMaxHP()));
		assertNotNull(run.drawn("Gold: 42"));
		assertEquals(Integer.valueOf(0xFFFF00), run.drawn("Potion Taster"));
		assertEquals(Integer.valueOf(0x777777), run.drawn("Angler"));
	}
}
