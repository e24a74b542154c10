/*
 * One remembered account, saved as JSON; Lombok generates its accessors.
 */
package com.dralevia.engine.platform.auth;

import lombok.Data;

@Data
public class PreviousAccount {

	AuthProvider provider;
	String identifier;
	String email;
	long lastSignInTime;

}
