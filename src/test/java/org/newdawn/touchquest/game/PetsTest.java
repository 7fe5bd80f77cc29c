package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.PetTypes;
import org.robolectric.RobolectricTestRunner;

/**
 * A new Warrior's pet: bought from and sold back to the Pet Keeper of Aria, fed, raised
 * by its kills until it evolves, and kept in the stable.
 */
@RunWith(RobolectricTestRunner.class)
public class PetsTest {
	/** The game running */
	private Running run;
	/** The player */
	private Actor player;

	/**
	 * Start a new Warrior
	 */
	@Before
	public void startNewGame() {
		run = new Running();
		player = run.newGame(0);
	}

	/**
	 * A Pup is bought for 50 gold and comes to the player's side; a second is refused while he
	 * has one; selling it back pays half its cost
	 */
	@Test
	public void aPupIsBoughtAndSoldBack() {
		// 200 gold: the Pup's 50 leaves 150, and selling it back for half, 25, brings 175.
		player.getStats().setGold(200);
		player.setLocation(13, 15);
		openShop();
		run.tap(145, 250); // Buy
		run.tap(167, 250); // Buy the Pup
		assertEquals("You look after the little fella now?", run.game.getDialog().getText());
		Actor pet = player.getPet();
		assertEquals("Pup", pet.getPetType().getName());
		assertEquals(pet, run.model().getMap().getActorAt(pet.getX(), pet.getY()));
		// The pet is placed on the map within two steps of the player.
		assertTrue(pet.manhattan(player) <= 2);
		assertEquals(150, player.getStats().getGold());
		run.tap(233, 250); // OK

		// Still owning the first Pup, the player is refused a second.
		openShop();
		run.tap(145, 250); // Buy
		run.tap(167, 250); // Buy another Pup
		assertEquals("Oh, sorry, you can only care for one pet!", run.game.getDialog().getText());
		run.tap(233, 250); // OK, back to the list
		run.tap(298, 250); // Done

		openShop();
		run.tap(232, 250); // Sell
		assertEquals("I can offer you 25 for your pet?", run.game.getDialog().getText());
		run.tap(167, 250); // Sell
		assertNull(player.getPet());
		assertEquals(175, player.getStats().getGold());
	}

	/**
	 * Pet Food heals the pet a sixth of its health; a level 2 Pup near level 3 that slays a rat
	 * while the player waits reaches level 3 and becomes a Hound
	 */
	@Test
	public void thePetIsFedAndEvolves() {
		// A level 2 Pup, placed so that a single kill takes it to level 3.
		player.addPet(PetTypes.getTypeById(1), 2, 2900, 0);
		Actor pet = player.getPet();
		// At 1 HP the heal shows, with integer division: a max HP of 18 gives 1 + 3 = 4.
		pet.getStats().setHP(1);
		player.getInvent().addItem(new Item(ItemTypes.getByName("Pet Food")));
		run.model().useItem(player.getInvent().getItemOfType(ItemTypes.getByName("Pet Food"), false));
		assertEquals(1 + (pet.getStats().getMaxHP() / 6), pet.getStats().getHP());
		assertEquals(0, player.getInvent().getCountOfType(ItemTypes.getByName("Pet Food")));

		pet.getStats().setHP(pet.getStats().getMaxHP());
		// The rat is placed next to the pet, so the pet fights it while the player only waits.
		Actor rat = run.monster("Rat", pet.getX() + 1, pet.getY());
		// At most 40 waits, so a pet that never kills the rat fails the assert below rather than
		// looping for ever.
		for (int i = 0; (i < 40) && !rat.isDead(); i++) {
			run.tap(456, 24); // wait
		}
		assertTrue(rat.isDead());
		run.until(() -> run.game.getDialog() != null);
		assertEquals("Congratulations! Your pet Rex has reached level 3! / / Became: Hound", run.game.getDialog().getText());
		assertEquals("Hound", pet.getType().getName());
		// As a level 3 Hound: 12 plus 3 per level, 21 max HP.
		assertEquals(12 + (3 * 3), pet.getStats().getMaxHP());
	}

	/**
	 * A pet in the stable is kept in the player's save and comes back with its name, level and
	 * evolved form
	 */
	@Test
	public void aStabledPetIsKeptInTheSave() {
		player.getStable().add(Actor.createPet(run.model(), PetTypes.getTypeById(2), 4, 100, 1, player));
		// Saving records the slot written in the game's lastSave field, read below.
		run.model().save("Game Saved", 0xFFFFFF, false, true);

		// The save is decoded from its stored text, so the stabled pet comes back from the save
		// alone.
		Actor back = SaveGame.decode(run.game.load((String) run.field("lastSave"))).getActor();
		assertEquals(1, back.getStable().size());
		Actor pet = back.getStable().get(0);
		assertEquals("Glow", pet.getPetName());
		assertEquals(4, pet.getStats().getLevel());
		assertEquals("Fire Sprite", pet.getType().getName());
	}

	/**
	 * Tap the Pet Keeper and wait for his welcome
	 */
	private void openShop() {
		run.tapTile(13, 17);
		run.until(() -> run.game.getDialog() != null);
		assertEquals("Welcome to my pet shop, how can I help?", run.game.getDialog().getText());
	}
}
