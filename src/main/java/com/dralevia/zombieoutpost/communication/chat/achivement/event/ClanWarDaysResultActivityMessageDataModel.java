/*
 * Carries the outcome of a clan war day for chat: each clan's id, name, formatted power, flag
 * cosmetics, MVP and points. load resets everything, reads points from previousDayResult, then
 * reads clan and MVP details from state, sending each side through the shared helpers
 * loadClanInto, readMvpUsername and readMvpUserId. Any missing block leaves that side at its reset
 * values. ownClanWon and draw compare only the point totals.
 */
package com.dralevia.zombieoutpost.communication.chat.achivement.event;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.clans.ClanFlagData;
import com.dralevia.zombieoutpost.clans.ClanPowerFormatter;
import com.dralevia.zombieoutpost.clans.ClansGameData;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;
import com.dralevia.zombieoutpost.data.game.GameData;

public class ClanWarDaysResultActivityMessageDataModel extends ActivityMessageDataModel {

    /**
     * Created once and refilled in place; reset clears it instead of replacing it, so the getter
     * always returns the same instance.
     */
    private final ClanFlagData ownClanFlagData = new ClanFlagData();
    private String ownClanId;
    private String ownClanMVP;
    private String ownClanMVPUserId;
    private String ownClanName;
    private String ownClanPower;
    private int ownClanPoints;

    private final ClanFlagData opponentClanFlagData = new ClanFlagData();
    private String opponentClanId;
    private String opponentClanMVP;
    private String opponentClanMVPUserId;
    private String opponentClanName;
    private String opponentClanPower;
    private int opponentClanPoints;

    public ClanFlagData getOwnClanFlagData() {
        return this.ownClanFlagData;
    }

    public String getOwnClanId() {
        return this.ownClanId;
    }

    public String getOwnClanMVP() {
        return this.ownClanMVP;
    }

    public String getOwnClanMVPUserId() {
        return this.ownClanMVPUserId;
    }

    public String getOwnClanName() {
        return this.ownClanName;
    }

    public String getOwnClanPower() {
        return this.ownClanPower;
    }

    public int getOwnClanPoints() {
        return this.ownClanPoints;
    }

    public ClanFlagData getOpponentClanFlagData() {
        return this.opponentClanFlagData;
    }

    public String getOpponentClanId() {
        return this.opponentClanId;
    }

    public String getOpponentClanMVP() {
        return this.opponentClanMVP;
    }

    public String getOpponentClanMVPUserId() {
        return this.opponentClanMVPUserId;
    }

    public String getOpponentClanName() {
        return this.opponentClanName;
    }

    public String getOpponentClanPower() {
        return this.opponentClanPower;
    }

    public int getOpponentClanPoints() {
        return this.opponentClanPoints;
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.CLAN_WAR_DAYS_RESULT;
    }

    @Override
    public void load(JsonValue jsonValue) {
        reset();
        if (jsonValue == null) return;
        // Fields may arrive wrapped under payload or at the top level; both are accepted.
        JsonValue payload = jsonValue.get("payload");
        if (payload != null) {
            jsonValue = payload;
        }

        JsonValue previousDayResult = jsonValue.get("previousDayResult");
        // Points are read before and independently of state, so a message with scores but no state
        // still gives a winner or draw while ids, names and MVPs stay empty and power stays "0".
        if (previousDayResult != null && !previousDayResult.isNull()) {
            JsonValue finalQuestPoints = previousDayResult.get("finalQuestPoints");
            if (finalQuestPoints != null) {
                this.ownClanPoints = finalQuestPoints.getInt("self", 0);
                this.opponentClanPoints = finalQuestPoints.getInt("opponent", 0);
            }
        }

        JsonValue state = jsonValue.get("state");
        if (state == null) return;

        // The isOwnClan flag picks which scalar fields the helper fills, so the flag object passed
        // must belong to the same side.
        loadClanInto(state.get("selfClan"), this.ownClanFlagData, true);
        loadClanInto(state.get("enemyClan"), this.opponentClanFlagData, false);

        JsonValue mvp = state.get("mvp");
        if (mvp != null) {
            JsonValue selfMVP = mvp.get("self");
            this.ownClanMVP = readMvpUsername(selfMVP);
            this.ownClanMVPUserId = readMvpUserId(selfMVP);

            JsonValue opponentMVP = mvp.get("opponent");
            this.opponentClanMVP = readMvpUsername(opponentMVP);
            this.opponentClanMVPUserId = readMvpUserId(opponentMVP);
        }
    }

