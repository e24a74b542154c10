/*
 * Builds small reward tiles that show an icon and an "xN" count on a squircle background, and wire
 * a click handler for the reward. MAKE picks a tile class from a map keyed by the payload's exact
 * runtime class. It takes an instance from that class's pool, then passes the payload to setData.
 * Subclasses for undecided items, chests and equip overrides recolour the background by rarity.
 * The character subclass instead enlarges the icon, adds a round frame and drops the count label.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward.asm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Rarity;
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
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PressableTable;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;

public class ASMRewardWidget<T extends ARewardPayload> extends PressableTable {

    protected final Image icon;
    protected final ILabel countLabel;

    /**
     * Kept so subclasses can change the icon's padding and sizing after construction, as
     * CharacterRewardWidget does.
     */
    protected final Cell<Image> iconCell;

    /**
     * Last value passed to setCount. It is stored even when the label has been removed.
     */
    protected int count;

    // Maps payload types to their specialized widget classes
    protected static final ObjectMap<Class<? extends ARewardPayload>, Class<? extends ASMRewardWidget>> payloadToWidgetMap = new ObjectMap<>();

    static {
        // Keys are matched against getClass() in MAKE, so a subclass of one of these payload types
        // gets the plain widget instead.
        payloadToWidgetMap.put(CharacterPayload.class, CharacterRewardWidget.class);
        payloadToWidgetMap.put(ChestPayload.class, ChestRewardWidget.class);
        payloadToWidgetMap.put(UndecidedItemPayload.class, UndecidedItemRewardWidget.class);
        payloadToWidgetMap.put(EquipOverridePayload.class, EquipOverridePayloadWidget.class);
    }

    public int getCount() {
        return count;
    }


    /**
     * The icon and the count label sit in two separate fill-parent tables added as actors. The
     * label therefore overlays the icon, anchored 30 pixels above the bottom, instead of being
     * laid out beside it.
     */
    public ASMRewardWidget() {
        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#8f7a9f")));

        icon = new Image();
        icon.setScaling(Scaling.fit);
        Table table = new Table();
        table.setFillParent(true);
        iconCell = table.add(icon).pad(20);

        countLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());
        Table table1 = new Table();
        table1.setFillParent(true);
        table1.add(countLabel).expand().bottom().padBottom(30);

        addActor(table);
        addActor(table1);
    }

    public void setData(T reward) {
        setIcon(reward.getIcon());
        setCount(reward.getCount());

        // This replaces the constructor's background with another colour. Subclasses then override
        // it again with a rarity colour after calling this method.
        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#928d99")));

        // A fresh click handler is set on every call, so a pooled widget that is reused acts on
        // its newest reward.
        setOnClick(UIUtils.getOnRewardClickRunnable(this, reward, false));
    }

    public void setIcon(Drawable drawable) {
        icon.setDrawable(drawable);
    }

    public void setCount(int count) {
        this.count = count;
        // A count of 3 shows "x3", and a count of 0 shows "x0".
        countLabel.setText("x" + count);
    }

    public static class UndecidedItemRewardWidget extends ASMRewardWidget<UndecidedItemPayload> {

        public UndecidedItemRewardWidget() {
            super();
        }

        @Override
        public void setData(UndecidedItemPayload reward) {
            super.setData(reward);

            String itemName = reward.getExactItemFilter();
            // The item filter is looked up as an item-map key. A matching entry has to be a
            // PeacefulGearItemData, or the cast throws. If there is no entry, the default
            // background from super stays.
            PeacefulGearItemData peacefulGearItemData = (PeacefulGearItemData) API.get(GameData.class).getItemMap().get(itemName);

            if(peacefulGearItemData != null) {
                Rarity rarity = peacefulGearItemData.getRarity();
                Color pastelRarityColor = ColorLibrary.getPastelRarityColor(rarity);
                this.setBackground(Squircle.SQUIRCLE_25.getDrawable(pastelRarityColor));
            }
        }
    }

    public static class ChestRewardWidget extends ASMRewardWidget<ChestPayload> {
        @Override
        public void setData(ChestPayload reward) {
            super.setData(reward);

            // The chest name has to be in the chest map. A missing entry leaves data null, and
            // getRarity throws.
            ChestData data = API.get(GameData.class).getChestMap().get(reward.getName());

            Rarity rarity;
            rarity = data.getRarity();
            Color color = ColorLibrary.getPastelRarityColor(rarity);
            setBackground(Squircle.SQUIRCLE_25.getDrawable(color));
        }
    }

    public static class CharacterRewardWidget extends ASMRewardWidget<CharacterPayload> {

        public CharacterRewardWidget() {
            super();
            // Removing the padding and growing the cell lets the portrait fill the whole tile
            // under the round frame.
            iconCell.pad(0).grow();

            LayerWidget layerWidget = new LayerWidget(Resources.getDrawable("ui/ui-frame-round-big"), 0);
            this.addActor(layerWidget);

            // The label is taken off the tile, but setCount still updates it and the count field.
            countLabel.remove();
        }
    }

    public static class EquipOverridePayloadWidget extends ASMRewardWidget<EquipOverridePayload>{
        @Override
        public void setData(EquipOverridePayload reward) {
            // This does not call super, so the background, icon, count and click handler are all
            // set here. A null reward leaves the widget unchanged.
            if(reward != null) {
                Color pastelRarityColor = ColorLibrary.getPastelRarityColor(reward.getItem().getRarity().getRarity());
                this.setBackground(Squircle.SQUIRCLE_25.getDrawable(pastelRarityColor));

                this.setIcon(reward.getItem().getIcon());
                // Always shown as a single item, whatever count the payload has.
                this.setCount(1);
                setOnClick(UIUtils.getOnRewardClickRunnable(this, reward, false));
            }
        }
    }


    /**
     * Callers get a pooled instance, which may have been used before. setData resets the icon,
     * count, background and click handler, but not the character frame or anything the subclass
     * constructors set up.
     */
    public static ASMRewardWidget<?> MAKE(ARewardPayload rewardPayload) {
        Class<? extends ASMRewardWidget> widgetClass = payloadToWidgetMap.get(rewardPayload.getClass());
        if (widgetClass == null) {
            // Payloads without a mapped class fall back to the plain widget. This path is outside
            // the try block, so its errors are not wrapped.
            ASMRewardWidget<ARewardPayload> rewardWidget = Pools.obtain(ASMRewardWidget.class);
            rewardWidget.setData(rewardPayload);
            return rewardWidget;
        } else {
            // Any exception from pooling or setData is wrapped in a RuntimeException that names
            // the widget class.
            try {
                ASMRewardWidget<ARewardPayload> rewardWidget = Pools.obtain(widgetClass);
                rewardWidget.setData(rewardPayload);
                return rewardWidget;
            } catch (Exception e) {
                throw new RuntimeException("Failed to create instance of " + widgetClass.getName(), e);
            }
        }
    }
}
