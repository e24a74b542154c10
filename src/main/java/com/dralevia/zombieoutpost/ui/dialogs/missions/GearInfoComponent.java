/*
 * Builds a rounded panel for one military gear item: a wrapped name across the top, then the
 * item's icon container beside a stats table of power, rarity and slot type. setData must run
 * first, because it stores the item that the skin switch callbacks and setTransmogSkin read later,
 * and it fills every label. setTransmogSkin then replaces the icon, tier icon and name with a
 * skin's data. The skin switch and the part-of-set button sit in cells the class keeps, so setData
 * and setTransmogSkin can attach or remove them for each item.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.events.MissionItemSkinVisibilityChangeEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.leaderboard.BackendUtil;
import com.dralevia.zombieoutpost.logic.missions.MMilitaryGearItem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.SwitchWidget;
import com.dralevia.zombieoutpost.ui.widgets.arena.NameSpineCountWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.MilitaryGearContainer;

public class GearInfoComponent extends Table {

    private final ILabel itemNameLabel;
    private final MilitaryGearContainer militaryGearContainer;
    private ILabel gearTypeValueLabel;
    private ILabel itemRarityLabel;
    private NameSpineCountWidget powerWidget;

    /**
     * Built once in constructStatsSegment and reused. It is placed in partOfSetButtonCell or taken
     * out of it. This class attaches no click action to it; callers reach it through the getter.
     */
    private PressableTable partOfSetButton;

    public PressableTable getPartOfSetButton() {
        return partOfSetButton;
    }

    /**
     * These cells hold the set button and the skin switch, so their actors can be swapped without
     * rebuilding the table.
     */
    private Cell<?> partOfSetButtonCell;
    private Cell<?> toggleButtonCell;

    public Cell<?> getPartOfSetButtonCell () {
        return partOfSetButtonCell;
    }

    public Cell<?> getToggleButtonCell () {
        return toggleButtonCell;
    }

    private SwitchWidget toggle;

    /**
     * Set by setData and null until then. The switch callbacks and setTransmogSkin dereference it,
     * so neither may run before the first setData.
     */
    private MMilitaryGearItem mMilitaryGearItem;

    public GearInfoComponent() {
        Drawable background = Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7"));
        setBackground(background);

        pad(25f);

        itemNameLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#49403d"));
        itemNameLabel.setAlignment(Align.left);
        itemNameLabel.setWrap(true);

        militaryGearContainer = new MilitaryGearContainer();
        ILabel levelLabel = militaryGearContainer.getLevelLabel();
        LabelStyle labelStyle = API.get(Resources.class).getLabelStyle(GameFont.STROKED_32.getFontName());
        levelLabel.setStyle(labelStyle);

        militaryGearContainer.getTierIconWrapperCell().height(60);
        militaryGearContainer.getIconCell().size(280);
        militaryGearContainer.getStarWidget().setSize(55);

        militaryGearContainer.setPressedScale(0.95f);
        // Tapping the tier icon does something only when the skin drop feature is unlocked. It
        // first runs the HANDLE tab's click action on the shovel upgrade dialog, then shows that
        // dialog.
        militaryGearContainer.getTierIconWrapper().setOnClick(() -> {
            if (MissionsManager.isMilitaryGearSkinDropFeatureUnlocked()) {
                DialogManager.get(NewShovelUpgradeDialog.class).getTabMap().get(NewShovelUpgradeDialog.ShovelTab.HANDLE).getOnClick().run();
                DialogManager.show(NewShovelUpgradeDialog.class);
            }
        });

        // getLevelLabel returns the same label as levelLabel above, so this makes the restyled
        // level label visible.
        ILabel skinLabel = militaryGearContainer.getLevelLabel();
        skinLabel.setVisible(true);

        Table statsSegment = constructStatsSegment();

        // The name spans both columns of the next row, the container and the stats table, and
        // wraps inside a fixed width of 1000.
        add(itemNameLabel).colspan(2).padLeft(10).width(1000);

        row();
        add(militaryGearContainer).spaceTop(20).width(340).growY().top();
        add(statsSegment).expand().top().left().fillX().spaceTop(20).spaceLeft(20);

    }

    /**
     * Also assigns itemRarityLabel, gearTypeValueLabel, powerWidget, partOfSetButton, toggle and
     * both kept cells, so the constructor must call it before any of those are used.
     */
    private Table constructStatsSegment () {

        itemRarityLabel = Labels.make(GameFont.STROKED_28);
        gearTypeValueLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#f4e7de"));

        NameSpineCountWidget.Builder builder = new NameSpineCountWidget.Builder();
        powerWidget = builder.font(GameFont.STROKED_28)
                .labelColor(Color.valueOf("#f4e7de"))
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .loop(false)
                .build()
                .addSpine(70, 0.8f, 10, 0)
                .addCountLabel();

        powerWidget.getCountLabelCell().padBottom(15);

        ILabel rarityLabelName = Labels.make(GameFont.BOLD_28, Color.valueOf("49403d"), I18NKeys.RARITY_KEY.getKey());
        ILabel powerLabelName = Labels.make(GameFont.BOLD_28, Color.valueOf("49403d"), I18NKeys.POWER_ARENA.getKey());
        ILabel typeLabelName = Labels.make(GameFont.BOLD_28, Color.valueOf("49403d"), I18NKeys.TYPE_KEY.getKey());

        partOfSetButton = constructPartOfSetButton();
        // The first callback shows the skin and the second hides it. Each one flips the stored
        // item's hideSkin flag, fires the visibility event, saves locally and pushes the user's
        // equipment to the backend.
        toggle = new SwitchWidget(() -> {
            API.get(AudioController.class).postGlobalEvent(1741230132L);
            mMilitaryGearItem.setHideSkin(false);
            MissionItemSkinVisibilityChangeEvent.fire(mMilitaryGearItem);

            API.get(SaveData.class).save();
            BackendUtil.updateOnlyUserEquipments();
        }, () -> {
            API.get(AudioController.class).postGlobalEvent(1741230132L);
            mMilitaryGearItem.setHideSkin(true);
            MissionItemSkinVisibilityChangeEvent.fire(mMilitaryGearItem);

            API.get(SaveData.class).save();
            BackendUtil.updateOnlyUserEquipments();
        });

        toggle.setOnIcon(Resources.getDrawable("ui/icons/ui-show-skin-icon"));
        toggle.setOffIcon(Resources.getDrawable("ui/icons/ui-hide-skin-icon"));

        Table table = new Table();
        table.defaults().expandX().spaceTop(10);

        table.add(powerLabelName).left();
        table.add(powerWidget).right().padBottom(10);
        table.row();

        table.add(rarityLabelName).left();
        table.add(itemRarityLabel).right();
        table.row();

        table.add(typeLabelName).left();
        table.add(gearTypeValueLabel).right();
        table.row();

        // The switch cell is left-aligned and the set button cell spans two columns. Both start
        // with an actor decided later: the switch is set here but replaced by setData, and the
        // button cell starts empty.
        toggleButtonCell = table.add(toggle).width(160).height(80).spaceTop(20).left();

        // The empty cell has a fixed size of 420 by 120, so the layout keeps that space even when
        // no button is attached.
        partOfSetButtonCell = table.add().size(420, 120).right().colspan(2);

        return table;
    }


    private PressableTable constructPartOfSetButton () {
        ILabel partOfSetButtonLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#847466"), I18NKeys.PART_OF_SET.getKey());
        Drawable partOfSetIcon = Resources.getDrawable("ui/icons/ui-part-of-set-icon");
        Image partOfSetImage = new Image(partOfSetIcon, Scaling.fit);
        PressableTable partOfSetButtonTable = new BorderedTable();
        Drawable background = Resources.getDrawable("ui/icons/ui-stats-info-button");
        partOfSetButtonTable.setBackground(background);
        partOfSetButtonTable.add(partOfSetButtonLabel).expand().spaceBottom(10);
        partOfSetButtonTable.add(partOfSetImage).top().right().padTop(10).padRight(10);
        return partOfSetButtonTable;
    }

    /**
     * Looks up the skin for the item's current slot, falling back to a default when none matches.
     * It overwrites the icon, tier icon and the name that setData wrote, so calling setData again
     * restores the item's own values.
     */
    public void setTransmogSkin(String transmogSkin) {
        MilitaryGearSkinData militaryGearSkinData = GameData.get().getSkinDataOrDefault(transmogSkin, mMilitaryGearItem.getSlot());

        militaryGearContainer.setIcon(militaryGearSkinData.getIcon());
        militaryGearContainer.setTierIcon(militaryGearSkinData.getTier().getIcon());
        itemNameLabel.setText(militaryGearSkinData.getTitle());

        // The set button is attached only when the skin belongs to a skin group; otherwise the
        // cell is emptied.
        if (API.get(GameData.class).getMilitaryGearSkinGroupBySkin(transmogSkin) != null) {
            partOfSetButtonCell.setActor(partOfSetButton);
        } else {
            partOfSetButtonCell.setActor(null);
        }
    }

    /**
     * Fills the panel from one item. This method sets the item's own name, while any skin override
     * comes from a later setTransmogSkin call.
     */
    public void setData (MMilitaryGearItem mMilitaryGearItem) {
        // Stored first so that setTransmogSkin and the switch callbacks work on this item.
        this.mMilitaryGearItem = mMilitaryGearItem;

        // The int cast drops the fraction before the number is abbreviated; a calculated power of
        // 1234.9 becomes 1234.
        powerWidget.setCount(MiscUtils.numberToAbbreviationThreeDigits((int) MissionsManager.calculatePower(mMilitaryGearItem.getActiveStats())));

        itemRarityLabel.setColor(mMilitaryGearItem.getMilitaryGearRarityData().getMilitaryGearRarityStyle().getBackgroundColor());
        itemRarityLabel.setText(mMilitaryGearItem.getMilitaryGearRarityData().getTitle());

        militaryGearContainer.setData(mMilitaryGearItem);
        militaryGearContainer.setLevel(mMilitaryGearItem.getLevel());

        itemNameLabel.setText(API.get(Localization.class).getTranslatedKey(mMilitaryGearItem.getTitle()));

        gearTypeValueLabel.setText(mMilitaryGearItem.getSlot().getCamelCaseTitle());

        // The switch appears only for slots listed in SLOTS_TO_HIDE. For other slots the cell is
        // emptied, which also detaches any switch left from the previous item.
        if (MissionItemData.ItemSlot.SLOTS_TO_HIDE.contains(this.mMilitaryGearItem.getSlot())) {
            toggleButtonCell.setActor(toggle);
        } else {
            toggleButtonCell.setActor(null);
        }

        // Sets the switch to the stored hideSkin flag. It is off when the skin is hidden and on
        // otherwise.
        if (mMilitaryGearItem.isHideSkin()) {
            toggle.switchOff(false);
        } else {
            toggle.switchOn(false);
        }
    }


}
