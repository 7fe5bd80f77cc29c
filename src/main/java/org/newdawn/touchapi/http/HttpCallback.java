package org.newdawn.touchapi.http;

/**
 * A callback being given the result of a HTTP POST.
 */
public interface HttpCallback {
	/**
	 * Notification that the post has been a success
	 * 
	 * @param html The HTML data returned from the server
	 */
	public void response(String html);
	
	/**
	 * Notification that the post has been a failure
	 * 
	 * @param message A message describing the failure
	 */
	public void error(String message);
}
