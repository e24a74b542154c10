package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.game.GameData;

import lombok.Getter;
import lombok.Setter;

/**
 * Model object for a clan's basic information.
 */
public class ClanSummaryData extends ADataModel {

    static {
        // Registers a factory so the data pool can create and reuse instances of this class.
        Pooling.DATA_POOL.addPool(ClanSummaryData::new, ClanSummaryData.class);
    }

    /**
     * Unique identifier of the clan.
     */
    @Getter @Setter
    private String clanId;

    /**
     * Clan name.
     */
    @Getter
    @Setter
    private String name;

    /**
     * Owner game account id.
     */
    @Getter @Setter
    private String ownerGameAccountId;

    /**
     * Current member count in the clan.
     */
    @Getter @Setter
    private int currentMembersCount;

    /**
     * Formatted backend power string.
     */
    @Getter
    @Setter
    private String power;

    /**
     * Resolved clan tier entry for this clan.
     */
    @Getter @Setter
    private ClanTierData tier;

    /**
     * Optional clan description.
     */
    @Getter
    @Setter
    private String description;

    /**
     * Clan visual metadata.
     */
    @Getter
    private final ClanMetaData meta;

    /**
     * Whether join requests to this clan are approved automatically.
     */
    @Getter @Setter
    private boolean autoApprove;

    /**
     * Whether the current player has already applied to this clan.
     */
    @Getter @Setter
    private boolean applied;

    /**
     * Clan creation timestamp.
     */
    @Getter @Setter
    private long createdAt;

    /**
     * Last update timestamp.
     */
    @Getter @Setter
    private long updatedAt;

    {
        // meta is created once and changed in place by load, setFrom and reset. References to it
        // stay valid across reuse.
        meta = new ClanMetaData();
    }

    /**
     * Loads clan summary data from a backend JSON payload.
     *
     * @param jsonData backend json payload
     */
    @Override
    public void load(JsonValue jsonData) {
        // Clears base and field state first, so a pooled instance carries nothing over from its
        // previous use.
        reset();
        // The backend sends the clan id under "guildId".
        clanId = jsonData.getString("guildId", null);
        name = jsonData.getString("name", "");
        ownerGameAccountId = jsonData.getString("ownerGameAccountId", null);
        currentMembersCount = jsonData.getInt("currentMembersCount", 0);
        // A missing power is formatted from "0" rather than left null.
        power = ClanPowerFormatter.formatBackendPower(jsonData.getString("power", "0"));
        // A missing tier id passes null to the resolver.
        tier = GameData.get().getClansGameData().resolveTierDataOrLowest(jsonData.getString("tier", null));
        description = jsonData.getString("description", null);
        meta.load(jsonData.get("meta"));
        autoApprove = jsonData.getBoolean("autoApprove", false);
        applied = jsonData.getBoolean("applied", false);
        createdAt = jsonData.getLong("createdAt", 0L);
        updatedAt = jsonData.getLong("updatedAt", 0L);
    }

    /**
     * Copies values from another clan summary model.
     *
     * @param source source clan summary
     */
    public void setFrom(ClanSummaryData source) {
        // Resets before the null check, so a null source leaves an empty model.
        reset();
        if (source == null) {
            return;
        }
        clanId = source.getClanId();
        name = source.getName();
        ownerGameAccountId = source.getOwnerGameAccountId();
        currentMembersCount = source.getCurrentMembersCount();
        power = ClanPowerFormatter.formatBackendPower(source.getPower());
        description = source.getDescription();
        tier = source.getTier();
        // Copies into this model's own meta instead of sharing the source's.
        meta.setFrom(source.getMeta());
        autoApprove = source.isAutoApprove();
        applied = source.isApplied();
        createdAt = source.getCreatedAt();
        updatedAt = source.getUpdatedAt();
    }

    @Override
    public void reset() {
        super.reset();
        clanId = null;
        name = null;
        ownerGameAccountId = null;
        currentMembersCount = 0;
        power = null;
        tier = null;
        description = null;
        meta.reset();
        autoApprove = false;
        applied = false;
        createdAt = 0L;
        updatedAt = 0L;
    }

    /**
     * @return normalized clan tag
     */
    public String getTag() {
        return meta.getTag();
    }

    /**
     * @return clan tag data
     */
    public ClanTagData getClanTagData() {
        return meta.getClanTagData();
    }

    /**
     * @return clan flag visual data
     */
    public ClanFlagData getClanFlagData() {
        return meta.getClanFlagData();
    }
}
