/*
 * Tile widget showing one lucky-spinner wheel reward, with a rarity-styled border and background,
 * an icon, an "xN" count label, optional pattern and glow overlays, and a limit banner. The static
 * make chooses a subclass from the class of the reward's first payload and obtains it from a pool.
 * It then calls resetToDefaults, then setData, which applies the rarity style and banner
 * visibility and passes the payload to setPayload. Subclasses hide the count, resize the icon or
 * add skin-tier badges. The count label's font is chosen again whenever the widget's size or
 * position changes.
 */
package com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Touchable;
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
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.lucky.spinner.LuckySpinnerRewardsData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.CharacterPayload;
import com.dralevia.zombieoutpost.logic.shop.EquipOverridePayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearRandomSkinPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearRarityStyle;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearSkinTier;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;

public class LuckySpinnerRushRewardWidget<T extends ARewardPayload> extends BorderedTable {

    /**
     * Keys are exact payload classes, because make looks them up with getClass(). A subclass of a
     * listed payload therefore falls back to the base widget.
     */
    protected static final ObjectMap<Class<? extends ARewardPayload>, Class<? extends LuckySpinnerRushRewardWidget>> payloadToWidgetMap = new ObjectMap<>();

    static {
        payloadToWidgetMap.put(CharacterPayload.class, CharacterRewardWidget.class);
        payloadToWidgetMap.put(UndecidedItemPayload.class, UndecidedItemRewardWidget.class);
        payloadToWidgetMap.put(EquipOverridePayload.class, EquipOverridePayloadWidget.class);
        payloadToWidgetMap.put(MilitaryGearRandomSkinPayload.class, MilitaryGearRandomSkinPayloadWidget.class);
        payloadToWidgetMap.put(MilitaryGearItemSkinPayload.class, MilitaryGearItemSkinPayloadWidget.class);
    }

    public Image getIcon() {
        return icon;
    }

    public ILabel getCountLabel() {
        return countLabel;
    }

    public int getCount() {
        return count;
    }

    public Cell<ILabel> getCountLabelCell() {
        return countLabelCell;
    }

    public LuckySpinnerRewardsData.WheelRewardData getData() {
        return data;
    }

    public int getCurrentDropCount() {
        return currentDropCount;
    }

    protected final Image icon;

    protected final Cell<Image> iconCell;

    protected final ILabel countLabel;
    private final Cell<ILabel> countLabelCell;

    protected final Table patternOverlay;
    protected final Table patternTable;

    protected final LayerWidget glowOverlay;


    /**
     * The last value given to setCount. The label shows it as text.
     */
    protected int count;

    protected LuckySpinnerRewardsData.WheelRewardData data;
    /**
     * Drops already taken. The remaining amount shown on the banner is the limit minus this value.
     */
    protected int currentDropCount;

    protected final ILabel limitLabel;
    protected final Table limitBanner;
    private final Table limitLayer;

