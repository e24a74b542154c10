/*
 * Defines a fixed set of rarity tiers, each bundling a title string taken from I18NKeys, a text
 * color, a deprecated accent color, and the names of drawables and reveal effects used to present
 * that tier. Every constant is configured through the nested Builder, and the enum constructor
 * copies the builder's values into final fields after checking that title and text color are
 * present. Optional assets stay null when a builder call is skipped. The drawable getters return
 * null for a null path instead of doing a lookup, so callers must handle null for tiers that lack
 * an asset.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;

import java.util.Objects;

public enum RarityStyle {

    /**
     * COMMON, RARE and EPIC set no reveal effect names, and neither do RUSTED, SCRAP and HARDENED,
     * so both FX getters return null for these six. Only COMMON, RARE, EPIC, LEGENDARY, EXOTIC,
     * OBLIVION, IMMORTAL and ETHEREAL set a circular background; the other eight tiers return null
     * from both circular getters.
     */
    COMMON(new Builder().title(I18NKeys.RARITY_COMMON.getKey())
            .textColor("#c0a086")
            .accentColor("#b29985")
            .background("ui-reward-rarity-0")
            .levelBackground("ui-payload-lvl-bg-common")
            .skinBackground("ui-payload-tier-bg-common")
            .dropRateBackground("ui-drop-rarity-common")
            .circularBackground("ui-tactical-rarity-payload-common")
    ),
    RARE(new Builder().title(I18NKeys.RARITY_RARE.getKey())
            .textColor("#67afe6")
            .accentColor("#5f98c3")
            .background("ui-reward-rarity-1")
            .levelBackground("ui-payload-lvl-bg-rare")
            .skinBackground("ui-payload-tier-bg-rare")
            .dropRateBackground("ui-drop-rarity-rare")
            .circularBackground("ui-tactical-rarity-payload-rare")
    ),
    EPIC(new Builder().title(I18NKeys.RARITY_EPIC.getKey())
            .textColor("#ce93e7")
            .accentColor("#b792c9")
            .background("ui-reward-rarity-2")
            .levelBackground("ui-payload-lvl-bg-epic")
            .skinBackground("ui-payload-tier-bg-epic")
            .dropRateBackground("ui-drop-rarity-epic")
            .circularBackground("ui-tactical-rarity-payload-epic")
    ),
    /**
     * Both reveal effect names are the same string here, as in every tier that sets them, but the
     * two getters still read separate fields.
     */
    LEGENDARY(new Builder().title(I18NKeys.RARITY_LEGENDARY.getKey())
        .textColor("#eab74e")
        .accentColor("#e5ad4b")
        .background("ui-reward-rarity-3")
        .levelBackground("ui-payload-lvl-bg-legendary")
        .skinBackground("ui-payload-tier-bg-legendary")
        .dropRateBackground("ui-drop-rarity-legendary")
        .backgroundRevealFXName("rarity-elite")
        .foregroundRevealFXName("rarity-elite")
        .circularBackground("ui-tactical-rarity-payload-legendary")
    ),
    /**
     * EXOTIC is the first tier with a wide background. Only EXOTIC, ASCENDANT, OBLIVION, IMMORTAL
     * and ETHEREAL set one, so getWideBackgroundDrawable returns null for all the rest.
     */
    EXOTIC(new Builder().title(I18NKeys.RARITY_EXOTIC.getKey())
            .textColor("#e75640")
            .accentColor("#db5858")
            .background("ui-reward-rarity-4")
            .wideBackground("ui-reward-rarity-4-wide")
            .levelBackground("ui-payload-lvl-bg-exotic")
            .skinBackground("ui-payload-tier-bg-exotic")
            .dropRateBackground("ui-drop-rarity-exotic")
            .backgroundRevealFXName("rarity-ascendant")
            .foregroundRevealFXName("rarity-ascendant")
            .circularBackground("ui-tactical-rarity-payload-exotic")
    ),
    /**
     * RUSTED repeats COMMON's colors and drawables under a different title and without a circular
     * background. SCRAP, HARDENED, ELITE and ASCENDANT pair the same way with RARE, EPIC,
     * LEGENDARY and EXOTIC, so a change to one of these assets must be made in its partner too if
     * the two should keep matching.
     */
    RUSTED(new Builder().title(I18NKeys.RUSTED.getKey())
        .textColor("#c0a086")
        .accentColor("#b29985")
        .background("ui-reward-rarity-0")
        .levelBackground("ui-payload-lvl-bg-common")
        .skinBackground("ui-payload-tier-bg-common")
        .dropRateBackground("ui-drop-rarity-common")
            ),
    SCRAP(new Builder().title(I18NKeys.SCRAP.getKey())
        .textColor("#67afe6")
        .accentColor("#5f98c3")
        .background("ui-reward-rarity-1")
        .levelBackground("ui-payload-lvl-bg-rare")
        .skinBackground("ui-payload-tier-bg-rare")
        .dropRateBackground("ui-drop-rarity-rare")
            ),
    HARDENED(new Builder().title(I18NKeys.HARDENED.getKey())
        .textColor("#ce93e7")
        .accentColor("#b792c9")
        .background("ui-reward-rarity-2")
        .levelBackground("ui-payload-lvl-bg-epic")
        .skinBackground("ui-payload-tier-bg-epic")
        .dropRateBackground("ui-drop-rarity-epic")
            ),
    ELITE(new Builder().title(I18NKeys.ELITE.getKey())
        .textColor("#eab74e")
        .accentColor("#e5ad4b")
        .background("ui-reward-rarity-3")
        .levelBackground("ui-payload-lvl-bg-legendary")
        .skinBackground("ui-payload-tier-bg-legendary")
        .dropRateBackground("ui-drop-rarity-legendary")
        .backgroundRevealFXName("rarity-elite")
        .foregroundRevealFXName("rarity-elite")
            ),
    ASCENDANT(new Builder().title(I18NKeys.ASCENDANT.getKey())
            .textColor("#e75640")
            .accentColor("#db5858")
            .background("ui-reward-rarity-4")
            .wideBackground("ui-reward-rarity-4-wide")
            .levelBackground("ui-payload-lvl-bg-exotic")
            .skinBackground("ui-payload-tier-bg-exotic")
            .dropRateBackground("ui-drop-rarity-exotic")
            .backgroundRevealFXName("rarity-ascendant")
            .foregroundRevealFXName("rarity-ascendant")
    ),
    /**
     * NUCLEAR, JUGGERNAUT and DOMINION have their own colors, drawables and reveal effects, but no
     * wide or circular background.
     */
    NUCLEAR(new Builder().title(I18NKeys.NUCLEAR.getKey())
        .textColor("#abe358")
        .accentColor("#A8D53B")
        .background("ui-reward-rarity-5")
        .levelBackground("ui-payload-lvl-bg-nuclear")
        .skinBackground("ui-payload-tier-bg-nuclear")
        .dropRateBackground("ui-drop-rarity-nuclear")
        .backgroundRevealFXName("rarity-nuclear")
        .foregroundRevealFXName("rarity-nuclear")
    ),
    JUGGERNAUT(new Builder().title(I18NKeys.JUGGERNAUT.getKey())
        .textColor("#8278da")
        .accentColor("#796DEE")
        .background("ui-reward-rarity-6")
        .levelBackground("ui-payload-lvl-bg-juggernaut")
        .skinBackground("ui-payload-tier-bg-juggernaut")
        .dropRateBackground("ui-drop-rarity-juggernaut")
        .backgroundRevealFXName("rarity-juggernaut")
        .foregroundRevealFXName("rarity-juggernaut")
    ),
    DOMINION(new Builder().title(I18NKeys.DOMINION.getKey())
        .textColor("#f16e84")
        .accentColor("#FB657B")
        .background("ui-reward-rarity-7")
        .levelBackground("ui-payload-lvl-bg-dominion")
        .skinBackground("ui-payload-tier-bg-dominion")
        .dropRateBackground("ui-drop-rarity-dominion")
        .backgroundRevealFXName("rarity-dominion")
        .foregroundRevealFXName("rarity-dominion")
    ),
    OBLIVION(new Builder().title(I18NKeys.OBLIVION.getKey())
        .textColor("#45ebaa")
        .accentColor("#4EFFBA")
        .background("ui-reward-rarity-8")
        .wideBackground("ui-reward-rarity-8-wide")
        .levelBackground("ui-payload-lvl-bg-oblivion")
        .skinBackground("ui-payload-tier-bg-oblivion")
        .dropRateBackground("ui-drop-rarity-oblivion")
        .backgroundRevealFXName("rarity-oblivion")
        .foregroundRevealFXName("rarity-oblivion")
        .circularBackground("ui-tactical-rarity-payload-oblivion")
    ),
    IMMORTAL(new Builder().title(I18NKeys.IMMORTAL.getKey())
        .textColor("#8cf7ed")
        .accentColor("#67FFE0")
        .background("ui-reward-rarity-9")
        .wideBackground("ui-reward-rarity-9-wide")
        .levelBackground("ui-payload-lvl-bg-immortal")
        .skinBackground("ui-payload-tier-bg-immortal")
        .dropRateBackground("ui-drop-rarity-immortal")
        .backgroundRevealFXName("rarity-immortal")
        .foregroundRevealFXName("rarity-immortal")
        .circularBackground("ui-tactical-rarity-payload-immortal")
    ),
    ETHEREAL(new Builder().title(I18NKeys.ETHEREAL.getKey())
        .textColor("#dbe4b4")
        .accentColor("#FEFDCE")
        .background("ui-reward-rarity-10")
        .wideBackground("ui-reward-rarity-10-wide")
        .levelBackground("ui-payload-lvl-bg-ethereal")
        .skinBackground("ui-payload-tier-bg-ethereal")
        .dropRateBackground("ui-drop-rarity-ethereal")
        .backgroundRevealFXName("rarity-ethereal")
        .foregroundRevealFXName("rarity-ethereal")
        .circularBackground("ui-tactical-rarity-payload-ethereal")
    );

    /**
     * values() returns a new array on each call, while this one is built once when the enum
     * initializes. Index i holds the constant whose ordinal is i, so inserting or reordering
     * constants changes which style an index maps to.
     */
    public static final RarityStyle[] CACHE = values();

    private final String title;
    private final Color textColor;
    /**
     * Set for every constant, and white by default in Builder. Within this enum only
     * getAccentColor reads it; getBorderColor returns textColor instead.
     */
    @Deprecated
    private final Color accentColor;
    private final String backgroundPath;
    private final String levelBackgroundPath;
    private final String skinBackgroundPath;
    private final String dropRateBackgroundPath;
    private final String wideBackgroundPath;
    /**
     * Filled by the builder's backgroundRevealFXName and foregroundRevealFXName calls and read
     * back through the get...RewardFXName getters. Null for tiers that skip those calls.
     */
    private final String backgroundRewardFXName, foregroundRewardFXName;
    private final String circularBackgroundPath;

    public String getTitle() {
        return title;
    }

    public Color getTextColor() {
        return textColor;
    }

    @Deprecated
    public Color getAccentColor() {
        return accentColor;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public String getLevelBackgroundPath() {
        return levelBackgroundPath;
    }

    public String getSkinBackgroundPath() {
        return skinBackgroundPath;
    }

    public String getDropRateBackgroundPath() {
        return dropRateBackgroundPath;
    }

    public String getWideBackgroundPath() {
        return wideBackgroundPath;
    }

    public String getCircularBackgroundPath() {
        return circularBackgroundPath;
    }

    public String getBackgroundRewardFXName() {
        return backgroundRewardFXName;
    }

    public String getForegroundRewardFXName() {
        return foregroundRewardFXName;
    }

    /**
     * Runs once per constant during enum class initialization and keeps only the copied values,
     * not the builder itself.
     */
    RarityStyle(Builder builder) {
        // A null title throws NullPointerException during class initialization, which makes the
        // whole enum unusable, not just one constant. Text color cannot be null in practice,
        // because Builder starts it at white and its setter always stores a parsed color.
        this.title = Objects.requireNonNull(builder.title, "RarityStyle.title is required");
        this.textColor = Objects.requireNonNull(builder.textColor, "RarityStyle.textColor is required");
        this.backgroundPath = builder.backgroundPath;
        this.accentColor = builder.accentColor;
        this.levelBackgroundPath = builder.levelBackgroundPath;
        this.skinBackgroundPath = builder.skinBackgroundPath;
        this.dropRateBackgroundPath = builder.dropRateBackgroundPath;
        this.wideBackgroundPath = builder.wideBackgroundPath;
        this.backgroundRewardFXName = builder.backgroundRewardFXName;
        this.foregroundRewardFXName = builder.foregroundRevealFXName;
        this.circularBackgroundPath = builder.circularBackgroundPath;
    }

    /**
     * Each drawable getter calls Resources.getDrawable on every call. When the tier has no such
     * asset it returns null without a lookup, and the getters below follow the same pattern.
     */
    public Drawable getBackgroundDrawable() {
        if (backgroundPath == null)
            return null;
        return Resources.getDrawable(backgroundPath);
    }

    public Drawable getCircularBackgroundDrawable() {
        if (circularBackgroundPath == null)
            return null;
        return Resources.getDrawable(circularBackgroundPath);
    }

    public Drawable getLevelBackgroundDrawable() {
        if (levelBackgroundPath == null)
            return null;
        return Resources.getDrawable(levelBackgroundPath);
    }

    public Drawable getSkinBackgroundDrawable() {
        if (skinBackgroundPath == null)
            return null;
        return Resources.getDrawable(skinBackgroundPath);
    }

    public Drawable getWideBackgroundDrawable() {
        if (wideBackgroundPath == null)
            return null;
        return Resources.getDrawable(wideBackgroundPath);
    }

    public Drawable getDropRateBackgroundDrawable() {
        if (dropRateBackgroundPath == null)
            return null;
        return Resources.getDrawable(dropRateBackgroundPath);
    }

    /**
     * Returns the text color, not the accent color, so anything drawn with it matches the title
     * text.
     */
    @Deprecated
    public Color getBorderColor() {
        return textColor;
    }

    /**
     * Mutable, chainable holder of settings, with a separate instance for each constant. Setters
     * may be called in any order or repeatedly; the last call wins.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static class Builder {
        private String title;
        private String backgroundPath;
        private String levelBackgroundPath;
        private String skinBackgroundPath;
        private String dropRateBackgroundPath;
        private String wideBackgroundPath;
        private String backgroundRewardFXName, foregroundRevealFXName;
        /**
         * Both colors default to white, so a constant that skips either setter still gets a color
         * and passes the constructor's text color check.
         */
        private Color textColor = Color.WHITE;
        private Color accentColor = Color.WHITE;
        private String circularBackgroundPath;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder background(String backgroundPath) {
            this.backgroundPath = backgroundPath;
            return this;
        }

        public Builder levelBackground(String levelBackgroundPath) {
            this.levelBackgroundPath = levelBackgroundPath;
            return this;
        }

        public Builder skinBackground(String skinBackgroundPath) {
            this.skinBackgroundPath = skinBackgroundPath;
            return this;
        }

        public Builder dropRateBackground(String dropRateBackgroundPath) {
            this.dropRateBackgroundPath = dropRateBackgroundPath;
            return this;
        }

        public Builder wideBackground(String wideBackgroundPath) {
            this.wideBackgroundPath = wideBackgroundPath;
            return this;
        }

        public Builder backgroundRevealFXName(String backgroundRewardFXName) {
            this.backgroundRewardFXName = backgroundRewardFXName;
            return this;
        }

        public Builder foregroundRevealFXName(String foregroundRevealFXName) {
            this.foregroundRevealFXName = foregroundRevealFXName;
            return this;
        }

        /**
         * Parses with libGDX Color.valueOf, which accepts the hex with or without a leading #,
         * reading six digits as opaque RGB and eight as RGBA. A string with non-hex digits throws
         * NumberFormatException while the enum initializes.
         */
        public Builder textColor(String colorHex) {
            this.textColor = Color.valueOf(colorHex);
            return this;
        }

        public Builder accentColor(String colorHex) {
            this.accentColor = Color.valueOf(colorHex);
            return this;
        }

        public Builder circularBackground(String circularBackgroundPath) {
            this.circularBackgroundPath = circularBackgroundPath;
            return this;
        }
    }
}
