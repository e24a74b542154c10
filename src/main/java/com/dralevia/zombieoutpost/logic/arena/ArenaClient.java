/*
 * Client for the arena web service: it looks up the player's zone from the current game account,
 * builds arena endpoint paths and keeps the last responses in a CachedCooldownManager. requestInfo
 * fills the shared arenaInfo object, and every other request reads its id and active flag, so it
 * must succeed before the rest do anything useful. Cached requests return a stored value while its
 * cooldown holds. Otherwise they fetch, merge the answer into the stored object and refresh the
 * cache entry. Fight results and fame points are sent without caching.
 */
package com.dralevia.zombieoutpost.logic.arena;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.utils.JsonObject;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.ArenaFightsHistoryData;
import com.dralevia.zombieoutpost.data.arena.ArenaOpponentsData;
import com.dralevia.zombieoutpost.data.arena.request.ArenaDataRequestModel;
import com.dralevia.zombieoutpost.data.arena.request.ArenaFightRequestModel;
import com.dralevia.zombieoutpost.data.arena.response.ArenaEnterResponseData;
import com.dralevia.zombieoutpost.data.arena.response.ArenaFightResponseData;
import com.dralevia.zombieoutpost.data.arena.response.ArenaInfoResponseData;
import com.dralevia.zombieoutpost.logic.CachedCooldownManager;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import lombok.Getter;

public class ArenaClient extends ABasicAPIClient implements EventListener {

    /**
     * Keys into cacheManager. Each one names a cached response and gets its cooldown in the
     * constructor.
     */
    public static final String ENTER_DATA_REQUEST_COOLDOWN_KEY = "arena-enter";
    public static final String FIGHT_HISTORY_DATA_REQUEST_COOLDOWN_KEY = "fight-history";
    public static final String OPPONENTS_DATA_REQUEST_COOLDOWN_KEY = "opponents";
    public static final String LEADERBOARD_UPDATE_COOLDOWN_KEY = "leaderboard-update";

    /**
     * A single long-lived instance that requestInfo updates with setFrom. References handed out
     * earlier therefore see later data, and isActive reflects the latest info.
     */
    private final ArenaInfoResponseData arenaInfo;

    @Getter
    private final CachedCooldownManager cacheManager;

    public ArenaClient() {
        arenaInfo = new ArenaInfoResponseData();

        // Registers this client with the event module as soon as it is built.
        API.get(EventModule.class).registerEventListener(this);

        cacheManager = new CachedCooldownManager();
        // Cooldowns as passed to registerKey: enter data and fight history get 5000, the
        // leaderboard 500 and opponents 0.
        cacheManager.registerKey(ENTER_DATA_REQUEST_COOLDOWN_KEY, 5000);
        cacheManager.registerKey(FIGHT_HISTORY_DATA_REQUEST_COOLDOWN_KEY, 5000);
        cacheManager.registerKey(OPPONENTS_DATA_REQUEST_COOLDOWN_KEY, 0);
        cacheManager.registerKey(LEADERBOARD_UPDATE_COOLDOWN_KEY, 500);
    }

    public ArenaInfoResponseData getArenaInfo() {
        return arenaInfo;
    }

    @Override
    protected String getAPIBaseURL() {
        return EngineGlobal.getArenaServiceUrl();
    }

    /**
     * Skips the isActive check, since isActive itself depends on the data this call loads. A null
     * response is passed on untouched; otherwise it is merged into arenaInfo, and the callback
     * gets that shared instance rather than the response.
     */
    public void requestInfo(APICallback<ArenaInfoResponseData> callback) {
        UniversalAccount universalAccount = API.get(SaveData.class).getUniversalAccount();
        String currentGameAccountId = universalAccount.getCurrentGameAccountId();
        // The zone comes from the current game account, giving the path arena/info/<zoneId>; each
        // request below repeats this lookup.
        String zoneId = universalAccount.findCurrentGameAccount(currentGameAccountId).getZoneId();

        basicAPIRequest("arena/info/" +
                        zoneId,
                "GET", null, ArenaInfoResponseData.class, (responseData, error) -> {
                    if (responseData == null) {
                        callback.handle(responseData, error);
                        return;
                    }
                    arenaInfo.setFrom(responseData);
                    callback.handle(arenaInfo, error);
                });
    }