    /**
     * A missing or JSON-null clan object leaves that side untouched. Id and power come from the
     * clan object itself, power defaulting to "0" before formatting, while name and cosmetics need
     * clanInfo.
     */
    private void loadClanInto(JsonValue clanValue, ClanFlagData flagData, boolean isOwnClan) {
        if (clanValue == null || clanValue.isNull()) return;

        String power = ClanPowerFormatter.formatBackendPower(clanValue.getString("power", "0"));
        String clanName = "";
        String clanId = clanValue.getString("id", "");

        JsonValue clanInfo = clanValue.get("clanInfo");
        if (clanInfo != null) {
            clanName = clanInfo.getString("name", "");
        }
        if (clanInfo != null) {
            // Resolve each clan cosmetic against the client registry, falling back to the default.
            ClansGameData clansGameData = GameData.get().getClansGameData();
            flagData.setFlag(clansGameData.resolveFlagBackgroundIdOrDefault(clanInfo.getString("bannerColor", null)));
            flagData.setIcon(clansGameData.resolveFlagIconIdOrDefault(clanInfo.getString("icon", null)));
            flagData.setIconColor(clansGameData.resolveFlagIconColorIdOrDefault(clanInfo.getString("iconColor", null)));
        }

        if (isOwnClan) {
            this.ownClanId = clanId;
            this.ownClanName = clanName;
            this.ownClanPower = power;
        } else {
            this.opponentClanId = clanId;
            this.opponentClanName = clanName;
            this.opponentClanPower = power;
        }
    }

    /**
     * Returns "" for a missing MVP or one without playerShortInfo; unlike the id lookup, there is
     * no second source for the name.
     */
    private String readMvpUsername(JsonValue mvpValue) {
        if (mvpValue == null || mvpValue.isNull()) return "";
        JsonValue shortInfo = mvpValue.get("playerShortInfo");
        if (shortInfo != null && !shortInfo.isNull()) {
            return shortInfo.getString("username", "");
        }
        return "";
    }

    /**
     * Prefers gameAccountId from playerShortInfo; when it is empty or missing, falls back to
     * playerId on the MVP object, then "". For example, playerShortInfo with gameAccountId "" and
     * playerId "p7" yields "p7".
     */
    private String readMvpUserId(JsonValue mvpValue) {
        if (mvpValue == null || mvpValue.isNull()) return "";
        JsonValue shortInfo = mvpValue.get("playerShortInfo");
        if (shortInfo != null && !shortInfo.isNull()) {
            String userId = shortInfo.getString("gameAccountId", "");
            if (!userId.isEmpty()) {
                return userId;
            }
        }
        return mvpValue.getString("playerId", "");
    }

    /**
     * Strictly more points wins: 120 against 95 is true, 95 against 120 false, and 80 against 80
     * false here but true from draw, so a loss is when both return false.
     */
    public boolean ownClanWon() {
        return ownClanPoints > opponentClanPoints;
    }

    public boolean draw() {
        return ownClanPoints == opponentClanPoints;

    }

    @Override
    public void reset() {
        super.reset();
        ownClanFlagData.reset();
        ownClanId = "";
        ownClanMVP = "";
        ownClanMVPUserId = "";
        ownClanName = "";
        // Power resets to "0" instead of empty, the same value loadClanInto formats when power is
        // missing.
        ownClanPower = "0";
        ownClanPoints = 0;

        opponentClanFlagData.reset();
        opponentClanId = "";
        opponentClanMVP = "";
        opponentClanMVPUserId = "";
        opponentClanName = "";
        opponentClanPower = "0";
        opponentClanPoints = 0;
    }
}
