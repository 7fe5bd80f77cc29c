package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.player.Inventory;
import org.robolectric.RobolectricTestRunner;

/**
 * The inventory tab and the quick slots, played through the game's view as a new Warrior, whose
 * backpack starts as Sword, Wooden Shield, Leather Armour (all equipped), 2 Red Potions and a
 * Town Portal.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest {
	/** The game running */
	private Running run;
	/** The model of the new game */
	private Model model;
	/** The player */
	private Actor player;
	/** The player's backpack */
	private Inventory backpack;
	/** The potion the Warrior starts with two of */
	private ItemType potion;

	/**
	 * Start the game and a new Warrior in aria
	 */
	@Before
	public void startNewGame() {
		run = new Running();
		player = run.newGame(0);
		model = run.model();
		backpack = player.getInvent();
		potion = ItemTypes.getByName("Red Potion");
	}

	/**
	 * The categories show the backpack and the class skills; Info shows the selected item and
	 * Back returns; an item of another class is flagged on selection
	 */
	@Test
	public void browseCategoriesAndItemInfo() {
		Item skill = new Item(ItemTypes.getByName("Charge"));
		player.getSkillSet().addItem(skill);
		// The Bow lands in the first free slot, slot 5 at 286,24.
		backpack.addItem(new Item(ItemTypes.getByName("Bow")));
		run.tap(456, 120); // the inventory tab
		assertSame(inventTab(), run.tab());

		run.tap(66, 24); // the Sword
		run.tap(220, 297); // Info
		// Running.field reads the item the info tab shows.
		assertEquals(backpack.getItem(0), Running.field(run.tab(), "item"));
		run.tap(250, 297); // Back
		assertSame(inventTab(), run.tab());

		// Tapping at 20,30 deselects the item before another category is chosen.
		run.tap(20, 30); // deselect
		// The category buttons run down the left edge: Backpack at y 85 and Class Skills at y 195.
		run.tap(24, 195); // Class Skills
		run.tap(66, 24);
		run.tap(220, 297); // Info
		assertEquals(skill, Running.field(run.tab(), "item"));
		run.tap(250, 297); // Back

		run.tap(20, 30);
		run.tap(24, 85); // Backpack
		run.tap(286, 24); // the Bow
		assertEquals("This item is not made for you", Running.field(inventTab(), "message"));
	}

	/**
	 * Equipping a second Sword unequips the first; Unequip takes it off again; an item above the
	 * player's level is refused
	 */
	@Test
	public void equipAndUnequip() {
		Item first = backpack.getItem(0);
		Item second = new Item(ItemTypes.getByName("Sword"));
		// The second argument of addItem is the slot: the Sword goes to 5 (286,24) and the Axe to
		// 6 (330,24).
		backpack.addItem(second, 5);
		Item axe = new Item(ItemTypes.getByName("Axe"));
		backpack.addItem(axe, 6);
		run.tap(456, 120);

		run.tap(286, 24); // the second Sword
		run.tap(80, 297); // Equip
		assertTrue(second.isEquipped());
		assertFalse(first.isEquipped());
		assertEquals("Sword Equipped", run.messages().get(0));
		// The same button reads Equip or Unequip, depending on the selected item.
		run.tap(80, 297); // Unequip
		assertFalse(second.isEquipped());

		run.tap(330, 24); // the level 3 Axe
		assertEquals("Item requires more skill levels", Running.field(inventTab(), "message"));
		// Pressing Equip on the refused Axe leaves it unequipped.
		run.tap(80, 297);
		assertFalse(axe.isEquipped());
	}

	/**
	 * A potion is used by Use and by tapping the selected slot again, one unit each time
	 */
	@Test
	public void useAPotionByButtonAndByDoubleTap() {
		player.getStats().setHP(5);
		run.tap(456, 120);

		run.tap(198, 24); // the Red Potions
		run.tap(80, 297); // Use
		// A Red Potion heals 20, so 5 health becomes 25.
		assertEquals(25, player.getStats().getHP());
		assertEquals(1, backpack.getCountOfType(potion));
		assertEquals("Used Red Potion", run.messages().get(0));

		run.until(() -> !model.monstersActing());
		// 25 + 20 would be 45, but health is capped at the maximum of 40.
		run.tap(198, 24); // the selected slot again
		assertEquals(40, player.getStats().getHP());
		assertEquals(0, backpack.getCountOfType(potion));
	}

	/**
	 * Special items take their own unit: a Pale Potion cures poison and one of two is gone, the
	 * other is wasted once the poison is cured; the Orb of Healing sells health for all the gold
	 * there is, and stays
	 */
	@Test
	public void specialItemsTakeOneUnitThemselves() {
		ItemType pale = ItemTypes.getByName("Pale Potion");
		// The Pale Potions go to slot 5 and the Orb to slot 6.
		backpack.addItem(new Item(pale, 2), 5);
		backpack.addItem(new Item(ItemTypes.getByName("Orb of Healing")), 6);
		player.poison(3);
		run.tap(456, 120);

		run.tap(286, 24); // the Pale Potions
		run.tap(80, 297); // Use
		assertEquals("Poison cured!", run.messages().get(0));
		assertEquals(1, backpack.getCountOfType(pale));
		run.until(() -> !model.monstersActing());
		run.tap(80, 297); // Use the other, with no poison left
		assertEquals("Potion wasted!", run.messages().get(0));

		run.until(() -> !model.monstersActing());
		player.getStats().setHP(20);
		player.getStats().setGold(55);
		run.tap(330, 24); // the Orb
		run.tap(80, 297); // Use
		// a quarter of 40 is 10 HP for 100 gold; 55 gold buys 5
		assertEquals(25, player.getStats().getHP());
		assertEquals(0, player.getStats().getGold());
		// The Orb is not used up.
		assertEquals(1, backpack.getCountOfType(ItemTypes.getByName("Orb of Healing")));
	}

	/**
	 * Destroy asks first; a single item goes, a stack asks how many and loses that many
	 */
	@Test
	public void destroyAnItemAndPartOfAStack() {
		run.tap(456, 120);
		run.tap(242, 24); // the Town Portal
		run.tap(355, 297); // Destroy
		assertEquals("Are you sure you want to destroy the item?", game().getDialog().getText());
		run.tap(145, 250); // Yes
		// Slot 4 held the Town Portal and is now empty.
		assertNull(backpack.getItem(4));

		run.tap(198, 24); // the Red Potions
		run.tap(355, 297); // Destroy
		run.tap(145, 250); // Yes
		assertEquals("How many to delete?", game().getDialog().getText());
		// The count defaults to one, so 2 potions become 1.
		run.tap(145, 250); // OK, one
		assertEquals(1, backpack.getCountOfType(potion));
		assertNull(game().getDialog());
	}

	/**
	 * Dragging an item onto another slot swaps the two
	 */
	@Test
	public void dragSwapsBackpackSlots() {
		Item sword = backpack.getItem(0);
		Item portal = backpack.getItem(4);
		run.tap(456, 120);
		assertSame(inventTab(), run.tab());
		// The drag goes from slot 0 (the Sword) to slot 4 (the Town Portal).
		run.drag(66, 24, 242, 24);
		assertSame(portal, backpack.getItem(0));
		assertSame(sword, backpack.getItem(4));
	}

	/**
	 * Quick slots are assigned by choosing a slot then an item, or by dragging an item onto the
	 * strip; on the map the left edge uses the page's three slots and pages on; an emptied slot
	 * takes the next item of its type
	 */
	@Test
	public void assignUseAndPageQuickSlots() {
		run.tap(456, 120);
		// The quick slot strip lies along y 294, slots 50 pixels apart from x 34, so quick slot 4
		// is at x 234.
		run.tap(34, 294); // quick slot 0
		run.tap(198, 24); // the Red Potions
		assertSame(backpack.getItem(3), backpack.getQuickSlot(0));
		run.drag(242, 24, 234, 294); // the Town Portal onto quick slot 4
		assertSame(backpack.getItem(4), backpack.getQuickSlot(4));

		run.tap(456, 24); // back to the map
		player.getStats().setHP(5);
		// On the map the page's three slots run down the left edge, 50 pixels apart from y 160,
		// with the page button at y 300.
		run.tap(22, 160); // slot 0 of page 0
		assertEquals(25, player.getStats().getHP());
		assertEquals(1, backpack.getCountOfType(potion));

		run.until(() -> !model.monstersActing());
		run.tap(22, 160); // the last potion, which empties the slot
		assertNull(backpack.getQuickSlot(0));
		// Adding a potion refills the emptied slot, which kept its type.
		backpack.addItem(new Item(potion));
		assertEquals(potion, backpack.getQuickSlot(0).getType()); // refilled with the same type

		run.until(() -> !model.monstersActing());
		run.tap(22, 300); // next page
		assertEquals(1, game().getQuickSlotPage());
		// A page holds three slots, so slot 1 of page 1 is quick slot 1 * 3 + 1 = 4.
		run.tap(22, 210); // slot 1 of page 1: quick slot 4
		assertEquals("Summon a portal back to town?", game().getDialog().getText());
	}

	/**
	 * With the D-pad, up from the grid's top row steps to the bar below the grid, here the quick
	 * slots: SELECT chooses quick slot 0 and a tap on the Red Potions fills it
	 */
	@Test
	public void padStepsFromTheTopRowToTheBarBelow() {
		run.tap(456, 120);
		// The first press only wakes the pad, on Backpack.
		run.key(KeyEvent.KEYCODE_DPAD_DOWN); // wakes the tab's pad on Backpack
		for (int i = 0; i < 3; i++) {
			run.key(KeyEvent.KEYCODE_DPAD_DOWN); // Spellbook, Class Skills, the top left slot
		}
		// Up from the top row steps to the bar below the grid: quick slot 0.
		run.key(KeyEvent.KEYCODE_DPAD_UP);
		run.key(KeyEvent.KEYCODE_DPAD_CENTER);
		run.tap(198, 24); // the Red Potions
		assertSame(backpack.getItem(3), backpack.getQuickSlot(0));
	}

	/**
	 * Get the game
	 *
	 * @return The game
	 */
	private TouchQuest game() {
		return run.game;
	}

	/**
	 * Get the game's inventory tab
	 *
	 * @return The inventory tab
	 */
	private Object inventTab() {
		return run.field("inventTab");
	}
}
