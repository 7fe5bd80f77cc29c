/*
 * Chooses the article "some", "an" or "a" to put before an item or object name.
 */
package org.newdawn.touchquest.data.common;

public class TextUtils {
	public static String getDeclarative(String name) {
		if (name.endsWith("s")) {
			return "some";
		}
		// Only lowercase vowels match, so "Apple" gets "a", and a trailing "s" check runs first.
		if (name.startsWith("a") || name.startsWith("e") || name.startsWith("i") || name.startsWith("o") || name.startsWith("u")) {
			return "an";
		}
		return "a";
	}
}