    /**
     * Children stack in the order icon, count label, then limit layer on top. The pattern and glow
     * overlays are only created here; setBackground attaches them.
     */
    public LuckySpinnerRushRewardWidget() {
        icon = new Image();
        icon.setScaling(Scaling.fit);

        final Table iconClipTable = new Table();
        iconClipTable.setFillParent(true);
        this.iconCell = iconClipTable.add(icon).pad(20);

        countLabel = Labels.make(defaultCountLabelFont, ColorLibrary.WHITE.getColor());

        final Table countLabelTable = new Table();
        countLabelTable.setFillParent(true);
        countLabelCell = countLabelTable.add(countLabel).expand().bottom().padBottom(30f);

        addActor(iconClipTable);
        addActor(countLabelTable);

        patternOverlay = new Table();
        patternOverlay.setFillParent(true);
        patternOverlay.setTouchable(Touchable.disabled);
        patternTable = new Table();
        patternOverlay.add(patternTable).expand().right().bottom();
        glowOverlay = new LayerWidget(Resources.getDrawable("ui/ui-item-bg-glow"), 15);
        glowOverlay.setTouchable(Touchable.disabled);


        limitLabel = Labels.make(GameFont.STROKED_18, ColorLibrary.WHITE.getColor(), I18NKeys.LIMIT_N.getKey());
        limitBanner = new Table();
        limitBanner.setBackground(Resources.getDrawable("ui/rush/ui-rush-spinner-limit-panel"));
        limitBanner.add(limitLabel).padLeft(35f).padRight(35f).padBottom(40f);

        // Pins the banner to the top-left corner each time the layer is resized. x = -17 and y =
        // height - bannerHeight + 7, so the banner sticks out past the left and top edges. For
        // example, a height of 200 and a banner height of 80 give y = 127.
        limitLayer = new Table() {
            @Override
            protected void sizeChanged() {
                super.sizeChanged();
                limitBanner.setSize(limitBanner.getPrefWidth(), limitBanner.getPrefHeight());
                final float y = getHeight() - limitBanner.getHeight() + 7f;
                limitBanner.setPosition(-17f, y);
            }
        };
        limitLayer.setFillParent(true);
        limitLayer.addActor(limitBanner);

        addActor(limitLayer);
    }

    public void hideLimit() {
        limitBanner.setVisible(false);
    }

    /**
     * Counts one more drop, which lowers the remaining number shown by one.
     */
    public void decreaseLimit() {
        updateLimit(currentDropCount + 1);
    }

    /**
     * Stores the count even when there is no limit, but only reformats the label when the data has
     * one. With limit 5 and count 2 the label shows 3. This needs setData to have run first,
     * because data is read here.
     */
    public void updateLimit(int count) {
        currentDropCount = count;

        if (!data.hasLimit()) {
            return;
        }

        limitLabel.format(data.getLimit() - count);
    }

    /**
     * The wheel rarity is converted through the controller's map into an index into the style
     * cache. That style sets the border, background and overlays.
     */
    public void setData(LuckySpinnerRewardsData.WheelRewardData dataItem) {
        data = dataItem;
        final int rarity = dataItem.getRarity();
        final Integer militaryGearRarity = LuckySpinnerRushController.RARITY_TO_MILITARY_RARITY_MAP.get(rarity);
        final MilitaryGearRarityStyle militaryGearRarityStyle = MilitaryGearRarityStyle.CACHE[militaryGearRarity];
        setBackground(militaryGearRarityStyle);

        limitBanner.setVisible(dataItem.hasLimit());

        // Only the first reward in the bundle is displayed. The unchecked cast relies on make
        // having chosen the subclass that matches that payload's class.
        setPayload((T) dataItem.getReward().getRewards().first());

        // setBackground may have just added pattern or glow actors after the limit layer, so the
        // layer is raised again to keep the banner visible above them.
        limitLayer.toFront();
    }

    /**
     * The pattern overlay is sent to the back so it sits under the icon. The glow is appended, so
     * it is drawn above the earlier children. Styles without a pattern or glow remove any overlay
     * left over from earlier data.
     */
    protected void setBackground(MilitaryGearRarityStyle style) {
        final Drawable borderDrawable = style.getBorderDrawable();
        this.borderImage.setDrawable(borderDrawable);

        this.setBackground(style.getBackgroundDrawable());

        if (style.hasPattern()) {
            patternTable.setBackground(style.getItemPattern());
            addActor(patternOverlay);
            patternOverlay.toBack();
        } else {
            removeActor(patternOverlay);
        }

        if (style.hasGlow()) {
            glowOverlay.setColor(style.getGlowColor());
            addActor(glowOverlay);
        } else {
            removeActor(glowOverlay);
        }
    }

    /**
     * The base version shows the payload's icon and count and installs its click handler.
     * Subclasses override this to change the icon or count behaviour.
     */
    public void setPayload(T payload) {
        setIcon(payload.getIcon());
        setCount(payload.getCount());
        setOnClick(UIUtils.getOnRewardClickRunnable(this, payload, false));
    }

