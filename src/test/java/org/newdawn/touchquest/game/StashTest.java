package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.robolectric.RobolectricTestRunner;

/**
 * The town stash of Aria, opened from its chest by a new Warrior.
 */
@RunWith(RobolectricTestRunner.class)
public class StashTest {
	/**
	 * The first opening explains the stash; the Warrior's sword is stashed from his bag and
	 * taken back
	 */
	@Test
	public void anItemIsStashedAndTakenBack() {
		Running run = new Running();
		Actor player = run.newGame(0);
		ItemType sword = ItemTypes.getByName("Sword");
		// The sword is the first bag item, so it sits in the slot at 66,24.
		assertEquals(sword, player.getInvent().getItem(0).getType());
		// Stands the player beside the chest at 20,10.
		player.setLocation(20, 11);

		run.tapTile(20, 10); // the chest
		run.until(() -> run.game.getDialog() != null);
		assertEquals("Stash", run.game.getDialog().getName());
		// The first opening shows the explanation dialog before the stash itself.
		run.tap(233, 250); // OK
		// One button switches between the bag and the stash.
		run.tap(90, 297); // Show Bag
		run.tap(66, 24); // the sword
		run.tap(350, 297); // Stash Item
		assertEquals(0, player.getInvent().getCountOfType(sword));
		assertEquals(sword, player.getStash().getItem(0).getType());

		run.tap(90, 297); // Show Stash
		run.tap(66, 24); // the sword
		run.tap(350, 297); // Take Item
		assertEquals(1, player.getInvent().getCountOfType(sword));
		assertEquals(0, player.getStash().getCount());
	}
}
