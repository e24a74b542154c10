/*
 * Installs the Play Integrity provider on inject and then hands out App Check tokens through a
 * listener. getAppCheckToken checks the build flag, the installed instance and the remote switch,
 * and replies at once with an empty token when any of them is off; otherwise it asks Firebase for
 * a token. request attaches the token as a header before sending a libGDX HTTP request.
 */
package com.dralevia.engine.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.firebase.AppCheckTokenListener;
import com.dralevia.engine.platform.firebase.IAppCheck;
import com.dralevia.engine.remoteconfig.RemoteConfigApiClient;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;

/**
 * Firebase App Check tokens for the backend requests. While App Check is off, in the build or in
 * remote config, the token is empty.
 */
public class AppCheckImpl implements IAppCheck<AndroidLauncherWrapper> {

	public static final String APP_CHECK_HEADER = "x-firebase-appcheck";

	private FirebaseAppCheck firebaseAppCheck;

	@Override
	public void inject (AndroidLauncherWrapper launcher) {
		firebaseAppCheck = FirebaseAppCheck.getInstance();
		firebaseAppCheck.installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance());
	}

	private boolean isEnabled () {
		// A null instance means inject has not run or dispose has cleared it.
		if (!EngineGlobal.isAppCheckEnabled() || firebaseAppCheck == null) return false;
		RemoteConfigApiClient remoteConfig = API.get(RemoteConfigApiClient.class);
		return remoteConfig != null && remoteConfig.checkAppCheckEnabledRemotely();
	}

	@Override
	public void getAppCheckToken (AppCheckTokenListener listener) {
		if (!isEnabled()) {
			listener.onAppCheckTokenReceived("");
			return;
		}
		// The false argument asks for the cached token while it is still valid instead of forcing
		// a refresh.
		firebaseAppCheck.getAppCheckToken(false)
				.addOnSuccessListener(token -> listener.onAppCheckTokenReceived(token.getToken()))
				.addOnFailureListener(listener::onAppCheckTokenFailed);
	}

	@Override
	@Deprecated
	public void request (Net.HttpRequest httpRequest, Net.HttpResponseListener responseListener) {
		getAppCheckToken(new AppCheckTokenListener() {
			@Override
			public void onAppCheckTokenReceived (String token) {
				// An empty token from a disabled check is still set as the header.
				httpRequest.setHeader(APP_CHECK_HEADER, token);
				Gdx.net.sendHttpRequest(httpRequest, responseListener);
			}

			@Override
			public void onAppCheckTokenFailed (Throwable error) {
				// When the token fails the request is never sent, and the response listener gets
				// the error.
				responseListener.failed(error);
			}
		});
	}

	@Override
	public void dispose () {
		firebaseAppCheck = null;
	}
}