    /**
     * When the arena is inactive, only an error is logged and the callback is never invoked. A
     * cached value still inside its cooldown is returned with error false, and no network call is
     * made.
     */
    public void requestEnter(APICallback<ArenaEnterResponseData> callback) {
        if (!isActive()) {
            handleArenaNotActiveError();
            return;
        }
        if (cacheManager.hasValidCache(ENTER_DATA_REQUEST_COOLDOWN_KEY)) {
            callback.handle(cacheManager.getCached(ENTER_DATA_REQUEST_COOLDOWN_KEY), false);
            return;
        }

        ArenaDataRequestModel arenaDataRequestModel = new ArenaDataRequestModel();
        arenaDataRequestModel.setLimit(20);

        UniversalAccount universalAccount = API.get(SaveData.class).getUniversalAccount();
        String currentGameAccountId = universalAccount.getCurrentGameAccountId();
        String zoneId = universalAccount.findCurrentGameAccount(currentGameAccountId).getZoneId();

        // The path is arena/enter/<zoneId>/<arenaId>; arenaInfo.getId() only has a value once
        // requestInfo has filled it.
        basicAPIRequest("arena/enter/" +
                        zoneId + "/" +
                        arenaInfo.getId(),
                "POST", arenaDataRequestModel, ArenaEnterResponseData.class, (responseData, error) -> {

                    // Errors and empty replies bypass the cache, so a failed call leaves the
                    // cached entry untouched.
                    if (responseData == null || error) {
                        callback.handle(responseData, error);
                        return;
                    }

                    ArenaEnterResponseData data;
                    // An existing cached object is updated in place, so whoever holds it sees the
                    // new data. The first response is copied, so the cache never keeps the
                    // response instance itself.
                    if (cacheManager.hasCache(ENTER_DATA_REQUEST_COOLDOWN_KEY)) {
                        data = cacheManager.getCached(ENTER_DATA_REQUEST_COOLDOWN_KEY);
                        data.setFrom(responseData);
                    } else {
                        data = responseData.copy();
                    }

                    // Stores the object under its key, so the hasValidCache check above can serve
                    // it until the cooldown passes.
                    cacheManager.update(ENTER_DATA_REQUEST_COOLDOWN_KEY, data);

                    callback.handle(data, error);
                });
    }

    /**
     * Never answers from cache: within this class the leaderboard key is only written, never
     * checked for validity. The reply reuses the enter response type, and leaveCount becomes the
     * limit query, e.g. 50 gives ?limit=50.
     */
    public void requestLeaderboard(APICallback<ArenaEnterResponseData> callback, int leaveCount) {
        if (!isActive()) {
            handleArenaNotActiveError();
            return;
        }

        UniversalAccount universalAccount = API.get(SaveData.class).getUniversalAccount();
        String currentGameAccountId = universalAccount.getCurrentGameAccountId();
        String zoneId = universalAccount.findCurrentGameAccount(currentGameAccountId).getZoneId();

        basicAPIRequest("arena/leaderboard/" +
                        zoneId + "/" +
                        arenaInfo.getId() + "?limit=" + leaveCount,
                "GET", null, ArenaEnterResponseData.class, (responseData, error) -> {

                    if (responseData == null || error) {
                        callback.handle(responseData, error);
                        return;
                    }

                    ArenaEnterResponseData data;
                    if (cacheManager.hasCache(LEADERBOARD_UPDATE_COOLDOWN_KEY)) {
                        data = cacheManager.getCached(LEADERBOARD_UPDATE_COOLDOWN_KEY);
                        data.setFrom(responseData);
                    } else {
                        data = responseData.copy();
                    }

                    cacheManager.update(LEADERBOARD_UPDATE_COOLDOWN_KEY, data);

                    callback.handle(data, error);
                });
    }

    /**
     * forceRefresh only reaches the server as a query parameter, e.g. ?forceRefresh=true. An
     * opponents list still inside its cooldown is returned first, whatever the flag says.
     */
    public void requestOpponents(boolean forceRefresh, APICallback<ArenaOpponentsData> callback) {
        if (!isActive()) {
            handleArenaNotActiveError();
            return;
        }

        if (cacheManager.hasValidCache(OPPONENTS_DATA_REQUEST_COOLDOWN_KEY)) {
            callback.handle(cacheManager.getCached(OPPONENTS_DATA_REQUEST_COOLDOWN_KEY), false);
            return;
        }

        UniversalAccount universalAccount = API.get(SaveData.class).getUniversalAccount();
        String currentGameAccountId = universalAccount.getCurrentGameAccountId();
        String zoneId = universalAccount.findCurrentGameAccount(currentGameAccountId).getZoneId();
        // Same path as the fight report below: GET lists opponents, while POST there reports a
        // result.
        basicAPIRequest("arena/fight/" +
                        zoneId + "/" +
                        arenaInfo.getId() + "?forceRefresh=" + forceRefresh,
                "GET", null, ArenaOpponentsData.class, (responseData, error) -> {

                    if (responseData == null || error) {
                        callback.handle(responseData, error);
                        return;
                    }

                    ArenaOpponentsData data;

                    // Same in-place merge as requestEnter, so holders of the opponents object see
                    // the refreshed list.
                    if (cacheManager.hasCache(OPPONENTS_DATA_REQUEST_COOLDOWN_KEY)) {
                        data = cacheManager.getCached(OPPONENTS_DATA_REQUEST_COOLDOWN_KEY);
                        data.setFrom(responseData);
                    } else {
                        data = responseData.copy();
                    }

                    cacheManager.update(OPPONENTS_DATA_REQUEST_COOLDOWN_KEY, data);

                    callback.handle(data, error);
                });
    }

