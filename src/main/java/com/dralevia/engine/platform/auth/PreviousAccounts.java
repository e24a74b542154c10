/*
 * Remembered accounts that CommonAuth saves as JSON; duplicates are judged by identifier alone.
 */
package com.dralevia.engine.platform.auth;

import com.badlogic.gdx.utils.Array;

public class PreviousAccounts {
	Array<PreviousAccount> previousAccounts = new Array<>();

	public Array<PreviousAccount> getPreviousAccounts() {
		return previousAccounts;
	}


	public void addPreviousAccount(PreviousAccount previousAccount, long signInTimeMillis) {
		// Stamps the time, then appends without a duplicate check, so callers check first.
		previousAccount.lastSignInTime = signInTimeMillis;
		previousAccounts.add(previousAccount);
	}

	public boolean hasPreviousAccount(PreviousAccount previousAccount) {
		// Ignores provider and email.
		return hasPreviousAccount(previousAccount.identifier);
	}



	public boolean hasPreviousAccount(String identifier) {
		for (PreviousAccount previousAccount : previousAccounts) {
			if (previousAccount.getIdentifier().equals(identifier)) return true;
		}
		return false;
	}

}
