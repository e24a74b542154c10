/*
 * Connects the team composition dialog to the clan war client. requestDialogData and
 * requestWaveCompositionRefresh fetch the server composition. They ignore responses whose refresh
 * version no longer matches ClanWarManager's, keep the newest response in waveCompositionData, and
 * fire ClanWarDataUpdatedEvent. Edit calls go to the data provider. replaceDialogData sends the
 * dialog contents and, on success, starts a refresh. waveCompositionData is held here until
 * clear() frees it.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.clans.dialogs.war.teamcomposition.ClanTeamCompositionLoadoutDialog;
import com.dralevia.zombieoutpost.events.ClanWarDataUpdatedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClanWarTeamCompositionSystem {

    private static final Logger log = LoggerFactory.getLogger(ClanWarTeamCompositionSystem.class);

    private final ClanWarTeamCompositionDataProvider dataProvider;
    private final ClanWarManager clanWarManager;
    /**
     * Latest composition response, kept through retainModel, replaced by each newer response and
     * freed by clear().
     */
    private ClanWarWaveCompositionResponseData waveCompositionData;

    public ClanWarTeamCompositionSystem(ClanWarManager clanWarManager) {
        this.dataProvider = new ClanWarTeamCompositionDataProvider();
        this.clanWarManager = clanWarManager;
    }

    public void requestDialogData(ClanTeamCompositionLoadoutDialog.Data targetData, Runnable onSuccess, Runnable onFailure) {
        if (targetData == null) {
            return;
        }

        // The dialog is reset before the request, so a failed request shows no leftover data. A
        // stale response returns early and runs neither callback.
        targetData.reset();

        // With no active war the dialog gets ten empty loadouts and counts as a success.
        if (!clanWarManager.hasWar()) {
            dataProvider.seedEmptyLoadouts(targetData);
            runCallback(onSuccess);
            return;
        }

        ClanWarClient clanWarClient = getClient();
        if (clanWarClient == null) {
            log.error("Unable to request team composition dialog data because ClanWarClient was missing");
            runCallback(onFailure);
            return;
        }

        // The version is captured now and compared inside the callback, so a response that arrives
        // after a newer refresh is ignored.
        int requestVersion = clanWarManager.getRefreshVersion();
        clanWarClient.requestWaveComposition(new APICallback<ClanWarWaveCompositionResponseData>() {
            @Override
            public void handle(ClanWarWaveCompositionResponseData data, boolean isError) {
                if (clanWarManager.getRefreshVersion() != requestVersion) {
                    log.warn("Ignoring stale team composition dialog data response for request version {}", requestVersion);
                    return;
                }

                if (isError || data == null) {
                    log.error("Unable to request team composition dialog data");
                    targetData.reset();
                    runCallback(onFailure);
                    return;
                }

                // The previous response is freed and the new one kept before the dialog is filled
                // from it.
                waveCompositionData = retainModel(waveCompositionData, data);
                dataProvider.populateDialogData(targetData, waveCompositionData.getWaveComposition());
                fireUpdated();
                runCallback(onSuccess);
            }
        });
    }

    public void autoAssignDialogData(ClanTeamCompositionLoadoutDialog.Data targetData) {
        if (targetData == null) {
            return;
        }

        dataProvider.autoAssignDialogData(targetData);
    }

    public void autoAssignLoadout(ClanTeamCompositionLoadoutDialog.Data targetData, int loadoutIndex) {
        if (targetData == null) {
            return;
        }

        dataProvider.autoAssignLoadout(targetData, loadoutIndex);
    }

    public boolean assignMemberToLoadout(ClanTeamCompositionLoadoutDialog.Data targetData, int loadoutIndex, String userId) {
        return dataProvider.assignMemberToLoadout(targetData, loadoutIndex, userId);
    }

    public boolean removeMemberFromLoadouts(ClanTeamCompositionLoadoutDialog.Data targetData, String userId) {
        return dataProvider.removeMemberFromLoadouts(targetData, userId);
    }

    /**
     * The callback gets (null, true) when there is no war, no source data or no client; otherwise
     * it gets the write response.
     */
    public void replaceDialogData(ClanTeamCompositionLoadoutDialog.Data sourceData, APICallback<ClanWarWaveCompositionWriteResponseData> callback) {
        if (!clanWarManager.hasWar()) {
            handleResponse(callback, null, true);
            return;
        }

        if (sourceData == null) {
            log.error("replaceDialogData failed because sourceData was null");
            handleResponse(callback, null, true);
            return;
        }

        replaceWaveComposition(dataProvider.buildRequestModel(sourceData), callback);
    }

    /**
     * Background refresh that runs no callbacks: errors and stale responses are dropped without
     * logging.
     */
    public void requestWaveCompositionRefresh(int refreshVersion) {
        if (!clanWarManager.hasWar()) {
            return;
        }

        ClanWarClient clanWarClient = getClient();
        if (clanWarClient == null) {
            return;
        }

        clanWarClient.requestWaveComposition(new APICallback<ClanWarWaveCompositionResponseData>() {
            @Override
            public void handle(ClanWarWaveCompositionResponseData data, boolean isError) {
                if (clanWarManager.getRefreshVersion() != refreshVersion) {
                    return;
                }
                if (isError || data == null) {
                    return;
                }

                waveCompositionData = retainModel(waveCompositionData, data);
                fireUpdated();
            }
        });
    }

    public void clear() {
        freeModel(waveCompositionData);
        waveCompositionData = null;
    }

    private void replaceWaveComposition(ClanWarTeamCompositionRequestModel requestModel, APICallback<ClanWarWaveCompositionWriteResponseData> callback) {
        ClanWarClient clanWarClient = getClient();
        if (clanWarClient == null) {
            // The request will not be sent, so it is returned to the pool here.
            if (requestModel != null) {
                Pooling.DATA_POOL.free(requestModel);
            }
            handleResponse(callback, null, true);
            return;
        }

        clanWarClient.replaceWaveComposition(requestModel, new APICallback<ClanWarWaveCompositionWriteResponseData>() {
            @Override
            public void handle(ClanWarWaveCompositionWriteResponseData data, boolean isError) {
                if (!isError && data != null) {
                    // The refresh uses the current version, so it is not discarded as stale by its
                    // own check.
                    requestWaveCompositionRefresh(clanWarManager.getRefreshVersion());
                }

                handleResponse(callback, data, isError);
            }
        });
    }

    private ClanWarClient getClient() {
        ClanWarClient clanWarClient = API.get(ClanWarClient.class);
        if (clanWarClient == null) {
            log.error("ClanWarClient is not registered");
        }
        return clanWarClient;
    }

    /**
     * Marks the new model with setNeedsFreeing(false), frees the old one and returns the new one,
     * which the caller stores.
     */
    private <T extends ADataModel> T retainModel(T oldModel, T newModel) {
        newModel.setNeedsFreeing(false);
        freeModel(oldModel);
        return newModel;
    }

    private void freeModel(ADataModel model) {
        if (model == null) {
            return;
        }
        // Pools.free returns the model to the libGDX pool for its class.
        Pools.free(model);
    }

    private <T extends ADataModel> void handleResponse(APICallback<T> callback, T data, boolean isError) {
        if (callback != null) {
            callback.handle(data, isError);
        }
    }

    private void runCallback(Runnable callback) {
        if (callback != null) {
            callback.run();
        }
    }

    private void fireUpdated() {
        ClanWarDataUpdatedEvent.fire(clanWarManager);
    }
}
