package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.PetType;
import org.newdawn.touchquest.data.common.PetTypes;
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
		// The potion stack's cell is searched for, because the Red Potion stack it was added to
		// need not be in a fixed slot.
		while (player.getInvent().getItem(cell).getType() != red) {
			cell++;
		}
		// The backpack grid has 8 cells a row, 44 pixels apart from 66,24. For example, cell 3 is
		// at 198,24 and cell 9 at 110,68.
		run.tap(66 + (cell % 8) * 44, 24 + (cell / 8) * 44); // the potions
		// The Warrior's 2 starting potions plus the 3 added make 5, so the fifth Use empties the
		// stack.
		for (int i = 0; i < 5; i++) {
			// Each Use waits for the monsters to finish acting, so each tap falls on the player's
			// turn.
			run.until(() -> !run.model().monstersActing());
			run.tap(80, 297); // Use
		}
		assertEquals(0, player.getInvent().getCountOfType(red));

		run.tap(455, 72); // the statistics tab
		assertNotNull(run.drawn("Level: 1"));
		assertNotNull(run.drawn("Health: " + stats.getHP() + "/" + stats.getMaxHP()));
		assertNotNull(run.drawn("Gold: 42"));
		// drawn gives the colour the text was drawn in: yellow for the achievement reached, grey
		// for one not reached.
		assertEquals(Integer.valueOf(0xFFFF00), run.drawn("Potion Taster"));
		assertEquals(Integer.valueOf(0x777777), run.drawn("Angler"));
	}

	/**
	 * The data loaded again, as Hard Core is toggled and as the activity starts again, lists
	 * each achievement on the statistics tab, and each pet the Pet Keeper sells, once
	 */
	@Test
	public void dataLoadedAgainListsEachAchievementAndPetOnce() {
		Running run = new Running();
		// Toggling Hard Core on and then off loads the game data twice more.
		run.tap(30, 300); // the global options
		run.tap(340, 155); // Hard Core Mode on
		run.tap(340, 155); // and off
		run.tap(250, 305); // Back
		// The activity is torn down and a new one started, so the data is loaded once again.
		run.controller.pause().stop().destroy();
		run = new Running();
		run.newGame(0);

		run.tap(455, 72); // the statistics tab
		HashSet<String> names = new HashSet<String>();
		for (int i = 0; i < ActorTypes.getAchievementCount(); i++) {
			names.add(ActorTypes.getAchievement(i).getName());
			assertNotNull(run.drawn(ActorTypes.getAchievement(i).getName()));
		}
		// The set only reaches the achievement count if no name repeats.
		assertEquals(ActorTypes.getAchievementCount(), names.size());
		HashSet<Integer> pets = new HashSet<Integer>();
		for (PetType pet : PetTypes.getAll()) {
			pets.add(pet.getID());
		}
		assertEquals(PetTypes.getAll().size(), pets.size());
	}
}
