// Stand-in for com.usercentrics.sdk.errors.UsercentricsError (Usercentrics, AAR only).
package com.usercentrics.sdk.errors;

public class UsercentricsError extends Exception {
	public UsercentricsError(String message, Throwable cause) {
		super(message, cause);
	}
}
