/*
 * Shows a military gear item's info and, when the item has skin data, a panel of the skins
 * unlocked for its slot where the player can pick one and equip it. setData fills the inherited
 * info view and then rebuilds the skins panel. Clicking a skin tile stores its name as the
 * selection, shows its title and stats in the info view and moves the highlight, and the equip
 * button passes that name to MilitaryGearManager. When a MilitaryGearSkinEquippedEvent arrives for
 * the same slot, the tile list is rebuilt around the newly equipped skin.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.events.missions.MilitaryGearSkinEquippedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.loot.SkinManager;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.managers.MilitaryGearManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.skins.MilitaryGearSkinGlossaryDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.MilitaryGearSkinContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.MilitaryGearSkinEquippedComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.MilitaryGearSkinSelectedComponent;

public class MilitaryGearItemEquipDialog extends MilitaryGearItemInfoDialog {

    /**
     * Pooled tile for one skin: a MilitaryGearSkinContainer plus two optional overlays, one
     * marking the selected tile and one marking the equipped skin. Overlays are taken from the
     * widget pool on demand and are returned by setEmpty, so a tile should be emptied before it
     * goes back to the pool.
     */
    public static class MilitaryGearSkinInfoContainer extends Table {

        /**
         * Obtained once in the constructor and kept for the tile's whole pooled life; only its
         * data changes between uses.
         */
        private final MilitaryGearSkinContainer container;

        private MilitaryGearSkinSelectedComponent currentSelectedComponent;
        private MilitaryGearSkinEquippedComponent currentEquippedComponent;

        static {
            // Registers the factory so WIDGET_POOL.obtain can create tiles; it runs when the class
            // is first loaded.
            Pooling.WIDGET_POOL.addPool(MilitaryGearSkinInfoContainer::new, MilitaryGearSkinInfoContainer.class);
        }
        public MilitaryGearSkinInfoContainer() {
            container = Pooling.WIDGET_POOL.obtain(MilitaryGearSkinContainer.class);
            add(container).grow();
        }

        public MilitaryGearSkinContainer getContainer() {
            return container;
        }

        public MilitaryGearSkinSelectedComponent getCurrentSelectedComponent() {
            return currentSelectedComponent;
        }

        /**
         * Reuses the highlight if one is already held, otherwise obtains one and sizes it from the
         * container's scale provider. It is added to this table rather than to the inner container
         * and sent to the back, so it draws behind the skin art.
         */
        public void select() {
            if(currentSelectedComponent == null) {
                currentSelectedComponent = Pooling.WIDGET_POOL.obtain(MilitaryGearSkinSelectedComponent.class);
                currentSelectedComponent.setData(container.getScaleProvider(), container.getSkinAddonComponent());

            }
            addActor(currentSelectedComponent);
            currentSelectedComponent.toBack();
        }

        public void deselect() {
            removeSelectedComponent();
        }

        /**
         * Unlike the selection highlight, the equipped marker goes onto the inner container, above
         * the skin art, and stays there until setEmpty.
         */
        public void setEquipped() {
            if(currentEquippedComponent == null) {
                currentEquippedComponent = Pooling.WIDGET_POOL.obtain(MilitaryGearSkinEquippedComponent.class);
                currentEquippedComponent.setData(container.getScaleProvider(), container.getSkinAddonComponent());
            }
            container.addActor(currentEquippedComponent);
        }

        public void setEmpty() {
            removeSelectedComponent();
            removeEquippedComponent();
        }

        /**
         * Both removers detach the component from its parent, return it to the pool and null the
         * field, so the next select or setEquipped obtains a fresh one. Because of the null check,
         * calling them twice does nothing.
         */
        private void removeEquippedComponent() {
            if(currentEquippedComponent == null) return;
            currentEquippedComponent.remove();
            Pooling.WIDGET_POOL.free(currentEquippedComponent);
            currentEquippedComponent = null;
        }
        private void removeSelectedComponent() {
            if(currentSelectedComponent == null) return;
            currentSelectedComponent.remove();
            Pooling.WIDGET_POOL.free(currentSelectedComponent);
            currentSelectedComponent = null;
        }
    }

    /**
     * Non-static so it can use the dialog's militaryGearItem, titleLabel, gearInfoComponent and
     * button state helper. Holds the skin tiles, the owned count title, the overall owned boost
     * line, and the glossary and equip buttons.
     */
    public class OwnedSkinsComponent extends Table {

        private final ILabel ownedSkinsTitle;
        private final WidgetsContainer<MilitaryGearSkinInfoContainer> skinWidgetsContainer;
        private JuicyTextButton equipSkinButton;
        /**
         * Name of the skin the player last picked; it is compared with the gear's current skin to
         * decide whether the equip button is enabled.
         */
        private String selectedSkin;
        /**
         * Tile whose highlight is showing, so that a click can clear it before highlighting
         * another tile.
         */
        private MilitaryGearSkinInfoContainer selectedSkinWidget;

        public String getSelectedSkin() {
            return selectedSkin;
        }

        public void setSelectedSkin(String selectedSkin) {
            this.selectedSkin = selectedSkin;
        }

        public JuicyTextButton getEquipSkinButton() {
            return equipSkinButton;
        }

        public OwnedSkinsComponent() {
            ownedSkinsTitle = Labels.make(GameFont.BOLD_22, ColorLibrary.WHITE.getColor());
            Table ownedSkinsTitleTable = new Table();
            ownedSkinsTitleTable.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#6b5c52")));
            ownedSkinsTitleTable.add(ownedSkinsTitle).pad(5f, 51f, 55f, 33f);

            skinWidgetsContainer = new WidgetsContainer<>(207, 222, 5, 22);
            skinWidgetsContainer.reserveCells(false);
            skinWidgetsContainer.pad(20f);

            CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(skinWidgetsContainer);

            Table ownedSkinTopSegment = constructOverallBoostSegment();

            final Table ownedSkinsAndBoostContainer = new Table();
            ownedSkinsAndBoostContainer.setBackground(Squircle.SQUIRCLE_0_30_30_30.getDrawable(Color.valueOf("#dccbc1")));
            ownedSkinsAndBoostContainer.add(ownedSkinTopSegment).growX().padTop(30f);
            ownedSkinsAndBoostContainer.row();
            ownedSkinsAndBoostContainer.add(scrollPane).grow();

            Table stackedOwnedSkinTitleAndContainer = new Table();
            stackedOwnedSkinTitleAndContainer.add(ownedSkinsTitleTable).expandX().left();
            stackedOwnedSkinTitleAndContainer.row();
            // The negative top pad pulls the boost and skins panel up under the title tab so that
            // the two overlap.
            stackedOwnedSkinTitleAndContainer.add(ownedSkinsAndBoostContainer).padTop(-50f).grow();

            Table buttonsSegment = constructButtonsSegment();

            // Every cell added after this grows horizontally, which covers both rows below.
            defaults().growX();

            add(stackedOwnedSkinTitleAndContainer).pad(0f, 55f, 30f, 55f).height(900f);
            row();
            add(buttonsSegment).height(263f).padBottom(-30f);
        }

        private ILabel overallOwnedBoostLabel;

        public Table constructOverallBoostSegment() {
            final ILabel ownedSkinsOverallBoostLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.OVERALL_OWNED_BOOST.getKey());
            ownedSkinsOverallBoostLabel.setEllipsis(true);
            // Created with the BASE_STAT_BONUS_N pattern; updateOverallBoostLabel fills in the
            // percentage.
            overallOwnedBoostLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#8ceb2f"), I18NKeys.BASE_STAT_BONUS_N.getKey());

            final Table boostSegment = new Table();
            boostSegment.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#e7d6cc")));

            boostSegment.pad(13f, 34f, 12f, 0f);
            boostSegment.left().defaults().space(3f);

            boostSegment.add(ownedSkinsOverallBoostLabel).padBottom(10f);
            boostSegment.add(overallOwnedBoostLabel).padBottom(10f);

            return boostSegment;
        }

        public Table constructButtonsSegment() {
            final JuicyTextButton glossaryButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_50_20, GameFont.STROKED_28, I18NKeys.GLOSSARY.getKey());
            // The glossary dialog receives this gear's slot before it is shown.
            glossaryButton.setOnClick(() -> {
                DialogManager.get(MilitaryGearSkinGlossaryDialog.class).setData(militaryGearItem.getSlot());
                DialogManager.show(MilitaryGearSkinGlossaryDialog.class);
            });
            equipSkinButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_28, I18NKeys.EQUIP.getKey());
            // Sends the selected skin name. updateEquipSkinButtonState keeps this button disabled
            // while that name is null or equal to the gear's current skin.
            equipSkinButton.setOnClick(() -> {
                API.get(MilitaryGearManager.class).equipSkin(ownedSkinsComponent.getSelectedSkin());
            });

            final Table buttons = new Table();
            buttons.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#c9b9ad")));

            buttons.add(glossaryButton).expand().size(360, 193);
            buttons.add(equipSkinButton).expand().size(360, 193);

            return buttons;
        }

        /**
         * The counts come from the dialog's stored item slot rather than from the argument; the
         * two match because the dialog's setData stores the item before calling here. For example,
         * 3 unlocked skins out of 8 gives the title values 3 and 8.
         */
        public void setData(MilitaryGear item) {
            int totalSkins = SkinManager.getMilitaryGearSkinsForSlot(militaryGearItem.getSlot()).size;
            int ownedSkins = SkinManager.getUnlockedMilitaryGearSkinsForSlot(militaryGearItem.getSlot()).size;
            ownedSkinsTitle.setText(I18NKeys.OWNED_SKINS_X_Y.getKey(), ownedSkins, totalSkins);

            updateSkins(item.getSkin());
            updateOverallBoostLabel();
        }

        private void updateOverallBoostLabel() {
            overallOwnedBoostLabel.format(MiscUtils.formatPercent(SkinManager.getOverallOwnedBonus(militaryGearItem.getSlot()), true, true));
        }

        /**
         * Rebuilds the tiles: the equipped skin comes first, selected and marked, followed by
         * every other unlocked skin of the same slot in sorted order. The argument only decides
         * the slot; the equipped skin itself is read from the save data for that slot.
         */
        public void updateSkins(String equippedSkin) {
            // Returns the previous tiles and their overlays to the pool before new tiles are
            // obtained.
            setEmpty();

            MilitarySlot militarySlot = GameData.get().getSkinDataOrDefault(equippedSkin, militaryGearItem.getSlot()).getMilitarySlot();

            MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();

            MilitaryGear equippedSkinItem = MilitaryGearManager.getSaveData().getEquippedGear(militarySlot);
            MilitaryGearSkinData equippedSkinData = GameData.get().getSkinDataOrDefault(equippedSkinItem.getSkin(), militarySlot);

            MilitaryGearSkinInfoContainer equippedSkinWidget = Pooling.WIDGET_POOL.obtain(MilitaryGearSkinInfoContainer.class);
            equippedSkinWidget.getContainer().setData(equippedSkinData);

            // After every rebuild the highlight starts on the equipped tile, and any earlier tile
            // reference is dropped.
            selectedSkinWidget = equippedSkinWidget;
            equippedSkinWidget.select();
            equippedSkinWidget.setEquipped();

            // Order matters here: selectedSkin is set before updateEquipSkinButtonState reads it,
            // and the old highlight is cleared before the new one is shown. Clicking the tile that
            // is already selected frees its highlight and then obtains a new one.
            equippedSkinWidget.getContainer().setOnClick(() -> {
                selectedSkin = equippedSkinData.getName();
                titleLabel.setText(equippedSkinData.getTitle());
                gearInfoComponent.update(equippedSkinData);
                updateEquipSkinButtonState();

                if(selectedSkinWidget != null) selectedSkinWidget.deselect();
                selectedSkinWidget = equippedSkinWidget;
                equippedSkinWidget.select();
            });

            skinWidgetsContainer.add(equippedSkinWidget);

            Array<MilitaryGearSkinData> skinsArray = new Array<>();

            for (String skinId : missionsData.getUnlockedMilitaryGearSkins()) {
                MilitaryGearSkinData skinData = GameData.get().getMilitaryGearSkinsMap().get(skinId);

                // Skips unlocked skins of other slots, and also the equipped skin, which already
                // has its own first tile.
                if(skinData.getMilitarySlot() != militarySlot) continue;
                if(skinData.getName().equals(equippedSkinItem.getSkin())) continue;
                skinsArray.add(skinData);
            }

            // Array.sort without a comparator uses the skin data's natural ordering; it orders
            // only the tiles after the equipped one, which stays first.
            skinsArray.sort();

            for (MilitaryGearSkinData skinData : skinsArray) {
                MilitaryGearSkinInfoContainer skinWidget = Pooling.WIDGET_POOL.obtain(MilitaryGearSkinInfoContainer.class);
                skinWidget.getContainer().setData(skinData);
                // Uses the same selection steps as the equipped tile; the lambda captures this
                // iteration's skinData and skinWidget.
                skinWidget.getContainer().setOnClick(() -> {
                    selectedSkin = skinData.getName();
                    titleLabel.setText(skinData.getTitle());
                    gearInfoComponent.update(skinData);
                    updateEquipSkinButtonState();
                    if(selectedSkinWidget != null) selectedSkinWidget.deselect();
                    selectedSkinWidget = skinWidget;
                    skinWidget.select();
                });
                skinWidgetsContainer.add(skinWidget);

            }
        }

        /**
         * Each tile drops its overlays before freeChildren returns the tiles to the pool, so a
         * reused tile starts with no highlight and no equipped marker.
         */
        public void setEmpty() {
            for (MilitaryGearSkinInfoContainer widget : skinWidgetsContainer.getWidgets()) {
                widget.setEmpty();
            }
            skinWidgetsContainer.freeChildren();
        }
    }


    /**
     * Empty cell below the info view; it holds the owned skins panel only while the shown item has
     * skin data.
     */
    private Cell<?> ownedSkinsCell;
    private OwnedSkinsComponent ownedSkinsComponent;

    public OwnedSkinsComponent getOwnedSkinsComponent() {
        return ownedSkinsComponent;
    }

    @Override
    protected void constructContent(Table content) {
        super.constructContent(content);

        gearInfoComponent.showEyeButton(true);

        // Created once and reused for every item; its contents are rebuilt in setData.
        ownedSkinsComponent = new OwnedSkinsComponent();

        content.row();
        ownedSkinsCell = content.add();
    }

    @Override
    public void setData(MilitaryGear item) {
        super.setData(item);
        // Clearing first means an item without skin data shows no panel, even if the previous item
        // had one.
        ownedSkinsCell.setActor(null);
        if(item.getSkinData() == null) return;

        ownedSkinsComponent.setData(item);
        ownedSkinsCell.setActor(ownedSkinsComponent);

        // The selection starts as the item's own skin, so the equip button begins disabled.
        ownedSkinsComponent.setSelectedSkin(item.getSkin());
        updateEquipSkinButtonState();
    }

    /**
     * For example, while the item wears skin A, selecting skin B enables the button, and selecting
     * A again disables it.
     */
    private void updateEquipSkinButtonState() {
        if(ownedSkinsComponent.getSelectedSkin() == null || ownedSkinsComponent.getSelectedSkin().equals(militaryGearItem.getSkin())) {
            ownedSkinsComponent.getEquipSkinButton().disable();
        } else {
            ownedSkinsComponent.getEquipSkinButton().enable();
        }
    }

    /**
     * Called through the listener registration made in the parent constructor. Events for skins of
     * another slot are ignored. For the same slot, the button state is refreshed and the tiles are
     * rebuilt, which moves the newly equipped skin to the first tile.
     */
    @EventHandler
    public void onMilitaryGearSkinEquipped(MilitaryGearSkinEquippedEvent event) {
        MilitarySlot slot = GameData.get().getMilitaryGearSkinsMap().get(event.getSkin()).getMilitarySlot();

        if(militaryGearItem.getSlot() != slot) return;

        updateEquipSkinButtonState();

        ownedSkinsComponent.updateSkins(event.getSkin());
    }
}
