/*
 * Decides whether the game should show its own dialog before the system tracking authorization
 * request, and starts that request. showConsent hands the request to the platform layer, and when
 * the platform callback runs it posts the firing of AttFlowCompleted through Runnables.
 * shouldShowPreAttDialog gates the dialog on the platform, the OS version and the current
 * authorization status.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AttFlowCompleted;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.platform.IPlatformGeneral;
import com.dralevia.engine.platform.Platform;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.threadutils.Runnables;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreAttDialogManager {
    
    private static final Logger log = LoggerFactory.getLogger(PreAttDialogManager.class);
    
    public void showConsent() {

        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        IPlatformGeneral general = platformUtils.Misc();

        Runnables runnables = API.get(Runnables.class);

        // The callback's outcome is not inspected, so AttFlowCompleted is fired whatever the user
        // chose.
        general.requestTrackingAuthorization(() -> {
            runnables.post(new Runnable() {
                @Override
                public void run() {
                    API.get(EventModule.class).quickFire(AttFlowCompleted.class);
                }
            });
        });
    }


    /**
     * Returns false when there is no platform helper. On desktop it returns true while the local
     * file "fake_att_status" is absent. Elsewhere it returns true only on iOS 14 or later when the
     * tracking status is still NOT_DETERMINED.
     */
    public boolean shouldShowPreAttDialog() {
        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        IPlatformGeneral general = platformUtils.Misc();

        if(general == null) {
            return false;
        }

        if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
            FileHandle file = Gdx.files.local("fake_att_status");
            return !file.exists();
        }

        if(general.getPlatform() != Platform.IOS) {
            return false;
        }

        if(general.getOsMajorVersion() < 14) {
            return false;
        }

        return general.getTrackingAuthorizationStatus() == IPlatformGeneral.TrackingAuthorizationStatus.NOT_DETERMINED;
    }    
}
