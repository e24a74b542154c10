/*
 * Mutable holder for one signed-in user: the user ID, anonymous and offline flags, nonce, ID
 * token, and platform-native objects typed as Object so shared code needs no native types.
 * CommonAuth keeps one as its current user and reads getAuthUserId when recording a previous
 * account.
 */
package com.dralevia.engine.platform.auth;

public class AuthedUserWrapper {
	/**
	 * Package-private with no getter, so code outside the package can only set it.
	 */
	boolean offline;
	private String userID;
	private boolean anonymous;
	private String nonce;
	private String idToken;
	private Object fullNameIOS;

	private Object nativeFIRAuthObject;

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public void setFullNameIOS(Object fullNameIOS) {
		this.fullNameIOS = fullNameIOS;
	}

	public void setIdToken(String idToken) {
		this.idToken = idToken;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public String getNonce() {
		return nonce;
	}

	public String getIdToken() {
		return idToken;
	}

	public Object getFullNameIOS() {
		return fullNameIOS;
	}

	public Object getNativeFIRAuthObject() {
		return nativeFIRAuthObject;
	}

	public void setNativeFIRAuthObject(Object nativeFIRAuthObject) {
		this.nativeFIRAuthObject = nativeFIRAuthObject;
	}

	/**
	 * Returns the value stored by setUserID.
	 */
	public String getAuthUserId() {
		return userID;
	}
}
