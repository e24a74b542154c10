/*
 * Holds a clan flag's background, icon and icon color ids and fills them from JSON through the
 * ClansGameData resolvers. load rebuilds all three from scratch, while applyMetaUpdate changes
 * only the keys that are present and not JSON null. Both paths first offer the icon to
 * tryApplyLegacyCombinedIcon. That method splits a single combined "<colorId>_<iconId>" value into
 * its two ids when no separate color is given. Only when it returns false are the icon and color
 * resolved on their own.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.zombieoutpost.data.game.GameData;

public class ClanFlagData extends ADataModel {

    private String flag;
    private String icon;
    private String iconColor;

    public String getFlag () {
        return flag;
    }

    public void setFlag (String flag) {
        this.flag = flag;
    }

    public String getIcon () {
        return icon;
    }

    public void setIcon (String icon) {
        this.icon = icon;
    }

    public String getIconColor () {
        return iconColor;
    }

    public void setIconColor (String iconColor) {
        this.iconColor = iconColor;
    }

    @Override
    public void load (JsonValue jsonValue) {
        // Clearing first means a null payload leaves all three ids null rather than keeping values
        // from an earlier load.
        reset();
        if (jsonValue == null) {
            return;
        }

        ClansGameData clansGameData = GameData.get().getClansGameData();
        flag = clansGameData.resolveFlagBackgroundIdOrDefault(jsonValue.getString("flag", null));

        String rawIcon = jsonValue.getString("icon", null);
        String rawIconColor = jsonValue.getString("iconColor", null);
        // When the legacy split succeeds it has already set both icon and iconColor, so the
        // separate resolution runs only on false.
        if (!tryApplyLegacyCombinedIcon(clansGameData, rawIcon, rawIconColor)) {
            icon = clansGameData.resolveFlagIconIdOrDefault(rawIcon);
            iconColor = clansGameData.resolveFlagIconColorIdOrDefault(rawIconColor);
        }
    }

    public void applyMetaUpdate (JsonValue jsonValue) {
        if (jsonValue == null) {
            return;
        }

        ClansGameData clansGameData = GameData.get().getClansGameData();
        JsonValue flagValue = jsonValue.get("flag");
        // A missing "flag" key or a JSON null keeps the current background; only a real value
        // replaces it.
        if (flagValue != null && !flagValue.isNull()) {
            flag = clansGameData.resolveFlagBackgroundIdOrDefault(flagValue.asString());
        }

        JsonValue iconValue = jsonValue.get("icon");
        JsonValue iconColorValue = jsonValue.get("iconColor");
        String rawIcon = iconValue != null && !iconValue.isNull() ? iconValue.asString() : null;
        String rawIconColor = iconColorValue != null && !iconColorValue.isNull() ? iconColorValue.asString() : null;
        // The legacy split is tried only when the update carries a non-null icon. For example,
        // {"icon":"red_skull"} with no "iconColor", where "red_skull" is not an icon id but "red"
        // is a color id and "skull" is an icon id, sets icon to "skull" and iconColor to "red".
        boolean legacyApplied = iconValue != null && !iconValue.isNull() && tryApplyLegacyCombinedIcon(clansGameData, rawIcon, rawIconColor);
        if (iconValue != null && !iconValue.isNull() && !legacyApplied) {
            icon = clansGameData.resolveFlagIconIdOrDefault(rawIcon);
        }

        // After a legacy split the color comes from the combined id, so the payload's own
        // iconColor is not applied.
        if (!legacyApplied && iconColorValue != null && !iconColorValue.isNull()) {
            iconColor = clansGameData.resolveFlagIconColorIdOrDefault(iconColorValue.asString());
        }
    }

    /**
     * Copies the three id references directly with no resolution; a null argument throws
     * NullPointerException.
     */
    public void setFrom (ClanFlagData clanFlagData) {
        this.flag = clanFlagData.flag;
        this.icon = clanFlagData.icon;
        this.iconColor = clanFlagData.iconColor;
    }

    @Override
    public void reset () {
        flag = null;
        icon = null;
        iconColor = null;
    }

    // Handles the legacy format where the icon id is stored as "<colorId>_<iconId>" with no separate color.
    private boolean tryApplyLegacyCombinedIcon (ClansGameData clansGameData, String rawIcon, String rawIconColor) {
        // Returns false when there is no icon to split, or when a non-empty separate color is
        // supplied.
        if (rawIcon == null || rawIcon.isEmpty() || (rawIconColor != null && !rawIconColor.isEmpty())) {
            return false;
        }

        // A value that is already a known icon id is kept whole, even if it contains an
        // underscore.
        if (clansGameData.getFlagIconDataById(rawIcon) != null) {
            return false;
        }

        String colorId = resolveLegacyIconColor(clansGameData, rawIcon);
        if (colorId == null) {
            return false;
        }

        // Strips the color prefix and its underscore: with colorId "red", "red_skull" becomes
        // "skull".
        String resolvedIconId = rawIcon.substring(colorId.length() + 1);
        // If what remains is not a known icon, the caller falls back to resolving icon and color
        // separately.
        if (resolvedIconId.isEmpty() || clansGameData.getFlagIconDataById(resolvedIconId) == null) {
            return false;
        }

        icon = clansGameData.resolveFlagIconIdOrDefault(resolvedIconId);
        iconColor = clansGameData.resolveFlagIconColorIdOrDefault(colorId);
        return true;
    }

    private String resolveLegacyIconColor (ClansGameData clansGameData, String combinedIconId) {
        String matchedColorId = null;
        // Every color is checked, and the last one in list order whose id plus "_" prefixes the
        // value wins. With "dark" then "dark_red" in the list, "dark_red_skull" yields "dark_red".
        // Null entries and entries with null ids are skipped.
        for (ClanFlagIconColorOptionData colorOptionData : clansGameData.getFlagIconColors()) {
            if (colorOptionData == null || colorOptionData.getId() == null) {
                continue;
            }

            String colorId = colorOptionData.getId();
            if (combinedIconId.startsWith(colorId + "_")) {
                matchedColorId = colorId;
            }
        }
        return matchedColorId;
    }

}
