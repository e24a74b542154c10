/*
 * Parses the server's answer to a team brawl result report. The fight manager reads accepted and
 * refundTicket from it to decide whether to clear or refund the ticket spend, while the log id,
 * quest points and echoed result are only stored.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class ClanWarTeamBrawlFightResultResponseData extends ADataModel {

    private boolean accepted;
    private String logId;
    private int awardedQuestPoints;
    private String fightResult;
    private boolean refundTicket;

    public void setAccepted (boolean accepted) {
        this.accepted = accepted;
    }

    public void setAwardedQuestPoints (int awardedQuestPoints) {
        this.awardedQuestPoints = awardedQuestPoints;
    }

    public void setFightResult (String fightResult) {
        this.fightResult = fightResult;
    }

    public void setLogId (String logId) {
        this.logId = logId;
    }

    public void setRefundTicket (boolean refundTicket) {
        this.refundTicket = refundTicket;
    }

    public boolean isAccepted () {
        return accepted;
    }

    public String getLogId () {
        return logId;
    }

    public int getAwardedQuestPoints () {
        return awardedQuestPoints;
    }

    public String getFightResult () {
        return fightResult;
    }

    public boolean isRefundTicket () {
        return refundTicket;
    }

    @Override
    public void load (JsonValue root) {
        reset();
        JsonValue source = ClanWarJsonUtils.unwrapData(root);
        if (source == null) {
            return;
        }

        accepted = source.getBoolean("accepted", false);
        logId = ClanWarJsonUtils.getString(source, "logId");
        awardedQuestPoints = source.getInt("awardedQuestPoints", 0);
        fightResult = ClanWarJsonUtils.getString(source, "fightResult");
        refundTicket = source.getBoolean("refundTicket", false);
    }

    @Override
    public void reset () {
        super.reset();
        accepted = false;
        logId = null;
        awardedQuestPoints = 0;
        fightResult = null;
        refundTicket = false;
    }
}
