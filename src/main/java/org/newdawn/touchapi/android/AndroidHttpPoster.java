package org.newdawn.touchapi.android;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.http.HttpCallback;
import org.newdawn.touchapi.http.HttpPoster;

/**
 * An HTTP poster for Android
 * 
 */
public class AndroidHttpPoster implements HttpPoster {
	/** The name of the secure setting indicating the game has been upgraded */
	public static final String TOKEN_NAME = "upgraded";
	/** The context in which we're running */
	private GameContext context;
	
	/**
	 * Create a new HTTP Poster for this context
	 * 
	 * @param context The context in which the poster will run
	 */
	public AndroidHttpPoster(GameContext context) {
		this.context = context;
	}
	
	/**
	 * @see org.newdawn.touchapi.http.HttpPoster#postASync(java.lang.String, java.lang.String, org.newdawn.touchapi.http.HttpCallback)
	 */
	@Override
	public void postASync(String s, String data, HttpCallback callback) {
		try {
			URL u = new URL(s);
			URLConnection con = u.openConnection();
			// The extra header is only sent when the secure setting named by TOKEN_NAME is true.
			if (context.getSecureSetting(TOKEN_NAME)) {
				con.setRequestProperty("loyup", "a");
			}
			
			con.setDoOutput(true);
			con.setDoInput(true);
			
			PrintStream pout = new PrintStream(con.getOutputStream());
			// println appends a line separator after the data, so the body is one byte or more
			// longer than the string.
			pout.println(data);
			pout.flush();
			pout.close();
			
			String response = "";
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			
			while (true) {
			    String line = reader.readLine();
			    if (line == null) {
			        break;
			    }
			    // readLine strips line breaks, so a multi-line response is joined without
			    // separators, for example "a\nb" becomes "ab".
			    response += line;
			}
			reader.close();
			
			if (callback != null) {
			    callback.response(response);
			}
		} catch (Throwable e) {
			if (callback != null) {
				callback.error(e.getMessage());
			}
		}
	}
}
