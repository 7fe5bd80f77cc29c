package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchapi.path.Path;
import org.newdawn.touchquest.Running;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.map.Map;
import org.robolectric.RobolectricTestRunner;

/**
 * Spells learnt, equipped and cast, and class skills learnt from Master Tor in aria and used,
 * through the inventory tab's Spellbook and Class Skills pages and the map.
 */
@RunWith(RobolectricTestRunner.class)
public class SpellsAndSkillsTest {
	/** The game running */
	private Running run;
	/** The model of the new game */
	private Model model;
	/** The player */
	private Actor player;

	/**
	 * A Wizard learns a spell from the backpack into the spellbook, then casts it from there;
	 * learning it again is refused
	 */
	@Test
	public void learnASpellThenCastIt() {
		start(2);
		ItemType heal = ItemTypes.getByName("Greater Heal");
		player.getInvent().addItem(new Item(heal), 6);
		// The inventory tab.
		run.tap(456, 120);
		// Slots lie 44 pixels apart from x 66, so x 330 is the seventh slot.
		run.tap(330, 24); // the spell
		run.tap(80, 297); // Learn
		run.tap(145, 250); // Yes
		assertTrue(player.getSpellBook().hasItemType(heal));
		assertFalse(player.getInvent().hasItemType(heal));
		assertEquals("Learnt Greater Heal", run.messages().get(0));

		player.getInvent().addItem(new Item(heal), 6);
		// Learn is tapped without selecting again: the new copy lies in the slot the learnt one
		// left, and that slot is still selected.
		run.tap(80, 297); // Learn the second copy
		assertEquals("You have already learnt that spell", game().getDialog().getText());
		run.tap(230, 250); // Ok

		// HP is set low so the whole heal shows.
		player.getStats().setHP(5);
		run.tap(20, 30); // deselect
		run.tap(24, 140); // Spellbook
		// The first slot of the Spellbook page.
		run.tap(66, 24);
		run.tap(80, 297); // Use
		// Greater Heal gives 13 HP and costs 5 of the Wizard's 20 charge.
		assertEquals(5 + 13, player.getStats().getHP());
		assertEquals(20 - 5, player.getStats().getCharge());
	}

	/**
	 * A targeted spell cast from the spellbook asks for its target on the map: Teleport moves
	 * the Wizard to the tapped tile
	 */
	@Test
	public void teleportToATappedTile() {
		start(2);
		player.getSpellBook().addItem(new Item(ItemTypes.getByName("Teleport")));
		player.getStats().setLevel(2);
		run.tap(456, 120);
		run.tap(24, 140); // Spellbook
		run.tap(66, 24);
		run.tap(80, 297); // Use
		assertEquals("Select teleport location", run.messages().get(0));
		// The player starts at 17,12, so this tile is three to the east on the same row.
		run.tapTile(20, 12);
		assertEquals(20, player.getX());
		// Teleport also costs 5 charge.
		assertEquals(20 - 5, player.getStats().getCharge());
	}

	/**
	 * A class without charge cannot learn spells
	 */
	@Test
	public void aWarriorCannotLearnSpells() {
		start(0);
		player.getInvent().addItem(new Item(ItemTypes.getByName("Greater Heal")));
		run.tap(456, 120);
		run.tap(286, 24); // the spell, after the Warrior's five items
		run.tap(80, 297); // Learn
		assertEquals("You concentrate but can not learn the spell!", game().getDialog().getText());
		assertEquals(0, player.getSpellBook().getCount());
	}

	/**
	 * An attack spell equipped from the spellbook is what the Wizard attacks with, spending its
	 * charge
	 */
	@Test
	public void anEquippedAttackSpellIsCastAtAMonster() {
		start(2);
		Item frost = new Item(ItemTypes.getByName("Frost Bolt"));
		player.getSpellBook().addItem(frost);
		player.getStats().setLevel(2);
		run.tap(456, 120);
		run.tap(24, 140); // Spellbook
		run.tap(66, 24);
		run.tap(80, 297); // Equip
		assertTrue(frost.isEquipped());

		Actor rat = new Actor(model, ActorTypes.getByName("Rat"));
		model.getMap().addActor(rat);
		// Three tiles away is out of reach of a melee attack, so the hit must come from the
		// equipped spell.
		rat.setLocation(player.getX() + 3, player.getY());
		run.tap(456, 24); // the map
		// a miscast costs no charge: the Rat is attacked again
		for (int i = 0; (i < 10) && (player.getStats().getCharge() == 20); i++) {
			run.tapTile(rat.getX(), rat.getY());
			// Frames let the attack and the Rat's turn play out before the next tap.
			run.frames(20);
		}
		// Waits for the monsters' turn to end so that the one charge each turn gives back has been
		// added.
		run.until(() -> (player.getStats().getCharge() < 20) && !model.monstersActing());
		// the Frost Bolt's 4, less the 1 every turn gives back
		assertEquals(20 - 4 + 1, player.getStats().getCharge());
	}

