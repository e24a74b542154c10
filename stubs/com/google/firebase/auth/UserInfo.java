// Stand-in for com.google.firebase.auth.UserInfo (Firebase Authentication, AAR only): the profile a
// provider gives a user.
package com.google.firebase.auth;

public interface UserInfo {
	String getUid();

	String getProviderId();

	String getEmail();

	String getDisplayName();
}