    public void setIcon(Drawable icon) {
        this.icon.setDrawable(icon);
    }

    /**
     * Pooled widgets keep state from their last use. This restores count visibility, the count
     * cell's layout and an untinted icon before new data is applied.
     */
    public void resetToDefaults() {
        countLabel.setVisible(true);
        countLabelCell.expand().bottom().padBottom(30);
        icon.setColor(Color.WHITE);
    }

    /**
     * For example, 3 becomes "x3". The font fit is only recomputed on the next size or position
     * change.
     */
    public void setCount(int count) {
        this.count = count;
        countLabel.setText("x" + count);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        this.adjustLabelFontSize();
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();

        this.adjustLabelFontSize();
    }

    // Uses the largest font of the count label's type whose text still fits inside the widget
    private void adjustLabelFontSize() {
        // The text must stay under 80% of the width and 27% of the height. A 200×200 tile gives
        // limits of 160 by 54.
        float maxWidthPct = 0.8f;
        float maxHeightPct = 0.27f;

        float width = getWidth();
        float height = getHeight();

        Resources resources = API.get(Resources.class);
        Array<GameFont> gameFonts = GameFont.typeMap.get(defaultCountLabelFont.getFontType());
        GameFont gameFontToSet = GameFont.STROKED_18;

        // Fonts are tried in the list's order, and the loop stops at the first one that does not
        // fit. The result is the last font that fit before that point, or STROKED_18 if the first
        // font already fails.
        for (GameFont gameFont : gameFonts) {
            BitmapFont bitmapFont = resources.getLabelStyle(gameFont.getFontName()).font;
            // A single static GlyphLayout is shared by every widget for these measurements.
            glyphLayout.setText(bitmapFont, countLabel.getText());

            if (glyphLayout.width < width * maxWidthPct && glyphLayout.height < height * maxHeightPct) {
                gameFontToSet = gameFont;
            } else {
                break;
            }
        }

        countLabel.setStyle(resources.getLabelStyle(gameFontToSet.getFontName()));
    }

    /**
     * Payload classes missing from the map fall back to the base widget. Any failure while
     * obtaining or filling the widget is rethrown as a RuntimeException that names the widget
     * class.
     */
    public static LuckySpinnerRushRewardWidget<?> make(LuckySpinnerRewardsData.WheelRewardData dataItem) {
        final Class<? extends ARewardPayload> firstPayloadClass = dataItem.getReward().getRewards().first().getClass();

        final Class<? extends LuckySpinnerRushRewardWidget> widgetClass = payloadToWidgetMap.get(firstPayloadClass, LuckySpinnerRushRewardWidget.class);

        try {
            LuckySpinnerRushRewardWidget<?> newWidget = Pools.obtain(widgetClass);
            newWidget.resetToDefaults();
            newWidget.setData(dataItem);
            return newWidget;
        } catch (Exception e) {
            throw new RuntimeException("Failed to create instance of " + widgetClass.getName(), e);
        }
    }

    private static final GameFont defaultCountLabelFont = GameFont.STROKED_40;
    private final static GlyphLayout glyphLayout = new GlyphLayout();

    /**
     * Hides the count and shows a 50-unit tier badge in the top-right corner. The random-skin
     * artwork becomes the table background in place of the rarity background.
     */
    public static class MilitaryGearRandomSkinPayloadWidget extends LuckySpinnerRushRewardWidget<MilitaryGearRandomSkinPayload> {

        private final Image skinTierIcon;
        private final Drawable randomSkinIcon;

        /**
         * The drawable is obtained once per instance, and pooled instances reuse it.
         */
        private MilitaryGearRandomSkinPayloadWidget() {
            skinTierIcon = new Image();
            skinTierIcon.setScaling(Scaling.fillY);

            randomSkinIcon = API.get(Resources.class).obtainDrawable("ui/icons/ui-random-skin-icon");

            final Table skinIconClipTable = new Table();
            skinIconClipTable.setFillParent(true);
            skinIconClipTable.add(skinTierIcon).expand().right().top().pad(20).size(50);

            addActor(skinIconClipTable);

            countLabel.setVisible(false);
        }

