/*
 * Moves the player to another realm by saving first and then reloading the game. startFlow stores
 * the target realm, the account id and the current login response, sets an intent flag and forces
 * a save. The next SaveDataUploadedEvent with the flag set clears it and posts work through
 * Gdx.app.postRunnable. That work looks up the realm and its zone in the realm client caches,
 * fires a switch-account or account-created event, fires RealmChangedEvent and reloads under the
 * stored session id. The four fields pass state from startFlow to that handler, so startFlow must
 * run before the upload.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.net.SaveDataUploadedEvent;
import com.dralevia.engine.gameauth.payloads.GameAuthLoginToRealmResponse;
import com.dralevia.engine.realm.RealmClient;
import com.dralevia.engine.realm.RealmDataModel;
import com.dralevia.engine.realm.RealmListResponseModel;
import com.dralevia.engine.realm.ZoneDataModel;
import com.dralevia.engine.realm.ZoneListResponseModel;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.AccountCreatedEvent;
import com.dralevia.zombieoutpost.events.RealmChangedEvent;
import com.dralevia.zombieoutpost.events.SwitchAccountEvent;

public class ServerSwitchSystem implements EventListener {

    /**
     * Set only by startFlow and cleared by the first upload event after it, so uploads outside a
     * switch are ignored.
     */
    private boolean intentToSwitchServer;
    private RealmDataModel data;
    private String gameAccountID;
    private GameAuthLoginToRealmResponse currentPayload;

    public ServerSwitchSystem() {
        API.<EventModule>get(EventModule.class).registerEventListener(this);
    }


    public void startFlow(RealmDataModel data, String gameAccountID, GameAuthLoginToRealmResponse currentPayload) {
        this.data = data;
        this.gameAccountID = gameAccountID;
        this.currentPayload = currentPayload;

        intentToSwitchServer = true;
        SaveData saveData = API.get(SaveData.class);
        // The upload after this save is what triggers the switch in onSaveDataUploadedEvent.
        saveData.forceSave(false);
    }

    /**
     * Sets the session id on the new game auth and sends the adapter back to the splash, which
     * reloads the game under that session.
     */
    public void doServerSwitchReload(String sessionId) {
        EngineGameAdapter engineGameAdapter = (EngineGameAdapter) Gdx.app.getApplicationListener();

        engineGameAdapter.getGameAuthStateMachine().getNewGameAuth().setSessionId(sessionId);
        engineGameAdapter.setToSplashLanguageChanged();
    }

    @EventHandler
    public void onSaveDataUploadedEvent(SaveDataUploadedEvent event) {
        if(intentToSwitchServer) {
            // Cleared before posting, so a second upload does not start a second switch.
            intentToSwitchServer = false;

            EngineGameAdapter engineGameAdapter = (EngineGameAdapter) Gdx.app.getApplicationListener();

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // This session id comes from the login response stored in startFlow, and it is
                    // passed on to the reload.
                    String currentSessionId = currentPayload.getSessionId();
                    engineGameAdapter.getGameAuthStateMachine().getNewGameAuth();

                    String realmId = data.getRealmId();

                    RealmDataModel realmDataModel = findRealmById(realmId);
                    ZoneDataModel zone = null;
                    // If either lookup finds nothing, neither account event fires, but the realm
                    // change event and the reload still run.
                    if(realmDataModel != null) {
                        zone = findZoneByRealmId(realmDataModel.getZoneId());
                    }
                    if(zone != null) {
                        // For a realm the player owns, the switch uses the stored game account id.
                        // Otherwise the account to log into from the login response is announced
                        // as a newly created account.
                        if(data.isOwn()) {
                            SwitchAccountEvent.fire(gameAccountID, realmId, zone.getRegionName(), zone.getShortName());
                        }else {
                            AccountCreatedEvent.fire(currentPayload.getGameAccountToLoginTo(), data.getRealmId(), zone.getRegionName(), zone.getShortName());
                        }
                    }

                    RealmChangedEvent.fire();

                    doServerSwitchReload(currentSessionId);
                }
            });
        }
    }

    /**
     * Searches every cached realm list in order and returns the first realm whose id equals
     * realmId, or null if none matches.
     */
    public RealmDataModel findRealmById(String realmId) {

        for(RealmListResponseModel realmListResponseModel : API.get(RealmClient.class).getRealmListCache().values()) {
            for(RealmDataModel realmDataModel : realmListResponseModel.getRealms()) {
                if(realmDataModel.getRealmId().equals(realmId)) {
                    return realmDataModel;
                }
            }
        }

        return null;
    }

    /**
     * Searches every cached zone list and returns the first zone whose id equals zoneId, or null
     * if none matches.
     */
    public ZoneDataModel findZoneByRealmId(String zoneId) {

        for(ZoneListResponseModel zoneListResponseModel : API.get(RealmClient.class).getZoneListCache().values()) {
            for(ZoneDataModel zoneDataModel : zoneListResponseModel.getZones()) {
                if(zoneDataModel.getZoneId().equals(zoneId)) {
                    return zoneDataModel;
                }
            }
        }

        return null;
    }
}
