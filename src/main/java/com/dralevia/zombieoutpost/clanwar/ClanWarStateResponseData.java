/*
 * Parses the clan war state response into typed fields and works out status flags from them. load
 * passes the response to ClanWarJsonUtils.unwrapData, then fills the scalar fields and builds each
 * nested object through a private helper that returns null when the key is missing or JSON null.
 * The predicate methods read only fields that load sets, so they describe the last loaded
 * response. After reset, or when unwrapping returns null, every predicate returns false and hasWar
 * is false.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class ClanWarStateResponseData extends ADataModel {
    /**
     * Compared with the server's strings with the constant first, so a null field gives false
     * instead of throwing.
     */
    private static final String SIDE_SELF = "self";
    private static final String RESULT_WIN = "win";
    private static final String RESULT_LOSS = "loss";
    private static final String TEAM_BRAWL_OPEN = "open";
    private static final String TOTAL_BRAWL_COMPLETE = "complete";

    private boolean hasWar;
    private String warId;
    private String reasonCode;
    /**
     * Boxed so that null can mean no value; reset sets it to null.
     */
    private Integer day;
    private ClanWarPointsPairData todayQuestPoints;
    private ClanWarPointsPairData clanPoints;
    private ClanWarEnemyClanData selfClan;
    private ClanWarEnemyClanData enemyClan;
    private ClanWarMvpData mvp;
    private ClanWarModeStateData teamBrawl;
    private ClanWarModeStateData totalBrawl;
    private String result;
    /**
     * In hasFinishedWarResult only null versus non-null matters here, so a change of 0 still
     * counts as a finished result.
     */
    private Integer tierPointChange;

    public void setClanPoints(ClanWarPointsPairData clanPoints) {
        this.clanPoints = clanPoints;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public void setEnemyClan(ClanWarEnemyClanData enemyClan) {
        this.enemyClan = enemyClan;
    }

    public void setHasWar(boolean hasWar) {
        this.hasWar = hasWar;
    }

    public void setMvp(ClanWarMvpData mvp) {
        this.mvp = mvp;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setSelfClan(ClanWarEnemyClanData selfClan) {
        this.selfClan = selfClan;
    }

    public void setTeamBrawl(ClanWarModeStateData teamBrawl) {
        this.teamBrawl = teamBrawl;
    }

    public void setTierPointChange(Integer tierPointChange) {
        this.tierPointChange = tierPointChange;
    }

    public void setTodayQuestPoints(ClanWarPointsPairData todayQuestPoints) {
        this.todayQuestPoints = todayQuestPoints;
    }

    public void setTotalBrawl(ClanWarModeStateData totalBrawl) {
        this.totalBrawl = totalBrawl;
    }

    public void setWarId(String warId) {
        this.warId = warId;
    }

    public boolean isHasWar() {
        return hasWar;
    }

    public String getWarId() {
        return warId;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public Integer getDay() {
        return day;
    }

    public ClanWarPointsPairData getTodayQuestPoints() {
        return todayQuestPoints;
    }

    public ClanWarPointsPairData getClanPoints() {
        return clanPoints;
    }

    public ClanWarEnemyClanData getSelfClan() {
        return selfClan;
    }

    public ClanWarEnemyClanData getEnemyClan() {
        return enemyClan;
    }

    public ClanWarMvpData getMvp() {
        return mvp;
    }

    public ClanWarModeStateData getTeamBrawl() {
        return teamBrawl;
    }

    public ClanWarModeStateData getTotalBrawl() {
        return totalBrawl;
    }

    public String getResult() {
        return result;
    }

    public Integer getTierPointChange() {
        return tierPointChange;
    }

    public boolean isTeamBrawlOpen() {
        return teamBrawl != null && TEAM_BRAWL_OPEN.equals(teamBrawl.getState());
    }

    public boolean isTotalBrawlComplete() {
        return totalBrawl != null && TOTAL_BRAWL_COMPLETE.equals(totalBrawl.getState());
    }

    /**
     * For example, a result of null with tierPointChange 0 returns true, while a result of null
     * with tierPointChange null returns false.
     */
    public boolean hasFinishedWarResult() {
        return tierPointChange != null || RESULT_WIN.equals(result) || RESULT_LOSS.equals(result);
    }

    /**
     * Uses the first source that has a value. winnerSide comes first and counts as a win only when
     * it is "self". Next comes winnerGuildId compared with selfClan's id, when both are present.
     * The last fallback is result equal to "win". So winnerSide "enemy" returns false even when
     * result is "win", because the later checks are never reached.
     */
    public boolean isTotalBrawlWin() {
        if (totalBrawl != null) {
            if (totalBrawl.getWinnerSide() != null) {
                return SIDE_SELF.equals(totalBrawl.getWinnerSide());
            }
            // If winnerGuildId is set but selfClan is null, the check falls through to the result
            // string.
            if (totalBrawl.getWinnerGuildId() != null && selfClan != null) {
                return totalBrawl.getWinnerGuildId().equals(selfClan.getId());
            }
        }
        return RESULT_WIN.equals(result);
    }

    @Override
    public void load(JsonValue response) {
        // Reset comes first, so fields missing from the new response do not keep values from the
        // previous one.
        reset();
        // A null return from unwrapData leaves the whole model in its reset state.
        JsonValue raw = ClanWarJsonUtils.unwrapData(response);
        if (raw == null) {
            return;
        }

        // A missing hasWar key counts as no war.
        hasWar = raw.getBoolean("hasWar", false);
        warId = ClanWarJsonUtils.getString(raw, "warId");
        reasonCode = ClanWarJsonUtils.getString(raw, "reasonCode");
        day = ClanWarJsonUtils.getInteger(raw, "day");
        todayQuestPoints = loadPointsPair(raw.get("todayQuestPoints"));
        clanPoints = loadPointsPair(raw.get("clanPoints"));
        // selfClan and enemyClan use the same type and the same parser.
        selfClan = loadClan(raw.get("selfClan"));
        enemyClan = loadEnemyClan(raw.get("enemyClan"));
        mvp = loadMvp(raw.get("mvp"));
        teamBrawl = loadModeState(raw.get("teamBrawl"));
        totalBrawl = loadModeState(raw.get("totalBrawl"));
        result = ClanWarJsonUtils.getString(raw, "result");
        tierPointChange = ClanWarJsonUtils.getInteger(raw, "tierPointChange");
    }

    @Override
    public void reset() {
        // super.reset clears the state held by ADataModel before this class's own fields are
        // cleared.
        super.reset();
        hasWar = false;
        warId = null;
        reasonCode = null;
        day = null;
        todayQuestPoints = null;
        clanPoints = null;
        selfClan = null;
        enemyClan = null;
        mvp = null;
        teamBrawl = null;
        totalBrawl = null;
        result = null;
        tierPointChange = null;
    }

    /**
     * Each helper builds a new object on every call instead of refilling the old one. Objects
     * handed out by getters before a reload therefore keep their earlier values.
     */
    private ClanWarPointsPairData loadPointsPair(JsonValue raw) {
        if (raw == null || raw.isNull()) {
            return null;
        }
        ClanWarPointsPairData data = new ClanWarPointsPairData();
        data.load(raw);
        return data;
    }

    private ClanWarEnemyClanData loadClan(JsonValue raw) {
        if (raw == null || raw.isNull()) {
            return null;
        }
        ClanWarEnemyClanData data = new ClanWarEnemyClanData();
        data.load(raw);
        return data;
    }

    /**
     * Passes straight to loadClan, so the enemy clan is parsed exactly like selfClan.
     */
    private ClanWarEnemyClanData loadEnemyClan(JsonValue raw) {
        return loadClan(raw);
    }

    private ClanWarMvpData loadMvp(JsonValue raw) {
        if (raw == null || raw.isNull()) {
            return null;
        }
        ClanWarMvpData data = new ClanWarMvpData();
        data.load(raw);
        return data;
    }

    /**
     * Returns null when the key is missing or JSON null; isTeamBrawlOpen and isTotalBrawlComplete
     * treat a null mode as false.
     */
    private ClanWarModeStateData loadModeState(JsonValue raw) {
        if (raw == null || raw.isNull()) {
            return null;
        }
        ClanWarModeStateData data = new ClanWarModeStateData();
        data.load(raw);
        return data;
    }
}
