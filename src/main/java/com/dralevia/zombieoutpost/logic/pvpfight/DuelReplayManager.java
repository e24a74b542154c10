/*
 * Connects duel fights to stored replays. On save, inputs are validated, the player's current
 * arena league is attached and the snapshot is POSTed; the new replay id goes to a callback. On
 * load, a replay is fetched by id and rejected unless it has a seed and both fighters. The result
 * is then either replayed through FriendlyDuelManager or turned into an arena fight result for a
 * history entry. Failures are logged and reported to the callback as null instead of being thrown.
 */
package com.dralevia.zombieoutpost.logic.pvpfight;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.arena.ArenaFightHistoryData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.arena.response.ArenaEnterResponseData;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.shim.fightsim.ArenaFightResult;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DuelReplayManager {

    private static final Logger log = LoggerFactory.getLogger(DuelReplayManager.class);

    /**
     * Holds no per-call state, so one manager can run several saves and fetches at once.
     */
    private final DuelReplayClient replayClient = new DuelReplayClient();

    public boolean isReplayable(String replayId) {
        return replayId != null && !replayId.isEmpty();
    }

    /**
     * The league is not part of this check; a missing league is sent as -1 instead.
     */
    public boolean canCreateReplay(IFightData attackerFightData, IFightData defenderFightData, String fightSeed) {
        return attackerFightData != null && defenderFightData != null && fightSeed != null && !fightSeed.isEmpty();
    }

    /**
     * On every path the callback is called exactly once when it is non-null: with null on any
     * failure and with the id on success.
     */
    public void saveReplay(IFightData attackerFightData, IFightData defenderFightData, String fightSeed, ReplayIdCallback callback) {
        if (!canCreateReplay(attackerFightData, defenderFightData, fightSeed)) {
            log.warn("Unable to save duel replay: fight data or fight seed missing");
            notifyReplayId(callback, null);
            return;
        }
        DuelReplayClient.SaveReplayRequest request = new DuelReplayClient.SaveReplayRequest(
                attackerFightData,
                defenderFightData,
                fightSeed,
                resolveInitiatorArenaLeague()
        );
        // Both a transport error and a missing model are reported as the same null result.
        replayClient.saveReplay(request, (model, error) -> {
            if (error || model == null) {
                log.warn("Unable to save duel replay: request failed");
                notifyReplayId(callback, null);
                return;
            }
            String replayId = model.getReplayId();
            if (replayId == null || replayId.isEmpty()) {
                log.warn("Unable to save duel replay: replay id missing in response");
                notifyReplayId(callback, null);
                return;
            }
            notifyReplayId(callback, replayId);
        });
    }

    /**
     * Builds the same snapshot string as a save, with the same inputs and league, but makes no
     * network call; it returns null when the inputs fail canCreateReplay.
     */
    public String createSnapshotData(IFightData attackerFightData, IFightData defenderFightData, String fightSeed) {
        if (!canCreateReplay(attackerFightData, defenderFightData, fightSeed)) {
            log.warn("Unable to create duel replay snapshot: fight data or fight seed missing");
            return null;
        }
        return DuelReplayClient.serializeSnapshotData(
                attackerFightData,
                defenderFightData,
                fightSeed,
                resolveInitiatorArenaLeague()
        );
    }

    /**
     * Nothing is returned or called back; a replay that cannot be loaded is only logged, here or
     * inside requestReplayData, and nothing starts.
     */
    public void watchReplay(String replayId) {
        requestReplayData(replayId, snapshotData -> {
            if (snapshotData == null) {
                return;
            }
            String fightSeed = snapshotData.getFightSeed();
            IFightData attackerFightData = snapshotData.getAttackerFightData();
            IFightData defenderFightData = snapshotData.getDefenderFightData();
            // The duel manager is looked up after the fetch returns, not when the watch is
            // requested.
            FriendlyDuelManager duelManager = API.get(FriendlyDuelManager.class);
            if (duelManager == null) {
                log.warn("Unable to watch duel replay {}: duel manager missing", replayId);
                return;
            }
            // The stored league is passed on even when it is -1.
            duelManager.startReplay(fightSeed, attackerFightData, defenderFightData, snapshotData.getInitiatorArenaLeague());
        });
    }

    /**
     * Builds a result from a stored replay: the attacker snapshot becomes own data and the
     * defender snapshot becomes opponent data.
     */
    public void requestArenaFightResult(ArenaFightHistoryData fightHistoryData, ArenaFightResultCallback callback) {
        if (fightHistoryData == null) {
            log.warn("Unable to request arena fight result: fight history data missing");
            notifyArenaFightResult(callback, null);
            return;
        }
        requestReplayData(fightHistoryData.getReplayId(), snapshotData -> {
            if (snapshotData == null) {
                notifyArenaFightResult(callback, null);
                return;
            }
            IFightData userFightData = snapshotData.getAttackerFightData();
            IFightData opponentFightData = snapshotData.getDefenderFightData();
            // userWon is true only when the history entry's result code equals the WIN result
            // number.
            boolean userWon = fightHistoryData.getFightResult() == (int) FightSimResult.FightResult.WIN.getResultNumber();
            boolean attack = fightHistoryData.isAttack();
            // For an attack, the history code is used as it is; for a defence it is inverted. For
            // example, a defence entry with the WIN code gives playerWon false, and the result
            // becomes LOSE.
            boolean playerWon = attack ? userWon : !userWon;
            ArenaFightResult arenaFightResult = new ArenaFightResult();
            arenaFightResult.setOwnData(userFightData);
            arenaFightResult.setOpponentData(opponentFightData);
            arenaFightResult.setFightResult(playerWon ? FightSimResult.FightResult.WIN : FightSimResult.FightResult.LOSE);
            notifyArenaFightResult(callback, arenaFightResult);
        });
    }

    /**
     * A response is passed on only when it has a non-empty seed and both fighters; the league and
     * id are not checked.
     */
    public void requestReplayData(String replayId, ReplayDataCallback callback) {
        if (!isReplayable(replayId)) {
            log.warn("Unable to request replay data: replay id missing");
            notifyReplayData(callback, null);
            return;
        }
        replayClient.requestReplay(replayId, (model, error) -> {
            if (error || model == null) {
                log.warn("Unable to request replay data {}: request failed", replayId);
                notifyReplayData(callback, null);
                return;
            }
            String fightSeed = model.getFightSeed();
            IFightData attackerFightData = model.getAttackerFightData();
            IFightData defenderFightData = model.getDefenderFightData();
            // An empty or unreadable "data" payload reaches this point with load's defaults (empty
            // seed, null fighters) and is rejected here.
            if (fightSeed == null || fightSeed.isEmpty() || attackerFightData == null || defenderFightData == null) {
                log.warn("Unable to request replay data {}: replay payload incomplete", replayId);
                notifyReplayData(callback, null);
                return;
            }
            notifyReplayData(callback, model);
        });
    }

    /**
     * All three notify helpers skip a null callback, so callers may pass null when they only want
     * the side effects.
     */
    private void notifyReplayId(ReplayIdCallback callback, String replayId) {
        if (callback == null) {
            return;
        }
        callback.onReplayId(replayId);
    }

    private void notifyReplayData(ReplayDataCallback callback, DuelReplayClient.ReplayDataResponse replayDataResponse) {
        if (callback == null) {
            return;
        }
        callback.onReplayData(replayDataResponse);
    }

    private void notifyArenaFightResult(ArenaFightResultCallback callback, ArenaFightResult arenaFightResult) {
        if (callback == null) {
            return;
        }
        callback.onArenaFightResult(arenaFightResult);
    }

    public interface ReplayIdCallback {
        void onReplayId(String replayId);
    }

    public interface ReplayDataCallback {
        void onReplayData(DuelReplayClient.ReplayDataResponse replayDataResponse);
    }

    public interface ArenaFightResultCallback {
        void onArenaFightResult(ArenaFightResult arenaFightResult);
    }

    /**
     * Reads the league from the arena data already cached in the arena manager and makes no
     * request. It returns -1 when the manager or that cached data is missing.
     */
    private int resolveInitiatorArenaLeague() {
        ArenaManager arenaManager = API.get(ArenaManager.class);
        if (arenaManager == null) {
            return -1;
        }
        ArenaEnterResponseData arenaEnterResponseData = arenaManager.getCachedArenaEnterData();
        if (arenaEnterResponseData == null) {
            return -1;
        }
        return arenaEnterResponseData.getLeague();
    }
}
