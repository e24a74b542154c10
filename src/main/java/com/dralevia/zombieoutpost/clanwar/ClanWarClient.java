/*
 * Client for the clan service's current-war REST endpoints, built on basicAPIRequest with
 * EngineGlobal.getClanServiceUrl as its base. Plain reads are sent straight away. Calls that take
 * a day, a side or a request model are validated first; on failure they log, pass (null, true) to
 * the callback and send nothing. Request models go back to Pooling.DATA_POOL either at once on
 * validation failure or in a wrapping callback before the caller's callback runs. A caller should
 * therefore not keep using a model after passing it in. Some validators also trim string fields of
 * the model in place before sending.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.logic.guild.ClanTotalBrawlResultData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClanWarClient extends ABasicAPIClient {

    private static final Logger log = LoggerFactory.getLogger(ClanWarClient.class);

    private static final String CURRENT_WAR_PATH = "/clan-war/current";
    private static final String TEAM_BRAWL_PATH = "/clan-war/current/team-brawl";
    /**
     * Day-based reads accept days 1 through 6 inclusive, while quest contributions accept only
     * days 1 through 5.
     */
    private static final int FIRST_WAR_DAY = 1;
    private static final int LAST_QUEST_DAY = 5;
    private static final int LAST_WAR_DAY = 6;

    /**
     * These are the only side strings that validateSide accepts; ClanVsClanInfoDataProvider also
     * uses SIDE_SELF.
     */
    public static final String SIDE_SELF = "self";
    public static final String SIDE_OPPONENT = "opponent";

    /**
     * Values meant for the include argument of requestCurrentConfig, which appends whatever it is
     * given without checking it against these.
     */
    public static final String CONFIG_INCLUDE_CLAN_WAR_CONFIG = "clanWarConfig";
    public static final String CONFIG_INCLUDE_QUEST_PACKAGE = "questPackage";
    public static final String CONFIG_INCLUDE_REWARD_CONFIG = "rewardConfig";

    public void requestCurrentState(APICallback<ClanWarStateResponseData> callback) {
        basicAPIRequest(CURRENT_WAR_PATH + "/state", "GET", null, ClanWarStateResponseData.class, callback);
    }

    public void requestCurrentConfig(APICallback<ClanWarConfigResponseData> callback) {
        requestCurrentConfig(null, callback);
    }

    public void requestCurrentConfig(String include, APICallback<ClanWarConfigResponseData> callback) {
        String endpoint = CURRENT_WAR_PATH + "/config";
        // A null or blank include sends the bare config path; otherwise the trimmed value is
        // added, so " rewardConfig " gives "/clan-war/current/config?include=rewardConfig".
        if (include != null && !include.trim().isEmpty()) {
            endpoint += "?include=" + include.trim();
        }
        basicAPIRequest(endpoint, "GET", null, ClanWarConfigResponseData.class, callback);
    }

    public void requestQuestActionDeltas(int day, APICallback<ClanWarQuestActionDeltasResponseData> callback) {
        // A day outside 1..6, such as 0 or 7, makes validateDay report the failure to the callback
        // itself, so this method only has to return.
        if (!validateDay(day, FIRST_WAR_DAY, LAST_WAR_DAY, "requestQuestActionDeltas", callback)) {
            return;
        }

        basicAPIRequest(
                CURRENT_WAR_PATH + "/days/" + day + "/quest-action-deltas",
                "GET",
                null,
                ClanWarQuestActionDeltasResponseData.class,
                callback
        );
    }

    public void requestDayResults(APICallback<ClanWarDayResultsResponseData> callback) {
        basicAPIRequest(CURRENT_WAR_PATH + "/day-results", "GET", null, ClanWarDayResultsResponseData.class, callback);
    }

    public void requestDailyContributionRanking(int day, String side, APICallback<ClanWarContributionRankingResponseData> callback) {
        if (!validateDay(day, FIRST_WAR_DAY, LAST_WAR_DAY, "requestDailyContributionRanking", callback)) {
            return;
        }
        // The side is checked only after the day, so a request with both values bad logs just the
        // day error.
        if (!validateSide(side, "requestDailyContributionRanking", callback)) {
            return;
        }

        // With day 3 and side "self", the path becomes
        // "/clan-war/current/contribution-ranking?scope=daily&side=self&day=3".
        basicAPIRequest(
                CURRENT_WAR_PATH + "/contribution-ranking?scope=daily&side=" + side + "&day=" + day,
                "GET",
                null,
                ClanWarContributionRankingResponseData.class,
                callback
        );
    }

    public void requestWeeklyContributionRanking(String side, APICallback<ClanWarContributionRankingResponseData> callback) {
        if (!validateSide(side, "requestWeeklyContributionRanking", callback)) {
            return;
        }

        basicAPIRequest(
                CURRENT_WAR_PATH + "/contribution-ranking?scope=weekly&side=" + side,
                "GET",
                null,
                ClanWarContributionRankingResponseData.class,
                callback
        );
    }

    public void submitQuestContributions(ClanWarQuestContributionRequestModel requestModel, APICallback<ClanWarQuestContributionResponseData> callback) {
        // On failure the model is freed here (freeRequestModel skips null) and the callback
        // receives an error; no request is sent.
        if (!validateQuestContributionRequest(requestModel)) {
            freeRequestModel(requestModel);
            handleValidationFailure(callback);
            return;
        }

        basicAPIRequest(
                CURRENT_WAR_PATH + "/quest-contributions",
                "POST",
                requestModel,
                ClanWarQuestContributionResponseData.class,
                (data, isError) -> {
                    // The model is freed before the caller's callback runs, so that callback must
                    // not rely on the request it passed in.
                    freeRequestModel(requestModel);
                    if (callback != null) {
                        callback.handle(data, isError);
                    }
                }
        );
    }

    public void requestMilestoneClaim(ClanWarMilestoneClaimRequestModel requestModel, APICallback<ClanWarMilestoneClaimResponseData> callback) {
        // Passing validation also trims the milestone id in the model, so the trimmed id is what
        // gets sent.
        if (!validateMilestoneClaimRequest(requestModel)) {
            freeRequestModel(requestModel);
            handleValidationFailure(callback);
            return;
        }

        basicAPIRequest(
                CURRENT_WAR_PATH + "/milestone-claims",
                "POST",
                requestModel,
                ClanWarMilestoneClaimResponseData.class,
                (data, isError) -> {
                    freeRequestModel(requestModel);
                    if (callback != null) {
                        callback.handle(data, isError);
                    }
                }
        );
    }

    public void requestTotalBrawlResult(APICallback<ClanTotalBrawlResultData> callback) {
        basicAPIRequest(CURRENT_WAR_PATH + "/total-brawl", "GET", null, ClanTotalBrawlResultData.class, callback);
    }

    public void requestWaveComposition(APICallback<ClanWarWaveCompositionResponseData> callback) {
        basicAPIRequest(CURRENT_WAR_PATH + "/total-brawl/wave-composition", "GET", null, ClanWarWaveCompositionResponseData.class, callback);
    }

    public void replaceWaveComposition(ClanWarTeamCompositionRequestModel requestModel, APICallback<ClanWarWaveCompositionWriteResponseData> callback) {
        // An empty list of waves passes validation; only a null list, a null wave or a blank
        // player id fails it.
        if (!validateWaveCompositionRequest(requestModel)) {
            freeRequestModel(requestModel);
            handleValidationFailure(callback);
            return;
        }

        basicAPIRequest(
                CURRENT_WAR_PATH + "/total-brawl/wave-composition",
                "PUT",
                requestModel,
                ClanWarWaveCompositionWriteResponseData.class,
                (data, isError) -> {
                    freeRequestModel(requestModel);
                    if (callback != null) {
                        callback.handle(data, isError);
                    }
                }
        );
    }

    public void requestTeamBrawlOpponents(APICallback<ClanWarTeamBrawlOpponentsResponseData> callback) {
        basicAPIRequest(
                TEAM_BRAWL_PATH + "/opponents",
                "GET",
                null,
                ClanWarTeamBrawlOpponentsResponseData.class,
                callback
        );
    }

    public void reportTeamBrawlFightResult(ClanWarTeamBrawlFightResultRequestModel requestModel, APICallback<ClanWarTeamBrawlFightResultResponseData> callback) {
        // Passing validation trims the defender id and the ticket-spend id in place before the
        // model is sent.
        if (!validateTeamBrawlFightResultRequest(requestModel)) {
            freeRequestModel(requestModel);
            handleValidationFailure(callback);
            return;
        }

        basicAPIRequest(
                TEAM_BRAWL_PATH + "/fight-results",
                "POST",
                requestModel,
                ClanWarTeamBrawlFightResultResponseData.class,
                (data, isError) -> {
                    freeRequestModel(requestModel);
                    if (callback != null) {
                        callback.handle(data, isError);
                    }
                }
        );
    }

    public void requestTeamBrawlTicketSpendCancellation(ClanWarTeamBrawlTicketSpendCancelRequestModel requestModel, APICallback<ClanWarTeamBrawlTicketSpendCancelResponseData> callback) {
        if (!validateTeamBrawlTicketSpendCancelRequest(requestModel)) {
            freeRequestModel(requestModel);
            handleValidationFailure(callback);
            return;
        }

        basicAPIRequest(
                TEAM_BRAWL_PATH + "/ticket-spend-cancellations",
                "POST",
                requestModel,
                ClanWarTeamBrawlTicketSpendCancelResponseData.class,
                (data, isError) -> {
                    freeRequestModel(requestModel);
                    if (callback != null) {
                        callback.handle(data, isError);
                    }
                }
        );
    }

    public void requestTeamBrawlFightLog(APICallback<ClanWarTeamBrawlFightLogResponseData> callback) {
        basicAPIRequest(TEAM_BRAWL_PATH + "/fight-log", "GET", null, ClanWarTeamBrawlFightLogResponseData.class, callback);
    }

    @Override
    protected String getAPIBaseURL() {
        // Every path in this client is relative to this clan service URL.
        return EngineGlobal.getClanServiceUrl();
    }

    /**
     * Both bounds are inclusive. The method sends the error to the callback itself, so callers
     * only have to return on false.
     */
    private <T extends ADataModel> boolean validateDay(int day, int minDay, int maxDay, String methodName, APICallback<T> callback) {
        if (day < minDay || day > maxDay) {
            log.error("{} failed because day {} was outside {}..{}", methodName, day, minDay, maxDay);
            handleValidationFailure(callback);
            return false;
        }
        return true;
    }

    private <T extends ADataModel> boolean validateSide(String side, String methodName, APICallback<T> callback) {
        // The comparison is case-sensitive and exact, so null, "Self" or " self" are all rejected.
        if (!SIDE_SELF.equals(side) && !SIDE_OPPONENT.equals(side)) {
            log.error("{} failed because side '{}' was invalid", methodName, side);
            handleValidationFailure(callback);
            return false;
        }
        return true;
    }

    private boolean validateQuestContributionRequest(ClanWarQuestContributionRequestModel requestModel) {
        if (requestModel == null) {
            log.error("submitQuestContributions failed because requestModel was null");
            return false;
        }

        // The day is limited to 1..5, not the 1..6 allowed for day-based reads.
        if (requestModel.getDay() < FIRST_WAR_DAY || requestModel.getDay() > LAST_QUEST_DAY) {
            log.error("submitQuestContributions failed because day {} was outside {}..{}",
                    requestModel.getDay(), FIRST_WAR_DAY, LAST_QUEST_DAY);
            return false;
        }

        if (requestModel.getQuests().size == 0) {
            log.error("submitQuestContributions failed because quests were empty");
            return false;
        }

        // The first invalid entry ends the check. A count of 0 is accepted, while null or negative
        // counts are rejected.
        for (ObjectMap.Entry<String, Integer> entry : requestModel.getQuests()) {
            if (entry.key == null || entry.key.trim().isEmpty()) {
                log.error("submitQuestContributions failed because quests contained a blank quest id");
                return false;
            }
            if (entry.value == null || entry.value < 0) {
                log.error("submitQuestContributions failed because quest {} had invalid count {}", entry.key, entry.value);
                return false;
            }
        }

        return true;
    }

    private boolean validateMilestoneClaimRequest(ClanWarMilestoneClaimRequestModel requestModel) {
        if (requestModel == null) {
            log.error("requestMilestoneClaim failed because requestModel was null");
            return false;
        }

        if (requestModel.getMilestoneId() == null || requestModel.getMilestoneId().trim().isEmpty()) {
            log.error("requestMilestoneClaim failed because milestoneId was blank");
            return false;
        }

        // The trim happens only after the blank check passes, so " m1 " is sent as "m1".
        requestModel.setMilestoneId(requestModel.getMilestoneId().trim());
        return true;
    }

    private boolean validateWaveCompositionRequest(ClanWarTeamCompositionRequestModel requestModel) {
        if (requestModel == null) {
            log.error("replaceWaveComposition failed because requestModel was null");
            return false;
        }

        Array<ClanWarTeamCompositionRequestModel.Wave> waves = requestModel.getWaves();
        if (waves == null) {
            log.error("replaceWaveComposition failed because waves was null");
            return false;
        }

        for (int waveIndex = 0; waveIndex < waves.size; waveIndex++) {
            ClanWarTeamCompositionRequestModel.Wave wave = waves.get(waveIndex);
            if (wave == null) {
                log.error("replaceWaveComposition failed because wave {} was null", waveIndex);
                return false;
            }

            for (int playerIndex = 0; playerIndex < wave.getPlayerIds().size; playerIndex++) {
                String playerId = wave.getPlayerIds().get(playerIndex);
                if (playerId == null || playerId.trim().isEmpty()) {
                    // The log reports the wave's own index from the model, which can differ from
                    // its position in the list.
                    log.error("replaceWaveComposition failed because player id at wave {} slot {} was blank", wave.getWaveIndex(), playerIndex);
                    return false;
                }
            }
        }

        return true;
    }

    private boolean validateTeamBrawlFightResultRequest(ClanWarTeamBrawlFightResultRequestModel requestModel) {
        if (requestModel == null) {
            log.error("reportTeamBrawlFightResult failed because requestModel was null");
            return false;
        }

        if (requestModel.getDefenderPlayerId() == null || requestModel.getDefenderPlayerId().trim().isEmpty()) {
            log.error("reportTeamBrawlFightResult failed because defenderPlayerId was blank");
            return false;
        }

        if (requestModel.getTicketSpendId() == null || requestModel.getTicketSpendId().trim().isEmpty()) {
            log.error("reportTeamBrawlFightResult failed because ticketSpendId was blank");
            return false;
        }

        // The result must be exactly "win" or "loss": case-sensitive and untrimmed, so " win"
        // fails.
        if (!"win".equals(requestModel.getFightResult()) && !"loss".equals(requestModel.getFightResult())) {
            log.error("reportTeamBrawlFightResult failed because fightResult {} was invalid", requestModel.getFightResult());
            return false;
        }

        // Both ids are trimmed only after every check has passed.
        requestModel.setDefenderPlayerId(requestModel.getDefenderPlayerId().trim());
        requestModel.setTicketSpendId(requestModel.getTicketSpendId().trim());
        return true;
    }

    private boolean validateTeamBrawlTicketSpendCancelRequest(ClanWarTeamBrawlTicketSpendCancelRequestModel requestModel) {
        if (requestModel == null) {
            log.error("requestTeamBrawlTicketSpendCancellation failed because requestModel was null");
            return false;
        }

        if (requestModel.getTicketSpendId() == null || requestModel.getTicketSpendId().trim().isEmpty()) {
            log.error("requestTeamBrawlTicketSpendCancellation failed because ticketSpendId was blank");
            return false;
        }

        requestModel.setTicketSpendId(requestModel.getTicketSpendId().trim());
        return true;
    }

    private <T extends ADataModel> void handleValidationFailure(APICallback<T> callback) {
        if (callback != null) {
            // Every validation failure is reported as null data with the error flag set, so
            // callbacks should check the flag before reading data.
            callback.handle(null, true);
        }
    }

    private void freeRequestModel(ABasicAPIClient.RequestModel requestModel) {
        // A null model is skipped, because the validation-failure paths call this even when the
        // model itself was null.
        if (requestModel == null) {
            return;
        }
        Pooling.DATA_POOL.free(requestModel);
    }
}
