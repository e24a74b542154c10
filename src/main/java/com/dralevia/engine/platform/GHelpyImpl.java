/*
 * Android variant of the service base. inject stores the launcher wrapper and then initialises
 * Gstat, whose database manager is built from the wrapper's activity, so the wrapper must be
 * stored first.
 */
package com.dralevia.engine.platform;

import com.dralevia.ghelpy.AndroidDbManager;
import com.dralevia.ghelpy.gstat.ILocalDBManager;

public class GHelpyImpl extends GHelpy<AndroidLauncherWrapper> {

    private AndroidLauncherWrapper launcherWrapper;

    @Override
    public void inject(AndroidLauncherWrapper injectable) {
        this.launcherWrapper = injectable;
        initGstat();
    }


    @Override
    public ILocalDBManager getDBManager() {
        return new AndroidDbManager(launcherWrapper.getActivity());
    }
}
