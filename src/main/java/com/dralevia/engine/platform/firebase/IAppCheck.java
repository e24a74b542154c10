/*
 * Declares a Firebase App Check service whose token is delivered asynchronously to a listener.
 */
package com.dralevia.engine.platform.firebase;

import com.badlogic.gdx.Net;
import com.dralevia.engine.platform.LauncherInjectable;

public interface IAppCheck <T> extends LauncherInjectable<T> {


	@Deprecated
	void request(Net.HttpRequest httpRequest, Net.HttpResponseListener responseListener);
	void getAppCheckToken(AppCheckTokenListener listener);
}