        @Override
        public void resetToDefaults() {
            super.resetToDefaults();
            // The base reset makes the count visible again, so it is hidden again here.
            countLabel.setVisible(false);
        }

        @Override
        public void setPayload(MilitaryGearRandomSkinPayload payload) {
            super.setPayload(payload);
            final MilitaryGearSkinTier skinTier = payload.getSkinTier();
            skinTierIcon.setDrawable(skinTier.getIcon());
            // This call comes after super.setPayload, so the random-skin drawable replaces the
            // background that setData just applied.
            setBackground(randomSkinIcon);
            setOnClick(UIUtils.getOnRewardClickRunnable(this, payload, false));
        }

        /**
         * Left empty so the base setPayload does not put the payload's icon into the image. The
         * skin artwork is shown through the background instead.
         */
        @Override
        public void setIcon(Drawable icon) {
        }
    }

    /**
     * Shows the tier badge in the bottom-right corner at a height of 50 and fixes the item icon's
     * cell at 250.
     */
    public static class MilitaryGearItemSkinPayloadWidget extends LuckySpinnerRushRewardWidget<MilitaryGearItemSkinPayload> {

        private final Image skinTierIcon;

        private MilitaryGearItemSkinPayloadWidget() {
            skinTierIcon = new Image();
            skinTierIcon.setScaling(Scaling.fillY);

            final Table skinIconClipTable = new Table();
            skinIconClipTable.setFillParent(true);
            skinIconClipTable.add(skinTierIcon).expand().right().bottom().height(50).pad(15);

            addActor(skinIconClipTable);

            countLabel.setVisible(false);

            // Overrides the base padding-only layout with a fixed 250 size for the skin image.
            iconCell.size(250);
        }

        @Override
        public void resetToDefaults() {
            super.resetToDefaults();
            countLabel.setVisible(false);
        }

        @Override
        public void setPayload(MilitaryGearItemSkinPayload payload) {
            super.setPayload(payload);
            setOnClick(UIUtils.getOnRewardClickRunnable(this, payload, false));
            final MilitaryGearSkinData skinData = payload.getSkinData();

            skinTierIcon.setDrawable(skinData.getTier().getIcon());
        }
    }

    /**
     * Never shows a count. It is hidden at construction and again after each reset.
     */
    public static class UndecidedItemRewardWidget extends LuckySpinnerRushRewardWidget<UndecidedItemPayload> {

        public UndecidedItemRewardWidget() {
            countLabel.setVisible(false);
        }

        @Override
        public void resetToDefaults() {
            super.resetToDefaults();
            countLabel.setVisible(false);
        }
    }

    public static class CharacterRewardWidget extends LuckySpinnerRushRewardWidget<CharacterPayload> {

        public CharacterRewardWidget() {
            // Removes the padding and lets the portrait fill the tile. A round frame layer is then
            // drawn over it.
            iconCell.pad(0f).grow();

            final LayerWidget circleLayer = new LayerWidget(Resources.getDrawable("ui/ui-frame-round-big"), 0);
            addActor(circleLayer);

            countLabel.setVisible(false);
        }

        @Override
        public void resetToDefaults() {
            super.resetToDefaults();
            countLabel.setVisible(false);
        }
    }

    /**
     * A null payload leaves the widget as it was. Otherwise the icon comes from the overriding
     * item and the count is always 1.
     */
    public static class EquipOverridePayloadWidget extends LuckySpinnerRushRewardWidget<EquipOverridePayload> {

        @Override
        public void setPayload(EquipOverridePayload payload) {
            if (payload == null) {
                return;
            }
            setIcon(payload.getItem().getIcon());
            setCount(1);
            setOnClick(UIUtils.getOnRewardClickRunnable(this, payload, false));
        }
    }
}
