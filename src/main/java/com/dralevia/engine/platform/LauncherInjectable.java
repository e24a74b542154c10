/*
 * Contract for services that receive a launcher object, handle events and dispose.
 */
package com.dralevia.engine.platform;

import com.badlogic.gdx.utils.Disposable;
import com.dralevia.engine.events.EventListener;

public interface LauncherInjectable<T> extends EventListener, Disposable {

	void inject(T launcher);

	void dispose();
}
