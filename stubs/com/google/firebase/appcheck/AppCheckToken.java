// Stand-in for com.google.firebase.appcheck.AppCheckToken (Firebase App Check, AAR only).
package com.google.firebase.appcheck;

public abstract class AppCheckToken {
	public abstract String getToken();
}