	/**
	 * Master Tor offers the Warrior the last level 1 skill on his list; Yes adds it and saves
	 */
	@Test
	public void trainerTeachesASkill() {
		start(0);
		// The tile north of Master Tor, who stands at 7,17.
		player.setLocation(7, 16);
		run.tapTile(7, 17); // Master Tor
		// The dialog only appears after some frames, not on the tap itself.
		run.until(() -> game().getDialog() != null);
		assertEquals("I can train you in Field Dressing. Would you like to learn?", game().getDialog().getText());
		run.tap(145, 250); // Yes
		assertEquals("Bind your wounds with rage.", game().getDialog().getText());
		assertTrue(player.getSkillSet().hasItemType(ItemTypes.getByName("Field Dressing")));
		assertEquals("Game Saved", run.messages().get(0));
	}

	/**
	 * With every level 1 skill learnt he asks for the next level; with all learnt he has nothing
	 */
	@Test
	public void trainerRefusesTooEarlyAndWhenDone() {
		start(0);
		learn("Charge", "Shield Bash", "Field Dressing");
		player.setLocation(7, 16);
		run.tapTile(7, 17);
		run.until(() -> game().getDialog() != null);
		assertEquals("Welcome hero, I know many things! I can not teach you until level 2", game().getDialog().getText());
		// Ok closes the dialog so the next tap reaches the map.
		run.tap(230, 250);

		// The player is still level 1, so the next answer proves that nothing is left to learn.
		learn("Bezerk");
		// The player is still beside Master Tor, so no move is needed.
		run.tapTile(7, 17);
		run.until(() -> game().getDialog() != null);
		assertEquals("Welcome hero, I know many things! Unfortunately there is nothing I can teach you at the moment.", game().getDialog().getText());
	}

	/**
	 * The Warrior's rage skills on himself: Field Dressing heals half the way to half health;
	 * Bezerk costs him 10 HP and blasts the monster beside him; Shield Bash needs a shield and
	 * knocks a monster back two tiles
	 */
	@Test
	public void warriorRageSkills() {
		start(0);
		learn("Field Dressing", "Bezerk", "Shield Bash");
		player.getStats().setLevel(2);
		player.getStats().setRage(20);
		player.getStats().setHP(10);
		Actor rat = monsterBeside();
		run.tap(456, 120);
		run.tap(24, 195); // Class Skills

		run.tap(66, 24); // Field Dressing
		run.tap(80, 297); // Use
		// By these numbers the maximum is 40: half health is 20, and half of the 10 short of it is
		// 5.
		assertEquals(10 + 5, player.getStats().getHP());
		// Each rage skill here costs 5, except Bezerk, which costs 10.
		assertEquals(15, player.getStats().getRage());

		// Lets the Rat beside him finish its turn; it may hit him, so HP is read only afterwards.
		run.until(() -> !model.monstersActing());
		player.getStats().setRage(20);
		int hp = player.getStats().getHP();
		// The second slot; Class Skills lists the skills in the order they were learnt.
		run.tap(110, 24); // Bezerk
		run.tap(80, 297);
		assertTrue(run.messages().contains("ARRRRGGGGHHHHH!"));
		assertTrue(rat.isDead());
		assertEquals(hp - 10, player.getStats().getHP());
		assertEquals(20 - 10, player.getStats().getRage());

		run.until(() -> !model.monstersActing());
		player.getStats().setRage(20);
		Actor other = monsterBeside();
		int x = other.getX();
		// The second item of the Warrior's bag; unequipping it makes Shield Bash fail.
		player.getInvent().getItem(1).setEquipped(false); // the Wooden Shield
		run.tap(154, 24); // Shield Bash
		run.tap(80, 297);
		assertEquals("You have no shield!", run.messages().get(0));
		player.getInvent().getItem(1).setEquipped(true);
		// Shield Bash is still selected, so Use is tapped without selecting again.
		run.tap(80, 297);
		run.tapTile(other.getX(), other.getY());
		assertEquals("Monster bashed!", run.messages().get(0));
		// The Rat was on the tile east of him, so two tiles back puts it at x + 2.
		assertEquals(x + 2, other.getX());
		assertEquals(15, player.getStats().getRage());
	}

