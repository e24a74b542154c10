/*
 * Builds reward tiles for reward payloads. Each tile is a tinted squircle background with two
 * fill-parent tables stacked on top: a fitted icon and an "xN" count label. The static make looks
 * up the payload's exact class in payloadToWidgetMap and obtains a pooled instance of the matching
 * subclass, or of the base class when there is no match. It then calls resetToDefaults so state
 * left from earlier use is undone, and setData fills the tile. Subclasses hide the count, recolor
 * the background from game data, or add a tier badge. RewardWidgetDots is a separate pressable
 * tile with an optional dark claimed overlay.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward.asm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.shop.CharacterPayload;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.EquipOverridePayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearRandomSkinPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PressableTable;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearRarityStyle;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearSkinTier;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;

import lombok.Getter;

public class RegularRewardWidget<T extends ARewardPayload> extends PressableTable {

    /**
     * Lookup uses the payload's exact runtime class. A subclass of a listed payload class that is
     * not itself listed falls back to the plain RegularRewardWidget.
     */
    protected static final ObjectMap<Class<? extends ARewardPayload>, Class<? extends RegularRewardWidget>> payloadToWidgetMap = new ObjectMap<>();

    static {
        payloadToWidgetMap.put(CharacterPayload.class, CharacterRewardWidget.class);
        payloadToWidgetMap.put(ChestPayload.class, ChestRewardWidget.class);
        payloadToWidgetMap.put(UndecidedItemPayload.class, UndecidedItemRewardWidget.class);
        payloadToWidgetMap.put(EquipOverridePayload.class, EquipOverridePayloadWidget.class);
        payloadToWidgetMap.put(MilitaryGearRandomSkinPayload.class, MilitaryGearRandomSkinPayloadWidget.class);
        payloadToWidgetMap.put(MilitaryGearItemSkinPayload.class, MilitaryGearItemSkinPayloadWidget.class);
    }
    private static final GameFont defaultCountLabelFont = GameFont.STROKED_40;
    /**
     * One layout object is shared by every instance for text measuring. Each setText overwrites
     * it, so it is only meaningful inside a single adjustLabelFontSize pass.
     */
    private static final GlyphLayout glyphLayout = new GlyphLayout();
    @Getter
    protected final Image icon;
    private static final Color DEFAULT_BACKGROUND_COLOR = Color.valueOf("#928d99");

    @Getter
    protected int count;
    @Getter
    protected final ILabel countLabel;

    protected final Cell<Image> iconCell;
    @Getter
    private final Cell<ILabel> countLabelCell;

    /**
     * Children draw in the order they are added, so the count label table sits above the icon
     * table. Actors that subclasses add afterwards sit above both.
     */
    public RegularRewardWidget() {
        setBackground(Squircle.SQUIRCLE_25.getDrawable(DEFAULT_BACKGROUND_COLOR));

        icon = new Image();
        icon.setScaling(Scaling.fit);
        Table iconTable = new Table();
        iconTable.setFillParent(true);
        // The cell is kept so subclasses can change the icon's padding or size after construction.
        iconCell = iconTable.add(icon).pad(20);

        countLabel = Labels.make(defaultCountLabelFont, ColorLibrary.WHITE.getColor());
        Table countLabelTable = new Table();
        countLabelTable.setFillParent(true);
        // expand makes the cell span the whole table, so bottom() with 30 padding pins the label
        // near the lower edge rather than centering it.
        countLabelCell = countLabelTable.add(countLabel).expand().bottom().padBottom(30);

        addActor(iconTable);
        addActor(countLabelTable);
    }

    /**
     * Sets the icon, then the count text, then the click runnable. The font size is not re-fit
     * here; that happens only when size or position changes.
     */
    public void setData(T payload) {
        setIcon(payload.getIcon());
        setCount(payload.getCount());

        setOnClick(UIUtils.getOnRewardClickRunnable(this, payload, false));
    }

    public void setIcon(Drawable drawable) {
        this.icon.setDrawable(drawable);
    }


    /**
     * Restores the background, label visibility, label alignment and icon tint that subclasses or
     * visuallyDisable may have altered. The icon drawable and click handler are not touched here
     * because setData replaces them.
     */
    public void resetToDefaults() {
        setBackground(Squircle.SQUIRCLE_25.getDrawable(DEFAULT_BACKGROUND_COLOR));
        countLabel.setVisible(true);
        countLabelCell.expand().bottom().padBottom(30);
        icon.setColor(Color.WHITE);
    }

    public void visuallyDisable() {
        setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#acacacff")));
        // The tint multiplies the icon's pixels, so the icon draws in red shades until
        // visuallyEnable or resetToDefaults restores white.
        icon.setColor(Color.RED);
    }

    public void visuallyEnable() {
        // This uses SQUIRCLE_35, while the constructor and resetToDefaults use SQUIRCLE_25.
        setBackground(Squircle.SQUIRCLE_35.getDrawable(DEFAULT_BACKGROUND_COLOR));
        icon.setColor(Color.WHITE);
    }

    public void setCount(int count) {
        this.count = count;
        // A count of 5 shows "x5". The value is not checked, so 0 shows "x0" and -2 shows "x-2".
        countLabel.setText("x" + count);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        adjustLabelFontSize();
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        adjustLabelFontSize();
    }

    @SuppressWarnings("unchecked")
    private void adjustLabelFontSize() {
        final float width = getWidth();
        final float height = getHeight();

        final Resources resources = API.get(Resources.class);

        final Array<GameFont> fontTypes = GameFont.typeMap.get(defaultCountLabelFont.getFontType());
        GameFont currFont = GameFont.STROKED_18;
        for (GameFont fontType : fontTypes) {
            BitmapFont fontToTest = resources.getLabelStyle(fontType.getFontName()).font;
            glyphLayout.setText(fontToTest, countLabel.getText());
            // keep the largest font whose text still fits inside the widget
            if (glyphLayout.width < .8f * width && glyphLayout.height < .27f * height) {
                currFont = fontType;
            } else {
                break;
            }
        }

        countLabel.setStyle(resources.getLabelStyle(currFont.getFontName()));

    }

    /**
     * The raw type lets setData take the payload. Each map entry pairs a payload class with the
     * widget whose type parameter is that class.
     */
    public static RegularRewardWidget<?> make(ARewardPayload payload) {
        final RegularRewardWidget rewardWidget = make(payload.getClass());
        rewardWidget.setData(payload);
        return rewardWidget;
    }

    /**
     * Usable without data, for example to size a slot before any payload is known. The found
     * branch wraps any failure in a RuntimeException naming the widget class; the fallback branch
     * does not.
     */
    public static RegularRewardWidget<?> make(Class<? extends ARewardPayload> payloadClazz) {
        Class<? extends RegularRewardWidget> rewardWidgetClazz = payloadToWidgetMap.get(payloadClazz);
        RegularRewardWidget<?> rewardWidget;
        if (rewardWidgetClazz == null) {
            rewardWidget = Pools.obtain(RegularRewardWidget.class);
            rewardWidget.resetToDefaults();
            return rewardWidget;
        } else {
            try {
                rewardWidget = Pools.obtain(rewardWidgetClazz);
                rewardWidget.resetToDefaults();
                return rewardWidget;
            } catch (Exception e) {
                throw new RuntimeException("Failed to create instance of " + rewardWidgetClazz.getName(), e);
            }
        }
    }

    /**
     * The icon fills the whole tile with no padding, and a round frame layered on top covers its
     * edges. The count is never shown.
     */
    public static class CharacterRewardWidget extends RegularRewardWidget<CharacterPayload> {
        public CharacterRewardWidget() {
            super();
            iconCell.pad(0).grow();
            addActor(new LayerWidget(Resources.getDrawable("ui/ui-frame-round-big"), 0));
            countLabel.setVisible(false);
        }

        @Override
        public void resetToDefaults() {
            super.resetToDefaults();
            // The base reset makes the label visible again, so it must be hidden after calling
            // super.
            countLabel.setVisible(false);
        }
    }

    public static class ChestRewardWidget extends RegularRewardWidget<ChestPayload> {
        @Override
        public void setData(ChestPayload payload) {
            super.setData(payload);
            final ChestData chestData = API.get(GameData.class).getChestMap().get(payload.getName());
            final Color backgroundColor = ColorLibrary.getPastelRarityColor(chestData.getRarity());
            setBackground(Squircle.SQUIRCLE_25.getDrawable(backgroundColor));
        }
    }

    public static class UndecidedItemRewardWidget extends RegularRewardWidget<UndecidedItemPayload> {
        public UndecidedItemRewardWidget() {
            super();
            countLabel.setVisible(false);
        }

        @Override
        public void resetToDefaults() {
            super.resetToDefaults();
            countLabel.setVisible(false);
        }

        /**
         * The background is recolored only when the exact item filter names a known item.
         * Otherwise the default background set by resetToDefaults stays.
         */
        @Override
        public void setData(UndecidedItemPayload payload) {
            super.setData(payload);

            final String exactItemFilter = payload.getExactItemFilter();
            final PeacefulGearItemData item = API.get(GameData.class).getItemMap().get(exactItemFilter);
            if (item != null) {
                final Color color = ColorLibrary.getPastelRarityColor(item.getRarity());
                setBackground(Squircle.SQUIRCLE_25.getDrawable(color));
            }
        }
    }

    public static class EquipOverridePayloadWidget extends RegularRewardWidget<EquipOverridePayload> {
        @Override
        public void setData(EquipOverridePayload payload) {
            if (payload == null) {
                return;
            }

            final MilitaryGearRarityStyle backgroundColor = payload.getItem().getRarity().getMilitaryGearRarityStyle();
            setBackground(Squircle.SQUIRCLE_25.getDrawable(backgroundColor.getBackgroundColor()));

            setIcon(payload.getItem().getIcon());
            setCount(1);

            setOnClick(UIUtils.getOnRewardClickRunnable(this, payload, false));
        }
    }

    public static class MilitaryGearRandomSkinPayloadWidget extends RegularRewardWidget<MilitaryGearRandomSkinPayload> {
        private final Image skinTierIcon = new Image();
        private final Drawable randomSkinIcon;

        private MilitaryGearRandomSkinPayloadWidget() {
            super();

            skinTierIcon.setScaling(Scaling.fillY);

            // The drawable is obtained once per instance and reused as the background on every
            // setData.
            this.randomSkinIcon = API.get(Resources.class).obtainDrawable("ui/icons/ui-random-skin-icon");

            Table table = new Table();
            table.setFillParent(true);
            // The tier badge is a fixed 50-unit square in the top-right corner.
            table.add(skinTierIcon).expand().right().top().pad(20).size(50);
            countLabel.setVisible(false);

            addActor(table);
        }

        @Override
        public void resetToDefaults() {
            super.resetToDefaults();
            countLabel.setVisible(false);
        }

        /**
         * Left empty so that super.setData does not place the payload's icon. The tile shows the
         * random-skin background and the tier badge instead.
         */
        @Override
        public void setIcon(Drawable drawable) {
        }

        @Override
        public void setData(MilitaryGearRandomSkinPayload payload) {
            super.setData(payload);

            final MilitaryGearSkinTier skinTier = payload.getSkinTier();
            skinTierIcon.setDrawable(skinTier.getIcon());

            // This drawable replaces the squircle background for the tile's whole face.
            setBackground(randomSkinIcon);

            setOnClick(UIUtils.getOnRewardClickRunnable(this, payload, false));
        }
    }

    public static class MilitaryGearItemSkinPayloadWidget extends RegularRewardWidget<MilitaryGearItemSkinPayload> {
        private final Image skinTierIcon = new Image();

        private MilitaryGearItemSkinPayloadWidget() {
            super();

            skinTierIcon.setScaling(Scaling.fillY);

            Table table = new Table();
            table.setFillParent(true);
            // The tier badge sits bottom-right with a fixed height of 50. fillY scaling keeps its
            // aspect ratio at that height.
            table.add(skinTierIcon).expand().right().bottom().height(50f).pad(15);

            addActor(table);

            countLabel.setVisible(false);

            // Fixes the icon cell at 250 by 250, overriding the default padded fit.
            iconCell.size(250f);
        }

        @Override
        public void resetToDefaults() {
            super.resetToDefaults();
            countLabel.setVisible(false);
        }

        @Override
        public void setData(MilitaryGearItemSkinPayload payload) {
            super.setData(payload);

            setOnClick(UIUtils.getOnRewardClickRunnable(this, payload, false));

            final MilitaryGearSkinData skinData = payload.getSkinData();
            final String skin = skinData.getName();
            // Whether the skin belongs to a skin group decides which of the two background colors
            // below is used.
            final boolean hasGroup = API.get(GameData.class).getMilitaryGearSkinGroupBySkin(skin) != null;

            skinTierIcon.setDrawable(skinData.getTier().getIcon());

            if (hasGroup) {
                setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#efd17a")));
            } else {
                setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#a5b8c8")));
            }

        }
    }

    /**
     * A pressable tile showing a dots icon, separate from the payload-driven widgets.
     */
    public static class RewardWidgetDots extends PressableTable {
        private final Table claimedLayer;

        public RewardWidgetDots() {
            setPressedScale(.975f);

            Image dots = new Image(Resources.getDrawable("ui/icons/ui-inbox-new-present-more-icon"), Scaling.fit);

            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bfb8b1")));
            add(dots).size(70f);

            // The overlay is built once but becomes a child only through setClaimed(true).
            claimedLayer = new Table();
            claimedLayer.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.BLACK));
            // Table multiplies its background by its own color alpha, so the black squircle draws
            // at 35% opacity and dims the tile beneath it.
            claimedLayer.getColor().a = .35f;
            claimedLayer.setFillParent(true);
        }

        /**
         * Adding attaches the overlay as the topmost child, and removing detaches it. Calling
         * either twice in a row leaves the same result.
         */
        public void setClaimed(boolean claimed) {
            if (claimed) {
                addActor(claimedLayer);
            } else {
                claimedLayer.remove();
            }
        }
    }
}
