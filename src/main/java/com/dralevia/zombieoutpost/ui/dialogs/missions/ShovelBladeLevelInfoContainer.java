/*
 * Tints a shovel-blade level card's two-part bubble background according to rarity, and shows the
 * blade upgrade explanation in a toast. After the base constructor has built the card content,
 * this constructor stacks a base layer, a hidden gradient layer and a decoration layer behind that
 * content. setData first lets the base class record the style and level. It then looks up the
 * style in a static map to colour the base images, show or hide the gradient and place an optional
 * decoration image. The toast puts a row of icon tiles, one per MilitarySlot entry, beneath the
 * wrapped description.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public class ShovelBladeLevelInfoContainer extends ShovelLevelInfoContainer {

    /**
     * Each call returns a new Builder whose build() creates a fresh card through the public
     * no-argument constructor.
     */
    public static Builder<ShovelBladeLevelInfoContainer> builder() {
        return new Builder<>(ShovelBladeLevelInfoContainer::new);
    }

    /**
     * Per-rarity colour set, parsed from hex strings once when BACKGROUND_CONFIGS is filled. A
     * null gradient keeps the gradient images hidden, and a null decorationPath means no
     * decoration image is added.
     */
    public static final class RarityBackgroundConfig {
        public final Color mainColor;
        public final Color gradient;

        public final String decorationPath;
        public final Color decorationColor;

        private RarityBackgroundConfig(RarityBuilder builder) {
            this.mainColor = Color.valueOf(builder.mainColor);
            this.gradient = builder.gradientColor == null ? null : Color.valueOf(builder.gradientColor);
            this.decorationPath = builder.decorationPath == null ? null : builder.decorationPath;
            // A decoration colour is kept only when a decoration path is also set, so a colour
            // given without a path is dropped.
            this.decorationColor = decorationPath == null || builder.decorationColor == null
                    ? null
                    : Color.valueOf(builder.decorationColor);
        }

        public static RarityBuilder builder(String mainColor) {
            return new RarityBuilder(mainColor);
        }


        public static class RarityBuilder {
            /**
             * The only required value; the gradient and decoration fields stay null unless their
             * setters are called.
             */
            private final String mainColor;

            private String gradientColor;

            private String decorationPath;
            private String decorationColor;

            private RarityBuilder(String mainColor) {
                this.mainColor = mainColor;
            }

            public RarityBuilder gradient(String gradientColor) {
                this.gradientColor = gradientColor;
                return this;
            }

            /**
             * Path and colour are set together, and a second call overwrites both.
             */
            public RarityBuilder decoration(String path, String color) {
                this.decorationPath = path;
                this.decorationColor = color;
                return this;
            }

            public RarityBackgroundConfig build() {
                return new RarityBackgroundConfig(this);
            }
        }
    }

    /**
     * Filled once by an instance initializer of an anonymous ObjectMap subclass; any style with no
     * entry falls back to plain white in applyConfig. Only ETHEREAL and IMMORTAL carry a
     * decoration, and only those two plus OBLIVION carry a gradient.
     */
    protected static final ObjectMap<RarityStyle, RarityBackgroundConfig> BACKGROUND_CONFIGS = new ObjectMap<RarityStyle, RarityBackgroundConfig>() {{
        put(RarityStyle.ETHEREAL, RarityBackgroundConfig.builder("#84fcd6")
                .gradient("#fcfc32")
                .decoration("ui-shovel-upgrade-bubble-bg-left-etherial", "#f8ffd9")
                .build());

        put(RarityStyle.IMMORTAL, RarityBackgroundConfig.builder("#2ef9f5")
                .gradient("#4b94f2")
                .decoration("ui-shovel-upgrade-bubble-bg-left-immortal", "#94fff4")
                .build());

        put(RarityStyle.OBLIVION, RarityBackgroundConfig.builder("#13e896")
                .gradient("#4effba")
                .build());
        put(RarityStyle.DOMINION, RarityBackgroundConfig.builder("#ff546d").build());
        put(RarityStyle.JUGGERNAUT, RarityBackgroundConfig.builder("#6c68ff").build());
        put(RarityStyle.NUCLEAR, RarityBackgroundConfig.builder("#97e22a").build());
        put(RarityStyle.ASCENDANT, RarityBackgroundConfig.builder("#eb4329").build());
        put(RarityStyle.ELITE, RarityBackgroundConfig.builder("#eaa939").build());
        put(RarityStyle.HARDENED, RarityBackgroundConfig.builder("#b776ee").build());
        put(RarityStyle.SCRAP, RarityBackgroundConfig.builder("#369eeb").build());
        put(RarityStyle.RUSTED, RarityBackgroundConfig.builder("#a28a76").build());
    }};

    /**
     * Base images get the rarity's main colour, while the gradient pair above them is tinted
     * separately.
     */
    protected Image baseLeftImage;
    protected Image baseRightImage;

    protected Image gradientLeftImage;
    protected Image gradientRightImage;

    /**
     * Holds at most one decoration image, rebuilt on every applyConfig call that finds a config.
     */
    protected Table decorationLayer;

    public ShovelBladeLevelInfoContainer() {
        assembleBackground();
    }

    /**
     * Both layers fill this table, and toBack moves each to index 0. After the two calls the order
     * is background, then decorationLayer, then the content added by the base constructor, so text
     * and icon draw on top.
     */
    private void assembleBackground() {
        decorationLayer = new Table();
        decorationLayer.setFillParent(true);

        Table background = constructBaseBackground();
        background.setFillParent(true);

        addActor(background);
        addActor(decorationLayer);

        decorationLayer.toBack();
        background.toBack();
    }

    private Table constructBaseBackground() {
        baseLeftImage = new Image(Resources.getDrawable("ui-shovel-upgrade-bubble-bg-left"));
        baseRightImage = new Image(Resources.getDrawable("ui-shovel-upgrade-bubble-bg-right"));

        gradientLeftImage = new Image(Resources.getDrawable("ui-shovel-upgrade-bubble-bg-left-gradient"));
        gradientLeftImage.setVisible(false);
        gradientRightImage = new Image(Resources.getDrawable("ui-shovel-upgrade-bubble-bg-right-gradient"));
        gradientRightImage.setVisible(false);

        // Added to baseStack as a plain actor with fill parent rather than as a cell, so it
        // overlays the base row at the same size.
        Table gradientStack = new Table();
        gradientStack.setFillParent(true);

        gradientStack.defaults().expandX();

        // Widths and sizes match the base row so the tint lines up with the base shape.
        gradientStack.add(gradientLeftImage).growY().left().width(342);
        gradientStack.add(gradientRightImage).bottom().right().size(159, 77).padRight(12);

        Table baseStack = new Table();

        baseStack.defaults().expandX();

        baseStack.add(baseLeftImage).left().width(342).growY();
        baseStack.add(baseRightImage).right().bottom().size(159, 77).padRight(12f);
        baseStack.addActor(gradientStack);

        return baseStack;
    }

    @Override
    protected Table constructInfoToastContent() {
        ILabel description = Labels.make(GameFont.BOLD_22, Color.valueOf("#514543"),
                I18NKeys.BLADE_UPGRADE_DESCRIPTION.getKey());
        description.setWrap(true);
        description.setAlignment(Align.center);

        Table iconsTable = new Table();
        iconsTable.defaults().size(67f).space(11f);

        // One tile per entry in MilitarySlot.CACHE, in that order, all in a single row; an empty
        // cache leaves only the description.
        for (MilitarySlot slot : MilitarySlot.CACHE) {
            // The eight-digit hex carries an alpha part, unlike the six-digit colours used
            // elsewhere.
            Image icon = new Image(slot.getIcon(Color.valueOf("#00000088")));
            icon.setScaling(Scaling.fit);

            Table container = new Table();
            container.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#bdada2")));
            container.add(icon).size(38f);

            iconsTable.add(container);
        }

        Table toastContentTable = new Table();

        toastContentTable.pad(37f, 58f, 37f, 58f).defaults().space(10f);

        toastContentTable.add(description).width(775f);
        toastContentTable.row();
        toastContentTable.add(iconsTable);

        return toastContentTable;
    }

    @Override
    public void setData(int level, RarityStyle rarityStyle) {
        // super.setData must run first because applyConfig reads currentStyle, which the base
        // sets. With the order swapped, the decoration would be placed using the previous style.
        super.setData(level, rarityStyle);
        applyConfig(rarityStyle);
    }

    private void applyConfig(RarityStyle rarityStyle) {
        RarityBackgroundConfig config = BACKGROUND_CONFIGS.get(rarityStyle);
        // An unmapped or null style resets the base tint to white and hides the gradient; the
        // decoration layer is left as it was.
        if (config == null) {
            baseLeftImage.setColor(Color.WHITE);
            baseRightImage.setColor(Color.WHITE);
            gradientLeftImage.setVisible(false);
            gradientRightImage.setVisible(false);
            return;
        }

        baseLeftImage.setColor(config.mainColor);
        baseRightImage.setColor(config.mainColor);

        boolean hasGradient = config.gradient != null;
        gradientLeftImage.setVisible(hasGradient);
        gradientRightImage.setVisible(hasGradient);
        if (hasGradient) {
            gradientLeftImage.setColor(config.gradient);
            gradientRightImage.setColor(config.gradient);
        }

        // Cleared before adding, so repeated setData calls never stack decorations.
        decorationLayer.clearChildren();
        if (config.decorationPath != null) {
            Image decoration = new Image(Resources.getDrawable(config.decorationPath));
            // currentStyle equals rarityStyle here because super.setData has just stored it.
            // IMMORTAL sits top-left with 20 top and 15 left padding, and ETHEREAL sits
            // bottom-left. A path on any other style creates an image that is never added.
            if (currentStyle == RarityStyle.IMMORTAL) {
                decorationLayer.add(decoration)
                        .expand().left().top()
                        .pad(20f,15f,0f,0f);
            } else if (currentStyle == RarityStyle.ETHEREAL) {
                decorationLayer.add(decoration)
                        .expand().left().bottom();
            }
        }
    }

    @Override
    protected String getIconDrawablePath() {
        // Read by the base constructor before this class's constructor body runs, so it returns a
        // constant rather than a field.
        return "ui-shovel-upgrade-blade-icon";
    }

    @Override
    protected String getDescriptionKey() {
        return I18NKeys.BLADE_UPGRADE_DESCRIPTION.getKey();
    }

    @Override
    protected String getLevelLabelKey() {
        return I18NKeys.BLADE_LV_X.getKey();
    }
}
