/*
 * Holds a clan's display attributes (name, tag, icon, icon color and banner color) as strings read
 * from JSON. load always resets first. On null input or missing keys, each field is therefore null
 * rather than kept from an earlier load.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarEnemyClanInfoData implements Pool.Poolable {

    private String name;
    private String tag;
    private String icon;
    private String iconColor;
    private String bannerColor;

    public void setBannerColor(String bannerColor) {
        this.bannerColor = bannerColor;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconColor() {
        return iconColor;
    }

    public String getBannerColor() {
        return bannerColor;
    }

    public void load(JsonValue jsonValue) {
        reset();

        // A null argument returns here with every field already cleared; this is the path taken
        // when the parent object has no "clanInfo" key.
        if (jsonValue == null) return;

        // Each key is read through getString, so a missing key and an explicit JSON null both give
        // null, and a number or boolean comes back as its text.
        name = ClanWarJsonUtils.getString(jsonValue, "name");
        tag = ClanWarJsonUtils.getString(jsonValue, "tag");
        icon = ClanWarJsonUtils.getString(jsonValue, "icon");
        iconColor = ClanWarJsonUtils.getString(jsonValue, "iconColor");
        bannerColor = ClanWarJsonUtils.getString(jsonValue, "bannerColor");
    }

    @Override
    public void reset() {
        name = null;
        tag = null;
        icon = null;
        iconColor = null;
        bannerColor = null;
    }

}
