/*
 * Carries the sender profile shown with a chat message: name, icon, frame, title, VIP flag, level,
 * clan tag and clan role. load resets and then fills fields from JSON, using fixed defaults for
 * missing strings, and write emits the same keys so a written model reads back through read, which
 * delegates to load. globalUserId is neither read by load nor written by write; it is cleared by
 * every load and set only through its setter.
 */
package com.dralevia.zombieoutpost.communication;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.zombieoutpost.clans.ClanRole;
import com.dralevia.zombieoutpost.clans.ClanTagData;

public class ChatUserInfoModel extends ADataModel implements Json.Serializable {
    private String globalUserId;
    private String userName;
    private String icon;
    private String frame;
    private String title;
    /**
     * Final and reused: load and reset change this object in place, so a reference from
     * getClanTagData stays tied to this model across reloads.
     */
    private final ClanTagData clanTagData = new ClanTagData();
    private ClanRole clanRole;
    private boolean isVip;
    private float level;

    public void setClanRole(ClanRole clanRole) {
        this.clanRole = clanRole;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public void setGlobalUserId(String globalUserId) {
        this.globalUserId = globalUserId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public String getGlobalUserId() {
        return globalUserId;
    }

    public String getUserName() {
        return userName;
    }

    public String getIcon() {
        return icon;
    }

    public String getFrame() {
        return frame;
    }

    public String getTitle() {
        return title;
    }

    public ClanTagData getClanTagData() {
        return clanTagData;
    }

    public ClanRole getClanRole() {
        return clanRole;
    }

    public boolean isVip() {
        return isVip;
    }

    public float getLevel() {
        return level;
    }

    @Override
    public void load(JsonValue jsonValue) {
        // Clears every field first, including globalUserId, so after a load the id is null until
        // setGlobalUserId is called again.
        reset();
        if (jsonValue == null) return;

        // Missing keys get display defaults, not reset's nulls, except title, which stays null
        // when absent; for example an empty object gives userName unknown, icon mason and frame
        // basic_frame.
        this.userName = jsonValue.getString("userName", "unknown");
        this.icon = jsonValue.getString("icon", "mason");
        this.isVip = jsonValue.getBoolean("isVip", false);
        this.level = jsonValue.getFloat("level", 0f);
        this.frame = jsonValue.getString("frame", "basic_frame");
        this.title = jsonValue.getString("title", null);

        clanTagData.load(jsonValue.get("clanTagData"));
        JsonValue clanRoleValue = jsonValue.get("clanRole");
        // A missing key and an explicit JSON null both become a null role id, so both cases reach
        // fromOptionalRoleId the same way.
        String clanRoleId = clanRoleValue == null || clanRoleValue.isNull() ? null : clanRoleValue.asString();
        this.clanRole = ClanRole.fromOptionalRoleId(clanRoleId);
    }

    @Override
    public void write(Json json) {
        json.writeValue("userName", userName);
        json.writeValue("icon", icon);
        json.writeValue("isVip", isVip);
        json.writeValue("level", level);
        json.writeValue("frame", frame);
        json.writeValue("title", title);
        json.writeValue("clanTagData", clanTagData);
        // Mirrors load by writing the role id string, or null when there is no role, so the value
        // reads back through the same clanRole key.
        json.writeValue("clanRole", clanRole == null ? null : clanRole.getRoleId());
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        load(jsonData);
    }

    @Override
    public void reset() {
        globalUserId = null;
        userName = null;
        icon = null;
        frame = null;
        title = null;
        // Reset in place rather than replaced because the field is final and shared with callers
        // of getClanTagData.
        clanTagData.reset();
        clanRole = null;
        isVip = false;
        level = 0f;
    }
}
