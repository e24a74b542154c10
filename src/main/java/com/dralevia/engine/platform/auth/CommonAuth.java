/*
 * Shared base for platform auth: it tracks the current user, caches the backend auth token, and
 * keeps a list of previously used accounts in a local JSON file. inject must run first, because it
 * loads that list, which removePreviousAccount and sign-in recording then use. Subclasses supply
 * signOutImpl, getAuthTokenImpl, isLinked and getLinkEmailOrFallback, and call onUserSignedIn once
 * a native sign-in finishes. Switching account and signing out both clear the cached token and
 * bump tokenGeneration.
 */
package com.dralevia.engine.platform.auth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.auth.UserLoggedIn;
import com.dralevia.engine.events.auth.UserLoggedOut;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.PlatformUtils;

public abstract class CommonAuth<T> implements IAuth<T> {


	protected AuthedUserWrapper currentUser;
	private String storedToken;
	/**
	 * -1 means no token is cached. Otherwise the value is in epoch seconds.
	 */
	private long expiryTime = -1;
	/** Changes whenever the cached token is invalidated, so late fetches for an older user are not cached. */
	private int tokenGeneration;

	private PreviousAccounts previousAccounts;

	@Override
	public PreviousAccounts getPreviousAccounts() {
		return previousAccounts;
	}

	@Override
	public void removePreviousAccount(AuthProvider authProvider, String identifier) {

		PreviousAccount previousAccountToRemove = null;
		// Matches on identifier and provider together and removes only the first match. The file
		// is rewritten only when an entry was removed.
		for (PreviousAccount previousAccount : previousAccounts.getPreviousAccounts()) {
			if (previousAccount.identifier.equals(identifier)) {
				if (authProvider == previousAccount.getProvider()) {
					previousAccountToRemove = previousAccount;
					break;
				}
			}
		}
		if (previousAccountToRemove != null) {
			previousAccounts.getPreviousAccounts().removeValue(previousAccountToRemove, true);
			savePreviousAccounts();
		}

	}

	@Override
	public void inject(T t) {
		loadPreviousAccounts();
	}

	private void loadPreviousAccounts() {
		FileHandle prevAccountsLocal = Gdx.files.local("previousAccounts");
		if (prevAccountsLocal.exists()) {
			Json json = new Json();
			json.setIgnoreUnknownFields(true);
			try {
				// If parsing fails, the list falls back to empty, and the next save overwrites the
				// stored entries.
				previousAccounts = json.fromJson(PreviousAccounts.class, prevAccountsLocal);
			} catch (Exception e) {
				e.printStackTrace();
				previousAccounts = new PreviousAccounts();
			}
		} else {
			previousAccounts = new PreviousAccounts();
		}

	}

	private void savePreviousAccounts() {
		FileHandle prevAccountsLocal = Gdx.files.local("previousAccounts");
		Json json = new Json();
		json.setIgnoreUnknownFields(true);
		String j = json.toJson(previousAccounts);
		// Replaces the whole file instead of appending to it.
		prevAccountsLocal.writeString(j, false);
	}

	// user signed in at this point, the first linked provider's account is remembered as a previous account
	protected void onUserSignedIn(final AuthedUserWrapper authedUserWrapper) {
		// Posting runs the update and the event on the application's render thread.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				currentUser = authedUserWrapper;

				long currentTimeMillis = API.get(PlatformUtils.class).Misc().currentTimeMillis();

				AuthProvider provider = null;
				// Takes the first linked provider in declaration order. If both Google and Apple
				// ID are linked on iOS, GOOGLE_IOS is recorded.
				for (AuthProvider authProvider : AuthProvider.values()) {
					if (authProvider.isCompatibleWithCurrentPlatform()) {
						if (isLinked(authProvider)) {
							provider = authProvider;
							break;
						}
					}
				}
				if (provider != null) {

					PreviousAccount previousAccount = new PreviousAccount();
					previousAccount.setIdentifier(authedUserWrapper.getAuthUserId());
					previousAccount.setProvider(provider);
					String linkEmailOrFallback = getLinkEmailOrFallback(provider);
					previousAccount.setEmail(linkEmailOrFallback);
					// Duplicates are detected by identifier only, so an existing entry keeps its
					// original lastSignInTime.
					if (!previousAccounts.hasPreviousAccount(previousAccount)) {
						previousAccounts.addPreviousAccount(previousAccount, currentTimeMillis);
						savePreviousAccounts();
					}
				}
				// Fired even when no linked provider was found, for example for an anonymous user.
				API.get(EventModule.class).quickFire(UserLoggedIn.class);
			}
		});

	}

	@Override
	public boolean isLoggedIn() {
		return currentUser != null;
	}

	@Override
	public AuthedUserWrapper getAuthedUserWrapper() {
		return currentUser;
	}


	@Override
	public void switchAccountToCurrentAuthedUser(AuthedUserWrapper authedUserWrapper) {
		this.currentUser = authedUserWrapper;
		invalidateToken();
		EngineGameAdapter api = (EngineGameAdapter) Gdx.app.getApplicationListener();
		api.setToSplashLanguageChanged();
	}

	@Override
	public void signOut() {
		ASaveData api = API.get(ASaveData.class);
		try {
			// A failure here is only logged, and sign-out continues.
			api.removePlayerData();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		signOutImpl();
		invalidateToken();
		currentUser = null;
		API.get(EventModule.class).quickFire(UserLoggedOut.class);
		EngineGameAdapter api2 = (EngineGameAdapter) Gdx.app.getApplicationListener();
		api2.setToSplashLanguageChanged();
	}

	private void invalidateToken() {
		tokenGeneration++;
		expiryTime = -1;
		storedToken = null;
	}

	private boolean validToken() {
		if (expiryTime == -1) return false;
		if (storedToken == null) return false;
		// Compares in seconds. A cached expiryTime of 4880 is valid while the current time in
		// seconds is below 4880.
		return expiryTime > System.currentTimeMillis() / 1000;
	}

	@Override
	public void getAuthToken(final AuthTokenResponse authTokenResponse) {
		if (validToken()) {
			authTokenResponse.onAuthTokenReceived(storedToken, expiryTime);
		} else {
			// Captured so that a response arriving after a sign-out or account switch is passed to
			// the caller but not cached.
			final int requestGeneration = tokenGeneration;
			getAuthTokenImpl(new AuthTokenResponse() {
				@Override
				public void onAuthTokenReceived(String token, long expiry) {
					// cached token is treated as expired 120 seconds early
					if (requestGeneration == tokenGeneration) {
						// For example, an expiry of 5000 is cached as 4880.
						expiryTime = expiry - 120;
						storedToken = token;
					}
					// The caller receives the unadjusted expiry here, whereas a cache hit passes
					// the adjusted expiryTime.
					authTokenResponse.onAuthTokenReceived(token, expiry);
				}

				@Override
				public void failed() {
					// Nothing is cached, so the next call asks the implementation again.
					authTokenResponse.failed();
				}
			});
		}
	}

	@Override
	public void dispose() {
		// Clears only the user, leaving the token cache and the account list as they are.
		currentUser = null;
	}
}
