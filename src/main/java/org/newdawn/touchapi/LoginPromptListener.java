package org.newdawn.touchapi;

/**
 * A listener notified of the result of a login prompt
 * 
 */
public interface LoginPromptListener {
	/**
	 * Indicates the user has requested a login
	 * 
	 * @param name The name of the logged in user
	 * @param url The second value entered in the prompt
	 */
	public void loginRequested(String name, String url);
	
	/**
	 * Indicate the user has cancelled the login
	 */
	public void loginCancelled();
}
