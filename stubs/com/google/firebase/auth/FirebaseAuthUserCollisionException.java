// Stand-in for com.google.firebase.auth.FirebaseAuthUserCollisionException (Firebase
// Authentication, AAR only): the credential belongs to another user.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {
	public FirebaseAuthUserCollisionException(String errorCode, String detailMessage) {
		// The error code survives only inside the message here; Firebase's exception also returns
		// it from getErrorCode.
		super(errorCode + ": " + detailMessage);
	}
}
