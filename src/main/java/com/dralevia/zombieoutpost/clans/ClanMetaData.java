/*
 * Groups a clan's tag data and flag data behind one model. Both parts are loaded from the same
 * JSON object, so their keys sit side by side. The tag, color, flag, icon and iconColor accessors
 * delegate to the two parts. As a Json.Serializable, write emits those five keys and read sends
 * the object back through load.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class ClanMetaData extends ADataModel implements Json.Serializable {

    /**
     * Both parts are final and reused; load, setFrom and reset change their contents in place.
     */
    private final ClanTagData clanTagData = new ClanTagData();
    private final ClanFlagData clanFlagData = new ClanFlagData();

    public ClanTagData getClanTagData () {
        return clanTagData;
    }

    public ClanFlagData getClanFlagData () {
        return clanFlagData;
    }

    @Override
    public void load (JsonValue jsonValue) {
        // Resetting first means a null payload clears both parts.
        reset();
        if (jsonValue == null) {
            return;
        }

        // The same object goes to both parts, each reading only its own keys.
        clanTagData.load(jsonValue);
        clanFlagData.load(jsonValue);
    }

    public void setFrom (ClanMetaData clanMetaData) {
        // Resetting before the null check means setFrom(null) leaves both parts cleared.
        reset();
        if (clanMetaData == null) {
            return;
        }
        clanTagData.setFrom(clanMetaData.getClanTagData());
        clanFlagData.setFrom(clanMetaData.getClanFlagData());
    }

    public String getTag () {
        return clanTagData.getTag();
    }

    public void setTag (String tag) {
        clanTagData.setTag(tag);
    }

    public Color getColor () {
        return clanTagData.getColor();
    }

    public void setColor (Color color) {
        clanTagData.setColor(color);
    }

    public String getFlag () {
        return clanFlagData.getFlag();
    }

    public void setFlag (String flag) {
        clanFlagData.setFlag(flag);
    }

    public String getIcon () {
        return clanFlagData.getIcon();
    }

    public void setIcon (String icon) {
        clanFlagData.setIcon(icon);
    }

    public String getIconColor () {
        return clanFlagData.getIconColor();
    }

    public void setIconColor (String iconColor) {
        clanFlagData.setIconColor(iconColor);
    }

    @Override
    public void write (Json json) {
        json.writeValue("tag", clanTagData.getTag());
        // The color is written as the string from libGDX Color.toString, eight hex digits in
        // RRGGBBAA order.
        json.writeValue("color", clanTagData.getColor().toString());
        json.writeValue("flag", getFlag());
        json.writeValue("icon", getIcon());
        json.writeValue("iconColor", getIconColor());
    }

    @Override
    public void read (Json json, JsonValue jsonValue) {
        // Restored values go through the same parsing as server data, including flag id resolution
        // and the legacy icon split.
        load(jsonValue);
    }

    @Override
    public void reset () {
        clanTagData.reset();
        clanFlagData.reset();
    }
}
