/*
 * Holds one clan as read from the clan service, as a pooled model. load fills it from JSON after
 * resetting, setFrom copies another instance, and reset clears every field and returns owned
 * member objects to Pooling.DATA_POOL. Member entries come from the same pool and belong to this
 * instance, so reset must run before reuse; load and setFrom both call it first. Tag and flag
 * accessors delegate to the embedded meta object.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.game.GameData;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class ClanData extends ADataModel {

    private String clanId;
    private String ownerGameAccountId;
    private String title;
    private ClanTierData tier;
    private int currentMemberCount;
    private String power;
    private String announcement;
    private String slogan;
    private String namespaceId;
    /**
     * Final and reused across loads; load, setFrom and reset go through its own methods instead of
     * replacing it.
     */
    private final ClanMetaData meta = new ClanMetaData();
    private boolean autoApprove;
    private boolean applied;
    private long createdAt;
    private long updatedAt;
    private boolean membersLoaded;
    /**
     * Only meaningful together with membersLoaded; entries come from the data pool and are freed
     * in reset.
     */
    private final Array<ClanMemberData> members = new Array<>();

    static {
        // Registers a factory so Pooling.DATA_POOL can create ClanData instances on demand.
        Pooling.DATA_POOL.addPool(ClanData::new, ClanData.class);
    }

    @Override
    public void load(JsonValue jsonData) {
        reset();
        if (jsonData == null) {
            return;
        }

        // responses may wrap the clan in a "data" envelope
        if (jsonData.get("data") != null) {
            jsonData = jsonData.get("data");
        }

        // Backend keys differ from field names: guildId fills clanId, name fills title and
        // announcements fills announcement.
        clanId = jsonData.getString("guildId", null);
        ownerGameAccountId = jsonData.getString("ownerGameAccountId", null);
        title = jsonData.getString("name", null);
        tier = GameData.get().getClansGameData().resolveTierDataOrLowest(jsonData.getString("tier", null));
        currentMemberCount = jsonData.getInt("currentMemberCount", 0);
        // A missing power is formatted from "0", and a missing announcement or slogan becomes an
        // empty string, whereas reset leaves them null.
        power = ClanPowerFormatter.formatBackendPower(jsonData.getString("power", "0"));
        announcement = jsonData.getString("announcements", "");
        slogan = jsonData.getString("slogan","");
        namespaceId = jsonData.getString("namespaceId", null);
        meta.load(jsonData.get("meta"));
        autoApprove = jsonData.getBoolean("autoApprove", false);
        applied = jsonData.getBoolean("applied", false);
        createdAt = jsonData.getLong("createdAt", 0L);
        updatedAt = jsonData.getLong("updatedAt", 0L);

        JsonValue membersData = jsonData.get("members");
        // Separates a response without a members array from one with an empty array: "members": []
        // sets the flag true with zero members.
        membersLoaded = membersData != null && membersData.isArray();
        if (!membersLoaded) {
            return;
        }

        for (JsonValue memberEntry : membersData) {
            ClanMemberData member = Pooling.DATA_POOL.obtain(ClanMemberData.class);
            member.load(memberEntry);
            members.add(member);
        }
    }

    /**
     * Deep-copies members into freshly pooled objects so each instance frees only its own, while
     * tier is shared by reference.
     */
    public void setFrom(ClanData other) {
        reset();
        if (other == null) {
            return;
        }

        clanId = other.getClanId();
        ownerGameAccountId = other.getOwnerGameAccountId();
        title = other.getTitle();
        tier = other.getTier();
        currentMemberCount = other.getCurrentMemberCount();
        power = other.getPower();
        announcement = other.getAnnouncement();
        slogan = other.getSlogan();
        namespaceId = other.getNamespaceId();
        meta.setFrom(other.getMeta());
        autoApprove = other.isAutoApprove();
        applied = other.isApplied();
        createdAt = other.getCreatedAt();
        updatedAt = other.getUpdatedAt();
        membersLoaded = other.isMembersLoaded();

        for (ClanMemberData sourceMember : other.getMembers()) {
            ClanMemberData member = Pooling.DATA_POOL.obtain(ClanMemberData.class);
            member.setFrom(sourceMember);
            members.add(member);
        }
    }

    @Override
    public void reset() {
        super.reset();

        clanId = null;
        ownerGameAccountId = null;
        title = null;
        tier = null;
        currentMemberCount = 0;
        power = null;
        announcement = null;
        slogan = null;
        namespaceId = null;
        meta.reset();
        autoApprove = false;
        applied = false;
        createdAt = 0L;
        updatedAt = 0L;
        membersLoaded = false;

        // Null entries are skipped before freeing; clear then drops the references so the array
        // can be refilled.
        for (ClanMemberData member : members) {
            if (member == null) {
                continue;
            }
            Pooling.DATA_POOL.free(member);
        }
        members.clear();
    }

    public String getTag() {
        return meta.getTag();
    }

    public void setTag(String tag) {
        meta.setTag(tag);
    }

    public ClanTagData getClanTagData() {
        return meta.getClanTagData();
    }

    public ClanFlagData getClanFlagData() {
        return meta.getClanFlagData();
    }

}
