package org.newdawn.touchapi.http;

/**
 * A supplier of HTTP posts.
 */
public interface HttpPoster {
	/**
	 * Post the contents of a HTTP request to the endpoint specified.
	 * This should be non-blocking.
	 *  
	 * @param endPoint The endpoint to post to 
	 * @param content The content to post, as post content not through URL
	 * @param callback The callback that should be notified of the result
	 */
	public void postASync(String endPoint, String content, HttpCallback callback);
}
