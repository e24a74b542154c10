/*
 * Chat message that shares the result of a fight between two players. It holds each side's id,
 * name, avatar, frame, title and power as strings, plus whether the fight was won, a replay id and
 * where the fight took place. load treats every field as optional, using null, false or DUEL when
 * a key is missing. write emits every field, with a null origin written as DUEL's key. The nested
 * FightOrigin enum maps the origin key to an icon path, and any unknown key maps to DUEL.
 */
package com.dralevia.zombieoutpost.communication.chat.achivement.activity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

public class ActivityFightShareMessageDataModel extends ActivityMessageDataModel {

    /**
     * The attacker's values, including power, are kept as strings exactly as they appear in the
     * JSON; nothing here parses them.
     */
    private String attackerUserId;
    private String attackerName;
    private String attackerAvatar;
    private String attackerFrame;
    private String attackerTitle;
    private String attackerPower;

    /**
     * Same set of values as the attacker fields, for the other side of the fight.
     */
    private String opponentUserId;
    private String opponentName;
    private String opponentAvatar;
    private String opponentFrame;
    private String opponentTitle;
    private String opponentPower;

    /**
     * Loaded with a default of false, so a payload without "won" reads as a loss.
     */
    private boolean won;
    private String replayId;
    /**
     * Starts as DUEL so a freshly built message has an origin before any load or setter call.
     */
    private FightOrigin fightOrigin = FightOrigin.DUEL;

    public String getAttackerUserId() {
        return attackerUserId;
    }

    public void setAttackerUserId(String attackerUserId) {
        this.attackerUserId = attackerUserId;
    }

    public String getAttackerName() {
        return attackerName;
    }

    public void setAttackerName(String attackerName) {
        this.attackerName = attackerName;
    }

    public String getAttackerAvatar() {
        return attackerAvatar;
    }

    public void setAttackerAvatar(String attackerAvatar) {
        this.attackerAvatar = attackerAvatar;
    }

    public String getAttackerFrame() {
        return attackerFrame;
    }

    public void setAttackerFrame(String attackerFrame) {
        this.attackerFrame = attackerFrame;
    }

    public String getAttackerTitle() {
        return attackerTitle;
    }

    public void setAttackerTitle(String attackerTitle) {
        this.attackerTitle = attackerTitle;
    }

    public String getAttackerPower() {
        return attackerPower;
    }

    public void setAttackerPower(String attackerPower) {
        this.attackerPower = attackerPower;
    }

    public String getOpponentUserId() {
        return opponentUserId;
    }

    public void setOpponentUserId(String opponentUserId) {
        this.opponentUserId = opponentUserId;
    }

    public String getOpponentName() {
        return opponentName;
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    public String getOpponentAvatar() {
        return opponentAvatar;
    }

    public void setOpponentAvatar(String opponentAvatar) {
        this.opponentAvatar = opponentAvatar;
    }

    public String getOpponentFrame() {
        return opponentFrame;
    }

    public void setOpponentFrame(String opponentFrame) {
        this.opponentFrame = opponentFrame;
    }

    public String getOpponentTitle() {
        return opponentTitle;
    }

    public void setOpponentTitle(String opponentTitle) {
        this.opponentTitle = opponentTitle;
    }

    public String getOpponentPower() {
        return opponentPower;
    }

    public void setOpponentPower(String opponentPower) {
        this.opponentPower = opponentPower;
    }

    public boolean isWon() {
        return won;
    }

    public void setWon(boolean won) {
        this.won = won;
    }

    public String getReplayId() {
        return replayId;
    }

    public void setReplayId(String replayId) {
        this.replayId = replayId;
    }

    public FightOrigin getFightOrigin() {
        return fightOrigin;
    }

    /**
     * Null is accepted here; getFightOrigin then returns null, but write still emits the DUEL key.
     */
    public void setFightOrigin(FightOrigin fightOrigin) {
        this.fightOrigin = fightOrigin;
    }

    @Override
    public void load(JsonValue jsonData) {
        // Loads has_gift through the parent before reading the fight fields.
        super.load(jsonData);
        // Every string uses a null default, so a partial payload loads without throwing and the
        // missing values become null.
        this.attackerUserId = jsonData.getString("attacker_user_id", null);
        this.attackerName = jsonData.getString("attacker_name", null);
        this.attackerAvatar = jsonData.getString("attacker_avatar", null);
        this.attackerFrame = jsonData.getString("attacker_frame", null);
        this.attackerTitle = jsonData.getString("attacker_title", null);
        this.attackerPower = jsonData.getString("attacker_power", null);
        this.opponentUserId = jsonData.getString("opponent_user_id", null);
        this.opponentName = jsonData.getString("opponent_name", null);
        this.opponentAvatar = jsonData.getString("opponent_avatar", null);
        this.opponentFrame = jsonData.getString("opponent_frame", null);
        this.opponentTitle = jsonData.getString("opponent_title", null);
        this.opponentPower = jsonData.getString("opponent_power", null);
        this.won = jsonData.getBoolean("won", false);
        this.replayId = jsonData.getString("replay_id", null);
        // fromKey never returns null, so after load fightOrigin is always set even when
        // "fight_origin" is missing or unrecognised.
        this.fightOrigin = FightOrigin.fromKey(jsonData.getString("fight_origin", null));
    }

    @Override
    public void write(Json json) {
        super.write(json);
        json.writeValue("attacker_user_id", this.attackerUserId);
        json.writeValue("attacker_name", this.attackerName);
        json.writeValue("attacker_avatar", this.attackerAvatar);
        json.writeValue("attacker_frame", this.attackerFrame);
        json.writeValue("attacker_title", this.attackerTitle);
        json.writeValue("attacker_power", this.attackerPower);
        json.writeValue("opponent_user_id", this.opponentUserId);
        json.writeValue("opponent_name", this.opponentName);
        json.writeValue("opponent_avatar", this.opponentAvatar);
        json.writeValue("opponent_frame", this.opponentFrame);
        json.writeValue("opponent_title", this.opponentTitle);
        json.writeValue("opponent_power", this.opponentPower);
        json.writeValue("won", this.won);
        json.writeValue("replay_id", this.replayId);
        // Falls back to DUEL only when the field was set to null, so the JSON always carries a
        // valid origin key such as "duel".
        json.writeValue("fight_origin", (this.fightOrigin == null ? FightOrigin.DUEL : this.fightOrigin).getKey());
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.FIGHT_SHARE;
    }

    /**
     * Each constant pairs the key used in JSON with the name of the icon shown for the message in
     * chat.
     */
    public enum FightOrigin {
        ARENA("arena", "ui-chat-fight-arena-icon"),
        CLAN("clan", "ui-chat-fight-guilds-icon"),
        DUEL("duel", "ui-chat-fight-vs-icon");

        private final String key;
        private final String messageIconPath;

        public String getKey() {
            return key;
        }

        public String getMessageIconPath() {
            return messageIconPath;
        }

        FightOrigin(String key, String messageIconPath) {
            this.key = key;
            this.messageIconPath = messageIconPath;
        }

        public static FightOrigin fromKey(String key) {
            // Null and empty keys are handled before the loop, so a missing key gives DUEL without
            // a comparison.
            if (key == null || key.isEmpty()) return DUEL;
            // Matching is exact and case-sensitive: "arena" gives ARENA, but "Arena" falls through
            // to DUEL.
            for (FightOrigin o : values()) {
                if (o.key.equals(key)) return o;
            }
            // Any unrecognised key also gives DUEL, so the result is never null.
            return DUEL;
        }
    }
}
