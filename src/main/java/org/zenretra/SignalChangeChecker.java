/*
 * On iOS only, sends the handler dump to Firebase as a non-fatal when the handlers differ from the
 * DebugTools baseline.
 */
package org.zenretra;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.PlatformUtils;

public class SignalChangeChecker {
    static long lastSeenHandle = -1;
    public static void check () {
        if (Gdx.app.getType() != Application.ApplicationType.iOS) {
            return;
        }
        if (DebugTools.haveSignalHandlersChanged()) {
            long sigsegv = DebugTools.getSignalHandler(DebugTools.SIGSEGV());
            // Deduplicates on the SIGSEGV value alone: the starting value of -1 lets the first
            // change through, but later changes to SIGBUS alone are not reported again.
            if (sigsegv != lastSeenHandle) {
                lastSeenHandle = sigsegv;
                String signalDumpString = DebugTools.dumpSignalToString();
                API.get(PlatformUtils.class).Firebase().recordNonFatal(new Throwable(signalDumpString), false);
            }
        }

    }
}
