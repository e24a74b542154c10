/*
 * Builds a scene2d table that shows one piece of military gear: its preview, a power value, a slot
 * icon, an optional eye toggle for hiding the skin, a "part of set" panel, a base stats block and
 * a list of secondary stats. setData fills every part from a MilitaryGear and keeps that gear as
 * the one the eye button toggles, while update only swaps the previewed skin and refreshes the set
 * panel. The eye button depends on a flag that showEyeButton sets and that is read only in
 * updateEyeButton, so the flag must be set before setData to take effect. Toggling the eye saves
 * locally, pushes equipment to the remote save and fires a visibility event.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinGroupData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.events.MissionItemSkinVisibilityChangeEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.InfoListBlock;
import com.dralevia.zombieoutpost.ui.widgets.StatsRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.arena.NameSpineCountWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.MilitaryGearContainer;

public class MilitaryGearInfoComponent extends Table {

    private final MilitaryGearContainer militaryGearContainer = new MilitaryGearContainer();
    private final NameSpineCountWidget powerWidget;
    private final BaseStatsContainer baseStatsContainer;
    /**
     * Empty cell in the third row; updateGearStats puts the secondary stats block here or clears
     * it.
     */
    private final Cell<InfoListBlock<StatsRowWidget>> additionalStatsCell;
    private final InfoListBlock<StatsRowWidget> additionalStatsBlock;
    private Image slotIcon;
    /**
     * Set by setData and read by the eye button's click handler.
     */
    private MilitaryGear militaryGearData;
    private IconOffsetButton eyeButton;
    public MilitaryGearContainer getMilitaryGearContainer() {
        return militaryGearContainer;
    }

    private Cell<?> eyeButtonCell;
    private Table partOfSkinSetWidget;
    private IconOffsetButton skinSetIconButton;
    /**
     * Stays null until updateSkinSetPartWidget runs; the set button's click handler does nothing
     * while it is null.
     */
    private String displayedSkinName;
    /**
     * Starts false, so the eye button stays out of its cell until showEyeButton(true) is followed
     * by setData or updateEyeButton.
     */
    private boolean showEyeButton;

    public Cell<?> getEyeButtonCell() {
        return eyeButtonCell;
    }

    public IconOffsetButton getSkinSetIconButton() {
        return skinSetIconButton;
    }

    public MilitaryGearInfoComponent() {
        powerWidget = new NameSpineCountWidget.Builder()
                .font(GameFont.STROKED_36)
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .labelColor(ColorLibrary.WHITE.getColor())
                .build()
                .addSpine(100, 0.9f, 0f ,10f)
                .addCountLabel();

        powerWidget.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#4a3427")));
        powerWidget.pad(0,45f,0f,40f);


        Table additionalStatsTable = constructAdditionalSegment();

        Table mainComponentTable = new Table();
        mainComponentTable.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
        mainComponentTable.add(militaryGearContainer).size(265f, 270f).padLeft(10f);
        // With expand, top and left, the power widget takes the free width between the gear
        // preview and the right-hand segment and stays pinned to its top-left corner.
        mainComponentTable.add(powerWidget).height(80f).minWidth(250f).expand().top().left().pad(50f, 40f, 0f ,0f);
        mainComponentTable.add(additionalStatsTable).padRight(29f);


        // The base stats block gets exactly one row, created here and kept; updateGearStats
        // rewrites its three values instead of adding rows.
        InfoListBlock<BaseStatsContainer> baseStatsInfoListBlock = new InfoListBlock<>(I18NKeys.BASE_STATS.getKey(), () -> Pooling.WIDGET_POOL.obtain(BaseStatsContainer.class), 122);
        baseStatsContainer = baseStatsInfoListBlock.addRow();

        // Rows for this block are added per stat in updateGearStats rather than here.
        additionalStatsBlock = new InfoListBlock<>(I18NKeys.SECONDARY_STATS.getKey(), () -> Pooling.WIDGET_POOL.obtain(StatsRowWidget.class), 122);

        // Defaults apply only to cells added after this call, so all three rows below grow
        // horizontally with 55 side padding and 30 top padding.
        this
                .padTop(74f)
                .defaults()
                .growX()
                .pad(30f, 55f,0f,55f);

        this.add(mainComponentTable).size(1160f, 281f);
        this.row();
        this.add(baseStatsInfoListBlock).height(172f);
        this.row();
        additionalStatsCell = this.add();
    }

    /**
     * Builds the right-hand segment: a top row with the slot icon and an eye button cell, aligned
     * right, and the skin set panel below it.
     */
    private Table constructAdditionalSegment() {

        slotIcon = new Image();
        slotIcon.setScaling(Scaling.fit);

        Table slotIconHolder = new Table();
        slotIconHolder.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#e7d6cc")));
        slotIconHolder.add(slotIcon).pad(15f);

        eyeButton = new IconOffsetButton(OffsetButton.Style.WHITE_GRAY_30_9, "ui-gear-visible-on");
        eyeButton.setSize(105f, 105f);
        //the button should be switching between on and off icons
        eyeButton.setOnClick(() -> {
            militaryGearData.setHideSkin(!militaryGearData.isHideSkin());

            MissionItemSkinVisibilityChangeEvent.fire(militaryGearData);

            API.get(SaveData.class).save();
            RemoteSaveDataManager.updateOnlyUserEquipments();

            updateEyeButton(militaryGearData);
        });

        showEyeButton = false;

        Table buttonContainer = new Table();
        buttonContainer.defaults().space(27f);

        buttonContainer.add(slotIconHolder).size(103f);

        // Left empty here; updateEyeButton decides whether the eye button goes into this cell.
        eyeButtonCell = buttonContainer.add();

        partOfSkinSetWidget = constructPartOfSkinSetWidget();

        Table additionalComponents = new Table();
        additionalComponents.add(buttonContainer).padBottom(22f).expandX().right();
        additionalComponents.row();
        additionalComponents.add(partOfSkinSetWidget).size(396f, 114f);

        return additionalComponents;
    }

    /**
     * Builds the "part of set" panel, whose button opens a preview of the skin group that holds
     * the displayed skin.
     */
    public Table constructPartOfSkinSetWidget() {
        ILabel setPartLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#514543"), I18NKeys.PART_OF_SET.getKey());

        skinSetIconButton = new IconOffsetButton(OffsetButton.Style.WHITE_GRAY_30_9, "ui-gear-skin-icon-skinset");
        skinSetIconButton.setOnClick(() -> {
            // The group is looked up again on click, so the dialog always gets the group for the
            // skin shown at that moment.
            if (displayedSkinName == null) return;
            GameData gameData = API.get(GameData.class);
            MilitaryGearSkinGroupData data = gameData.getMilitaryGearSkinGroupBySkin(displayedSkinName);
            if (data == null) return;

            // Data is given to the dialog instance before it is shown so it opens with this group.
            SkinGroupPreviewDialog skinGroupPreviewDialog = DialogManager.get(SkinGroupPreviewDialog.class);
            skinGroupPreviewDialog.setData(data);
            DialogManager.show(SkinGroupPreviewDialog.class);
        });

        Table partOfSkinSetTable = new Table();
        partOfSkinSetTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#bdada2")));
        partOfSkinSetTable.add(setPartLabel).padLeft(14f);
        partOfSkinSetTable.add(skinSetIconButton).pad(6f).size(105f);

        return partOfSkinSetTable;
    }

    /**
     * Fills every part of the component in turn and keeps the gear so later eye toggles act on it.
     */
    public void setData(MilitaryGear militaryGearData) {
        this.militaryGearData = militaryGearData;
        militaryGearContainer.setData(militaryGearData);

        // Power is computed from the whole stats map, base and secondary stats alike, then
        // formatted for the label.
        long powerCount = FightBalanceFormulas.calculatePower(militaryGearData.getStats());
        powerWidget.setCount(FightBalanceFormulas.formatPower(powerCount));

        slotIcon.setDrawable(militaryGearData.getSlot().getIcon(Color.valueOf("#6b5c52")));

        updateGearStats(militaryGearData);

        updateEyeButton(militaryGearData);

        updateSkinSetPartWidget(militaryGearData.getSkin());
    }

    /**
     * The button appears only when the flag is set and the gear's slot is in SLOTS_TO_HIDE;
     * contains with true compares by identity. When hideSkin is true the icon shows the "off"
     * image, otherwise the "on" image.
     */
    public void updateEyeButton(MilitaryGear militaryGearData) {
        if (showEyeButton == false) {
            eyeButtonCell.setActor(null);
            return;
        }

        if (MilitarySlot.SLOTS_TO_HIDE.contains(militaryGearData.getSlot(), true)) {
            eyeButtonCell.setActor(eyeButton);

            if (militaryGearData.isHideSkin()) {
                eyeButton.getIcon().setDrawable(Resources.getDrawable("ui-gear-visible-off"));
            } else {
                eyeButton.getIcon().setDrawable(Resources.getDrawable("ui-gear-visible-on"));
            }
        } else {
            eyeButtonCell.setActor(null);
        }
    }

    /**
     * HP, ATK and DEF are always shown, each falling back to 0 when the gear has no such stat.
     */
    public void updateGearStats(MilitaryGear militaryGearData) {
        baseStatsContainer.setStat(MStat.HP, militaryGearData.getStats().get(MStat.HP, 0), true, false);
        baseStatsContainer.setStat(MStat.ATK, militaryGearData.getStats().get(MStat.ATK, 0), true, false);
        baseStatsContainer.setStat(MStat.DEF, militaryGearData.getStats().get(MStat.DEF, 0), true, false);

        // Every secondary row is emptied and released, so the list is rebuilt from scratch for
        // each gear.
        for (StatsRowWidget statsRowWidget : additionalStatsBlock.getRowsContainer().getWidgets()) {
            statsRowWidget.setEmpty();
        }

        additionalStatsBlock.getRowsContainer().freeChildren();

        // Each stat other than the three base ones gets its own row; a gear with HP, ATK and one
        // other stat shows base values HP, ATK and DEF 0, and exactly one secondary row.
        for (ObjectFloatMap.Entry<MStat> stat : militaryGearData.getStats()) {
            if (stat.key == MStat.ATK || stat.key == MStat.HP || stat.key == MStat.DEF) {
                continue;
            }

            StatsRowWidget widget = additionalStatsBlock.addRow();
            widget.addStat(stat.key, stat.value, true, false);
        }

        // With no secondary stats the cell is emptied so the block and its header are not drawn.
        if (additionalStatsBlock.getRowsContainer().getWidgets().isEmpty()) {
            additionalStatsCell.setActor(null);
        } else {
            additionalStatsCell.setActor(additionalStatsBlock);
        }
    }

    /**
     * Stores the skin name for the set button, and shows the panel only when game data knows a
     * skin group for that name.
     */
    public void updateSkinSetPartWidget(String skinName) {
        displayedSkinName = skinName;

        GameData gameData = API.get(GameData.class);
        MilitaryGearSkinGroupData gearSkinGroupData = gameData.getMilitaryGearSkinGroupBySkin(skinName);

        if (gearSkinGroupData != null) {
            partOfSkinSetWidget.setVisible(true);
        } else {
            partOfSkinSetWidget.setVisible(false);
        }
    }

    /**
     * Previews a different skin without touching the stored gear, its stats or the eye button.
     */
    public void update(MilitaryGearSkinData militaryGearSkinData) {
        militaryGearContainer.setMilitaryGearSkinOverride(militaryGearSkinData);
        updateSkinSetPartWidget(militaryGearSkinData.getName());
    }

    /**
     * Only stores the flag; the cell changes at the next setData or updateEyeButton call.
     */
    public void showEyeButton(boolean visible) {
        showEyeButton = visible;
    }
}
