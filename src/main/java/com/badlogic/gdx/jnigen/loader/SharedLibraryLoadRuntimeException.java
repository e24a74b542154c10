/*
 * Unchecked exception for a failed shared-library load, built from a message, a cause, or both.
 */
package com.badlogic.gdx.jnigen.loader;

/** Exception that is thrown in case {@link SharedLibraryLoader} fails */

public class SharedLibraryLoadRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 8263101105331379889L;

	public SharedLibraryLoadRuntimeException (String message) {
		super(message);
	}

	public SharedLibraryLoadRuntimeException (Throwable cause) {
		super(cause);
	}

	public SharedLibraryLoadRuntimeException (String message, Throwable cause) {
		super(message, cause);
	}

}
