package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;

import lombok.Getter;

/**
 * Represents one clan tier entry from game config.
 */
@Getter
public class ClanTierData {
    /**
     * Tier identifier.
     */
    private final String id;

    /**
     * I18n key used to resolve tier title text.
     */
    private final String titleKey;

    /**
     * Required points for this tier.
     */
    private final int requiredPoints;

    /**
     * Tier title color parsed from config.
     */
    private final Color titleColor;

    /**
     * Every field has a default, so a tier entry with missing keys still builds.
     */
    public ClanTierData(JsonValue tierJson) {
        id = tierJson.getString("id", "");
        titleKey = tierJson.getString("titleKey", "");
        requiredPoints = tierJson.getInt("requiredPoints", 0);
        titleColor = parseColor(tierJson.getString("titleColor", "f4e7de"));
    }

    private Color parseColor(String colorHex) {
        // An explicitly empty or blank color string gives white. The default hex is used only when
        // the key is absent.
        if (colorHex == null || colorHex.trim().isEmpty()) {
            return new Color(Color.WHITE);
        }
        return Color.valueOf(colorHex);
    }
}
