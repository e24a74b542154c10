/*
 * Sends a translation key with named values to the translate route as a POST. The callback
 * receives the parsed response, which holds one translated string. The base URL comes from global
 * engine config.
 */
package com.dralevia.engine.translation;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.network.APICallback;

public class TranslationServiceClient extends ABasicAPIClient {

	private final static String TEXT_TAG = "text";
	public static final String TRANSLATE_ROUTE = "translate";

	public void getKeyTranslated(KeyTranslatePayload payload, APICallback<ResponseData> keyCallback) {
		// The response body is parsed into ResponseData. The lambda sees it as data, along with a
		// success flag.
		basicAPIRequest(TRANSLATE_ROUTE, "POST", payload, ResponseData.class, ((data, success) -> {
			// A null response is passed to keyCallback as a failure.
			if (data == null) {
				keyCallback.handle(null, true);
				return;
			}

			// For a non-null response, the request's own success flag is passed through unchanged.
			keyCallback.handle(data, success);
		}));
	}

	@Override
	protected String getAPIBaseURL() {
		return EngineGlobal.getTranslationServiceUrl();
	}

	public static class ResponseData extends ADataModel {

		private String text;

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		@Override
		public void load(JsonValue data) {
			// Reads only the "text" field of the response JSON.
			text = data.getString(TEXT_TAG);
		}

	}

	public static class KeyTranslatePayload {
		private String key;
		/**
		 * Starts empty, so a payload without values sends an empty map. putValue with a repeated
		 * key overwrites the earlier value.
		 */
		private ObjectMap<String, String> values = new ObjectMap<>();

		public String getKey() {
			return key;
		}

		public KeyTranslatePayload(String key) {
			this.key = key;
		}

		public ObjectMap<String, String> getValues() {
			return values;
		}

		public void putValue(String key, String value) {
			values.put(key, value);
		}
	}

}
