// Stand-in for com.facebook.CallbackManager (Facebook Login SDK, served only as an AAR): hands an
// activity result to the SDK part that started the activity.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

	/** True when the result belonged to a Facebook request and was handled. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	/** Registers the handler of a request code (the SDK's own parts do this). */
	void registerCallback(int requestCode, ResultHandler handler);

	interface ResultHandler {
		void onActivityResult(int resultCode, Intent data);
	}

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				private final Map<Integer, ResultHandler> handlers = new HashMap<>();

				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					ResultHandler handler = handlers.get(requestCode);
					if (handler == null) {
						return false;
					}
					handler.onActivityResult(resultCode, data);
					return true;
				}

				@Override
				public void registerCallback(int requestCode, ResultHandler handler) {
					handlers.put(requestCode, handler);
				}
			};
		}
	}
}
