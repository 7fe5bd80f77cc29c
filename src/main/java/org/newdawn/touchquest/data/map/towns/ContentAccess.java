package org.newdawn.touchquest.data.map.towns;

import java.io.IOException;

/**
 * An interface to abstract away content access
 *
 */
public interface ContentAccess {
	/**
	 * Get the content of a given file
	 * 
	 * @param name The name of the file to get the content of
	 * @return The content
	 * @throws IOException Indicated a failure to access the content
	 */
	public String getContent(String name) throws IOException;

	/**
	 * Save the content
	 * 
	 * @param name The name of the location to write to 
	 * @param content The content to write
	 * @throws IOException Indicates a failure to access or write the content
	 */
	public void save(String name, String[] content) throws IOException;
}
