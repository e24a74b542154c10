/*
 * Runs friendly duels and their replays and holds the state of the most recent one. startFight or
 * startReplay checks the inputs and deep-copies both fighters through a JSON round trip. It then
 * resets the shared fields and asks the fight system to simulate. When the simulation calls back,
 * the result is stored, marked pending for the result screen, and the fight is played with the
 * same seed. After that, consumePendingResult hands the result out once.
 * requestReplayIdForFightResult saves a replay from that result's fighter data and the stored
 * seed.
 */
package com.dralevia.zombieoutpost.logic.pvpfight;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Json;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.arena.response.ArenaFightResponseData;
import com.dralevia.zombieoutpost.logic.friendlyduel.FriendlyDuelFightSystem;
import com.dralevia.zombieoutpost.logic.shim.fightsim.ArenaFightResult;
import com.dralevia.zombieoutpost.ui.DialogManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FriendlyDuelManager {

    private static final Logger log = LoggerFactory.getLogger(FriendlyDuelManager.class);

    /**
     * A plain Json per thread that reads unknown fields without error; it is used only to copy
     * fight data.
     */
    private static final ThreadLocal<Json> SNAPSHOT_JSON = new ThreadLocal<Json>() {
        @Override
        protected Json initialValue() {
            Json json = new Json();
            json.setIgnoreUnknownFields(true);
            return json;
        }
    };

    /**
     * The last six fields describe the most recent duel or replay and are overwritten on every
     * successful start.
     */
    private String attackerUserId;
    private String defenderUserId;
    private ArenaFightResult lastResult;
    private String currentFightSeed;
    private boolean pendingResultScreen;
    /**
     * true while the current result comes from a replay, which blocks sharing it again.
     */
    private boolean currentResultReplay;

    public ArenaFightResult getLastResult() {
        return lastResult;
    }

    public String getAttackerUserId() {
        return attackerUserId;
    }

    public String getDefenderUserId() {
        return defenderUserId;
    }

    public boolean isCurrentResultReplay() {
        return currentResultReplay;
    }

    /**
     * Both user ids must be non-empty and different, and both fight data objects must be present.
     */
    public void startFight(String attackerUserId, String defenderUserId, IFightData attackerFightData, IFightData defenderFightData) {
        if (!validateFightRequest(attackerUserId, defenderUserId, attackerFightData, defenderFightData)) {
            return;
        }

        FriendlyDuelFightSystem friendlyDuelFightSystem = API.get(FriendlyDuelFightSystem.class);
        if (friendlyDuelFightSystem == null) {
            log.warn("Unable to start duel: friendly duel fight system missing");
            return;
        }

        // The state is reset before the snapshot check. If a snapshot then fails, lastResult is
        // already cleared and currentFightSeed already replaced.
        this.attackerUserId = attackerUserId;
        this.defenderUserId = defenderUserId;
        lastResult = null;
        pendingResultScreen = false;
        currentResultReplay = false;
        // The seed is the decimal text of a random 64-bit long, so it may start with a minus sign.
        // The same text is used to simulate, to play and later to save the replay.
        String fightSeed = String.valueOf(MathUtils.random.nextLong());
        this.currentFightSeed = fightSeed;
        // The copies are new objects, so filling in user ids and running the simulation leave the
        // caller's fight data unchanged.
        IFightData simAttackerData = snapshotFightData(attackerFightData);
        IFightData simDefenderData = snapshotFightData(defenderFightData);
        if (simAttackerData == null || simDefenderData == null) {
            log.warn("Unable to start duel: failed to snapshot fight data");
            return;
        }

        // A user id already present in the fight data wins over the id passed in.
        assignMissingUserId(simAttackerData, attackerUserId);
        assignMissingUserId(simDefenderData, defenderUserId);

        // Simulation comes first; the fight is played only from inside the callback, after the
        // result and the pending flag are set.
        friendlyDuelFightSystem.simulateFight(simAttackerData, simDefenderData, fightSeed, fightResult -> {
            fightResult.setOwnData(simAttackerData);
            fightResult.setOpponentData(simDefenderData);
            fightResult.setData(createResponseData(defenderUserId));
            this.lastResult = fightResult;
            this.pendingResultScreen = true;
            friendlyDuelFightSystem.playFight(simAttackerData, simDefenderData, fightSeed);
        });
    }

    /**
     * The ids are not validated because a replay takes them from the stored fighter data; the
     * league is only passed on to playFight.
     */
    public void startReplay(String fightSeed, IFightData attackerFightData, IFightData defenderFightData, int initiatorArenaLeague) {
        if (!validateReplayRequest(fightSeed, attackerFightData, defenderFightData)) {
            return;
        }

        FriendlyDuelFightSystem friendlyDuelFightSystem = API.get(FriendlyDuelFightSystem.class);
        if (friendlyDuelFightSystem == null) {
            log.warn("Unable to start duel replay: friendly duel fight system missing");
            return;
        }

        this.currentFightSeed = fightSeed;
        IFightData simAttackerData = snapshotFightData(attackerFightData);
        IFightData simDefenderData = snapshotFightData(defenderFightData);
        if (simAttackerData == null || simDefenderData == null) {
            log.warn("Unable to start duel replay: failed to snapshot replay data");
            return;
        }

        // These ids come from the copied data and may be null or empty if the snapshot had none.
        this.attackerUserId = simAttackerData.getUserId();
        this.defenderUserId = simDefenderData.getUserId();
        lastResult = null;
        pendingResultScreen = false;
        // currentResultReplay is set before simulating, so the replay's result is never offered
        // for sharing.
        currentResultReplay = true;
        // Every open dialog is closed before a replay starts; a normal duel does not do this.
        DialogManager.closeAll();

        friendlyDuelFightSystem.simulateFight(simAttackerData, simDefenderData, fightSeed, fightResult -> {
            fightResult.setOwnData(simAttackerData);
            fightResult.setOpponentData(simDefenderData);
            fightResult.setData(createResponseData(simDefenderData.getUserId()));
            this.lastResult = fightResult;
            this.pendingResultScreen = true;
            friendlyDuelFightSystem.playFight(simAttackerData, simDefenderData, fightSeed, initiatorArenaLeague);
        });
    }

    /**
     * Returns the result only once: the second call gets null, although getLastResult still
     * returns it. It also returns null before the simulation callback has run.
     */
    public ArenaFightResult consumePendingResult() {
        if (!pendingResultScreen || lastResult == null) {
            return null;
        }
        pendingResultScreen = false;
        return lastResult;
    }

    /**
     * Any non-null result is judged by the current-duel flag alone, not by which duel produced it.
     */
    public boolean canShareFightResult(ArenaFightResult arenaFightResult) {
        if (arenaFightResult == null) {
            return false;
        }
        return !currentResultReplay;
    }

    public void requestReplayIdForFightResult(ArenaFightResult arenaFightResult, DuelReplayManager.ReplayIdCallback callback) {
        if (!canShareFightResult(arenaFightResult)) {
            log.warn("Unable to save duel replay for share: fight result is not shareable");
            if (callback != null) {
                callback.onReplayId(null);
            }
            return;
        }
        DuelReplayManager duelReplayManager = API.get(DuelReplayManager.class);
        // Uses the seed of the current duel, so the result passed in must belong to that duel or
        // the saved replay will not match it. A failure here is reported as null without a log
        // line.
        if (!duelReplayManager.canCreateReplay(arenaFightResult.getOwnData(), arenaFightResult.getOpponentData(), currentFightSeed)) {
            if (callback != null) {
                callback.onReplayId(null);
            }
            return;
        }
        duelReplayManager.saveReplay(arenaFightResult.getOwnData(), arenaFightResult.getOpponentData(), currentFightSeed, callback);
    }

    private boolean validateFightRequest(String attackerUserId, String defenderUserId, IFightData attackerFightData, IFightData defenderFightData) {
        if (attackerUserId == null || attackerUserId.isEmpty()) {
            log.warn("Unable to start duel: attacker id missing");
            return false;
        }
        if (defenderUserId == null || defenderUserId.isEmpty()) {
            log.warn("Unable to start duel: defender id missing");
            return false;
        }
        // The ids are compared exactly, so ids that differ only in letter case count as different
        // players.
        if (attackerUserId.equals(defenderUserId)) {
            log.warn("Unable to start duel: same player on both sides");
            return false;
        }
        if (attackerFightData == null || defenderFightData == null) {
            log.warn("Unable to start duel: fight data missing");
            return false;
        }
        return true;
    }

    private boolean validateReplayRequest(String fightSeed, IFightData attackerFightData, IFightData defenderFightData) {
        if (fightSeed == null || fightSeed.isEmpty()) {
            log.warn("Unable to start duel replay: fight seed missing");
            return false;
        }
        if (attackerFightData == null || defenderFightData == null) {
            log.warn("Unable to start duel replay: fight data missing");
            return false;
        }
        return true;
    }

    /**
     * Does nothing for a null copy or a blank id, and never overwrites an id the data already has.
     */
    private void assignMissingUserId(IFightData fightData, String userId) {
        if (fightData == null || userId == null || userId.isEmpty()) {
            return;
        }
        String fightUserId = fightData.getUserId();
        if (fightUserId != null && !fightUserId.isEmpty()) {
            return;
        }
        fightData.setUserId(userId);
    }

    /**
     * Friendly duels change no ranking, so every rank and points field is 0 and only the opponent
     * id is filled.
     */
    private ArenaFightResponseData createResponseData(String opponentId) {
        ArenaFightResponseData responseData = new ArenaFightResponseData();
        responseData.setOwnRank(0);
        responseData.setOwnPoints(0);
        responseData.setOwnPointsChange(0);
        responseData.setOpponentRank(0);
        responseData.setOpponentPoints(0);
        responseData.setOpponentPointsChange(0);
        responseData.setOpponentId(opponentId);
        return responseData;
    }

    private IFightData snapshotFightData(IFightData sourceFightData) {
        if (sourceFightData == null) {
            return null;
        }
        Json json = SNAPSHOT_JSON.get();
        // A deep copy made by serializing to JSON and parsing it back as IFightData; the copy
        // depends on the JSON carrying the concrete type.
        return json.fromJson(IFightData.class, json.toJson(sourceFightData));
    }
}
