package org.newdawn.touchapi.xml;

/**
 * A runtime exception thrown when the data the game reads can't be used, carrying a
 * message that says which piece of data failed.
 * 
 */
public class VerboseRuntimeException extends RuntimeException {
	/**
	 * Create a new exception
	 * 
	 * @param message The message describing the failure
	 */
	public VerboseRuntimeException(String message) {
		// The exception is unchecked, so data failures pass through code that doesn't declare
		// them.
		super(message);
	}

	/**
	 * Create a new exception
	 * 
	 * @param message The message describing the failure
	 * @param cause The cause of the failure
	 */
	public VerboseRuntimeException(String message, Throwable cause) {
		// The cause is kept so the underlying error stays in the stack trace.
		super(message, cause);
	}
}
