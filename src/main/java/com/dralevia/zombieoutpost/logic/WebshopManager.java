/*
 * Sends the player to a webshop through the game-auth service, and holds a three-day widget
 * cooldown and a remote-config on/off switch. On desktop, or when an intent of the webshop-auth
 * type arrives, it asks game auth for a webshop authentication and opens the returned redirect
 * URL. On other platforms the widget path opens a custom-scheme URL instead. The cooldown is a
 * TimerManager timer under one fixed key, shared by the check and the start methods.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.GameAuthHttpResponseCallback;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthWebshopAuthenticateResponse;
import com.dralevia.engine.intents.IntentCameFromEvent;
import com.dralevia.engine.intents.Intents;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.remoteconfig.RemoteConfigApiClient;
import com.dralevia.engine.remoteconfig.RemoteConfigModel;
import com.dralevia.zombieoutpost.events.GoToWebshopEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebshopManager extends ABasicAPIClient implements EventListener {

	public static final String NAVIGATE_WIDGET_COOLDOWN_KEY = "webshop-widget-triple-day-cooldown";

	/**
	 * 259200 seconds = 3 days; passed to startTimer as a value in seconds.
	 */
	private static final float NAVIGATE_WIDGET_COOLDOWN_SECS = 259200; // 60 * 60 * 24 * 3 = 3 days

    private static final Logger log = LoggerFactory.getLogger(WebshopManager.class);

	public WebshopManager() {
		API.get(EventModule.class).registerEventListener(this);
	}

    @EventHandler
    public void onHandleIntent(IntentCameFromEvent event){
        if(event.getCurrentIntentData().getType() == Intents.IntentType.WEBSHOP_AUTH) {
            // The entry point is always SHOP_WIDGET here, whatever entry point first sent the
            // player out.
            navigateToStoreProc(GoToWebshopEvent.EntryPoint.SHOP_WIDGET);
        }
    }

    public void navigateToStoreFromWidget(GoToWebshopEvent.EntryPoint from){
		// Fired on every platform before any navigation begins.
		GoToWebshopEvent.fire(from);

		if(Gdx.app.getType() == Application.ApplicationType.Desktop){
            navigateToStoreProc(from);
        }else{
            PlatformUtils platformUtils = API.get(PlatformUtils.class);
            platformUtils.UrlNavigator().navigateToUrl("idleoutpost://webshopauth");
        }

	}

    private void navigateToStoreProc(GoToWebshopEvent.EntryPoint entryPoint){
        // Assumes the running application listener is an EngineGameAdapter; any other listener
        // makes this cast throw.
        EngineGameAdapter engineGameAdapter = (EngineGameAdapter) Gdx.app.getApplicationListener();
        engineGameAdapter.getGameAuthStateMachine().getGameAuth().requestWebshopAuthenticate(new GameAuthHttpResponseCallback<GameAuthWebshopAuthenticateResponse>() {
            @Override
            public void onResponse(GameAuthWebshopAuthenticateResponse payload) {
                // Defers the URL opening to the libGDX main loop rather than running it in the
                // response callback.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        navToWebshopUrl(entryPoint, payload.getRedirectionUrl());
                    }
                });
            }

            @Override
            public void onFail(GameAuthWebshopAuthenticateResponse payload, GameAuthErrorCodes responseCode, int statusCode) {
                // A failed authentication is only logged; the player is not sent anywhere.
                log.error("Error authenticating to webshop with code {}", responseCode.toString());
            }

            @Override
            public void onRetry(int retryCount) {

            }
        });
    }

	private void navToWebshopUrl(GoToWebshopEvent.EntryPoint from, String url) {
        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        platformUtils.UrlNavigator().navigateToUrl(url);
    }

	public boolean isNavigateWidgetInCooldown() {
		// The check and the start both convert the same key, so they refer to the same timer.
		final String contextKey = TimerManager.keyToContextKey(NAVIGATE_WIDGET_COOLDOWN_KEY);

		TimerManager timerManager = API.get(TimerManager.class);
		if (timerManager != null) {
			return timerManager.isTimerActive(contextKey);
		} else {
			// With no TimerManager the widget is never in cooldown.
			return false;
		}
	}

    public void startNavigateWidgetCooldown() {
        final String contextKey = TimerManager.keyToContextKey(NAVIGATE_WIDGET_COOLDOWN_KEY);

        TimerManager timerManager = API.get(TimerManager.class);
        // With no TimerManager no cooldown starts, which matches the check above returning false.
        if (timerManager != null) {
            timerManager.startTimer(contextKey, NAVIGATE_WIDGET_COOLDOWN_SECS, false, false);
        }
    }

	public boolean isWebshopNavigationActive() {
		RemoteConfigApiClient remoteConfigApiClient = API.get(RemoteConfigApiClient.class);

		if (remoteConfigApiClient != null) {
			// A missing client or missing key gives false, so navigation stays off unless remote
			// config turns it on.
			RemoteConfigModel webshopNavigationEnable = remoteConfigApiClient.getRemoteConfigOrNull("is_webshop_active");
			if (webshopNavigationEnable != null) {
				return webshopNavigationEnable.getBooleanValue();
			}
		}

		return false;
	}

	@Override
	protected String getAPIBaseURL() {
		// API calls from this client go to the same base URL as game auth.
		return EngineGlobal.getGameAuthUrl();
	}

	public void requestWebshopUrl(){

	}
}
