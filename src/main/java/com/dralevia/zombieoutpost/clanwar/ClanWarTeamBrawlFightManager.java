/*
 * Runs one clan war team brawl fight from request to result. It checks both players, loads the
 * defender's profile, snapshots both sides' fight data, reserves a War Ticket spend and marks it
 * started, then simulates the fight in the background. It plays the fight on screen only after the
 * outcome has been saved. Each step is asynchronous and chained through callbacks, and every
 * failure calls clearCurrentFightRequest. The fields hold the single active fight, guarded by
 * fightInProgress. Afterwards consumePendingResult hands the result to the result screen and
 * reports it, and the server's answer decides whether the spend is cleared or refunded.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Json;
import com.dralevia.engine.api.API;
import com.dralevia.engine.utils.NetworkConnectivity;
import com.dralevia.zombieoutpost.data.PlayerInfoData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.arena.response.ArenaFightResponseData;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.shim.fightsim.ArenaFightResult;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClanWarTeamBrawlFightManager {

    private static final Logger log = LoggerFactory.getLogger(ClanWarTeamBrawlFightManager.class);
    /**
     * Each thread gets its own Json instance for snapshotting; ignoring unknown fields lets
     * parsing skip JSON keys that have no matching field instead of failing.
     */
    private static final ThreadLocal<Json> SNAPSHOT_JSON = new ThreadLocal<Json>() {
        @Override
        protected Json initialValue () {
            Json json = new Json();
            json.setIgnoreUnknownFields(true);
            return json;
        }
    };

    /**
     * True from the moment a fight is requested until the result is consumed or any step fails;
     * requestFight refuses to start while it is set, so the single set of fields below belongs to
     * one fight.
     */
    private boolean fightInProgress;
    /**
     * Set only after the completed ticket spend has been saved; consumePendingResult returns
     * nothing until then.
     */
    private boolean pendingResultScreen;
    private String currentFightSeed;
    private ArenaFightResult lastResult;
    private String attackerUserId;
    private String defenderUserId;
    /**
     * Random UUID created per fight in startFight; it identifies the War Ticket spend through the
     * reserve, started, completed, report and clear or refund calls.
     */
    private String currentTicketSpendId;
    /**
     * Either "win" or "loss" from resolveTeamBrawlFightResult; it stays null until the completed
     * spend is saved.
     */
    private String currentFightResult;

    public ArenaFightResult getLastResult () {
        return lastResult;
    }

    public String getAttackerUserId () {
        return attackerUserId;
    }

    public String getDefenderUserId () {
        return defenderUserId;
    }

    /**
     * Returns true once the defender profile request has been sent, not when the fight actually
     * starts; later failures show up only as log warnings and a reset to idle. It rejects a
     * missing defender id, a fight already running, missing save data, attacking yourself, or a
     * team brawl the clan war manager says cannot start.
     */
    public boolean requestFight (String defenderPlayerId) {
        if (defenderPlayerId == null || defenderPlayerId.isEmpty()) {
            log.warn("Unable to start team brawl fight: defender id missing");
            return false;
        }

        if (fightInProgress) {
            log.warn("Unable to start team brawl fight: another fight is already in progress");
            return false;
        }

        SaveData saveData = API.get(SaveData.class);
        if (saveData == null || saveData.get() == null || saveData.getCurrentGameAccount() == null) {
            log.warn("Unable to start team brawl fight: save data missing");
            return false;
        }

        String ownUserId = saveData.getCurrentGameAccount().getGameAccountId();
        if (ownUserId == null || ownUserId.isEmpty() || ownUserId.equals(defenderPlayerId)) {
            log.warn("Unable to start team brawl fight: invalid attacker or defender id");
            return false;
        }

        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        if (clanWarManager == null || !clanWarManager.canStartTeamBrawlFight()) {
            log.warn("Unable to start team brawl fight: team brawl is unavailable");
            return false;
        }

        // Set before the network request so that a second call made while the profile is loading
        // is rejected.
        fightInProgress = true;
        RemoteSaveDataManager.requestPlayerInfoData(defenderPlayerId, new NetworkConnectivity.IServerCallback<PlayerInfoData>() {
            @Override
            public void handle (PlayerInfoData data, int statusCode) {
                // A profile without general or military gear data cannot produce fight data, so
                // the request is dropped.
                if (data == null || data.getGeneralData() == null || data.getMilitaryGearData() == null) {
                    clearCurrentFightRequest();
                    return;
                }

                IFightData defenderFightData = createDefenderFightData(defenderPlayerId, data);
                // The attacker's fight data is generated from the local save when the profile
                // arrives; startFight already resets state when it returns false, so only a
                // warning is logged here.
                if (!startFight(ownUserId, defenderPlayerId, saveData.get().generateFightData(), defenderFightData)) {
                    log.warn("Unable to start team brawl fight against {}", defenderPlayerId);
                }
            }

            @Override
            public void failed (Throwable t) {
                clearCurrentFightRequest();
                log.warn("Failed to load team brawl opponent data for {}", defenderPlayerId, t);
            }

            @Override
            public void cancelled () {
                clearCurrentFightRequest();
                log.warn("Cancelled loading team brawl opponent data for {}", defenderPlayerId);
            }
        });

        return true;
    }

    /**
     * Returns the stored result once per fight: the first call after the completed spend is saved
     * clears the pending flag, frees the manager for a new fight and sends the result report.
     * Later calls return null until another fight finishes, while lastResult and the user ids stay
     * readable.
     */
    public ArenaFightResult consumePendingResult () {
        if (!pendingResultScreen || lastResult == null) {
            return null;
        }
        pendingResultScreen = false;
        fightInProgress = false;
        reportTeamBrawlFightResult(defenderUserId, currentTicketSpendId, currentFightResult);
        return lastResult;
    }

    /**
     * Second stage, run once the defender profile has loaded. It validates input, checks that the
     * background simulator is free, freezes both sides' data and then reserves a War Ticket, with
     * the rest continuing in callbacks. It returns false only for failures found before the
     * reservation request is sent.
     */
    private boolean startFight (String ownUserId, String opponentId, IFightData ownData, IFightData opponentData) {
        if (!validateFightRequest(ownUserId, opponentId, ownData, opponentData)) {
            clearCurrentFightRequest();
            return false;
        }

        ClanWarTeamBrawlFightSystem fightSystem = API.get(ClanWarTeamBrawlFightSystem.class);
        if (fightSystem == null || !fightSystem.canSimulateFight()) {
            clearCurrentFightRequest();
            log.warn("Unable to start team brawl fight: fight system unavailable");
            return false;
        }
        // Working on copies means changes to the save or profile objects after this point cannot
        // alter the fight that is simulated and played.
        final IFightData frozenOwnData = snapshotFightData(ownData);
        final IFightData frozenOpponentData = snapshotFightData(opponentData);
        if (frozenOwnData == null || frozenOpponentData == null) {
            clearCurrentFightRequest();
            log.warn("Unable to start team brawl fight: failed to snapshot fight data");
            return false;
        }
        // Fills the id only when the snapshot has none, so an id already in the data is kept; the
        // defender's data already had playerId set by createDefenderFightData.
        assignMissingUserId(frozenOwnData, ownUserId);
        assignMissingUserId(frozenOpponentData, opponentId);

        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        if (clanWarManager == null) {
            clearCurrentFightRequest();
            log.warn("Unable to start team brawl fight: clan war manager unavailable");
            return false;
        }

        // A fresh id per attempt, so a new fight never reuses an earlier spend.
        final String ticketSpendId = UUID.randomUUID().toString();
        // A false return means the reservation request could not be issued, and a false reserved
        // flag means the reservation failed; both reset the fight. The spend must be reserved and
        // then marked started before the simulation runs, so it is recorded before any result
        // exists.
        if (!clanWarManager.reserveTeamBrawlWarTicket(opponentId, ticketSpendId, reserved -> {
            if (!reserved) {
                clearCurrentFightRequest();
                log.warn("Unable to start team brawl fight: failed to reserve War Ticket");
                return;
            }

            // Same pattern as the reservation: the return value covers sending the request and the
            // callback flag covers its outcome.
            if (!clanWarManager.markTeamBrawlTicketSpendStarted(ticketSpendId, started -> {
                if (!started) {
                    clearCurrentFightRequest();
                    log.warn("Unable to start team brawl fight: failed to mark War Ticket spend started");
                    return;
                }

                startSimulatedFight(fightSystem, ownUserId, opponentId, frozenOwnData, frozenOpponentData, ticketSpendId);
            })) {
                clearCurrentFightRequest();
                log.warn("Unable to start team brawl fight: failed to request War Ticket started save");
            }
        })) {
            clearCurrentFightRequest();
            log.warn("Unable to start team brawl fight: failed to reserve War Ticket");
            return false;
        }

        return true;
    }

    /**
     * Third stage, reached only after the spend is marked started. It records who is fighting,
     * clears any previous result, picks a random seed and runs the fight in the background. The
     * visible fight is played only after the outcome has been saved against the ticket spend.
     */
    private void startSimulatedFight (ClanWarTeamBrawlFightSystem fightSystem, String ownUserId, String opponentId,
                                      IFightData ownData, IFightData opponentData, String ticketSpendId) {
        attackerUserId = ownUserId;
        defenderUserId = opponentId;
        currentTicketSpendId = ticketSpendId;
        currentFightResult = null;
        lastResult = null;
        pendingResultScreen = false;
        // The seed is libGDX's shared random long written as a decimal string, for example -42
        // becomes "-42"; the same string goes to both simulateFight and playFight.
        final String seed = String.valueOf(MathUtils.random.nextLong());
        currentFightSeed = seed;

        if (!fightSystem.simulateFight(ownData, opponentData, seed, result -> {
            // The simulated result carries only win or lose, so here it gains the frozen data of
            // both sides and a zero-points response naming the opponent.
            result.setOwnData(ownData);
            result.setOpponentData(opponentData);
            result.setData(createResponseData(opponentId));
            final String fightResult = resolveTeamBrawlFightResult(result);
            ClanWarManager clanWarManager = API.get(ClanWarManager.class);
            // A missing manager, a request that cannot be sent or a failed save all reset the
            // fight; the result is stored and the fight played only after the completed spend with
            // its win or loss has been saved.
            if (clanWarManager == null || !clanWarManager.markTeamBrawlTicketSpendCompleted(ticketSpendId, fightResult, completed -> {
                if (!completed) {
                    clearCurrentFightRequest();
                    log.warn("Unable to complete team brawl fight: failed to save completed War Ticket spend");
                    return;
                }

                lastResult = result;
                currentFightResult = fightResult;
                pendingResultScreen = true;
                // Runs the on-screen fight with the same frozen data and seed that the background
                // simulation used.
                fightSystem.playFight(ownData, opponentData, seed);
            })) {
                clearCurrentFightRequest();
                log.warn("Unable to complete team brawl fight: failed to request completed War Ticket spend save");
            }
        })) {
            clearCurrentFightRequest();
            log.warn("Unable to start team brawl fight: simulation did not start");
        }
    }

    /**
     * Repeats the id checks from requestFight because startFight receives its arguments
     * separately, and adds a null check on both fight data objects; for example the ids "a" and
     * "a" fail as the same player.
     */
    private boolean validateFightRequest (String ownUserId, String opponentId, IFightData ownData, IFightData opponentData) {
        if (ownUserId == null || ownUserId.isEmpty()) {
            log.warn("Unable to start team brawl fight: attacker id missing");
            return false;
        }
        if (opponentId == null || opponentId.isEmpty()) {
            log.warn("Unable to start team brawl fight: defender id missing");
            return false;
        }
        if (ownUserId.equals(opponentId)) {
            log.warn("Unable to start team brawl fight: same player on both sides");
            return false;
        }
        if (ownData == null || opponentData == null) {
            log.warn("Unable to start team brawl fight: fight data missing");
            return false;
        }
        return true;
    }

    /**
     * Combat data comes from the military gear data, while name, character, avatar, frame and
     * title come from the general data, and the requested id is always written as the user id.
     */
    private IFightData createDefenderFightData (String playerId, PlayerInfoData playerInfoData) {
        IFightData fightData = playerInfoData.getMilitaryGearData().generateFightData();
        fightData.setUserId(playerId);
        fightData.setUsername(playerInfoData.getGeneralData().getUsername());
        fightData.setCharacter(playerInfoData.getGeneralData().getCharacterName());
        fightData.setAvatar(playerInfoData.getGeneralData().getAvatarName());
        fightData.setFrame(playerInfoData.getGeneralData().getFrameName());
        fightData.setTitle(playerInfoData.getGeneralData().getTitleName());
        fightData.setMissionLevel(playerInfoData.getMilitaryGearData().getMissionLevel());
        return fightData;
    }

    private void assignMissingUserId (IFightData fightData, String userId) {
        if (fightData == null || userId == null || userId.isEmpty()) {
            return;
        }
        String currentUserId = fightData.getUserId();
        if (currentUserId == null || currentUserId.isEmpty()) {
            fightData.setUserId(userId);
        }
    }

    /**
     * Copies by writing the data to JSON and reading it back into a new object; returns null for
     * null input.
     */
    private IFightData snapshotFightData (IFightData fightData) {
        if (fightData == null) {
            return null;
        }

        Json json = SNAPSHOT_JSON.get();
        return json.fromJson(IFightData.class, json.toJson(fightData));
    }

    /**
     * Fills the arena-style response with zero for every rank and points field; only the opponent
     * id is carried.
     */
    private ArenaFightResponseData createResponseData (String opponentId) {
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

    /**
     * Maps the outcome to the string saved and reported with the ticket spend: WIN gives "win",
     * while LOSE, any other value or a null result all give "loss".
     */
    private String resolveTeamBrawlFightResult (ArenaFightResult result) {
        if (result != null && result.getFightResult() == FightSimResult.FightResult.WIN) {
            return "win";
        }
        return "loss";
    }

    /**
     * The fight's local state is already released by consumePendingResult, so the server's answer
     * only decides the ticket spend. Accepted clears it, a non-accepted answer with refundTicket
     * set refunds it, and an error or any other answer leaves it as it is. Nothing is sent when
     * the clan war manager is unavailable.
     */
    private void reportTeamBrawlFightResult (String defenderUserId, String ticketSpendId, String fightResult) {
        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        if (clanWarManager == null) {
            return;
        }

        clanWarManager.reportTeamBrawlFightResult(defenderUserId, ticketSpendId, fightResult,
                (response, error) -> {
                    if (!error && response != null && response.isAccepted()) {
                        // The server accepted the result, so the reserved ticket spend can be cleared.
                        clanWarManager.clearTeamBrawlTicketSpend(ticketSpendId, cleared -> {
                            if (!cleared) {
                                log.warn("Failed to clear accepted team brawl ticket spend {}", ticketSpendId);
                            }
                        });
                        return;
                    }

                    if (!error && response != null && response.isRefundTicket()) {
                        clanWarManager.refundTeamBrawlTicketSpend(ticketSpendId, refunded -> {
                            if (!refunded) {
                                log.warn("Failed to refund rejected team brawl ticket spend {}", ticketSpendId);
                            }
                        });
                    }
                }
        );
    }

    /**
     * Returns the manager to idle from any stage; it also runs inside the async callbacks, so it
     * is the place that releases fightInProgress on failure.
     */
    private void clearCurrentFightRequest () {
        attackerUserId = null;
        defenderUserId = null;
        lastResult = null;
        fightInProgress = false;
        pendingResultScreen = false;
        currentFightSeed = null;
        currentTicketSpendId = null;
        currentFightResult = null;
    }
}