    /**
     * Follows the same inactive, cache and merge rules as requestEnter under its own key, on
     * arena/fight/history/<zoneId>/<arenaId>.
     */
    public void requestFightLog(APICallback<ArenaFightsHistoryData> callback) {
        if (!isActive()) {
            handleArenaNotActiveError();
            return;
        }

        if (cacheManager.hasValidCache(FIGHT_HISTORY_DATA_REQUEST_COOLDOWN_KEY)) {
            callback.handle(cacheManager.getCached(FIGHT_HISTORY_DATA_REQUEST_COOLDOWN_KEY), false);
            return;
        }

        UniversalAccount universalAccount = API.get(SaveData.class).getUniversalAccount();
        String currentGameAccountId = universalAccount.getCurrentGameAccountId();
        String zoneId = universalAccount.findCurrentGameAccount(currentGameAccountId).getZoneId();
        basicAPIRequest("arena/fight/history/" +
                        zoneId + "/" +
                        arenaInfo.getId(),
                "GET", null, ArenaFightsHistoryData.class, (responseData, error) -> {

                    if (responseData == null || error) {
                        callback.handle(responseData, error);
                        return;
                    }

                    ArenaFightsHistoryData data;

                    if (cacheManager.hasCache(FIGHT_HISTORY_DATA_REQUEST_COOLDOWN_KEY)) {
                        data = cacheManager.getCached(FIGHT_HISTORY_DATA_REQUEST_COOLDOWN_KEY);
                        data.setFrom(responseData);
                    } else {
                        data = responseData.copy();
                    }

                    cacheManager.update(FIGHT_HISTORY_DATA_REQUEST_COOLDOWN_KEY, data);

                    callback.handle(data, error);
                });
    }

    /**
     * Sends the current fame points through the remote save-data path, not the arena endpoints.
     * The payload is a JSON object with the single field famePoints; 120 points gives famePoints
     * 120. Nothing is cached, and no callback reports the outcome.
     */
    public void updateFamePoints() {
        if (!isActive()) {
            handleArenaNotActiveError();
            return;
        }

        int famePoints = CustomCurrencyBank.getAmount(CustomCurrency.FAME_POINTS);
        JsonObject saveData = new JsonObject();
        saveData.put("famePoints", famePoints);
        String saveDataRawData = saveData.toString();
        RemoteSaveDataManager.updateUserData(saveDataRawData);
    }

    /**
     * Posts one fight outcome. Own power is calculated locally at call time and sent as text next
     * to the opponent power the caller supplies. The callback goes straight to the request and the
     * result is not cached.
     */
    public void reportPvpFightResult(String opponentGameAccountId, String opponentPower, float fightResult,
                                     boolean botFight, String fightSnapshot, APICallback<ArenaFightResponseData> callback) {
        if (!isActive()) {
            handleArenaNotActiveError();
            return;
        }

        ArenaFightRequestModel requestModel = new ArenaFightRequestModel();
        requestModel.botFight = botFight;
        requestModel.fightResult = fightResult;
        requestModel.myPower = String.valueOf(FightBalanceFormulas.calculatePower());
        requestModel.opponentPower = opponentPower;
        requestModel.opponentGameAccountId = opponentGameAccountId;
        requestModel.fightSnapshot = fightSnapshot;

        UniversalAccount universalAccount = API.get(SaveData.class).getUniversalAccount();
        String currentGameAccountId = universalAccount.getCurrentGameAccountId();
        String zoneId = universalAccount.findCurrentGameAccount(currentGameAccountId).getZoneId();
        basicAPIRequest("arena/fight/" +
                        zoneId +
                        "/" + arenaInfo.getId(), "POST",
                requestModel, ArenaFightResponseData.class, callback);
    }

    /**
     * Only logs under the Arena tag; no caller is told.
     */
    private void handleArenaNotActiveError() {
        Gdx.app.error("Arena", "is not active");
    }

    /**
     * Depends entirely on the last info requestInfo stored.
     */
    public boolean isActive() {
        return arenaInfo.isActive();
    }
}
