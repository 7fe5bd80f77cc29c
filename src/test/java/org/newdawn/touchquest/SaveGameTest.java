/*
 * A Wizard is built up in a running game, saved to a slot through the model, then the stored text
 * is read back, decoded and used to continue play. The assertions check that quest progress, the
 * equipped spell, quick slots tied to the decoded book's items, and the pet all survive the round
 * trip.
 */
package org.newdawn.touchquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.Quests;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.PetTypes;
import org.newdawn.touchquest.data.player.Session;
import org.newdawn.touchquest.data.script.IncrementCommand;
import org.newdawn.touchquest.data.script.StartQuestCommand;
import org.newdawn.touchquest.game.SaveGame;
import org.newdawn.touchquest.game.TouchQuest;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveGameTest {
	/**
	 * A wizard who has completed "letter", is two rats into "rats", has an equipped spell and a
	 * skill on quick slots and a pet is saved by the game, read back from its slot, decoded and
	 * continued.
	 */
	@Test
	public void aSavedPlayerComesBackWithQuestsSpellsSkillsQuickSlotsAndPet() {
		TouchQuest game = new Running().game;
		// This slot name is the one model.save writes to and game.load reads back below.
		game.setSave("game0");
		// The arguments run in the same order as the decoded save's getters fill them when the
		// game is continued further down.
		game.configure(10, new Actor(null, ActorTypes.getByName("Wizard"), true), 0, "aria", -1, -1, false, true);
		Model model = game.getModel();
		Actor player = model.getPlayer();

		new StartQuestCommand("letter").init(game, model, null);
		model.completeCurrentQuest();
		new StartQuestCommand("rats").init(game, model, null);
		// Each run adds one to the rats quest's property 0, so two runs give the "2 Rats killed"
		// description checked later.
		new IncrementCommand(0).init(game, model, null);
		new IncrementCommand(0).init(game, model, null);

		Item spell = new Item(ItemTypes.getSpell(1));
		player.getSpellBook().addItem(spell);
		spell.setEquipped(true);
		Item skill = new Item(ItemTypes.getSkill(0));
		player.getSkillSet().addItem(skill);
		player.getInvent().setQuickSlot(2, spell);
		player.getInvent().setQuickSlot(5, skill);
		player.addPet(PetTypes.getTypeById(2), 2, 30, 1);
		model.save("Game Saved", 0xFFFFFF, false, true);

		String data = game.load("game0");
		// The saved text must hold no double quote, '<' or '&', characters that would need
		// escaping inside an XML attribute value.
		assertFalse(data.contains("\"") || data.contains("<") || data.contains("&"));
		SaveGame save = SaveGame.decode(data);
		Actor back = save.getActor();
		Item spellBack = back.getSpellBook().getItemOfType(ItemTypes.getSpell(1), false);
		assertTrue(spellBack.isEquipped());
		// Matching the item found in the decoded spell book shows the quick slot was restored to
		// that book entry.
		assertEquals(spellBack, back.getInvent().getQuickSlot(2));
		assertEquals(back.getSkillSet().getItemOfType(ItemTypes.getSkill(0), false), back.getInvent().getQuickSlot(5));
		assertEquals("Sprite", back.getPet().getPetType().getName());
		assertEquals("Glow", back.getPet().getPetName());
		assertEquals(2, back.getPet().getStats().getLevel());

		Session session = back.getSession();
		assertTrue(Quests.isComplete(session, "letter"));
		assertEquals("2 Rats killed", Quests.getByID("rats").getProperty(0).getDescription("rats", session));

		// Continuing from the decoded values must leave the unfinished "rats" as the current
		// quest, with no next quest offered.
		game.configure(save.getVersion(), back, save.getTier(), save.getOverlandMapID(), save.getOverlandX(), save.getOverlandY(), save.getStairsUp(), false);
		assertEquals("rats", model.getCurrentQuest().getID());
		assertNull(Quests.getNextQuest(session, model));
	}
}
