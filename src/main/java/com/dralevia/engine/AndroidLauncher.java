/*
 * Android activity that starts the game and hands itself to it as the platform wrapper. Engine and
 * websocket setup run before libGDX is initialised; later activity callbacks are forwarded onto
 * the game thread with Gdx.app.postRunnable, to the webshop auth handler or to the auth and update
 * services fetched from API.
 */
package com.dralevia.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.dralevia.engine.api.API;
import com.dralevia.engine.intents.Intents;
import com.dralevia.engine.platform.AlarmReceiver;
import com.dralevia.engine.platform.AndroidLauncherWrapper;
import com.dralevia.engine.platform.AuthImpl;
import com.dralevia.engine.platform.InAppUpdateManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.R;
import com.dralevia.zombieoutpost.TradingOutpostGame;

/**
 * The Android start: copies the build config into the engine and runs the game in this activity.
 * The platform services are injected with it and reach the activity through it.
 */
public class AndroidLauncher extends AndroidApplication implements AndroidLauncherWrapper {

	/**
	 * Created lazily by getNet() and then reused, so every caller shares one wrapper around
	 * libGDX's net.
	 */
	private GdxNetSuperCoolAdapter netAdapter;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before initialize, so the engine's static setup exists when the game object is
		// built and started.
		EngineInit.init();
		com.github.czyzby.websocket.CommonWebSockets.initiate();
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// initialize hands the game to libGDX, which builds its backend; after it the Gdx statics
		// and the inherited net field are set.
		initialize(new TradingOutpostGame(this), config);
	}

	@Override
	protected void onNewIntent (Intent intent) {
		super.onNewIntent(intent);
		// a notification tapped while the game runs brings this activity back with its intent
		setIntent(intent);
		// the webshop's deep link (WebshopManager opens idleoutpost://webshopauth) comes back here too
		if (intent.getData() != null && "webshopauth".equals(intent.getData().getHost())) {
			// The handler is posted to the game thread rather than called here on the Android main
			// thread.
			Gdx.app.postRunnable(() -> Intents.handleIntent(new Intents.IntentData(Intents.IntentType.WEBSHOP_AUTH)));
		}
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// sign-in and the in-app update flow wait for their results here; the services are looked
		// up on the game thread
		Gdx.app.postRunnable(() -> {
			PlatformUtils platformUtils = API.get(PlatformUtils.class);
			// When no PlatformUtils is registered, the activity result is dropped.
			if (platformUtils == null) return;
			// The instanceof checks skip other implementations, so only these Android classes
			// receive activity results.
			if (EngineGlobal.isAuthEnabled() && platformUtils.Auth() instanceof AuthImpl) {
				((AuthImpl) platformUtils.Auth()).onActivityResult(requestCode, resultCode, data);
			}
			if (platformUtils.InAppUpdateManager() instanceof InAppUpdateManager) {
				((InAppUpdateManager) platformUtils.InAppUpdateManager()).onActivityResult(requestCode, resultCode, data);
			}
		});
	}

	/** libGDX's net, wrapped so that a reload can cancel the requests still pending
	 * (EngineGameAdapter.setToSplashLanguageChanged). */
	@Override
	public Net getNet () {
		// Stays null until libGDX has set net; once wrapped, later calls return the same adapter.
		if (netAdapter == null && net != null) netAdapter = new GdxNetSuperCoolAdapter(net);
		return netAdapter;
	}

	@Override
	public Activity getActivity () {
		return this;
	}

	@Override
	public String getAppVersion () {
		return EngineGlobal.getVersion();
	}

	@Override
	public String getAppPackage () {
		return getPackageName();
	}

	@Override
	public String getNotificationId () {
		Intent intent = getIntent();
		// Null when there is no intent or the extra is absent; setIntent in onNewIntent makes this
		// report the latest notification.
		return intent == null ? null : intent.getStringExtra(AlarmReceiver.EXTRA_NOTIFICATION_NAME);
	}

	@Override
	public int getAlertDialogResource () {
		return R.layout.alert_dialog;
	}

	@Override
	public int getButtonUpdateResource () {
		return R.id.btn_update;
	}
}
