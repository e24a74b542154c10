/*
 * Chat message data for a clan brawl PvP fight result, tagged BRAWL_PVP_FIGHTS_RESULTS, pairing
 * the local player's own clan with an opponent clan. Loading clears everything, then fills the own
 * side from the clan manager's current clan data and the opponent side, winner flag and replay id
 * from the incoming JSON, which may be flat or nested under "payload". Nothing is loaded at all
 * unless both the clan manager and the own clan data are available. Clan power is kept as text,
 * defaulting to "0".
 */
package com.dralevia.zombieoutpost.communication.chat.achivement.event;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClanFlagData;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

public class BrawlPvpFightsResultsActivityMessageDataModel extends ActivityMessageDataModel {
    /**
     * Both flag objects are final and refilled in place through setFrom, load and reset, so
     * callers holding the getter's result see later loads.
     */
    private final ClanFlagData ownClanFlagData = new ClanFlagData();
    private String ownClanPlayerUsername;
    private String ownClanName;
    private String ownClanPower;

    private final ClanFlagData opponentClanFlagData = new ClanFlagData();
    private String opponentClanPlayerUsername;
    private String opponentClanName;
    private String opponentClanPower;

    private boolean ownClanPlayerWon;
    private String replayId;

    public ClanFlagData getOwnClanFlagData() {
        return ownClanFlagData;
    }

    public String getOwnClanPlayerUsername() {
        return ownClanPlayerUsername;
    }

    public String getOwnClanName() {
        return ownClanName;
    }

    public String getOwnClanPower() {
        return ownClanPower;
    }

    public ClanFlagData getOpponentClanFlagData() {
        return opponentClanFlagData;
    }

    public String getOpponentClanPlayerUsername() {
        return opponentClanPlayerUsername;
    }

    public String getOpponentClanName() {
        return opponentClanName;
    }

    public String getOpponentClanPower() {
        return opponentClanPower;
    }

    public boolean isOwnClanPlayerWon() {
        return ownClanPlayerWon;
    }

    public String getReplayId() {
        return replayId;
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.BRAWL_PVP_FIGHTS_RESULTS;
    }

    @Override
    public void load(JsonValue rootValue) {
        // Clearing first means every early return below leaves the defaults ("" names, "0" powers,
        // false winner) instead of the previous message's values.
        reset();
        if (rootValue == null) {
            return;
        }

        // Data may arrive wrapped in a "payload" object or flat; when no "payload" child exists
        // the root itself is read.
        JsonValue dataValue = rootValue.get("payload");
        if (dataValue == null) dataValue = rootValue;

        ClansManager clansManager = ClansManager.get();
        // Returning here, or on missing own clan data below, also skips the opponent fields, since
        // those are read only after the own side is filled.
        if (clansManager == null) return;

        ClanData ownClanData = clansManager.getOwnClanData();
        if (ownClanData == null) return;

        ownClanFlagData.setFrom(ownClanData.getClanFlagData());
        ownClanPlayerUsername = "SamplePlayer";
        ownClanName = ownClanData.getTitle();
        ownClanPower = ownClanData.getPower();

        opponentClanFlagData.load(dataValue.get("opponentClanFlagData"));
        opponentClanPlayerUsername = dataValue.getString("opponentClanPlayerUsername", "");
        opponentClanName = dataValue.getString("opponentClanName", "");
        // The opponent's power is read from "opponentPower", not "opponentClanPower"; each missing
        // opponent field falls back to the same value reset assigns.
        opponentClanPower = dataValue.getString("opponentPower", "0");

        ownClanPlayerWon = dataValue.getBoolean("ownClanPlayerWon", false);
        replayId = dataValue.getString("replayId", "");
    }

    /**
     * Returns the same flag as isOwnClanPlayerWon.
     */
    public boolean ownClanPlayerWon() {
        return ownClanPlayerWon;
    }

    @Override
    public void reset() {
        super.reset();
        ownClanFlagData.reset();
        ownClanPlayerUsername = "";
        ownClanName = "";
        ownClanPower = "0";

        opponentClanFlagData.reset();
        opponentClanPlayerUsername = "";
        opponentClanName = "";
        opponentClanPower = "0";

        ownClanPlayerWon = false;
        replayId = "";
    }
}
