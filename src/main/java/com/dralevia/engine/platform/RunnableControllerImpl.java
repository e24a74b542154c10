/*
 * Empties the libGDX Android application's pending runnable queue, with the application taken from
 * the injected launcher's activity; inject must precede clearRunnables, and dispose drops the
 * reference.
 */
package com.dralevia.engine.platform;

import com.badlogic.gdx.backends.android.AndroidApplication;

public class RunnableControllerImpl implements IRunnableController<AndroidLauncherWrapper> {

    private AndroidApplication application;

    @Override
    public void clearRunnables() {
        application.getRunnables().clear();
    }

    @Override
    public void inject(AndroidLauncherWrapper launcher) {
        this.application = (AndroidApplication) launcher.getActivity();
    }

    @Override
    public void dispose() {
        this.application = null;
    }
}
