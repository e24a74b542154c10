/*
 * Holds a guild updated socket message and applies it as a partial update to clan data. load only
 * stores the "payload" object, or the root when there is none. applyTo later copies across just
 * the keys present, so a field the message leaves out keeps its current value.
 */
package com.dralevia.zombieoutpost.events.sock;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClanPowerFormatter;
import com.dralevia.zombieoutpost.clans.ClanTagData;
import com.dralevia.zombieoutpost.clans.ClanTagUtils;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommEvent;

public class SockGuildUpdated implements ISockCommEvent, Pool.Poolable {

    private JsonValue dataJson;

    @Override
    public void load(JsonValue data) {
        reset();
        JsonValue payload = data == null ? null : data.get("payload");
        dataJson = payload != null ? payload : data;
    }

    /**
     * Returns true when at least one recognised key was applied. It returns false for null clan
     * data, no stored message, or a message with none of the keys.
     */
    public boolean applyTo(ClanData data) {
        boolean changed = false;
        if (data == null || dataJson == null) {
            return false;
        }
        JsonValue name = dataJson.get("name");
        // A key that is present but JSON null still counts as a change; here it clears the title.
        if (name != null) {
            data.setTitle(name.isNull() ? null : name.asString());
            changed = true;
        }
        JsonValue meta = dataJson.get("meta");
        if (meta != null) {
            JsonValue tag = meta.get("tag");
            if (tag != null) {
                data.setTag(ClanTagUtils.normalize(tag.isNull() ? null : tag.asString()));
                changed = true;
            }
            JsonValue color = meta.get("color");
            if (color != null) {
                // A null color restores the default tag color; otherwise a hex string such as
                // "ff0000" is parsed as red.
                if (color.isNull()) {
                    data.getClanTagData().setColor(ClanTagData.getDefaultColor());
                } else {
                    data.getClanTagData().setColor(Color.valueOf(color.asString()));
                }
                changed = true;
            }
            JsonValue flag = meta.get("flag");
            JsonValue icon = meta.get("icon");
            JsonValue iconColor = meta.get("iconColor");
            // Any one of these three keys hands the whole meta object to the flag data to apply.
            if (flag != null || icon != null || iconColor != null) {
                data.getClanFlagData().applyMetaUpdate(meta);
                changed = true;
            }
        }
        JsonValue announcements = dataJson.get("announcements");
        if (announcements != null) {
            // A null announcement is stored as an empty string, not as null.
            data.setAnnouncement(announcements.isNull() ? "" : announcements.asString());
            changed = true;
        }
        JsonValue autoApprove = dataJson.get("autoApprove");
        // Unlike the other keys, a null autoApprove is skipped and does not count as a change.
        if (autoApprove != null && !autoApprove.isNull()) {
            data.setAutoApprove(autoApprove.asBoolean());
            changed = true;
        }
        JsonValue power = dataJson.get("power");
        if (power != null) {
            data.setPower(ClanPowerFormatter.formatBackendPower(power.isNull() ? null : power.asString()));
            changed = true;
        }
        return changed;
    }

    @Override
    public void reset() {
        dataJson = null;
    }
}
