package org.newdawn.touchquest.data.script;

import java.io.IOException;
import java.util.ArrayList;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.VerboseRuntimeException;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;

/**
 * A parser to produce a game script from an XML input file
 *
 *
 */
public class ScriptParser {
	/**
	 * Parse a script based on a reference to the XML script definition
	 * 
	 * @param context The context in which the game is created
	 * @param ref The reference to the resource containing the game script
	 * @return The script parsed from the XML definition
	 */
	public static Script parse(GameContext context, String ref) {
		XMLElement root;
		
		try {
			// An IO failure becomes an unchecked exception that keeps the cause.
			root = XMLUtil.parse(context, context.getResourceContents(ref));
		} catch (IOException e) {
			throw new VerboseRuntimeException("Failed to parse script",e);
		}
		return parse(root);
	}

	/**
	 * Parse a script based on an XML element describing the script
	 * 
	 * @param root The XML element describing the script
	 * @return The parsed script
	 */
	public static Script parse(XMLElement root) {
		Script script = new Script();
		
		// Each child element becomes one command, kept in document order, and tag names are
		// matched without regard to case.
		ArrayList<XMLElement> children = root.getChildren();
		for (int i=0;i<children.size();i++) {
			XMLElement element = children.get(i);
			String commandName = element.getName();
			
			if ("showDialog".equalsIgnoreCase(commandName)) {
				script.addCommand(new ShowDialogCommand(element));
			} else if ("moveToMap".equalsIgnoreCase(commandName)) {
				script.addCommand(new MoveToMapCommand(element));
			} else if ("if".equalsIgnoreCase(commandName)) {
				script.addCommand(new IfCommand(element));
			} else if ("updateStat".equalsIgnoreCase(commandName)) {
				script.addCommand(new UpdateStatCommand(element));
			} else if ("setScript".equalsIgnoreCase(commandName)) {
				script.addCommand(new SetScriptCommand(element));
			} else if ("startQuest".equalsIgnoreCase(commandName)) {
				script.addCommand(new StartQuestCommand(element));
			} else if ("increment".equalsIgnoreCase(commandName)) {
				script.addCommand(new IncrementCommand(element));
			} else if ("set".equalsIgnoreCase(commandName)) {
				script.addCommand(new SetCommand(element));
			} else if ("getItem".equalsIgnoreCase(commandName)) {
				script.addCommand(new GetItemCommand(element));
			} else if ("takeItem".equalsIgnoreCase(commandName)) {
				script.addCommand(new TakeItemCommand(element));
			} else if ("getExp".equalsIgnoreCase(commandName)) {
				script.addCommand(new GetExpCommand(element));
			} else if ("completeQuest".equalsIgnoreCase(commandName)) {
				script.addCommand(new CompleteQuestCommand());
			} else if ("clearEvent".equalsIgnoreCase(commandName)) {
				script.addCommand(new ClearEventCommand(element));
			} else if ("setTile".equalsIgnoreCase(commandName)) {
				script.addCommand(new SetTileCommand(element));
			} else if ("setIcon".equalsIgnoreCase(commandName)) {
				script.addCommand(new SetIconCommand(element));
			} else if ("showUpgradeDialog".equalsIgnoreCase(commandName)) {
				script.addCommand(new ShowUpgradeDialogCommand());
			} else {
				// Unknown tags are reported and skipped, so the rest of the script still loads.
				System.out.println("Unknown script command: "+commandName);
			}
		}
		
		return script;
	}
}
