/*
 * Shows a blocking connecting screen while any network or save-upload error is outstanding and
 * hides it once all have cleared. Each event handler adds or removes one error state in a set and
 * then re-evaluates visibility. The screen's retry button either waits again or forces a save,
 * depending on which errors remain. Events that arrive before the game UI is ready are ignored.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.engine.events.list.GameUIReadyEvent;
import com.dralevia.engine.events.net.NetworkConnectionLostEvent;
import com.dralevia.engine.events.net.NetworkConnectionRestoredEvent;
import com.dralevia.engine.events.net.SaveDataUploadFailedEvent;
import com.dralevia.engine.events.net.SaveDataUploadedEvent;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.ui.ConnectingScreen;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;

public class NetworkMonitor implements EventListener {


    /**
     * False until GameUIReadyEvent; every handler returns early while it is false, so errors
     * before that point are not recorded.
     */
    private boolean monitoringActive;
    /**
     * A set, so repeated failures of one kind count once; the screen stays up while the set is
     * non-empty.
     */
    private final ObjectSet<ErrorState> states = new ObjectSet<>();
    private enum ErrorState {
        SAVE_DATA_UPLOAD_FAILED,
        NOT_CONNECTED_TO_NETWORK
    }

    public NetworkMonitor() {
        // In debug mode on desktop the monitor never registers and so never shows the screen; in
        // every other case it listens.
        if(!EngineGlobal.isDebugMode() || Gdx.app.getType() != Application.ApplicationType.Desktop) {
            API.get(EventModule.class).registerEventListener(this);
        }
    }

    @EventHandler
    public void onUiReady(GameUIReadyEvent event) {
        monitoringActive = true;
    }

    @EventHandler
    public void onConnectionLost(NetworkConnectionLostEvent event) {
        if(!monitoringActive) {
            return;
        }
        states.add(ErrorState.NOT_CONNECTED_TO_NETWORK);
        evaluateScreenVisibility();
        Gdx.app.log("NetworkMonitor", "Connection lost");
    }

    @EventHandler
    public void onConnectionRestored(NetworkConnectionRestoredEvent event) {
        if(!monitoringActive) {
            return;
        }
        states.remove(ErrorState.NOT_CONNECTED_TO_NETWORK);
        evaluateScreenVisibility();
        Gdx.app.log("NetworkMonitor", "Connection restored");
    }

    @EventHandler
    public void onSaveDataUploadFailed(SaveDataUploadFailedEvent event) {
        if(!monitoringActive) {
            return;
        }
        states.add(ErrorState.SAVE_DATA_UPLOAD_FAILED);
        evaluateScreenVisibility();
    }

    @EventHandler
    public void onSaveDataUploaded(SaveDataUploadedEvent event) {
        if(!monitoringActive) {
            return;
        }
        states.remove(ErrorState.SAVE_DATA_UPLOAD_FAILED);
        evaluateScreenVisibility();
    }


    @EventHandler
    public void onResume(GameResumedEvent event) {
        if(!monitoringActive) {
            return;
        }
        // Rather than relying on a restored event, resume queries the platform for connectivity
        // and sets the network flag to match.
        boolean connected = API.get(PlatformUtils.class).Misc().connectedToNetwork();
        if(connected) {
            states.remove(ErrorState.NOT_CONNECTED_TO_NETWORK);
        } else {
            states.add(ErrorState.NOT_CONNECTED_TO_NETWORK);
        }
        evaluateScreenVisibility();
    }

    private void hideConnectionScreen() {
        ConnectingScreen connectingScreen = CustomScreenManager.get(ConnectingScreen.class);
        // The isShown checks make hide and show idempotent, so repeated events neither reopen nor
        // re-hide the screen.
        if(connectingScreen.isShown()) {
            connectingScreen.hide();
        }
    }

    private void showConnectionScreen() {
        ConnectingScreen connectingScreen = CustomScreenManager.get(ConnectingScreen.class);
        if(!connectingScreen.isShown()) {
            // SHOW wires retryPressed as the retry action, and the screen then switches to its
            // loading view.
            ConnectingScreen.SHOW(this::retryPressed);
            connectingScreen.setLoadingView(5f);
        }
    }

    private void retryPressed() {
        // Retry re-checks the set, and with no errors left it just hides. If the network is still
        // down it only resets the loading view with 3f; if only the upload failure remains it uses
        // 5f and calls forceSave(false).
        if(!states.isEmpty()) {
            ConnectingScreen connectingScreen = CustomScreenManager.get(ConnectingScreen.class);
            if(states.contains(ErrorState.NOT_CONNECTED_TO_NETWORK)) {
                connectingScreen.setLoadingView(3f);
            } else {
                connectingScreen.setLoadingView(5f);
                API.get(SaveData.class).forceSave(false);
            }
        } else {
            hideConnectionScreen();
        }
    }

    private void evaluateScreenVisibility() {
        if(!states.isEmpty()) {
            showConnectionScreen();
        } else {
            hideConnectionScreen();
        }
    }
}
