package org.newdawn.touchapi.xml;

import java.io.IOException;

import org.newdawn.touchapi.GameContext;

/**
 * The XML parsing utility, implemented for each platform.
 * 
 */
public abstract class XMLUtil {
	/**
	 * Parse a block of XML content with the parser of the given context
	 * 
	 * @param context The context in which the game is running
	 * @param content The XML content to parse
	 * @return The top level element of the content
	 * @throws IOException Indicates a failure to parse the content
	 */
	public static XMLElement parse(GameContext context, String content) throws IOException {
		// Each platform supplies parseImpl through the context, so callers never depend on a
		// platform parser.
		return context.getXMLUtil().parseImpl(content);
	}
	
	/**
	 * Parse a block of XML content returning the top level element.
	 * 
	 * @param content The XML content to parse
	 * @return The top level element of the content
	 * @throws IOException Indicates a failure to parse the content
	 */
	public abstract XMLElement parseImpl(String content) throws IOException;
}