	/**
	 * The Archer's zen skills: First Aid heals a third, Stealth hides him, Push moves the monster
	 * beside him two tiles away, Stun hits it with a flashbang, Distraction sends the monsters
	 * after a spot on the map
	 */
	@Test
	public void archerZenSkills() {
		start(1);
		learn("First Aid", "Stealth", "Push", "Stun", "Distraction");
		player.getStats().setLevel(3);
		player.getStats().setZen(20);
		player.getStats().setHP(10);
		run.tap(456, 120);
		run.tap(24, 195); // Class Skills
		run.tap(66, 24); // First Aid
		run.tap(80, 297); // Use
		// First Aid heals a third, which here is 10 of a maximum of 30.
		assertEquals(10 + 10, player.getStats().getHP());
		assertEquals(15, player.getStats().getZen());

		run.until(() -> !model.monstersActing());
		player.getStats().setZen(20);
		run.tap(110, 24); // Stealth
		run.tap(80, 297);
		assertFalse(player.isVisible());

		run.until(() -> !model.monstersActing());
		player.getStats().setZen(20);
		Actor rat = monsterBeside();
		int x = rat.getX();
		run.tap(154, 24); // Push
		run.tap(80, 297);
		// Push waits for its target on the map tab.
		assertSame(run.field("dungeonTab"), run.tab());
		assertEquals("Select push target", run.messages().get(0));
		run.tapTile(rat.getX(), rat.getY());
		assertEquals(x + 2, rat.getX());
		assertEquals(20 - 12 - 5, player.getStats().getZen()); // a turn of stealth costs 12

		run.until(() -> !model.monstersActing());
		player.getStats().setZen(20);
		Actor other = monsterBeside();
		// Push left the map tab showing, so the inventory tab is opened again.
		run.tap(456, 120);
		run.tap(198, 24); // Stun
		run.tap(80, 297);
		run.tapTile(other.getX(), other.getY());
		assertEquals("Monster stunned!", run.messages().get(0));
		// the flashbang itself fails one time in ten
		String name = other.getType().getName(); // a Rat, or now and then a Rat King
		assertTrue(Arrays.asList(name + " is stunned!", "No stun!!").contains(run.messages().get(1)));
		assertEquals(15, player.getStats().getZen());

		run.until(() -> !model.monstersActing());
		player.getStats().setZen(20);
		run.tap(456, 120);
		run.tap(242, 24); // Distraction
		run.tap(80, 297);
		// A spot three tiles south of the player.
		run.tapTile(player.getX(), player.getY() + 3);
		assertEquals("Monsters distracted!", run.messages().get(0));
		assertEquals(15, player.getStats().getZen());
		// The Rat from the Push step now walks toward the tapped spot.
		Path path = (Path) Running.field(rat, "path");
		assertNotNull(path);
		assertEquals(player.getY() + 3, path.getY(path.getLength() - 1));
	}

	/**
	 * In the crypt a level 1 Warrior charges along the row at a monster and lands beside it, the
	 * charge drawn as its effect; a charge at a wall breaks it
	 */
	@Test
	public void chargeAtAMonsterAndThroughAWall() {
		start(0);
		learn("Charge");
		model.useStairsDown();
		model.useStairsDown(); // the crypt, entered at 1,1 in a room that ends in a wall at x 7
		run.frames(2);
		player.getStats().setRage(20);
		Actor rat = new Actor(model, ActorTypes.getByName("Rat"));
		model.getMap().addActor(rat);
		// The player entered at 1,1, so the charge along row 1 ends at 4,1, beside the Rat.
		rat.setLocation(5, 1);
		run.tap(456, 120);
		run.tap(24, 195); // Class Skills
		run.tap(66, 24);
		run.tap(80, 297); // Use
		run.tapTile(5, 1);
		assertEquals(4, player.getX());
		// Charge costs 10 of the 20 rage.
		assertEquals(10, player.getStats().getRage());
		assertTrue(((List<?>) Running.field(run.field("dungeonTab"), "effects")).get(0) instanceof ChargeEffect);

		run.until(() -> !model.monstersActing());
		player.setLocation(1, 3);
		player.getStats().setRage(20);
		run.tap(456, 120);
		// Charge is still selected on the Class Skills page, so only Use is tapped.
		run.tap(80, 297); // Use
		// A tile on row 3 next to the wall at x 7.
		run.tapTile(6, 3);
		assertEquals(6, player.getX());
		assertEquals(Map.RUBBLE, model.getMap().getTile(7, 3));
	}

	/**
	 * Start the game and a new character of a class in aria
	 *
	 * @param row The class's row on the class screen: 0 Warrior, 1 Archer, 2 Wizard
	 */
	private void start(int row) {
		run = new Running();
		player = run.newGame(row);
		model = run.model();
	}

	/**
	 * Give the player class skills, in order
	 *
	 * @param names The names of the skills
	 */
	private void learn(String... names) {
		for (String name : names) {
			player.getSkillSet().addItem(new Item(ItemTypes.getByName(name)));
		}
	}

	/**
	 * Put a Rat on the tile east of the player
	 *
	 * @return The Rat
	 */
	private Actor monsterBeside() {
		Actor rat = new Actor(model, ActorTypes.getByName("Rat"));
		model.getMap().addActor(rat);
		rat.setLocation(player.getX() + 1, player.getY());
		return rat;
	}

	/**
	 * Get the game
	 *
	 * @return The game
	 */
	private TouchQuest game() {
		return run.game;
	}
}
