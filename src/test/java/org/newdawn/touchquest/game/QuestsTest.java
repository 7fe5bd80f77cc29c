package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.robolectric.RobolectricTestRunner;

/**
 * Quests asked of the Elder of Aria by a new Warrior at his door: taken, followed through
 * kills or a delivery to the Hermit and completed, declined and rejected.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestsTest {
	/** The rat hunt's opening */
	private static final String RATS = "Rats infest the crypt below the town. Kill 3 of them.";
	/** The letter's opening */
	private static final String LETTER = "Take this letter to the Hermit in the forest east of town.";

	/** The game running */
	private Running run;
	/** The model of the new game */
	private Model model;
	/** The player */
	private Actor player;

	/**
	 * Start a new Warrior and stand him at the Elder's door
	 */
	@Before
	public void startAtTheElder() {
		run = new Running();
		player = run.newGame(0);
		model = run.model();
		// The Elder's door, two tiles below the Elder at 6,4.
		player.setLocation(6, 6);
	}

	/**
	 * The rat hunt is taken, counts three rats slain and completes with its reward; only then
	 * does the Elder offer the letter
	 */
	@Test
	public void ratHuntCompletesAndTheLetterFollows() {
		int gold = player.getStats().getGold();
		askForQuests();
		assertEquals(RATS, run.game.getDialog().getText());
		run.tap(167, 250); // Accept
		// Accepting makes the rat hunt the current quest.
		assertEquals("rats", model.getCurrentQuest().getID());

		askForQuests();
		// Only one quest at a time: while the hunt runs the Elder gives no other.
		assertEquals("You already seem to be on a quest, come back later.", run.game.getDialog().getText());
		run.tap(233, 250); // ok

		for (int i = 0; i < 3; i++) {
			// Each rat is placed beside the player on the door tile and fought until it dies.
			run.fight(run.monster("Rat", 6, 7));
		}
		assertNull(model.getCurrentQuest());
		// Completion saves the game and shows the saved message.
		assertNotNull(run.drawn("Quest Completed - Saved"));
		// Three rats at 150 XP each plus the quest's 500: 950.
		assertEquals(3 * 150 + 500, player.getStats().getXP());
		assertEquals(gold + 50, player.getStats().getGold());

		askForQuests();
		assertEquals(LETTER, run.game.getDialog().getText());
	}

	/**
	 * The letter, taken from the Elder, is handed to the Hermit in the forest for a ring
	 */
	@Test
	public void theLetterIsDeliveredToTheHermit() {
		// Activating and then deactivating the hunt marks it done, so the Elder offers the letter
		// next.
		player.getSession().activate("rats");
		player.getSession().deactivate("rats");
		askForQuests();
		assertEquals(LETTER, run.game.getDialog().getText());
		run.tap(167, 250); // Accept
		assertEquals(1, player.getInvent().getCountOfType(ItemTypes.getByName("Letter")));

		model.moveToOverland(model.getOverlandMapByID("forest"), 15, 6);
		// The forest needs a few frames to be set up before the Hermit can be tapped.
		run.frames(3);
		run.tapTile(15, 4); // the Hermit
		run.until(() -> run.game.getDialog() != null);
		assertEquals("A letter for me? Thank you, take this ring.", run.game.getDialog().getText());
		run.tap(233, 250); // Thanks
		assertNull(model.getCurrentQuest());
		assertEquals(0, player.getInvent().getCountOfType(ItemTypes.getByName("Letter")));
		assertEquals(1, player.getInvent().getCountOfType(ItemTypes.getByName("Silver Ring")));
		// Only the letter's 500 XP: no kills were made in this test.
		assertEquals(500, player.getStats().getXP());
	}

	/**
	 * A declined quest is offered again; a rejected one, from the statistics tab's quest
	 * details, never is
	 */
	@Test
	public void declinedIsOfferedAgainRejectedNever() {
		askForQuests();
		run.tap(298, 250); // Decline
		// Declining takes no quest.
		assertNull(model.getCurrentQuest());
		askForQuests();
		assertEquals(RATS, run.game.getDialog().getText());
		run.tap(167, 250); // Accept

		run.tap(455, 72); // the statistics tab
		run.tap(200, 297); // the quest bar
		// Reject asks for a confirmation before the quest is dropped.
		run.tap(230, 297); // Reject
		assertEquals("Reject?", run.game.getDialog().getName());
		run.tap(167, 250); // Yes
		assertNull(model.getCurrentQuest());

		run.tap(455, 24); // back to the map
		askForQuests();
		// The rejected hunt is passed over and the letter offered instead.
		assertEquals(LETTER, run.game.getDialog().getText());
	}

	/**
	 * Tap the Elder and choose Quests
	 */
	private void askForQuests() {
		run.tapTile(6, 4);
		run.until(() -> run.game.getDialog() != null);
		assertEquals("Elder", run.game.getDialog().getName());
		run.tap(298, 250); // Quests
	}
}
