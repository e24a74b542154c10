/*
 * Resolves a custom ad unit id for the device, first from a cached local JSON file and then from
 * an HTTP GET that carries device and app identifiers. Each failed, cancelled or invalid response
 * sends another request at once, up to four in total. A valid response is cached and the listener
 * notified, and after four failures the listener is notified anyway.
 */
package com.dralevia.engine.segmentation;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.PlatformUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Segmentation {

	public static final String TAG = "Segmentation";
	public static final String AD_CONFIG = "AD_CONFIG";
	private String url;
	private NewAdIdListener adConfigListener;
	private String customAdUnit;

	private String packageName = EngineGlobal.getPackageName();

	private int retryAttempt;

	public interface NewAdIdListener {
		void onConfigLoaded ();
	}


	public void init (String idfa, NewAdIdListener newId) {
		this.adConfigListener = newId;

		String adSegmentationAppID = EngineGlobal.getAdSegmentationAppID();

		try {
			String platform = "ios";

			if (Gdx.app.getType() == Application.ApplicationType.Android) {
				platform = "android";
			}

			// Only the device name is URL-encoded; the other values are appended as they are.
			url = "https://api.appquantum.com/mediation/v2/device_funnel?device_name="+ URLEncoder.encode(getDeviceName(), "utf-8") + "&idfa=" + idfa + "&bundle_id=" + packageName +
				"&platform=" + platform + "&app_id="+adSegmentationAppID;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		loadFromCache();
		startTimerForRequest();
	}

	private void loadFromCache() {
		if (Gdx.files.local(AD_CONFIG).exists()) {
			Json json = new Json();
			RequestToken token = null;
			try {
				token = json.fromJson(RequestToken.class, Gdx.files.local(AD_CONFIG));
				// A cached id is accepted only at exactly 16 characters; a file without ad_unit
				// throws here, and the catch leaves customAdUnit unset.
				if (token.ad_unit.length() == 16) {
					this.customAdUnit = token.ad_unit;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * retryAttempt counts requests sent: calls one to four each send a request, and the fifth
	 * call, reached after four failures, only notifies the listener on the render thread.
	 */
	private void startTimerForRequest () {
		// Give up after 4 attempts and let the listener continue
		if (retryAttempt >= 4) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run () {
					adConfigListener.onConfigLoaded();
				}
			});
			return;
		}

		retryAttempt++;

		doRequest(url);
	}

	private void doRequest (String url) {
		Net.HttpRequest httpGet = new Net.HttpRequest();
		httpGet.setMethod("GET");
		httpGet.setUrl(url);
		Gdx.app.getNet().sendHttpRequest(httpGet, new Net.HttpResponseListener() {
			@Override
			public void handleHttpResponse (Net.HttpResponse httpResponse) {

				final String resultAsString = httpResponse.getResultAsString();
				final int statusCode = httpResponse.getStatus().getStatusCode();
				// Only status 200 is parsed. Any other status retries directly on the thread that
				// delivered the response, while failure and cancellation post their retry to the
				// render thread.
				if (statusCode == 200) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run () {
							try {
								Json json = new Json();
								RequestToken token = json.fromJson(RequestToken.class, resultAsString.toString());
								// An absent or wrongly sized ad_unit counts as a failed attempt.
								if (token.ad_unit == null || token.ad_unit.length() != 16) {
									startTimerForRequest();
								} else {
									// The token is written to the cache file, replacing any
									// earlier one, before the listener is told.
									save(token);
									customAdUnit = token.ad_unit;
									adConfigListener.onConfigLoaded();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run () {
										startTimerForRequest();
									}
								});
							}

						}
					});


				} else {
					startTimerForRequest();
				}
			}

			@Override
			public void failed (Throwable t) {
				t.printStackTrace();
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run () {
						startTimerForRequest();
					}
				});
			}

			@Override
			public void cancelled () {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run () {
						startTimerForRequest();
					}
				});
			}
		});
	}

	private void save(RequestToken token) {
		Json json = new Json();
		String adConfig = json.toJson(token);
		Gdx.files.local(AD_CONFIG).writeString(adConfig, false);
	}

	/**
	 * Returns the cached or fetched 16-character id, or null when neither exists.
	 */
	public String getCustomAdID () {

		return customAdUnit;
	}


	public String getDeviceName () {
		return API.get(PlatformUtils.class).Misc().getDeviceName();
	}

	public static class RequestToken {
		/**
		 * Public fields let Json fill them by reflection; exists is not read by this class.
		 */
		public String ad_unit;
		public boolean exists;
	}


}
