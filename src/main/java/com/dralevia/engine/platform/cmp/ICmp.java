/*
 * Declares a consent dialog service with a GDPR check and a listener.
 */
package com.dralevia.engine.platform.cmp;

import com.dralevia.engine.platform.LauncherInjectable;

public interface ICmp<T> extends LauncherInjectable<T> {

    void showConsentDialog();

    boolean isInGDPR();

    void setListener (ICMPListener listener);

    /**
     * Empty default callbacks let listeners override only the events they need.
     */
    class ICMPListener {
        public void onCMPFailed (String reason) {};

        public void onCMPReady () {};
    }
}
