/*
 * Shows a military gear loadout as one tile per MilitarySlot and reports clicks on equipped gear.
 * Construction builds a tile for every slot, then places six of them in a backed container topped
 * by the equipped skin-set strip and four in a second container. setData reads the loadout,
 * switches each tile between a gear view and an empty view, and records the equipped items in
 * equippedGearMap, which the tile click handlers read. It then asks SkinManager for the equipped
 * skin set to choose the strip's look. animateEquip plays a pop-in on one tile and raises it above
 * its neighbours while the pop-in runs.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.display;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinGroupData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.loot.SkinManager;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.MilitaryGearEquipSpineEffect;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.MilitaryGearContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.EmptySlotView;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class MilitaryGearsLoadoutWidget extends Table {
    /**
     * Sizes, spacing and padding for both slot containers; read only in construct.
     */
    private final MilitaryGearsLoadoutWidgetConfig config;
    /**
     * May be null; the tile click handler checks it before calling.
     */
    private final OnGearClickRunnable onGearClickRunnable;
    /**
     * Holds one tile per MilitarySlot.CACHE entry, filled once in construct; refreshMilitaryGear
     * walks it to update every tile.
     */
    protected final ObjectMap<MilitarySlot, MilitaryGearSlotWidget> slotWidgetMap;
    /**
     * Holds only the slots that had gear at the last refresh; tile clicks look gear up here, so
     * clicks on empty slots do nothing.
     */
    private final ObjectMap<MilitarySlot, MilitaryGear> equippedGearMap;

    private final EquippedSkinSetWidget equippedSkinSetWidget;

    public ObjectMap<MilitarySlot, MilitaryGearSlotWidget> getSlotWidgetMap() {
        return slotWidgetMap;
    }

    /**
     * construct runs last, after both maps and the skin-set strip exist, because it fills
     * slotWidgetMap and wraps equippedSkinSetWidget.
     */
    public MilitaryGearsLoadoutWidget(final MilitaryGearsLoadoutWidgetConfig config, final OnGearClickRunnable onGearClickRunnable) {
        this.config = config;
        this.onGearClickRunnable = onGearClickRunnable;

        slotWidgetMap = new ObjectMap<>();
        equippedGearMap = new ObjectMap<>();
        equippedSkinSetWidget = new EquippedSkinSetWidget();

        construct();
    }

    /**
     * Constructs initial structure for UI.
     */
    protected void construct() {
        WidgetsContainer withSkinContainer = new WidgetsContainer<>(config.widgetWidth, config.widgetHeight, 3,
                config.withSkinVerticalSpace, config.withSkinHorizontalSpace);
        withSkinContainer.setBackground(Resources.getDrawable("ui-white-squircle-0-50-50-50", Color.valueOf("#d0c3bb")));
        withSkinContainer.center().pad(config.withSkinPadTop, config.withSkinPadLeft, config.withSkinPadBottom, config.withSkinPadRight);
        {
            // Every tile is created before any is added, so the map lookups below find a widget
            // for each named slot.
            for (MilitarySlot slot : MilitarySlot.CACHE) {
                MilitaryGearSlotWidget slotWidget = new MilitaryGearSlotWidget(slot);
                slotWidgetMap.put(slot, slotWidget);
            }
            withSkinContainer.add(slotWidgetMap.get(MilitarySlot.MELEE));
            withSkinContainer.add(slotWidgetMap.get(MilitarySlot.WEAPON));
            withSkinContainer.add(slotWidgetMap.get(MilitarySlot.HEAD));
            withSkinContainer.add(slotWidgetMap.get(MilitarySlot.BODY));
            withSkinContainer.add(slotWidgetMap.get(MilitarySlot.GLOVES));
            withSkinContainer.add(slotWidgetMap.get(MilitarySlot.SHOES));
        }

        UIUtils.wrap(equippedSkinSetWidget, withSkinContainer).left().height(56).padTop(-56).top().width(540);

        WidgetsContainer withoutSkinContainer = new WidgetsContainer<>(config.widgetWidth, config.widgetHeight, 2,
                config.withoutSkinVerticalSpace, config.withoutSkinHorizontalSpace);
        withoutSkinContainer.pad(config.withoutSkinPadTop, config.withoutSkinPadLeft, config.withoutSkinPadBottom, config.withoutSkinPadRight);
        {
            withoutSkinContainer.add(slotWidgetMap.get(MilitarySlot.NECK));
            withoutSkinContainer.add(slotWidgetMap.get(MilitarySlot.WRIST));
            withoutSkinContainer.add(slotWidgetMap.get(MilitarySlot.PANTS));
            withoutSkinContainer.add(slotWidgetMap.get(MilitarySlot.BELT));
        }

        // Table defaults apply only to cells added afterwards, so this call must come before the
        // two add calls to put 15 units between the containers.
        defaults().space(15);

        add(withSkinContainer);
        add(withoutSkinContainer);
    }

    public void setData(IMilitaryGearsLoadoutWidgetData data) {
        ItemLoadoutSaveData<MilitaryGear> saveData = data.getCurrentMilitaryGearLoadout();
        refreshMilitaryGear(saveData);
        refreshEquippedSet(saveData);
    }

    private void refreshMilitaryGear(final ItemLoadoutSaveData<MilitaryGear> saveData) {
        // The map is cleared before the null check, so a missing loadout leaves no gear clickable.
        equippedGearMap.clear();

        // With no loadout the tiles are not reset and keep whatever they showed before, but their
        // clicks find nothing in the cleared map.
        if (saveData == null) return;

        for (ObjectMap.Entry<MilitarySlot, MilitaryGearSlotWidget> entry : slotWidgetMap) {
            final MilitarySlot slot = entry.key;
            final MilitaryGearSlotWidget slotWidget = entry.value;

            // Gear is read at the slot's ordinal position in the loadout; for example, the third
            // MilitarySlot constant reads index 2.
            final MilitaryGear gear = saveData.getSlot(slot.ordinal());

            if (gear == null) {
                slotWidget.setEmpty();
            } else {
                slotWidget.setData(gear);
                equippedGearMap.put(slot, gear);
            }
        }
    }

    private void refreshEquippedSet(final ItemLoadoutSaveData<MilitaryGear> saveData) {
        // A null set switches the strip to the incomplete-set label; any other set shows its
        // title.
        final MilitaryGearSkinGroupData skinSet = SkinManager.getEquippedSkinSet(saveData);

        if (skinSet == null) {
            equippedSkinSetWidget.setIncompleteView();
        } else {
            equippedSkinSetWidget.setSkinTitle(skinSet.getTitle());
        }
    }

    /**
     * Receives only non-null gear, taken from equippedGearMap when a filled tile is clicked.
     */
    public interface OnGearClickRunnable {
        void run(MilitaryGear gear);
    }

    /**
     * A strip with two looks that share one label container. setSkinTitle shows the set icon and
     * name on the skin-set background. setIncompleteView hides the icon and shows the
     * incomplete-set label on a plain squircle.
     */
    private static class EquippedSkinSetWidget extends Table {
        private final Image setIcon;
        private final ILabel setNameLabel;
        private final ILabel incompleteLabel;
        private final Container<ILabel> labelContainer;

        public EquippedSkinSetWidget() {
            this.setBackground(Resources.getDrawable("ui-skinset-squircle-0-30-30-30"));
            this.setIcon = new Image(Resources.getDrawable("ui-looting-skinset-complete-icon"), Scaling.fit);
            this.setNameLabel = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor());
            // Long set titles are truncated with an ellipsis to fit the label's width.
            this.setNameLabel.setEllipsis(true);
            this.incompleteLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#796861"), I18NKeys.INCOMPLETE_SET.getKey());
            this.labelContainer = new Container<>();
            this.labelContainer.fill();

            pad(6, 50, 6, 4);

            add(this.setIcon).size(37);
            // The label area is 90% of this strip's width, a value worked out at layout time.
            add(this.labelContainer).width(Value.percentWidth(0.9f, this)).spaceLeft(17);
        }

        public void setSkinTitle(final String title) {
            // The background is set again because setIncompleteView replaces it. The bottom pad
            // also differs between the two labels: 12 here and 2 in the incomplete view.
            this.setBackground(Resources.getDrawable("ui-skinset-squircle-0-30-30-30"));
            this.setNameLabel.setText(title);
            this.labelContainer.padBottom(12);
            this.labelContainer.setActor(this.setNameLabel);
            this.setIcon.setVisible(true);
        }

        public void setIncompleteView() {
            this.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#d0c3bb")));
            this.labelContainer.padBottom(2);
            this.labelContainer.setActor(this.incompleteLabel);
            this.setIcon.setVisible(false);
        }
    }

    /**
     * An inner, non-static class, so its click handler can read the outer equippedGearMap and
     * onGearClickRunnable. It shows either a MilitaryGearContainer or an EmptySlotView, stretched
     * to fill the container.
     */
    public class MilitaryGearSlotWidget extends Container<Table> implements IDataContainer<MilitaryGear> {
        private MilitaryGear currentGear;
        private final MilitaryGearContainer widget = new MilitaryGearContainer();
        private final EmptySlotView emptySlotView;

        public MilitaryGear getCurrentGear() {
            return currentGear;
        }

        public MilitaryGearSlotWidget(final MilitarySlot slot) {
            // The gear is looked up by slot when the click happens, not taken from currentGear, so
            // clicks follow the latest refreshMilitaryGear result.
            widget.setOnClick(() -> {
                final MilitaryGear gear = equippedGearMap.get(slot);
                if (gear == null) return;
                if (onGearClickRunnable != null) onGearClickRunnable.run(gear);
            });
            emptySlotView = new EmptySlotView(slot);
            fill();
        }

        @Override
        public void setData(MilitaryGear gear) {
            // Null gear goes through setEmpty, so currentGear and the shown view stay in step.
            if (gear == null) {
                setEmpty();
                return;
            }

            currentGear = gear;
            widget.setData(gear);
            setActor(widget);
        }

        @Override
        public void setEmpty() {
            currentGear = null;
            widget.setEmpty();
            setActor(emptySlotView);
        }

        /**
         * Pop-in for this tile: after 0.11 s the gear view grows from scale 0 to 1.75 over 0.2 s,
         * then settles to 1.0 over 0.1 s, 0.41 s in all. Pending actions are cleared first so
         * repeated calls do not stack.
         */
        public void animateEquip() {
            widget.clearActions();
            clearActions();

            MilitaryGearEquipSpineEffect.play(this);

            // The z-indices of this tile, its parent and the whole loadout widget are saved before
            // all three are raised. This lets the enlarged tile draw above its neighbours, and the
            // saved order is restored when the animation ends.
            final Group opaqueParent = this.getParent();
            final int thisZIndex = this.getZIndex();
            final int opaqueParentZIndex = opaqueParent != null ? opaqueParent.getZIndex() : -1;
            final int thisParentZIndex = MilitaryGearsLoadoutWidget.this.getZIndex();

            if (opaqueParent != null) opaqueParent.toFront();
            MilitaryGearsLoadoutWidget.this.toFront();
            this.toFront();

            // Scale only affects drawing while transform is on; transform is switched off again
            // once the animation ends.
            widget.setTransform(true);
            widget.setScale(0);
            widget.toFront();

            widget.addAction(Actions.sequence(
                 Actions.delay(0.11f),
                 Actions.scaleTo(1.75f, 1.75f, 0.2f, Interpolation.pow2Out),
                 Actions.scaleTo(1.00f, 1.00f, 0.1f, Interpolation.swingOut),
                 Actions.run(() -> {
                     widget.setTransform(false);

                     this.setZIndex(thisZIndex);
                     if (opaqueParent != null) opaqueParent.setZIndex(opaqueParentZIndex);
                     MilitaryGearsLoadoutWidget.this.setZIndex(thisParentZIndex);
                 })
            ));
        }
    }
}
