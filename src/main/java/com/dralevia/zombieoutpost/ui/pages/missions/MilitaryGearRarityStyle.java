/*
 * Maps each mission gear rarity tier to its look: a localization key for the title, fill, border
 * and text colours, and, for higher tiers, a shadow tint, asset paths that replace the default
 * art, and a glow colour. Constants are declared in ascending tier order, and hasPattern depends
 * on that order through an ordinal cutoff. Each drawable getter loads a named custom asset when
 * its path is set, and otherwise tints a shared squircle or texture with one of the tier's
 * colours.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public enum MilitaryGearRarityStyle {
    RUSTED(
            I18NKeys.RUSTED.getKey(),
            Color.valueOf("#b29985"),
            Color.valueOf("#807165"),
            Color.valueOf("#807165")
    ),
    SCRAP(
            I18NKeys.SCRAP.getKey(),
            Color.valueOf("#5f98c3"),
            Color.valueOf("#487190"),
            Color.valueOf("#487190")
    ),
    HARDENED(
            I18NKeys.HARDENED.getKey(),
            Color.valueOf("#b792c9"),
            Color.valueOf("#836194"),
            Color.valueOf("#836194")
    ),
    ELITE(
            I18NKeys.ELITE.getKey(),
            Color.valueOf("#e5ad4b"),
            Color.valueOf("#997638"),
            Color.valueOf("#997638")
    ),
    ASCENDANT(
            I18NKeys.ASCENDANT.getKey(),
            Color.valueOf("#db5858"),
            Color.valueOf("#963d42"),
            Color.valueOf("#963d42")
    ),
    /**
     * From this tier on, a fifth colour is passed as the shadow tint that the three pattern
     * getters apply to their default textures; the first five tiers leave it null.
     */
    NUCLEAR(
            I18NKeys.NUCLEAR.getKey(),
            Color.valueOf("#A8D53B"),
            Color.valueOf("#769D3E"),
            Color.valueOf("#769D3E"),
            Color.valueOf("#91BB41")
    ),
    JUGGERNAUT(
            I18NKeys.JUGGERNAUT.getKey(),
            Color.valueOf("#796DEE"),
            Color.valueOf("#5245D8"),
            Color.valueOf("#5245D8"),
            Color.valueOf("#6F5BE1")
    ),
    DOMINION(
            I18NKeys.DOMINION.getKey(),
            Color.valueOf("#FB657B"),
            Color.valueOf("#C53C50"),
            Color.valueOf("#C53C50"),
            Color.valueOf("#DA5869")
    ),
    OBLIVION(
            I18NKeys.OBLIVION.getKey(),
            Color.valueOf("#4EFFBA"),
            Color.valueOf("#20B597"),
            Color.valueOf("#20B597"),
            Color.valueOf("#55DAAA")
    ),
    /**
     * Uses the full constructor. Shadow is null because all three pattern paths are set, so the
     * pattern getters load those assets instead of tinting defaults. The item background path is
     * null, so getBackgroundDrawable still tints the squircle with the fill colour.
     */
    IMMORTAL(
            I18NKeys.IMMORTAL.getKey(),
            Color.valueOf("#67FFE0"),
            Color.valueOf("#37B5C8"),
            Color.valueOf("#37B5C8"),
            null,
            "ui/ui-mission-immortal-item-corner",
            "ui/ui-shovel-immortal-side",
            "ui/ui-autoloot-immortal-side",
            null,
            "ui/ui-shovel-immortal-outline",
            "ui/ui-shovel-immortal-outline",
            "ui/ui-mission-immortal-item-outline",
            null
    ),
    /**
     * The only tier with both a custom item background and a glow colour, so hasGlow is true only
     * here.
     */
    ETHEREAL(
            I18NKeys.ETHEREAL.getKey(),
            Color.valueOf("#FEFDCE"),
            Color.valueOf("#BEFD8C"),
            Color.valueOf("#BEFD8C"),
            null,
            "ui/ui-mission-ethernal-item-corner",
            "ui/ui-shovel-ethernal-side",
            "ui/ui-autoloot-ethernal-side",
            "ui/ui-mission-ethernal-item-bg",
            "ui/ui-shovel-ethernal-outline",
            "ui/ui-shovel-ethernal-outline",
            "ui/ui-mission-ethernal-item-outline",
            Color.valueOf("F1F2F2")
    );

    /**
     * Evaluated after every constant exists, so ASCENDANT's ordinal (4) is available here;
     * inserting or reordering constants at or before ASCENDANT moves the cutoff.
     */
    private static final int RARITY_PATTERN_THRESHOLD = ASCENDANT.ordinal();

    /**
     * values() builds a new array on each call; this one copy is shared, so writing into it
     * changes it for every caller.
     */
    public static final MilitaryGearRarityStyle[] CACHE = values();

    private final String title;
    private final Color backgroundColor;
    private final Color borderColor;
    private final Color textColor;
    private final Color shadowColor;

    /**
     * A null in any of these path fields makes the matching getter fall back to a tinted default
     * asset.
     */
    private final String customItemPattern; // optional overrides for assets


    private final String customRowPattern;


    private final String customAutolootPattern;

    private final String customItemBackground;
    private final String customRowBackground;
    private final String customRowBorder;
    private final String customBorder;

    private final Color glowColor; //optional color for things like glow etc.

    /**
     * Leaves every custom asset path and the glow colour null, so all drawables come from tinted
     * defaults.
     */
    MilitaryGearRarityStyle(String title, Color backgroundColor, Color borderColor, Color textColor, Color shadowColor) {
        this(title, backgroundColor, borderColor, textColor, shadowColor, null, null, null, null, null, null, null, null);
    }

    /**
     * Chains through the five-argument constructor with no shadow colour.
     */
    MilitaryGearRarityStyle(String title, Color backgroundColor, Color borderColor, Color textColor) {
        this(title, backgroundColor, borderColor, textColor, null);
    }

    MilitaryGearRarityStyle(String title, Color backgroundColor, Color borderColor, Color textColor, Color shadowColor,
                            String customItemPattern, String customRowPattern, String customAutolootPattern,
                            String customItemBackground, String customRowBackground, String customRowBorder, String customBorder,
                            Color glowColor) {
        // Only the title and the three base colours are checked; the shadow, glow and every path
        // may be null.
        if (title == null) {
            throw new NullPointerException("title is marked non-null but is null");
        }
        if (backgroundColor == null) {
            throw new NullPointerException("color is marked non-null but is null");
        }
        if (borderColor == null) {
            throw new NullPointerException("backgroundColor is marked non-null but is null");
        }
        if (textColor == null) {
            throw new NullPointerException("textColor is marked non-null but is null");
        }
        this.title = title;
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        this.textColor = textColor;
        this.shadowColor = shadowColor;

        this.customItemPattern = customItemPattern;
        this.customRowPattern = customRowPattern;
        this.customAutolootPattern = customAutolootPattern;
        this.customItemBackground = customItemBackground;
        this.customRowBackground = customRowBackground;
        this.customRowBorder = customRowBorder;
        this.customBorder = customBorder;
        this.glowColor = glowColor;
    }

    public String getTitle() {
        return title;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getTextColor() {
        return textColor;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public Color getShadowColor() {
        return shadowColor;
    }

    public String getCustomItemPattern() {
        return customItemPattern;
    }

    public String getCustomRowPattern() {
        return customRowPattern;
    }

    public String getCustomAutolootPattern() {
        return customAutolootPattern;
    }

    public String getCustomItemBackground() {
        return customItemBackground;
    }

    public String getCustomRowBackground() {
        return customRowBackground;
    }

    public String getCustomRowBorder() {
        return customRowBorder;
    }

    public String getCustomBorder() {
        return customBorder;
    }

    public Color getGlowColor() {
        return glowColor;
    }

    /**
     * True only for tiers built with a glow colour.
     */
    public boolean hasGlow() {
        return glowColor != null;
    }

    /**
     * A custom path loads that asset untinted; otherwise the 35 squircle is tinted with the fill
     * colour.
     */
    public Drawable getBackgroundDrawable() {
        return customItemBackground != null ? Resources.getDrawable(customItemBackground) : Squircle.SQUIRCLE_35.getDrawable(backgroundColor);
    }

    public Drawable getBorderDrawable() {
        return customBorder != null ? Resources.getDrawable(customBorder) : Squircle.SQUIRCLE_35_BORDER.getDrawable(borderColor);
    }

    /**
     * The fallback tints the shared rarity background texture with the fill colour, as
     * getRowBorderDrawable does with the border colour.
     */
    public Drawable getRowBackgroundDrawable() {
        return customRowBackground != null ? Resources.getDrawable(customRowBackground) : Resources.getDrawable("ui/ui-rarity-background", backgroundColor);
    }

    public Drawable getRowBorderDrawable() {
        return customRowBorder != null ? Resources.getDrawable(customRowBorder) : Resources.getDrawable("ui/ui-rarity-stroke", borderColor);
    }

    /**
     * With the cutoff at 4, RUSTED through ASCENDANT (0–4) return false and NUCLEAR (5) onward
     * return true; only tiers above the cutoff carry a shadow colour or custom pattern paths for
     * the pattern getters to use.
     */
    public boolean hasPattern() {
        return this.ordinal() > RARITY_PATTERN_THRESHOLD;
    }

    /**
     * The default corner texture is tinted with shadowColor, which is set for NUCLEAR through
     * OBLIVION.
     */
    public Drawable getItemPattern() {
        return customItemPattern != null ? Resources.getDrawable(customItemPattern) : Resources.getDrawable("ui/ui-mission-item-corner", shadowColor);
    }

    /**
     * The custom branch is chosen by whether customItemPattern is set, the same test as
     * getItemPattern, so a tier has to supply its item, row and autoloot pattern paths together.
     */
    public Drawable getRowPattern() {
        return customItemPattern != null ? Resources.getDrawable(customRowPattern) : Resources.getDrawable("ui/ui-shovel_side", shadowColor);
    }

    /**
     * Uses the same customItemPattern test as the other pattern getters, then loads the autoloot
     * path or tints the default side texture.
     */
    public Drawable getAutolootPattern() {
        return customItemPattern != null ? Resources.getDrawable(customAutolootPattern) : Resources.getDrawable("ui/ui-autoloot-side", shadowColor);
    }

    /**
     * Always the right-side squircle tinted with the fill colour; no custom path applies.
     */
    public Drawable getAutolootBackground() {
        return Squircle.SQUIRCLE_35_RIGHT.getDrawable(backgroundColor);
    }
}
