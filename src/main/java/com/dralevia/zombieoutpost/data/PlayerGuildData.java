/*
 * Holds a player's clan membership: the clan id, role, tag data and flag data, all taken from a
 * guild JSON object. load always clears state first, then reads "id" and resolves the role from
 * "role" or "roleId". It then hands the "meta" section to both the tag and the flag data, and that
 * section may arrive as a nested object or as a string of JSON. hasClanInfo is the check for
 * whether a usable clan id and tag were loaded.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.zombieoutpost.clans.ClanFlagData;
import com.dralevia.zombieoutpost.clans.ClanRole;
import com.dralevia.zombieoutpost.clans.ClanTagData;

public class PlayerGuildData extends ADataModel {

    /**
     * One static reader is shared by every instance, and it is used only to parse meta that
     * arrives as a string.
     */
    private static final JsonReader GUILD_JSON_READER = new JsonReader();

    private String clanId;
    private final ClanTagData clanTagData = new ClanTagData();
    private final ClanFlagData clanFlagData = new ClanFlagData();
    private ClanRole role;

    public String getClanId () {
        return clanId;
    }

    public ClanTagData getClanTagData () {
        return clanTagData;
    }

    public ClanFlagData getClanFlagData () {
        return clanFlagData;
    }

    public ClanRole getRole () {
        return role;
    }

    @Override
    public void load (JsonValue root) {
        // Clearing first means null, non-object or partial input leaves no clan values from an
        // earlier load.
        reset();
        if (root == null || root.isNull() || !root.isObject()) return;

        clanId = root.getString("id", null);
        role = resolveRoleFromGuildJson(root);

        JsonValue metaJson = resolveGuildMetaJson(root.get("meta"));
        // When meta is missing or unusable, the id and role are kept but the tag stays at its
        // reset state. In that case hasClanInfo returns false.
        if (metaJson == null) return;

        clanTagData.load(metaJson);
        clanFlagData.load(metaJson);
    }

    public boolean hasClanInfo () {
        // True only when both the clan id and the tag are non-null and non-empty. An id without a
        // tag counts as no clan info.
        return clanId != null && !clanId.isEmpty() && clanTagData.getTag() != null && !clanTagData.getTag().isEmpty();
    }

    @Override
    public void reset () {
        super.reset();
        clanId = null;
        clanTagData.reset();
        clanFlagData.reset();
        role = null;
    }

    // meta may arrive either as a JSON object or as a string holding JSON
    private JsonValue resolveGuildMetaJson (JsonValue metaValue) {
        if (metaValue == null || metaValue.isNull()) return null;
        if (metaValue.isObject()) return metaValue;
        if (metaValue.isString()) {
            try {
                JsonValue parsed = GUILD_JSON_READER.parse(metaValue.asString());
                // A string that parses to something other than an object, such as an array, falls
                // through to null. A parse exception also gives null.
                if (parsed != null && parsed.isObject()) return parsed;
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    private ClanRole resolveRoleFromGuildJson (JsonValue guildJson) {
        JsonValue roleValue = guildJson == null ? null : guildJson.get("role");
        // "role" is tried first, and "roleId" is read only when the first lookup resolves to no
        // role.
        ClanRole role = ClanRole.fromOptionalRoleId(roleValue != null && !roleValue.isNull() ? roleValue.asString() : null);
        if (role != null) return role;
        JsonValue roleIdValue = guildJson == null ? null : guildJson.get("roleId");
        return ClanRole.fromOptionalRoleId(roleIdValue != null && !roleIdValue.isNull() ? roleIdValue.asString() : null);
    }
}
