/*
 * Draws reward tiles for a leaderboard, with a payload-specific subclass for each known reward
 * type. MAKE looks up the payload's exact runtime class in a static registry, takes a pooled
 * instance of the mapped widget class and fills it with setData. Unregistered payload types fall
 * back to the base widget. Subclasses adjust the inherited icon cell, count label and label cell,
 * either in their constructors or in setData.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward.asm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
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
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.shop.CharacterPayload;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.EquipOverridePayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearRandomSkinPayload;
import com.dralevia.zombieoutpost.logic.shop.TimedBoostPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearRarityStyle;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearSkinTier;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.StarWidget;

import java.text.DecimalFormat;

public class ASMLeaderboardRewardWidget<T extends ARewardPayload> extends BorderedTable {

    /**
     * Keys are matched by exact class, so a subclass of a registered payload that is not listed
     * itself gets the base widget.
     */
    protected final static ObjectMap<Class<? extends ARewardPayload>, Class<? extends ASMLeaderboardRewardWidget>> payloadToWidgetMap = new ObjectMap<>();
    public static Color regularBg = Color.valueOf("#d6dce2");

    static {
        payloadToWidgetMap.put(ChestPayload.class, ASMLeaderboardChestRewardWidget.class);
        payloadToWidgetMap.put(UndecidedItemPayload.class, ASMLeaderboardUndecidedItemRewardWidget.class);
        payloadToWidgetMap.put(CharacterPayload.class, ASMLeaderboardCharacterRewardWidget.class);
        payloadToWidgetMap.put(EquipOverridePayload.class, ASMLeaderboardEquipOverridePayloadWidget.class);
        payloadToWidgetMap.put(TimedBoostPayload.class, TimedBoosterPayloadWidget.class);
        payloadToWidgetMap.put(MilitaryGearRandomSkinPayload.class, MilitaryGearRandomSkinPayloadWidget.class);
        payloadToWidgetMap.put(MilitaryGearItemSkinPayload.class, MilitaryGearItemSkinWidget.class);
    }

    protected ILabel countLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
    protected Image icon;
    protected Cell<Image> iconCell;
    /**
     * Kept so subclasses can move the count label later, as the equip-override widget does.
     */
    protected final Cell<ILabel> labelCell;

    /**
     * Widgets come from libGDX Pools, which create instances through a no-arg constructor and may
     * hand back a widget used before. setData must therefore set every visual it relies on. Only
     * the mapped-class path wraps failures in a RuntimeException naming the class.
     */
    public static ASMLeaderboardRewardWidget<?> MAKE(ARewardPayload rewardPayload) {
        Class<? extends ASMLeaderboardRewardWidget> aClass = payloadToWidgetMap.get(rewardPayload.getClass());
        if (aClass == null) {
            ASMLeaderboardRewardWidget fallbackWidget = Pools.obtain(ASMLeaderboardRewardWidget.class);
            fallbackWidget.setData(rewardPayload);
            return fallbackWidget;
        }
        else {
            try {
                ASMLeaderboardRewardWidget rewardWidget = Pools.obtain(aClass);
                rewardWidget.setData(rewardPayload);
                return rewardWidget;
            }
            catch (Exception e) {
                throw new RuntimeException("Failed to create instance of " + aClass.getName(), e);
            }
        }
    }

    public ASMLeaderboardRewardWidget() {
        super();

        icon = new Image();
        icon.setScaling(Scaling.fit);

        // The count label lives in a separate fill-parent overlay table, so it floats over the
        // icon without affecting the icon cell's layout.
        Table layerTwo = new Table();
        layerTwo.setFillParent(true);
        labelCell = layerTwo.add(countLabel).top().left().padLeft(8f).padTop(4f).expand();
        // With touch disabled, clicks pass through the overlay to the widget's own click handler.
        layerTwo.setTouchable(Touchable.disabled);

        // The top padding is 30 and the other sides 20, which leaves room above the icon for the
        // count label.
        iconCell = add(icon).pad(30, 20, 20, 20);

        addActor(layerTwo);
    }

    public void setColors(Color color) {
        setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(color));
    }

    /**
     * Shows the count with an "x" prefix, for example a count of 5 shows "x5". It always resets
     * the background to regularBg, so subclasses that call this first then recolour it.
     */
    public void setData(T data) {
        icon.setDrawable(data.getIcon());
        countLabel.setText("x" + data.getCount());

        setOnClick(UIUtils.getOnRewardClickRunnable(this, data, false));
        setBackground(Squircle.SQUIRCLE_35.getDrawable(regularBg));
    }

    public static class ASMLeaderboardChestRewardWidget extends ASMLeaderboardRewardWidget<ChestPayload> {
        public ASMLeaderboardChestRewardWidget() {
            super();

            iconCell.pad(20);
        }

        @Override
        public void setData(ChestPayload data) {
            super.setData(data);

            // The payload name is used as the key into GameData's chest map, and the chest's
            // rarity picks the pastel background.
            String chestId = data.getName();
            GameData gameData = API.get(GameData.class);
            ChestData chestData = gameData.getChestMap().get(chestId);

            Color pastelRarityColor = ColorLibrary.getPastelRarityColor(chestData.getRarity());
            setBackground(Squircle.SQUIRCLE_35.getDrawable(pastelRarityColor));
        }
    }

    public static class ASMLeaderboardUndecidedItemRewardWidget extends ASMLeaderboardRewardWidget<UndecidedItemPayload> {
        @Override
        public void setData(UndecidedItemPayload data) {
            super.setData(data);

            // The exact item filter is the item-map key, and the looked-up entry is cast to
            // PeacefulGearItemData.
            String itemId = data.getExactItemFilter();
            GameData gameData = API.get(GameData.class);
            PeacefulGearItemData peacefulGearItemData = (PeacefulGearItemData) gameData.getItemMap().get(itemId);

            if (peacefulGearItemData == null) {
                //we might have random peaceful items here.
                setBackground(Squircle.SQUIRCLE_35.getDrawable(regularBg));
            }
            else {
                Color pastelRarityColor = ColorLibrary.getPastelRarityColor(peacefulGearItemData.getRarity());
                setBackground(Squircle.SQUIRCLE_35.getDrawable(pastelRarityColor));
            }
        }
    }

    public static class ASMLeaderboardCharacterRewardWidget extends ASMLeaderboardRewardWidget<CharacterPayload> {
        public ASMLeaderboardCharacterRewardWidget() {
            super();

            // The icon grows to fill the tile, the count label is taken out of its overlay, and a
            // round frame layer is drawn over the icon; bringBorderFront is called after the frame
            // is added.
            iconCell.pad(6f).grow();
            countLabel.remove();
            LayerWidget frameWidget = new LayerWidget(Resources.getDrawable("ui/ui-frame-round-big"), -6);
            addActor(frameWidget);

            bringBorderFront();
        }
    }

    public static class ASMLeaderboardEquipOverridePayloadWidget extends ASMLeaderboardRewardWidget<EquipOverridePayload> {

        private final StarWidget starWidget;

        public ASMLeaderboardEquipOverridePayloadWidget() {
            super();

            starWidget = StarWidget.MAKE_HORIZONTAL();

            Table layerThree = new Table();
            layerThree.setFillParent(true);
            addActor(layerThree);

            layerThree.add(starWidget).expand().left().top().pad(20f);
        }

        /**
         * Does not call super.setData and sets the icon, count, click handler and background
         * itself. A null payload returns before any change, so a pooled widget keeps whatever it
         * showed before.
         */
        @Override
        public void setData(EquipOverridePayload data) {
            if (data == null) return;

            MilitaryGearRarityStyle rarityStyle = data.getItem().getMilitaryGearRarityData().getMilitaryGearRarityStyle();
            setBackground(Squircle.SQUIRCLE_35.getDrawable(rarityStyle.getBackgroundColor()));

            // Moves the count label from the default top-left to bottom-right, making room for the
            // stars at top-left; the count is always shown as "x1".
            labelCell.bottom().right().padRight(8f).padBottom(4f).expand();
            countLabel.setText("x" + 1);

            this.icon.setDrawable(data.getItem().getIcon());

            setOnClick(UIUtils.getOnRewardClickRunnable(this, data, false));

            // The star count comes from the item's rarity.
            starWidget.setStars(data.getItem().getRarity().getStars());
        }
    }

    public static class TimedBoosterPayloadWidget extends ASMLeaderboardRewardWidget<TimedBoostPayload> {
        @Override
        public void setData(TimedBoostPayload data) {
            if (data == null) return;

            setBackground(Squircle.SQUIRCLE_35.getDrawable(regularBg));

            icon.setDrawable(data.getIcon());
            iconCell.grow();
            icon.setDrawable(data.getMiniDrawable());

            // "0.#" keeps at most one decimal and drops a trailing zero, so a multiplier of 2.0
            // shows "x2" and 1.5 shows "x1.5".
            DecimalFormat format = new DecimalFormat("0.#");
            countLabel.setText("x" + format.format(data.getMul()));

            setOnClick(UIUtils.getOnRewardClickRunnable(this, data, false));

        }
    }

    public static class MilitaryGearRandomSkinPayloadWidget extends ASMLeaderboardRewardWidget<MilitaryGearRandomSkinPayload> {

        /**
         * A 50-pixel tier badge in the bottom-left corner of its own overlay layer.
         */
        private final Image skinTierIcon;
        private final Drawable randomSkinIcon;

        public MilitaryGearRandomSkinPayloadWidget() {
            super();

            skinTierIcon = new Image();
            skinTierIcon.setScaling(Scaling.fillY);

            Resources resources = API.get(Resources.class);
            randomSkinIcon = resources.obtainDrawable("ui/icons/ui-random-skin-icon");

            Table layerThree = new Table();
            layerThree.setFillParent(true);
            addActor(layerThree);

            layerThree.add(skinTierIcon).expand().left().bottom().padLeft(20f).padBottom(20f).size(50f);
        }

        @Override
        public void setData(MilitaryGearRandomSkinPayload data) {
            if (data == null) return;

            MilitaryGearSkinTier skinTier = data.getSkinTier();
            skinTierIcon.setDrawable(skinTier.getIcon());

            setBackground(randomSkinIcon);

            countLabel.setText("x" + data.getCount());

            setOnClick(UIUtils.getOnRewardClickRunnable(this, data, false));
        }
    }

    public static class MilitaryGearItemSkinWidget extends ASMLeaderboardRewardWidget<MilitaryGearItemSkinPayload> {

        public MilitaryGearItemSkinWidget() {
            super();
            // A fixed 200-pixel icon cell; setData hides the count label after the base class has
            // set it.
            iconCell.size(200);
        }

        @Override
        public void setData(MilitaryGearItemSkinPayload data) {
            super.setData(data);

            countLabel.setVisible(false);
        }
    }
}
