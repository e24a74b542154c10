/*
 * Keeps one player's clan war save state (war tickets, milestone claims, quest counts and at most
 * one pending team brawl ticket spend) in a ClanWarSaveData and stores it as JSON under a per-war
 * key through UserDataClient. Each ClanWarDataUpdatedEvent calls refreshFromWarManager, which uses
 * prepareForWar to reset and start an asynchronous load when the war id changes; a version counter
 * drops load replies that arrive late. Mutators change saveData first and then save. When the save
 * fails, the ticket-spend mutators roll their local change back, but the milestone ones keep it.
 * After a load and on each refresh, tickets are granted once on the team brawl day, and a leftover
 * pending spend is resolved through ClanWarManager server calls chosen by its stored state.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.network.StatusDataModel;
import com.dralevia.engine.userdata.UserDataClient;
import com.dralevia.zombieoutpost.events.ClanWarDataUpdatedEvent;
import com.dralevia.zombieoutpost.events.ClanWarSaveDataUpdatedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Readers return 0, false or an empty result until the load for the current war has finished, so
 * callers never see the placeholder values left by a reset.
 */
public class ClanWarSaveManager implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(ClanWarSaveManager.class);
    /**
     * Compared with the day in the war state data; tickets are granted only on this day and only
     * while the team brawl is open.
     */
    private static final int TEAM_BRAWL_DAY = 6;
    /**
     * The storage key is this prefix plus the war id, so war "w1" is stored under "clan_war_w1".
     */
    private static final String USERDATA_KEY_PREFIX = "clan_war_";

    /**
     * A single instance serves every war; switching wars calls resetForWar on it rather than
     * replacing it.
     */
    private final ClanWarSaveData saveData;

    private String currentWarId;
    /**
     * True only after a load finished for currentWarId, or after the client was found missing and
     * an empty record was used instead.
     */
    private boolean loaded;
    /**
     * Stops prepareForWar from sending a second load while one is outstanding; a failed load
     * clears it so the next refresh retries.
     */
    private boolean loadInFlight;
    /**
     * Together with the spend id below, marks a server resolution call that is still outstanding,
     * so repeated refreshes don't send it again for the same spend.
     */
    private boolean pendingTeamBrawlResolutionInFlight;
    private String pendingTeamBrawlResolutionSpendId;
    /**
     * Raised on every war change, clear and load request; a load reply is applied only if its
     * captured version still equals this value.
     */
    private int loadVersion;

    public ClanWarSaveManager() {
        this.saveData = new ClanWarSaveData();
        // Registration lets onClanWarDataUpdatedEvent drive refreshes without the caller invoking
        // them.
        API.<EventModule>get(EventModule.class).registerEventListener(this);
    }

    public String getCurrentWarId() {
        return currentWarId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns true only when this war is already loaded. A null or empty id clears everything. If
     * the war is unchanged but not loaded and nothing is in flight (for example after a load
     * error), the load is requested again.
     */
    public boolean prepareForWar(String warId) {
        if (warId == null || warId.isEmpty()) {
            clearCurrentWar();
            return false;
        }

        if (stringsEqual(currentWarId, warId)) {
            if (!loaded && !loadInFlight) {
                requestLoad(warId);
            }
            return loaded;
        }

        currentWarId = warId;
        loaded = false;
        loadInFlight = false;
        pendingTeamBrawlResolutionInFlight = false;
        pendingTeamBrawlResolutionSpendId = null;
        // Raising the version here also invalidates earlier requests when requestLoad takes its
        // no-client path, which does not raise it itself.
        loadVersion++;
        saveData.resetForWar(warId);
        requestLoad(warId);
        return false;
    }

    public boolean isLoadedForWar(String warId) {
        return loaded && stringsEqual(currentWarId, warId);
    }

    public int getWarTickets() {
        if (!loaded) {
            return 0;
        }
        return saveData.getWarTickets();
    }

    public boolean hasWarTicket() {
        return getWarTickets() > 0;
    }

    public boolean hasPendingTeamBrawlTicketSpend() {
        return loaded && saveData.hasPendingTeamBrawlTicketSpend();
    }

    public boolean isMilestoneClaimed(String milestoneId) {
        return loaded && saveData.isMilestoneClaimed(milestoneId);
    }

    public boolean isMilestoneClaimPending(String milestoneId) {
        return loaded && saveData.isMilestoneClaimPending(milestoneId);
    }

    public boolean isMilestoneClaimedOrPending(String milestoneId) {
        return loaded && saveData.isMilestoneClaimedOrPending(milestoneId);
    }

    /**
     * A milestone that is already claimed or pending counts as success without a save, and a
     * rejection from saveData counts as failure. After saving, the event fires whether or not the
     * save worked, and the local pending mark stays in place even when the save fails.
     */
    public void markMilestoneClaimPending(String milestoneId, SaveCallback callback) {
        if (!loaded) {
            handleSaveCallback(callback, false);
            return;
        }

        if (saveData.isMilestoneClaimedOrPending(milestoneId)) {
            handleSaveCallback(callback, true);
            return;
        }

        if (!saveData.markMilestoneClaimPending(milestoneId)) {
            handleSaveCallback(callback, false);
            return;
        }

        saveNow((model, error) -> {
            boolean saved = isSuccessfulSave(model, error);
            ClanWarSaveDataUpdatedEvent.fire(this);
            handleSaveCallback(callback, saved);
        });
    }

    /**
     * Checks only for claimed, not pending, so a pending milestone moves on to claimed here.
     */
    public void markMilestoneClaimed(String milestoneId, SaveCallback callback) {
        if (!loaded) {
            handleSaveCallback(callback, false);
            return;
        }

        if (saveData.isMilestoneClaimed(milestoneId)) {
            handleSaveCallback(callback, true);
            return;
        }

        if (!saveData.markMilestoneClaimed(milestoneId)) {
            handleSaveCallback(callback, false);
            return;
        }

        saveNow((model, error) -> {
            boolean saved = isSuccessfulSave(model, error);
            ClanWarSaveDataUpdatedEvent.fire(this);
            handleSaveCallback(callback, saved);
        });
    }

    /**
     * A null target is ignored; while unloaded the target is emptied so it can't keep ids from an
     * earlier war.
     */
    public void copyPendingMilestoneClaimIds(Array<String> targetIds) {
        if (targetIds == null) {
            return;
        }
        if (!loaded) {
            targetIds.clear();
            return;
        }
        saveData.copyPendingMilestoneClaimIds(targetIds);
    }

    /**
     * A false return means nothing changed and the callback will not run. A true return means a
     * save was started and the callback will report its result. The amount is used only to refund
     * the reservation if that save fails.
     */
    public boolean reserveTeamBrawlWarTicket(String spendId, String targetPlayerId, int amount,
                                             TicketSpendSaveCallback callback) {
        if (!loaded || !saveData.reserveTeamBrawlTicketSpend(spendId, targetPlayerId)) {
            return false;
        }

        saveNow((model, error) -> {
            if (isSuccessfulSave(model, error)) {
                ClanWarSaveDataUpdatedEvent.fire(this);
                handleTicketSpendCallback(callback, true);
                return;
            }

            saveData.refundReservedTeamBrawlTicketSpend(spendId, amount);
            ClanWarSaveDataUpdatedEvent.fire(this);
            handleTicketSpendCallback(callback, false);
        });
        return true;
    }

    /**
     * When the save fails, saveData undoes the started mark so the spend returns to its earlier
     * state.
     */
    public boolean markTeamBrawlTicketSpendStarted(String spendId, TicketSpendSaveCallback callback) {
        if (!loaded || !saveData.markTeamBrawlTicketSpendStarted(spendId)) {
            return false;
        }

        saveNow((model, error) -> {
            if (isSuccessfulSave(model, error)) {
                ClanWarSaveDataUpdatedEvent.fire(this);
                handleTicketSpendCallback(callback, true);
                return;
            }

            saveData.revertTeamBrawlTicketSpendStarted(spendId);
            ClanWarSaveDataUpdatedEvent.fire(this);
            handleTicketSpendCallback(callback, false);
        });
        return true;
    }

    /**
     * Stores the fight result with the completion; a failed save reverts the completion in
     * saveData.
     */
    public boolean markTeamBrawlTicketSpendCompleted(String spendId, String result, TicketSpendSaveCallback callback) {
        if (!loaded || !saveData.markTeamBrawlTicketSpendCompleted(spendId, result)) {
            return false;
        }

        saveNow((model, error) -> {
            if (isSuccessfulSave(model, error)) {
                ClanWarSaveDataUpdatedEvent.fire(this);
                handleTicketSpendCallback(callback, true);
                return;
            }

            saveData.revertTeamBrawlTicketSpendCompleted(spendId);
            ClanWarSaveDataUpdatedEvent.fire(this);
            handleTicketSpendCallback(callback, false);
        });
        return true;
    }

    /**
     * Snapshots tickets and all four pending-spend fields before clearing, so a failed save
     * restores exactly the prior state, for example 2 tickets with spend "s1" in state
     * "completed".
     */
    public boolean clearPendingTeamBrawlTicketSpend(String spendId, TicketSpendSaveCallback callback) {
        if (!loaded || !saveData.matchesPendingTeamBrawlTicketSpend(spendId)) {
            return false;
        }

        int previousWarTickets = saveData.getWarTickets();
        String previousPendingSpendId = saveData.getPendingTeamBrawlTicketSpendId();
        String previousPendingDefender = saveData.getPendingTeamBrawlDefenderPlayerId();
        String previousPendingSpendState = saveData.getPendingTeamBrawlSpendState();
        String previousPendingSpendResult = saveData.getPendingTeamBrawlFightResult();

        saveData.clearPendingTeamBrawlTicketSpend(spendId);
        saveNow((model, error) -> {
            if (isSuccessfulSave(model, error)) {
                ClanWarSaveDataUpdatedEvent.fire(this);
                handleTicketSpendCallback(callback, true);
                return;
            }

            saveData.restoreTeamBrawlTicketSpend(
                    previousWarTickets,
                    previousPendingSpendId,
                    previousPendingDefender,
                    previousPendingSpendState,
                    previousPendingSpendResult
            );
            ClanWarSaveDataUpdatedEvent.fire(this);
            handleTicketSpendCallback(callback, false);
        });
        return true;
    }

    /**
     * Works like clearPendingTeamBrawlTicketSpend, but it adds tickets back. If saveData refuses
     * the refund, it returns false without saving and without calling back.
     */
    public boolean refundReservedTeamBrawlTicketSpend(String spendId, int amount,
                                                      TicketSpendSaveCallback callback) {
        if (!loaded || !saveData.matchesPendingTeamBrawlTicketSpend(spendId)) {
            return false;
        }

        int previousWarTickets = saveData.getWarTickets();
        String previousPendingSpendId = saveData.getPendingTeamBrawlTicketSpendId();
        String previousPendingDefender = saveData.getPendingTeamBrawlDefenderPlayerId();
        String previousPendingSpendState = saveData.getPendingTeamBrawlSpendState();
        String previousPendingSpendResult = saveData.getPendingTeamBrawlFightResult();

        if (!saveData.refundReservedTeamBrawlTicketSpend(spendId, amount)) {
            return false;
        }

        saveNow((model, error) -> {
            if (isSuccessfulSave(model, error)) {
                ClanWarSaveDataUpdatedEvent.fire(this);
                handleTicketSpendCallback(callback, true);
                return;
            }

            saveData.restoreTeamBrawlTicketSpend(
                    previousWarTickets,
                    previousPendingSpendId,
                    previousPendingDefender,
                    previousPendingSpendState,
                    previousPendingSpendResult
            );
            ClanWarSaveDataUpdatedEvent.fire(this);
            handleTicketSpendCallback(callback, false);
        });
        return true;
    }

    /**
     * Same snapshot-and-restore pattern, but it uses saveData.refundTeamBrawlTicketSpend instead
     * of the reserved-only refund.
     */
    public boolean refundTeamBrawlTicketSpend(String spendId, int amount, TicketSpendSaveCallback callback) {
        if (!loaded || !saveData.matchesPendingTeamBrawlTicketSpend(spendId)) {
            return false;
        }

        int previousWarTickets = saveData.getWarTickets();
        String previousPendingSpendId = saveData.getPendingTeamBrawlTicketSpendId();
        String previousPendingDefender = saveData.getPendingTeamBrawlDefenderPlayerId();
        String previousPendingSpendState = saveData.getPendingTeamBrawlSpendState();
        String previousPendingSpendResult = saveData.getPendingTeamBrawlFightResult();

        if (!saveData.refundTeamBrawlTicketSpend(spendId, amount)) {
            return false;
        }

        saveNow((model, error) -> {
            if (isSuccessfulSave(model, error)) {
                ClanWarSaveDataUpdatedEvent.fire(this);
                handleTicketSpendCallback(callback, true);
                return;
            }

            saveData.restoreTeamBrawlTicketSpend(
                    previousWarTickets,
                    previousPendingSpendId,
                    previousPendingDefender,
                    previousPendingSpendState,
                    previousPendingSpendResult
            );
            ClanWarSaveDataUpdatedEvent.fire(this);
            handleTicketSpendCallback(callback, false);
        });
        return true;
    }

    public int getQuestCount(int clientDay, String questId) {
        if (!loaded) {
            return 0;
        }
        return saveData.getQuestCount(clientDay, questId);
    }

    /**
     * Quest updates change saveData only. Persisting them needs a later saveNow(), and they return
     * 0 while unloaded.
     */
    public int incrementQuestCount(int clientDay, String questId, int amount) {
        if (!loaded) {
            return 0;
        }
        return saveData.incrementQuestCount(clientDay, questId, amount);
    }

    public int addQuestProgress(int clientDay, String questId, int amount, int objectiveCount) {
        if (!loaded) {
            return 0;
        }
        return saveData.addQuestProgress(clientDay, questId, amount, objectiveCount);
    }

    /**
     * A null targetCounts ignores the call; while unloaded only targetCounts is cleared and
     * targetQuests is left as it is.
     */
    public void copyDayCounts(int clientDay, ObjectMap<String, Integer> targetCounts,
                              ObjectMap<String, ClanWarQuestData> targetQuests) {
        if (targetCounts == null) {
            return;
        }
        if (!loaded) {
            targetCounts.clear();
            return;
        }
        saveData.copyDayCounts(clientDay, targetCounts, targetQuests);
    }

    /**
     * Saves without a result callback; failures are still logged by handleSaveResult.
     */
    public void saveNow() {
        saveNow(null);
    }

    /**
     * With no current war or no registered client, nothing is sent and the callback gets (null,
     * true), which isSuccessfulSave treats as failure, so the ticket-spend callers roll back.
     */
    private void saveNow(APICallback<StatusDataModel> extraCallback) {
        if (currentWarId == null || currentWarId.isEmpty()) {
            if (extraCallback != null) {
                extraCallback.handle(null, true);
            }
            return;
        }

        UserDataClient client = API.get(UserDataClient.class);
        if (client == null) {
            log.error("Clan war save skipped because UserDataClient is not registered");
            if (extraCallback != null) {
                extraCallback.handle(null, true);
            }
            return;
        }

        // handleSaveResult logs before the caller's callback runs, so a failure is logged even
        // when the caller passes no callback.
        client.saveUserData(getUserDataKey(currentWarId), saveData.toJsonString(), false, (model, hasError) -> {
            handleSaveResult(model, hasError);
            if (extraCallback != null) {
                extraCallback.handle(model, hasError);
            }
        });
    }

    /**
     * prepareForWar must run first. Granting and resolving do nothing while unloaded, and on a
     * fresh war finishLoad runs them again once data arrives.
     */
    public void refreshFromWarManager(ClanWarManager clanWarManager) {
        if (clanWarManager == null || !clanWarManager.hasWar()) {
            clearCurrentWar();
            return;
        }

        ClanWarStateResponseData stateData = clanWarManager.getStateData();
        if (stateData == null || stateData.getWarId() == null || stateData.getWarId().isEmpty()) {
            clearCurrentWar();
            return;
        }

        prepareForWar(stateData.getWarId());
        grantTeamBrawlTicketsIfNeeded(clanWarManager);
        resolvePendingTeamBrawlTicketSpend(clanWarManager);
    }

    @EventHandler
    public void onClanWarDataUpdatedEvent(ClanWarDataUpdatedEvent event) {
        // Every war data update from the manager re-checks the war id, the ticket grant and any
        // pending spend.
        refreshFromWarManager(event.getClanWarManager());
    }

    /**
     * Without a client, the war is treated as loaded with an empty record, so the game can
     * continue without stored progress for it.
     */
    private void requestLoad(String warId) {
        UserDataClient client = API.get(UserDataClient.class);
        if (client == null) {
            log.error("Clan war save load skipped because UserDataClient is not registered");
            saveData.resetForWar(warId);
            loaded = true;
            loadInFlight = false;
            ClanWarSaveDataUpdatedEvent.fire(this);
            return;
        }

        loadInFlight = true;
        // Pre-incrementing gives this request its own number; a newer request or a war change
        // raises loadVersion again and makes this reply stale.
        final int requestVersion = ++loadVersion;
        final String userDataKey = getUserDataKey(warId);
        client.getDataByKey(userDataKey, (model, hasError) -> {
            // A stale reply leaves loadInFlight alone, because the newer request owns that flag.
            if (!isCurrentLoadRequest(requestVersion, warId)) {
                return;
            }

            ObjectMap<String, UserDataClient.UserDataServerModel> payloads = model == null ? null : model.getPayloads();
            String payload = resolvePayload(payloads, userDataKey);
            // An error leaves the war unloaded, so a later refresh requests the load again. A
            // missing or empty payload ends in a fresh save for this war.
            if (hasError) {
                log.error("Failed to load clan war data for warId={}", warId);
                loadInFlight = false;
                return;
            }
            if (payload == null || payload.isEmpty()) {
                finishLoad(warId, null, false);
                return;
            }

            finishLoad(warId, payload, true);
        });
    }

    /**
     * Sets loaded before anything else so that the saveNow and grant calls below are not rejected.
     */
    private void finishLoad(String warId, String payload, boolean hasPayload) {
        loadInFlight = false;
        loaded = true;

        if (hasPayload) {
            saveData.load(payload);
        }

        // A missing payload, or one whose stored war id differs from the requested war, is
        // replaced by a fresh record that is saved at once.
        if (!hasPayload || !stringsEqual(saveData.getWarId(), warId)) {
            saveData.resetForWar(warId);
            saveNow();
        }

        // A grant fires its own update event, so the event is fired here only when no grant
        // happened, avoiding a double event.
        if (!grantTeamBrawlTicketsIfNeeded(API.get(ClanWarManager.class))) {
            ClanWarSaveDataUpdatedEvent.fire(this);
        }
        resolvePendingTeamBrawlTicketSpend(API.get(ClanWarManager.class));
    }

    /**
     * Returns true only when tickets were granted and the event was fired. The granted flag kept
     * in saveData makes this happen once per war, even across repeated day-6 refreshes.
     */
    private boolean grantTeamBrawlTicketsIfNeeded(ClanWarManager clanWarManager) {
        if (!loaded || clanWarManager == null) {
            return false;
        }

        ClanWarStateResponseData stateData = clanWarManager.getStateData();
        if (stateData == null || !stringsEqual(currentWarId, stateData.getWarId())) {
            return false;
        }

        Integer day = stateData.getDay();
        if (day == null || day.intValue() != TEAM_BRAWL_DAY || !stateData.isTeamBrawlOpen()) {
            return false;
        }

        ClanWarConfigResponseData configData = clanWarManager.getConfigData();
        if (configData == null || configData.getClanWarConfig() == null) {
            return false;
        }

        if (saveData.isTeamBrawlTicketsGranted()) {
            return false;
        }

        int ticketsToGrant = configData.getClanWarConfig().getTeamBrawl().getWarTicketsPerWar();
        saveData.grantTeamBrawlTickets(ticketsToGrant);
        saveNow();
        ClanWarSaveDataUpdatedEvent.fire(this);
        return true;
    }

    /**
     * Dispatches on the stored state string: "reserved" asks the server about a refund, "started"
     * clears locally, "completed" re-reports the fight, and any other state is left alone.
     */
    private void resolvePendingTeamBrawlTicketSpend(ClanWarManager clanWarManager) {
        if (!loaded || clanWarManager == null || !saveData.hasPendingTeamBrawlTicketSpend()) {
            return;
        }

        String pendingSpendId = saveData.getPendingTeamBrawlTicketSpendId();
        // Skips only when the outstanding call is for this same spend; a different spend id goes
        // ahead and replaces the marker.
        if (pendingTeamBrawlResolutionInFlight && stringsEqual(pendingTeamBrawlResolutionSpendId, pendingSpendId)) {
            return;
        }

        String pendingSpendState = saveData.getPendingTeamBrawlSpendState();
        if ("reserved".equals(pendingSpendState)) {
            requestReservedSpendRefundCheck(clanWarManager, pendingSpendId);
            return;
        }

        if ("started".equals(pendingSpendState)) {
            // A started spend is cleared, never refunded.
            clearStartedConsumedSpend(pendingSpendId);
            return;
        }

        if (!"completed".equals(pendingSpendState)) {
            return;
        }

        retryCompletedSpendReport(clanWarManager, pendingSpendId);
    }

    /**
     * The marker is cleared before anything else in the reply, so an error or a refusal leaves the
     * spend reserved and a later refresh asks again. Only canRefund triggers a refund, for the
     * manager's per-war ticket amount.
     */
    private void requestReservedSpendRefundCheck(ClanWarManager clanWarManager, String pendingSpendId) {
        pendingTeamBrawlResolutionInFlight = true;
        pendingTeamBrawlResolutionSpendId = pendingSpendId;
        clanWarManager.requestTeamBrawlTicketSpendCancellation(pendingSpendId, (data, error) -> {
            clearPendingResolution(pendingSpendId);
            if (error || data == null || !data.isCanRefund()) {
                return;
            }

            refundReservedTeamBrawlTicketSpend(
                    pendingSpendId,
                    clanWarManager.getWarTicketsPerWar(),
                    success -> {
                        if (!success) {
                            log.warn("Failed to refund reserved team brawl ticket spend {}", pendingSpendId);
                        }
                    }
            );
        });
    }

    /**
     * Without a stored defender and result there is nothing to report, so the spend stays pending
     * and no in-flight marker is set.
     */
    private void retryCompletedSpendReport(ClanWarManager clanWarManager, String pendingSpendId) {
        String defenderPlayerId = saveData.getPendingTeamBrawlDefenderPlayerId();
        String result = saveData.getPendingTeamBrawlFightResult();
        if (defenderPlayerId == null || defenderPlayerId.isEmpty() || result == null || result.isEmpty()) {
            return;
        }

        pendingTeamBrawlResolutionInFlight = true;
        pendingTeamBrawlResolutionSpendId = pendingSpendId;
        clanWarManager.reportTeamBrawlFightResult(defenderPlayerId, pendingSpendId, result, (data, error) -> {
            clearPendingResolution(pendingSpendId);
            // An accepted report clears the spend. A rejection that grants a refund refunds it. An
            // error, or any other reply, leaves it pending for a retry on a later refresh.
            if (!error && data != null && data.isAccepted()) {
                clearPendingTeamBrawlTicketSpend(pendingSpendId, success -> {
                    if (!success) {
                        log.warn("Failed to clear completed team brawl ticket spend {}", pendingSpendId);
                    }
                });
                return;
            }

            if (!error && data != null && data.isRefundTicket()) {
                refundTeamBrawlTicketSpend(
                        pendingSpendId,
                        clanWarManager.getWarTicketsPerWar(),
                        success -> {
                            if (!success) {
                                log.warn("Failed to refund rejected completed team brawl ticket spend {}", pendingSpendId);
                            }
                        }
                );
            }
        });
    }

    /**
     * Needs no server call. A failed save restores the spend, so a later refresh tries the clear
     * again.
     */
    private void clearStartedConsumedSpend(String pendingSpendId) {
        clearPendingTeamBrawlTicketSpend(pendingSpendId, success -> {
            if (!success) {
                log.warn("Failed to clear consumed started team brawl ticket spend {}", pendingSpendId);
            }
        });
    }


    /**
     * Returns null when the map, the key or the entry is missing; the caller treats that like an
     * empty payload.
     */
    private String resolvePayload(ObjectMap<String, UserDataClient.UserDataServerModel> payloads, String userDataKey) {
        if (payloads == null || userDataKey == null) {
            return null;
        }
        UserDataClient.UserDataServerModel payloadModel = payloads.get(userDataKey);
        return payloadModel == null ? null : payloadModel.getData();
    }

    /**
     * Both must match: the version catches superseded requests, and the war id catches a war
     * change between request and reply.
     */
    private boolean isCurrentLoadRequest(int requestVersion, String warId) {
        return requestVersion == loadVersion && stringsEqual(currentWarId, warId);
    }

    private String getUserDataKey(String warId) {
        return USERDATA_KEY_PREFIX + warId;
    }

    /**
     * Only logs the failure; rolling back local changes is left to each caller's own callback.
     */
    private void handleSaveResult(StatusDataModel model, boolean hasError) {
        if (isSuccessfulSave(model, hasError)) {
            return;
        }
        log.error("Failed to save clan war data for warId={}", currentWarId);
    }

    /**
     * A missing model counts as failure even when no error flag is set.
     */
    private boolean isSuccessfulSave(StatusDataModel model, boolean hasError) {
        return !hasError && model != null && model.isSuccess();
    }

    private void handleTicketSpendCallback(TicketSpendSaveCallback callback, boolean success) {
        if (callback != null) {
            callback.handle(success);
        }
    }

    private void handleSaveCallback(SaveCallback callback, boolean success) {
        if (callback != null) {
            callback.handle(success);
        }
    }

    /**
     * Clears only when the id matches, so a late reply for an older spend does not release the
     * marker of a newer one.
     */
    private void clearPendingResolution(String spendId) {
        if (!stringsEqual(pendingTeamBrawlResolutionSpendId, spendId)) {
            return;
        }
        pendingTeamBrawlResolutionInFlight = false;
        pendingTeamBrawlResolutionSpendId = null;
    }

    private void clearCurrentWar() {
        // Returns early when already clear, so repeated no-war refreshes don't fire update events.
        if (currentWarId == null && !loaded && !loadInFlight) {
            return;
        }
        currentWarId = null;
        loaded = false;
        loadInFlight = false;
        pendingTeamBrawlResolutionInFlight = false;
        pendingTeamBrawlResolutionSpendId = null;
        // Raising the version makes any in-flight load reply for the old war be dropped.
        loadVersion++;
        saveData.resetForWar(null);
        ClanWarSaveDataUpdatedEvent.fire(this);
    }

    /**
     * Null-safe equality in which two nulls are equal, so an unset war id matches null.
     */
    private boolean stringsEqual(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * Receives true only when the local change was saved; on false the local state has already
     * been rolled back.
     */
    public interface TicketSpendSaveCallback {
        void handle(boolean success);
    }

    public interface SaveCallback {
        void handle(boolean success);
    }
}
