/*
 * Keeps the client-side picture of the player's clan war. It fetches the war state from
 * ClanWarClient, then fans out detail requests for config, day results, rankings, quest deltas
 * and, on the brawl day, team brawl data. Each response is stored as a pooled model, and
 * ClanWarDataUpdatedEvent fires after every change. UI widgets and dialogs read the cached models
 * through the populate methods, which pass them to the two data providers. A shared refreshVersion
 * counter, bumped by each refresh and clear, lets asynchronous callbacks drop responses from an
 * older refresh. Socket events for the current war either load a pushed state snapshot in place or
 * fall back to a full refresh, and team brawl ticket bookkeeping is delegated to
 * ClanWarSaveManager.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.dialogs.attack.ChooseOpponentDialog;
import com.dralevia.zombieoutpost.clans.dialogs.battlelog.ClanBattleLogDialog;
import com.dralevia.zombieoutpost.clans.dialogs.rewards.ClanRewardsDialog;
import com.dralevia.zombieoutpost.clans.dialogs.rewards.ClanTierRewardsDialog;
import com.dralevia.zombieoutpost.clans.dialogs.war.results.ClanWarDayActionsDialogData;
import com.dralevia.zombieoutpost.clans.dialogs.war.results.ClanWarResultsDialogData;
import com.dralevia.zombieoutpost.clans.dialogs.weekly.ranking.ClanRankingDialogData;
import com.dralevia.zombieoutpost.clans.pages.war.ClanVsClanInfoWidget;
import com.dralevia.zombieoutpost.clans.pages.war.ClanWarChecklistWidget;
import com.dralevia.zombieoutpost.clans.pages.war.ClanWarSeventhDayWidget;
import com.dralevia.zombieoutpost.clans.pages.war.ClanWarSixthDayWidget;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommListener;
import com.dralevia.zombieoutpost.communication.system.events.SockEventHandler;
import com.dralevia.zombieoutpost.events.ClanWarDataUpdatedEvent;
import com.dralevia.zombieoutpost.events.sock.SockClanWarClanUpdated;
import com.dralevia.zombieoutpost.events.sock.SockClanWarDayChanged;
import com.dralevia.zombieoutpost.events.sock.SockClanWarEnded;
import com.dralevia.zombieoutpost.events.sock.SockClanWarPointsUpdated;
import com.dralevia.zombieoutpost.events.sock.SockClanWarTeamBrawlOpponentsUpdated;
import com.dralevia.zombieoutpost.events.sock.SockClanWarTeamBrawlStateChanged;
import com.dralevia.zombieoutpost.events.sock.SockClanWarTotalBrawlFinished;
import com.dralevia.zombieoutpost.logic.guild.ClanTotalBrawlResultData;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClanWarManager implements ISockCommListener {

    private static final Logger log = LoggerFactory.getLogger(ClanWarManager.class);
    /**
     * War day on which requestWarDetails also loads team brawl opponents, the fight log and wave
     * compositions, and on which brawl socket events trigger follow-up fetches; it is compared
     * against stateData.getDay().
     */
    private static final int BRAWL_DAY = 6;

    /**
     * Returned by getPageMode, which leaves the choice among these values to
     * ClanWarUiDataProvider.resolvePageMode based on the current state model.
     */
    public enum PageMode {
        EMPTY,
        QUEST,
        BRAWL,
        REST
    }

    private final ClanVsClanInfoDataProvider clanVsClanInfoDataProvider = new ClanVsClanInfoDataProvider();
    private final ClanWarUiDataProvider clanWarUiDataProvider = new ClanWarUiDataProvider();
    /**
     * Built with a reference back to this manager; clearWarDetails clears it, and
     * requestWarDetails asks it for a wave composition refresh on the brawl day, passing the same
     * refresh version.
     */
    private final ClanWarTeamCompositionSystem teamCompositionSystem = new ClanWarTeamCompositionSystem(this);

    /**
     * Each response field below holds at most one pooled model: retainModel frees the previous one
     * on replacement and the clear methods free and null them, so a reference taken from a getter
     * may point at an object already returned to its pool after the next update.
     */
    private ClanWarStateResponseData stateData;
    private ClanWarConfigResponseData configData;
    private ClanWarQuestActionDeltasResponseData questActionDeltasData;
    private ClanWarDayResultsResponseData dayResultsData;
    private ClanWarContributionRankingResponseData dailySelfRankingData;
    private ClanWarContributionRankingResponseData dailyOpponentRankingData;
    private ClanWarContributionRankingResponseData weeklySelfRankingData;
    private ClanWarContributionRankingResponseData weeklyOpponentRankingData;
    /**
     * The two team brawl fields are the only ones also dropped by clearTeamBrawlData, which
     * refreshDaySixRealtimeData uses when the brawl closes while the rest of the war data stays.
     */
    private ClanWarTeamBrawlOpponentsResponseData teamBrawlOpponentsData;
    private ClanWarTeamBrawlFightLogResponseData teamBrawlFightLogData;
    /**
     * Not part of the refresh fan-out; requestTotalBrawlResult fills it lazily, and it is kept
     * until war details are cleared.
     */
    private ClanTotalBrawlResultData totalBrawlResultData;

    /**
     * Generation counter for asynchronous requests: every refresh or clear increments it, and each
     * callback compares it with the value it captured. Example: a refresh starts at version 3,
     * clear() moves it to 4, and the version-3 state response then arrives and is discarded.
     */
    private int refreshVersion;
    private String currentClanId;
    /**
     * True from the moment refreshForClanData sends a state request until the matching response
     * arrives or the client turns out to be missing; only the current version's callback resets
     * it.
     */
    private boolean refreshInFlight;

    public ClanWarManager() {
        // Registers for socket events at construction, so events can reach the handlers before any
        // state has loaded; isRelevantWarSocketEvent accepts them while no war id is known.
        API.get(ChatManager.class).getSockCommSystem().register(this);
    }

    public ClanVsClanInfoDataProvider getClanVsClanInfoDataProvider() {
        return clanVsClanInfoDataProvider;
    }

    public ClanWarUiDataProvider getClanWarUiDataProvider() {
        return clanWarUiDataProvider;
    }

    public ClanWarTeamCompositionSystem getTeamCompositionSystem() {
        return teamCompositionSystem;
    }

    public ClanWarStateResponseData getStateData() {
        return stateData;
    }

    public ClanWarConfigResponseData getConfigData() {
        return configData;
    }

    public ClanWarQuestActionDeltasResponseData getQuestActionDeltasData() {
        return questActionDeltasData;
    }

    public ClanWarDayResultsResponseData getDayResultsData() {
        return dayResultsData;
    }

    public ClanWarContributionRankingResponseData getDailySelfRankingData() {
        return dailySelfRankingData;
    }

    public ClanWarContributionRankingResponseData getDailyOpponentRankingData() {
        return dailyOpponentRankingData;
    }

    public ClanWarContributionRankingResponseData getWeeklySelfRankingData() {
        return weeklySelfRankingData;
    }

    public ClanWarContributionRankingResponseData getWeeklyOpponentRankingData() {
        return weeklyOpponentRankingData;
    }

    public ClanWarTeamBrawlOpponentsResponseData getTeamBrawlOpponentsData() {
        return teamBrawlOpponentsData;
    }

    public ClanWarTeamBrawlFightLogResponseData getTeamBrawlFightLogData() {
        return teamBrawlFightLogData;
    }

    public ClanTotalBrawlResultData getTotalBrawlResultData() {
        return totalBrawlResultData;
    }

    public boolean isRefreshInFlight() {
        return refreshInFlight;
    }

    public int getRefreshVersion() {
        return refreshVersion;
    }

    public String getCurrentClanId() {
        return currentClanId;
    }

    /**
     * Looks up the own clan through ClansManager on each call; a missing manager is treated like
     * having no clan, which clears everything.
     */
    public void refreshCurrentClanWarData() {
        ClansManager clansManager = ClansManager.get();
        refreshForClanData(clansManager == null ? null : clansManager.getOwnClanData());
    }

    public void refreshForClanData(ClanData ownClanData) {
        // Incremented before the clan check so that both branches invalidate responses still
        // pending from an earlier refresh.
        refreshVersion++;
        // A null or empty clan id means no clan: all cached data is freed, listeners are told, and
        // no request is made.
        if (ownClanData == null || ownClanData.getClanId() == null || ownClanData.getClanId().isEmpty()) {
            currentClanId = null;
            refreshInFlight = false;
            clearAllData();
            fireUpdated();
            return;
        }

        currentClanId = ownClanData.getClanId();
        refreshInFlight = true;
        // Only the state is requested here; the detail requests follow from its callback once the
        // war and its day are known.
        requestState(refreshVersion);
    }

    public void clear() {
        // Same reset as the no-clan branch of refreshForClanData, including the version bump that
        // orphans pending callbacks.
        refreshVersion++;
        currentClanId = null;
        refreshInFlight = false;
        clearAllData();
        fireUpdated();
    }

    public boolean hasWar() {
        return stateData != null && stateData.isHasWar();
    }

    public Integer getCurrentWarDay() {
        // Null both before any state has loaded and when the state carries no day, so callers must
        // handle the boxed null.
        return stateData == null ? null : stateData.getDay();
    }

    public PageMode getPageMode() {
        return clanWarUiDataProvider.resolvePageMode(stateData);
    }

    /**
     * The ticket count lives in ClanWarSaveManager, not in the server responses, and reads as 0
     * when no save manager is registered.
     */
    public int getWarTickets() {
        ClanWarSaveManager saveManager = API.get(ClanWarSaveManager.class);
        return saveManager == null ? 0 : saveManager.getWarTickets();
    }

    /**
     * Uses only the weekly self ranking, so the result depends on that response having arrived.
     */
    public int getWeeklyContributionPointsForPlayer(String playerId) {
        return clanWarUiDataProvider.resolvePlayerQuestPoints(weeklySelfRankingData, playerId);
    }

    public int getWarTicketsPerWar() {
        // Falls back to 5 tickets whenever the config, clan war config or team brawl config is
        // missing, for example before the config response of a refresh has arrived.
        if (configData == null || configData.getClanWarConfig() == null || configData.getClanWarConfig().getTeamBrawl() == null) {
            return 5;
        }
        return configData.getClanWarConfig().getTeamBrawl().getWarTicketsPerWar();
    }

    /**
     * Needs an open brawl, at least one ticket and no pending ticket spend. With no save manager
     * registered, getWarTickets returns 0, so the result is false even though the null check on
     * the pending spend would pass.
     */
    public boolean canStartTeamBrawlFight() {
        ClanWarSaveManager saveManager = API.get(ClanWarSaveManager.class);
        return isTeamBrawlOpen()
            && getWarTickets() > 0
            && (saveManager == null || !saveManager.hasPendingTeamBrawlTicketSpend());
    }

    public boolean reserveTeamBrawlWarTicket(String attackerPlayerId, String ticketSpendId, ClanWarSaveManager.TicketSpendSaveCallback callback) {
        // Refuses to reserve once the brawl is closed, before touching the save manager; the
        // per-war ticket count passed on is the config value or the default of 5.
        if (!isTeamBrawlOpen()) {
            return false;
        }

        ClanWarSaveManager saveManager = API.get(ClanWarSaveManager.class);
        return saveManager != null && saveManager.reserveTeamBrawlWarTicket(ticketSpendId, attackerPlayerId, getWarTicketsPerWar(), callback);
    }

    /**
     * The ticket spend methods here only delegate to ClanWarSaveManager, keyed by ticketSpendId,
     * and return false without calling the callback when no save manager is registered.
     */
    public boolean markTeamBrawlTicketSpendStarted(String ticketSpendId, ClanWarSaveManager.TicketSpendSaveCallback callback) {
        ClanWarSaveManager saveManager = API.get(ClanWarSaveManager.class);
        return saveManager != null && saveManager.markTeamBrawlTicketSpendStarted(ticketSpendId, callback);
    }

    public boolean markTeamBrawlTicketSpendCompleted(String ticketSpendId, String brawlId, ClanWarSaveManager.TicketSpendSaveCallback callback) {
        ClanWarSaveManager saveManager = API.get(ClanWarSaveManager.class);
        return saveManager != null && saveManager.markTeamBrawlTicketSpendCompleted(ticketSpendId, brawlId, callback);
    }

    public boolean clearTeamBrawlTicketSpend(String ticketSpendId, ClanWarSaveManager.TicketSpendSaveCallback callback) {
        ClanWarSaveManager saveManager = API.get(ClanWarSaveManager.class);
        return saveManager != null && saveManager.clearPendingTeamBrawlTicketSpend(ticketSpendId, callback);
    }

    public boolean refundTeamBrawlTicketSpend(String ticketSpendId, ClanWarSaveManager.TicketSpendSaveCallback callback) {
        ClanWarSaveManager saveManager = API.get(ClanWarSaveManager.class);
        // Refund passes the same per-war ticket count as reserve, so both use the config value or
        // the default of 5.
        return saveManager != null && saveManager.refundTeamBrawlTicketSpend(ticketSpendId, getWarTicketsPerWar(), callback);
    }

    /**
     * The populate methods hand the cached models to a provider without fetching anything, so they
     * see whatever has arrived so far, possibly null.
     */
    public void populateClanVsClanInfoData(ClanVsClanInfoWidget.Data data) {
        clanVsClanInfoDataProvider.populate(data, stateData);
    }

    public void populateChecklistWidgetData(ClanWarChecklistWidget.Data data) {
        // The quest manager is looked up on every call and passed through without a null check.
        clanWarUiDataProvider.populateChecklistData(
            data,
            stateData,
            configData,
            API.get(ClanWarQuestManager.class)
        );
    }

    public void populateBrawlDayData(ClanWarSixthDayWidget.Data data) {
        clanWarUiDataProvider.populateBrawlDayData(data, stateData, configData);
    }

    public void populateLastDayData(ClanWarSeventhDayWidget.Data data) {
        clanWarUiDataProvider.populateLastDayData(data, stateData);
    }

    public boolean populateResultsDialogData(ClanWarResultsDialogData data) {
        return clanWarUiDataProvider.populateResultsDialogData(data, stateData, configData, dayResultsData);
    }

    /**
     * Synchronous variant that only uses the cached quest deltas; requestDayActionsDialogData
     * fetches the deltas for another day when needed.
     */
    public boolean populateDayActionsDialogData(ClanWarDayActionsDialogData data, int day) {
        return clanWarUiDataProvider.populateDayActionsDialogData(data, day, stateData, dayResultsData, questActionDeltasData);
    }

    /**
     * Clears the output first, so every early exit leaves an empty dialog. onComplete runs only
     * when the provider populated the data; on a missing war, missing client, or failed or stale
     * response it is never called.
     */
    public void requestDayActionsDialogData(ClanWarDayActionsDialogData data, int day, Runnable onComplete) {
        if (data == null) {
            return;
        }
        data.setEmpty();

        if (stateData == null || !stateData.isHasWar()) {
            return;
        }

        // Cached deltas are reused only for the same day; for example, with day 3 cached, a
        // request for day 5 goes to the server.
        if (questActionDeltasData != null && questActionDeltasData.getDay() == day) {
            handleDayActionsDialogData(data, day, questActionDeltasData, onComplete);
            return;
        }

        ClanWarClient client = getClient();
        if (client == null) {
            return;
        }
        // Captured so that a response arriving after a refresh or clear is dropped instead of
        // filling the dialog with data from an older war state.
        int requestVersion = refreshVersion;
        client.requestQuestActionDeltas(day, (result, failed) -> {
            if (!isCurrentRequest(requestVersion) || failed || result == null) {
                data.setEmpty();
                return;
            }

            // The fetched deltas serve this dialog only and are not stored in
            // questActionDeltasData, so the cache keeps the deltas loaded by the refresh.
            handleDayActionsDialogData(data, day, result, onComplete);
        });
    }

    public boolean populateRewardsDialogData(ClanRewardsDialog.Data data) {
        return clanWarUiDataProvider.populateRewardsDialogData(data, stateData, configData, weeklySelfRankingData, API.get(ClanWarSaveManager.class));
    }

    /**
     * Counts from the weekly self ranking and the save manager state, so the count can change as
     * those responses and saves arrive.
     */
    public int countClaimableMilestones() {
        return clanWarUiDataProvider.countClaimableMilestones(stateData, configData, weeklySelfRankingData, API.get(ClanWarSaveManager.class));
    }

    public boolean populateTierRewardsDialogData(ClanTierRewardsDialog.Data data) {
        return clanWarUiDataProvider.populateTierRewardsDialogData(data, stateData, configData);
    }

    /**
     * The ticket count passed in is the live save manager count, not a value from the opponents
     * response.
     */
    public boolean populateChooseOpponentDialogData(ChooseOpponentDialog.Data data) {
        return clanWarUiDataProvider.populateChooseOpponentDialogData(data, teamBrawlOpponentsData, configData, getWarTickets());
    }

    /**
     * The tab selects which pair of daily and weekly rankings goes to the provider; any tab other
     * than "self" or "opponent" returns false without touching the data.
     */
    public boolean populateContributionRankingDialogData(ClanRankingDialogData data, String tab) {
        if ("self".equals(tab)) {
            return clanWarUiDataProvider.populateContributionRankingDialogData(data, stateData, dailySelfRankingData, weeklySelfRankingData, tab);
        }
        if ("opponent".equals(tab)) {
            return clanWarUiDataProvider.populateContributionRankingDialogData(data, stateData, dailyOpponentRankingData, weeklyOpponentRankingData, tab);
        }
        return false;
    }

    /**
     * Same pattern as requestDayActionsDialogData, but the fetched fight log is kept in
     * teamBrawlFightLogData for later dialogs and realtime updates.
     */
    public void requestBattleLogDialogData(ClanBattleLogDialog.Data data, Runnable onComplete) {
        if (data == null) {
            return;
        }
        data.reset();

        if (stateData == null || !stateData.isHasWar()) {
            return;
        }

        // A cached log is shown as it is; it is refreshed by brawl socket events and by the brawl
        // day refresh, not here.
        if (teamBrawlFightLogData != null) {
            handleBattleLogDialogData(data, onComplete);
            return;
        }

        ClanWarClient client = getClient();
        if (client == null) {
            return;
        }
        int requestVersion = refreshVersion;
        client.requestTeamBrawlFightLog((result, failed) -> {
            if (!isCurrentRequest(requestVersion) || failed || result == null) {
                data.reset();
                return;
            }

            teamBrawlFightLogData = retainModel(teamBrawlFightLogData, result);
            handleBattleLogDialogData(data, onComplete);
        });
    }

    /**
     * Answers (null, true) when there is no war or no client, and serves the cached result when
     * one is present.
     */
    public void requestTotalBrawlResult(APICallback<ClanTotalBrawlResultData> callback) {
        if (stateData == null || !stateData.isHasWar()) {
            if (callback != null) {
                callback.handle(null, true);
            }
            return;
        }

        if (totalBrawlResultData != null) {
            if (callback != null) {
                callback.handle(totalBrawlResultData, false);
            }
            return;
        }

        ClanWarClient client = getClient();
        if (client == null) {
            if (callback != null) {
                callback.handle(null, true);
            }
            return;
        }
        int requestVersion = refreshVersion;
        client.requestTotalBrawlResult((result, failed) -> {
            // A stale or failed response is passed to the callback exactly as received and is not
            // cached.
            if (!isCurrentRequest(requestVersion) || failed || result == null) {
                if (callback != null) {
                    callback.handle(result, failed);
                }
                return;
            }

            // Cached until clearWarDetails frees it; later calls return this model without a
            // request.
            totalBrawlResultData = retainModel(totalBrawlResultData, result);
            if (callback != null) {
                callback.handle(totalBrawlResultData, false);
            }
        });
    }

    /**
     * On a successful, non-null response, a full refresh starts before the callback runs; this
     * bumps refreshVersion and drops detail responses still pending from the previous refresh.
     */
    public void submitQuestContributions(
        ClanWarQuestContributionRequestModel requestModel,
        APICallback<ClanWarQuestContributionResponseData> callback
    ) {
        ClanWarClient client = getClient();
        if (client == null) {
            handleMissingClient(callback);
            return;
        }

        client.submitQuestContributions(requestModel, (result, failed) -> {
            if (!failed && result != null) {
                refreshCurrentClanWarData();
            }
            if (callback != null) {
                callback.handle(result, failed);
            }
        });
    }

    public void reportTeamBrawlFightResult(
        String defenderId,
        String ticketSpendId,
        String fightResult,
        APICallback<ClanWarTeamBrawlFightResultResponseData> callback
    ) {
        // Invalid input is reported through the same (null, true) callback as a missing client,
        // after a warning, and nothing is sent.
        if (defenderId == null || defenderId.trim().isEmpty()) {
            log.warn("Unable to report team brawl fight: defender player id missing");
            handleMissingClient(callback);
            return;
        }
        if (ticketSpendId == null || ticketSpendId.trim().isEmpty()) {
            log.warn("Unable to report team brawl fight: ticket spend id missing");
            handleMissingClient(callback);
            return;
        }
        // Only the exact lower-case strings "win" and "loss" pass, so a null fightResult is
        // rejected here too.
        if (!"win".equals(fightResult)
            && !"loss".equals(fightResult)) {
            log.warn("Unable to report team brawl fight: fight result {} invalid", fightResult);
            handleMissingClient(callback);
            return;
        }

        // The request model comes from the shared data pool; both ids are trimmed, so " p1 " is
        // sent as "p1".
        ClanWarTeamBrawlFightResultRequestModel requestModel = Pooling.DATA_POOL.obtain(ClanWarTeamBrawlFightResultRequestModel.class);
        requestModel.setDefenderPlayerId(defenderId.trim());
        requestModel.setTicketSpendId(ticketSpendId.trim());
        requestModel.setFightResult(fightResult);

        reportTeamBrawlFightResult(requestModel, (result, failed) -> {
            // A failed or rejected report is only logged, with the untrimmed defender id; the
            // callback still receives the raw result and flag.
            if (failed || result == null || !result.isAccepted()) {
                log.warn("Team brawl fight report was not accepted for defender {}", defenderId);
            }
            if (callback != null) {
                callback.handle(result, failed);
            }
        });
    }

    public void reportTeamBrawlFightResult(
        ClanWarTeamBrawlFightResultRequestModel requestModel,
        APICallback<ClanWarTeamBrawlFightResultResponseData> callback
    ) {
        // Accepts a prebuilt request model without validation, and refreshes all war data after
        // any non-failed, non-null response, whether or not it was accepted.
        ClanWarClient client = getClient();
        if (client == null) {
            handleMissingClient(callback);
            return;
        }

        client.reportTeamBrawlFightResult(requestModel, (result, failed) -> {
            if (!failed && result != null) {
                refreshCurrentClanWarData();
            }
            if (callback != null) {
                callback.handle(result, failed);
            }
        });
    }

    /**
     * Unlike the fight report, a cancellation triggers no refresh; the callback is handed straight
     * to the client.
     */
    public void requestTeamBrawlTicketSpendCancellation(String ticketSpendId, APICallback<ClanWarTeamBrawlTicketSpendCancelResponseData> callback) {
        ClanWarClient client = getClient();
        if (client == null) {
            handleMissingClient(callback);
            return;
        }

        ClanWarTeamBrawlTicketSpendCancelRequestModel requestModel = Pooling.DATA_POOL.obtain(ClanWarTeamBrawlTicketSpendCancelRequestModel.class);
        requestModel.setTicketSpendId(ticketSpendId);
        client.requestTeamBrawlTicketSpendCancellation(requestModel, callback);
    }

    /**
     * Points and clan updates carry a state payload; a null payload leads to a full refresh
     * instead.
     */
    @SockEventHandler
    public void onClanWarPointsUpdated(SockClanWarPointsUpdated event) {
        applySocketStatePayload(event.getWarId(), event.getPayloadJson());
    }

    @SockEventHandler
    public void onClanWarClanUpdated(SockClanWarClanUpdated event) {
        applySocketStatePayload(event.getWarId(), event.getPayloadJson());
    }

    /**
     * Day changes always trigger a full refresh, because the day decides which detail requests
     * requestWarDetails makes.
     */
    @SockEventHandler
    public void onClanWarDayChanged(SockClanWarDayChanged event) {
        refreshCurrentWarForSocketEvent(event.getWarId());
    }

    @SockEventHandler
    public void onClanWarEnded(SockClanWarEnded event) {
        if (!isRelevantWarSocketEvent(event.getWarId())) {
            return;
        }
        if (!applySocketStateJson(event.getStateJson())) {
            refreshCurrentClanWarData();
        }
    }

    @SockEventHandler
    public void onClanWarTeamBrawlStateChanged(SockClanWarTeamBrawlStateChanged event) {
        if (!isRelevantWarSocketEvent(event.getWarId())) {
            return;
        }
        // Once a state snapshot is applied, the day-six data is fetched again or cleared,
        // depending on whether the brawl is still open.
        if (!applySocketStateJson(event.getStateJson())) {
            refreshCurrentClanWarData();
            return;
        }
        refreshDaySixRealtimeData();
    }

    @SockEventHandler
    public void onClanWarTeamBrawlOpponentsUpdated(SockClanWarTeamBrawlOpponentsUpdated event) {
        if (!isRelevantWarSocketEvent(event.getWarId())) {
            return;
        }
        if (!applySocketStateJson(event.getStateJson())) {
            refreshCurrentClanWarData();
            return;
        }
        // Follow-up fetches use the refresh version current at this moment, so a refresh started
        // meanwhile drops their responses.
        if (!isCurrentWarDay(BRAWL_DAY)) {
            return;
        }

        // The fight log is fetched whichever side is affected; the opponents are fetched only when
        // the event names the opponent side.
        requestTeamBrawlFightLogData(refreshVersion);
        if ("opponent".equals(event.getAffectedSide())) {
            requestTeamBrawlOpponentsData(refreshVersion);
        }
    }

    @SockEventHandler
    public void onClanWarTotalBrawlFinished(SockClanWarTotalBrawlFinished event) {
        if (!isRelevantWarSocketEvent(event.getWarId())) {
            return;
        }
        if (!applySocketStateJson(event.getStateJson())) {
            refreshCurrentClanWarData();
        }
    }

    /**
     * Shared by the points and clan handlers: it ignores events for another war and falls back to
     * a full refresh when the payload is null.
     */
    private void applySocketStatePayload(String warId, JsonValue payloadJson) {
        if (!isRelevantWarSocketEvent(warId)) {
            return;
        }
        if (!applySocketStateJson(payloadJson)) {
            refreshCurrentClanWarData();
        }
    }

    private void refreshCurrentWarForSocketEvent(String warId) {
        if (!isRelevantWarSocketEvent(warId)) {
            return;
        }
        refreshCurrentClanWarData();
    }

    /**
     * Loads a pushed state snapshot into the existing model, creating one from the pool if none
     * exists, and returns false only for a null snapshot. It leaves refreshVersion alone, so
     * requests in flight still apply, and unlike requestState it starts no detail requests.
     */
    private boolean applySocketStateJson(JsonValue stateJson) {
        if (stateJson == null) {
            return false;
        }

        if (stateData == null) {
            stateData = Pools.obtain(ClanWarStateResponseData.class);
            // Marked the same way retainModel marks kept responses, because this model is owned by
            // the manager and released only through freeModel.
            stateData.setNeedsFreeing(false);
        }
        stateData.load(stateJson);
        // A snapshot without a war drops all details but keeps the state model itself.
        if (!stateData.isHasWar()) {
            clearWarDetails();
        }
        fireUpdated();
        return true;
    }

    /**
     * The callback checks the version first, so a stale response neither clears refreshInFlight
     * nor touches data owned by the newer refresh.
     */
    private void requestState(int requestVersion) {
        ClanWarClient client = getClient();
        // Without a client, the refresh ends at once with all data cleared, the same outcome as a
        // failed request.
        if (client == null) {
            refreshInFlight = false;
            clearAllData();
            fireUpdated();
            return;
        }

        client.requestCurrentState((result, failed) -> {
            if (!isCurrentRequest(requestVersion)) {
                return;
            }

            refreshInFlight = false;
            // A failed state request discards everything, including war details loaded by earlier
            // refreshes.
            if (failed || result == null) {
                log.error("Failed to load clan war state for clan {}", currentClanId);
                clearAllData();
                fireUpdated();
                return;
            }

            stateData = retainModel(stateData, result);
            if (!stateData.isHasWar()) {
                clearWarDetails();
                fireUpdated();
                return;
            }

            // The state is stored before the detail requests start, and listeners are notified
            // right after; each detail response then fires its own update as it arrives, in any
            // order.
            requestWarDetails(requestVersion, stateData.getDay());
            fireUpdated();
        });
    }

    /**
     * Config, day results and both weekly rankings are requested for any war; day-bound requests
     * need a known day, and team brawl data plus wave compositions need the brawl day. Example:
     * day 4 gives seven requests, and day 6 adds opponents, the fight log and the composition
     * refresh.
     */
    private void requestWarDetails(int requestVersion, Integer day) {
        requestConfig(requestVersion);
        requestDayResults(requestVersion);
        requestWeeklyRanking(requestVersion, "self");
        requestWeeklyRanking(requestVersion, "opponent");
        if (day == null) {
            return;
        }

        requestQuestActionDeltas(requestVersion, day);
        requestDailyRanking(requestVersion, day, "self");
        requestDailyRanking(requestVersion, day, "opponent");
        // The Integer day is unboxed for this comparison, which the null return above makes safe.
        if (day == BRAWL_DAY) {
            requestTeamBrawlData(requestVersion);
            teamCompositionSystem.requestWaveCompositionRefresh(requestVersion);
        }
    }

    /**
     * Each detail request here follows one pattern: skip without a client, silently drop failed,
     * null or stale responses, and otherwise replace the cached model and fire an update. A
     * failure leaves any earlier model in place.
     */
    private void requestConfig(int requestVersion) {
        ClanWarClient client = getClient();
        if (client == null) {
            return;
        }

        client.requestCurrentConfig((result, failed) -> {
            if (!isCurrentRequest(requestVersion) || failed || result == null) {
                return;
            }
            configData = retainModel(configData, result);
            fireUpdated();
        });
    }

    private void requestDayResults(int requestVersion) {
        ClanWarClient client = getClient();
        if (client == null) {
            return;
        }

        client.requestDayResults((result, failed) -> {
            if (!isCurrentRequest(requestVersion) || failed || result == null) {
                return;
            }
            dayResultsData = retainModel(dayResultsData, result);
            fireUpdated();
        });
    }

    private void requestQuestActionDeltas(int requestVersion, int day) {
        ClanWarClient client = getClient();
        if (client == null) {
            return;
        }

        client.requestQuestActionDeltas(day, (result, failed) -> {
            if (!isCurrentRequest(requestVersion) || failed || result == null) {
                return;
            }

            questActionDeltasData = retainModel(questActionDeltasData, result);
            fireUpdated();
        });
    }

    private void requestDailyRanking(int requestVersion, int day, String tab) {
        ClanWarClient client = getClient();
        if (client == null) {
            return;
        }

        client.requestDailyContributionRanking(day, tab, (result, failed) -> {
            if (!isCurrentRequest(requestVersion) || failed || result == null) {
                return;
            }

            // Any tab other than "self" goes to the opponent field; callers in this class pass
            // only "self" or "opponent".
            if ("self".equals(tab)) {
                dailySelfRankingData = retainModel(dailySelfRankingData, result);
            } else {
                dailyOpponentRankingData = retainModel(dailyOpponentRankingData, result);
            }
            fireUpdated();
        });
    }

    private void requestWeeklyRanking(int requestVersion, String tab) {
        ClanWarClient client = getClient();
        if (client == null) {
            return;
        }

        client.requestWeeklyContributionRanking(tab, (result, failed) -> {
            if (!isCurrentRequest(requestVersion) || failed || result == null) {
                return;
            }

            if ("self".equals(tab)) {
                weeklySelfRankingData = retainModel(weeklySelfRankingData, result);
            } else {
                weeklyOpponentRankingData = retainModel(weeklyOpponentRankingData, result);
            }
            fireUpdated();
        });
    }

    private void requestTeamBrawlData(int requestVersion) {
        requestTeamBrawlOpponentsData(requestVersion);
        requestTeamBrawlFightLogData(requestVersion);
    }

    private void requestTeamBrawlOpponentsData(int requestVersion) {
        ClanWarClient client = getClient();
        if (client == null) {
            return;
        }

        client.requestTeamBrawlOpponents((result, failed) -> {
            if (!isCurrentRequest(requestVersion) || failed || result == null) {
                return;
            }
            teamBrawlOpponentsData = retainModel(teamBrawlOpponentsData, result);
            fireUpdated();
        });
    }

    private void requestTeamBrawlFightLogData(int requestVersion) {
        ClanWarClient client = getClient();
        if (client == null) {
            return;
        }

        client.requestTeamBrawlFightLog((result, failed) -> {
            if (!isCurrentRequest(requestVersion) || failed || result == null) {
                return;
            }
            teamBrawlFightLogData = retainModel(teamBrawlFightLogData, result);
            fireUpdated();
        });
    }

    /**
     * Runs only on the brawl day. It refreshes that day's quest deltas, then fetches brawl data
     * while the brawl is open, or drops that data and notifies listeners once it has closed.
     */
    private void refreshDaySixRealtimeData() {
        if (!isCurrentWarDay(BRAWL_DAY)) {
            return;
        }

        requestQuestActionDeltas(refreshVersion, BRAWL_DAY);
        if (isTeamBrawlOpen()) {
            requestTeamBrawlData(refreshVersion);
            return;
        }

        clearTeamBrawlData();
        fireUpdated();
    }

    /**
     * Shared by the cached and fetched paths; an unpopulated result resets the output to empty and
     * skips onComplete.
     */
    private void handleDayActionsDialogData(ClanWarDayActionsDialogData output, int day, ClanWarQuestActionDeltasResponseData data, Runnable onComplete) {
        boolean populated = clanWarUiDataProvider.populateDayActionsDialogData(output, day, stateData, dayResultsData, data);
        if (!populated) {
            output.setEmpty();
            return;
        }

        if (onComplete != null) {
            onComplete.run();
        }
    }

    /**
     * The provider receives every ranking and brawl model, any of which may still be null.
     */
    private void handleBattleLogDialogData(ClanBattleLogDialog.Data output, Runnable onComplete) {
        boolean populated = clanWarUiDataProvider.populateBattleLogDialogData(
            output,
            stateData,
            teamBrawlOpponentsData,
            teamBrawlFightLogData,
            dailySelfRankingData,
            dailyOpponentRankingData,
            weeklySelfRankingData,
            weeklyOpponentRankingData
        );
        if (!populated) {
            output.reset();
            return;
        }

        if (onComplete != null) {
            onComplete.run();
        }
    }

    /**
     * Looked up on each call; a missing client is logged every time, and callers treat null as a
     * silent skip or a (null, true) callback.
     */
    private ClanWarClient getClient() {
        ClanWarClient client = API.get(ClanWarClient.class);
        if (client == null) {
            log.error("ClanWarClient is not registered");
        }
        return client;
    }

    /**
     * Takes ownership of a fresh response: it clears the replacement's needs-freeing flag and
     * returns the previous model to its pool, so the caller must assign the returned value back to
     * the same field.
     */
    private <T extends ADataModel> T retainModel(T existing, T replacement) {
        replacement.setNeedsFreeing(false);
        freeModel(existing);
        return replacement;
    }

    /**
     * Null-tolerant wrapper around Pools.free, so the clear methods can run on partly loaded data.
     */
    private void freeModel(ADataModel model) {
        if (model == null) {
            return;
        }
        Pools.free(model);
    }

    /**
     * Full reset: unlike clearWarDetails, it also drops the state, so hasWar() becomes false and
     * getCurrentWarDay() returns null.
     */
    private void clearAllData() {
        freeModel(stateData);
        stateData = null;
        clearWarDetails();
    }

    /**
     * Frees every detail model and both team brawl models and clears the team composition system;
     * the state model is left alone so that a no-war state stays readable.
     */
    private void clearWarDetails() {
        freeModel(configData);
        freeModel(questActionDeltasData);
        freeModel(dayResultsData);
        freeModel(dailySelfRankingData);
        freeModel(dailyOpponentRankingData);
        freeModel(weeklySelfRankingData);
        freeModel(weeklyOpponentRankingData);
        freeModel(totalBrawlResultData);
        configData = null;
        questActionDeltasData = null;
        dayResultsData = null;
        dailySelfRankingData = null;
        dailyOpponentRankingData = null;
        weeklySelfRankingData = null;
        weeklyOpponentRankingData = null;
        totalBrawlResultData = null;
        clearTeamBrawlData();
        teamCompositionSystem.clear();
    }

    /**
     * Also used on its own when the brawl closes, leaving the other war data intact.
     */
    private void clearTeamBrawlData() {
        freeModel(teamBrawlOpponentsData);
        freeModel(teamBrawlFightLogData);
        teamBrawlOpponentsData = null;
        teamBrawlFightLogData = null;
    }

    // Responses from requests started before the latest refresh are ignored
    private boolean isCurrentRequest(int requestVersion) {
        return requestVersion == refreshVersion;
    }

    private boolean isTeamBrawlOpen() {
        return stateData != null && stateData.isTeamBrawlOpen();
    }

    private boolean isCurrentWarDay(int day) {
        // getDay() returns an Integer, so the null check keeps the comparison from unboxing null.
        return stateData != null && stateData.getDay() != null && stateData.getDay() == day;
    }

    /**
     * Events without a war id are ignored, and while no war id is known any event is accepted,
     * which lets socket snapshots fill an empty state. Example: with war "w1" stored, an event for
     * "w2" is ignored and one for "w1" passes.
     */
    private boolean isRelevantWarSocketEvent(String warId) {
        if (warId == null || warId.isEmpty()) {
            return false;
        }
        if (stateData == null || stateData.getWarId() == null || stateData.getWarId().isEmpty()) {
            return true;
        }
        return warId.equals(stateData.getWarId());
    }

    /**
     * Used for invalid input as well as a missing client, so callers cannot tell the two apart
     * from the callback.
     */
    private <T extends ADataModel> void handleMissingClient(APICallback<T> callback) {
        if (callback != null) {
            callback.handle(null, true);
        }
    }

    /**
     * Listeners receive the manager and read the fresh data through its getters; the event fires
     * after each single response, so listeners can see partly loaded data.
     */
    private void fireUpdated() {
        ClanWarDataUpdatedEvent.fire(this);
    }

}
