/*
 * Decides whether the app should switch to proxy URLs by running a small state machine: SIM
 * country codes first, then a country-check request to the regular URL, then one to the proxy URL,
 * ending at DONE, which runs the caller's completion callback. finishProcess moves the current
 * state into previousState and sets the new one. checkProcess then starts the new state's step
 * only if the state actually changed. Network callbacks hop back with Gdx.app.postRunnable before
 * advancing, and subclasses supply both URLs and the switch action.
 */
package com.dralevia.engine.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.GameAuthHttpResponseCallback;
import com.dralevia.engine.gameauth.GameAuthStateMachine;
import com.dralevia.engine.gameauth.payloads.CountryCheckResponse;
import com.dralevia.engine.platform.PlatformUtils;

public abstract class ProxyChecker implements EventListener {

	/**
	 * Codes are matched exactly and case-sensitively with equals, against each SIM country code
	 * and the country returned by the proxy check.
	 */
	private static final String[] ISO_PROXY_LIST = new String[]{
			"RU", "RUS"
	};

	private Runnable onComplete;

	/**
	 * Together with previousState, this gates checkProcess: a step starts only on a transition
	 * that changes the state.
	 */
	private ProxyCheckState currentState;
	private ProxyCheckState previousState;

	public ProxyChecker() {
		EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);
	}

	/**
	 * Resets previousState to null so the first checkProcess sees a change and starts the SIM
	 * check; calling again restarts the sequence and replaces the stored callback.
	 */
	public void checkIfNeedsProxy(Runnable onComplete) {
		previousState = null;
		currentState = ProxyCheckState.PROXY_SIM_CHECK;
		this.onComplete = onComplete;
		checkProcess();
	}

	private void startProcess(ProxyCheckState state) {
		switch (state) {
			// DONE is the terminal step; with a null callback the run simply ends.
			case DONE -> {
				if(onComplete != null) {
					onComplete.run();
				}
			}
			case PROXY_COUNTRY_CHECK -> startProxyHealthCheck();
			case REGULAR_COUNTRY_CHECK -> startRegularHealthCheck();
			case PROXY_SIM_CHECK -> startProxySimCheck();
		}
	}

	/**
	 * Example: when the SIM check finds no match, PROXY_SIM_CHECK becomes previousState and
	 * REGULAR_COUNTRY_CHECK becomes current; they differ, so the regular check starts.
	 */
	public void finishProcess(ProxyCheckState state) {
		previousState = currentState;
		currentState = state;
		checkProcess();
	}

	public void checkProcess() {
		if(previousState != currentState) {
			startProcess(currentState);
		}
	}

	/**
	 * One listed code is enough: for codes ["US", listed code] the second triggers the switch.
	 * With no SIM codes at all, the loop is skipped and the regular check runs.
	 */
	private void startProxySimCheck() {
		PlatformUtils platformUtils = API.get(PlatformUtils.class);

		for (String simCountryCode : (Array<String>) platformUtils.Misc().getSimCountryCodes()) {
			boolean needsProxy = isProxyCountryCode(simCountryCode);

			if (needsProxy) {
				switchToProxyUrls();
				finishProcess(ProxyCheckState.DONE);
				return;
			}
		}

		finishProcess(ProxyCheckState.REGULAR_COUNTRY_CHECK);
	}

	/**
	 * On success only the geo is recorded and the run ends, with no URL switch. On failure, debug
	 * mode falls back to geo "US" and finishes; otherwise the proxy URL is tried.
	 */
	private void startRegularHealthCheck() {
		EngineGameAdapter engineGameAdapter = (EngineGameAdapter) Gdx.app.getApplicationListener();
		GameAuthStateMachine gameAuthStateMachine = engineGameAdapter.getGameAuthStateMachine();

		gameAuthStateMachine
				.getGameAuth()
				.startCountryCheck(
						getRegularCountryCheckUrl(),
						2,
						new GameAuthHttpResponseCallback<CountryCheckResponse>() {
							@Override
							public void onResponse(CountryCheckResponse response) {
								// Runs the state change and any completion callback on the libGDX
								// render thread rather than in the HTTP callback.
								Gdx.app.postRunnable(() -> {
									gameAuthStateMachine.setGeo(response.getCountryCode());
									finishProcess(ProxyCheckState.DONE);
								});
							}

							@Override
							public void onFail(CountryCheckResponse response, GameAuthErrorCodes errorCode, int retriesLeft) {
								Gdx.app.postRunnable(() -> {
									if (EngineGlobal.isDebugMode()) {
										gameAuthStateMachine.setGeo("US");
										finishProcess(ProxyCheckState.DONE);
									} else {
										finishProcess(ProxyCheckState.PROXY_COUNTRY_CHECK);
									}
								});
							}

							@Override
							public void onRetry(int triesLeft) {

							}
						}
				);
	}

	/**
	 * Every outcome ends at DONE, so the completion callback runs whether the request succeeds or
	 * fails; only a successful response with a listed country switches URLs.
	 */
	private void startProxyHealthCheck() {

		EngineGameAdapter engineGameAdapter = (EngineGameAdapter) Gdx.app.getApplicationListener();
		GameAuthStateMachine gameAuthStateMachine = engineGameAdapter.getGameAuthStateMachine();

		gameAuthStateMachine
				.getGameAuth()
				.startCountryCheck(
						getProxyCountryCheckUrl(),
						1,
						new GameAuthHttpResponseCallback<CountryCheckResponse>() {
							@Override
							public void onResponse(CountryCheckResponse response) {
								Gdx.app.postRunnable(() -> {
									String country = response.getCountryCode();
									if (isProxyCountryCode(country)) {
										switchToProxyUrls();
									}
									finishProcess(ProxyCheckState.DONE);
								});
							}

							@Override
							public void onFail(CountryCheckResponse response, GameAuthErrorCodes errorCode, int retriesLeft) {
								Gdx.app.postRunnable(() -> {
									finishProcess(ProxyCheckState.DONE);
								});
							}

							@Override
							public void onRetry(int triesLeft) {

							}
						}
				);
	}

	/**
	 * A null code returns false, because equals(null) is false for every entry.
	 */
	private boolean isProxyCountryCode(String isoCode) {
		boolean result = false;
		for (String s : ISO_PROXY_LIST) {
			if (s.equals(isoCode)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Within one run this class calls it at most once, because each path that calls it goes
	 * straight to DONE.
	 */
	public abstract void switchToProxyUrls();

	public abstract String getRegularCountryCheckUrl();

	public abstract String getProxyCountryCheckUrl();


	/**
	 * Listed in the order the normal flow visits them.
	 */
	public enum ProxyCheckState {
		PROXY_SIM_CHECK,
		REGULAR_COUNTRY_CHECK,
		PROXY_COUNTRY_CHECK,
		DONE,
	}

}
