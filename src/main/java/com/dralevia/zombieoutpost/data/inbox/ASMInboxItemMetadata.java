/*
 * Parses an inbox item's event metadata from JSON into plain fields, reward payloads and a display
 * key. load gives a field a default when its key is missing and reads each reward section into a
 * RewardPayload only when that section is present. It also builds niceId from the event payload,
 * with a field set that depends on whether type is asm. The has methods then report whether a
 * section exists and holds rewards.
 */
package com.dralevia.zombieoutpost.data.inbox;

import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.utils.MiscUtils;

public class ASMInboxItemMetadata extends ADataModel {

    private String eventId;
    private String type;
    private String deliveryId;
    private int rank;
    private int stage;
    private RewardPayload leaderboardRewards;
    private RewardPayload stageRewards;
    private RewardPayload ucToGems;
    private String niceId;
    private String bucketId;

    public String getEventId() {
        return eventId;
    }

    public String getType() {
        return type;
    }

    public String getDeliveryId() {
        return deliveryId;
    }

    public int getRank() {
        return rank;
    }

    public int getStage() {
        return stage;
    }

    public RewardPayload getLeaderboardRewards() {
        return leaderboardRewards;
    }

    public RewardPayload getStageRewards() {
        return stageRewards;
    }

    public RewardPayload getUcToGems() {
        return ucToGems;
    }

    public String getNiceId() {
        return niceId;
    }

    public String getBucketId() {
        return bucketId;
    }

    @Override
    public void load(JsonValue jsonData) {
        // A null input leaves all fields as they were.
        if (jsonData == null) {
            return;
        }
        eventId = jsonData.getString("eventId", "");
        type = jsonData.getString("type", "");
        deliveryId = jsonData.getString("deliveryId", "");
        rank = jsonData.getInt("rank", -1);
        bucketId = jsonData.getString("bucket", "");

        try {
            // Any exception while reading the stage falls back to -1, the same value used for a
            // missing key.
            stage = jsonData.getInt("stage", -1);
        } catch (Exception e) {
            stage = -1;
        }

        JsonValue leaderboardRewardsData = jsonData.get("leaderboard-rewards");

        leaderboardRewards = leaderboardRewardsData != null ? readPayload(leaderboardRewardsData) : null;

        JsonValue stageRewardsData = jsonData.get("stage-rewards");
        stageRewards = stageRewardsData != null ? readPayload(stageRewardsData) : null;

        JsonValue ucToGemsData = jsonData.get("uc-to-gems");
        ucToGems = ucToGemsData != null ? readPayload(ucToGemsData) : null;

        JsonValue eventPayloadData = jsonData.get("eventPayload");

        // type has already been set above, and niceId relies on it to pick its format.
        niceId = eventPayloadData != null ? niceId(eventPayloadData) : "";
    }

    private String niceId(JsonValue eventPayloadData) {
        // Uses a shared builder, so its length is reset first and the result is copied out with
        // toString.
        CharArray c = MiscUtils.builder;
        c.setLength(0);
        if (isAsm()) {
            // Example: mapName m, balanceFileName b and rewardFileName r give m.b.r, and missing
            // values leave empty parts between the dots.
            c.append(eventPayloadData.getString("mapName", ""));
            c.append(".");
            c.append(eventPayloadData.getString("balanceFileName", ""));
            c.append(".");
            c.append(eventPayloadData.getString("rewardFileName", ""));
            return c.toString();
        } else {
            c.append(eventPayloadData.getString("viewId", ""));
            c.append(".");
            c.append(eventPayloadData.getString("descriptorFileName", ""));
            return c.toString();
        }
    }

    private RewardPayload readPayload(JsonValue rewardsData) {
        RewardPayload payload = new RewardPayload();
        try {
            // Parsing errors are swallowed, so a malformed section still yields a non-null
            // payload.
            payload.initFromJson(rewardsData);
        } catch (Exception ignored) {
        }
        return payload;
    }

    public boolean isAsm() {
        return type.equals("asm");
    }

    public boolean hasLeaderboardRewards() {
        return leaderboardRewards != null && !leaderboardRewards.getRewards().isEmpty();
    }

    public boolean hasStageRewards() {
        return stageRewards != null && !stageRewards.getRewards().isEmpty();
    }

    public boolean hasUcToGems() {
        return ucToGems != null && !ucToGems.getRewards().isEmpty();
    }
}
