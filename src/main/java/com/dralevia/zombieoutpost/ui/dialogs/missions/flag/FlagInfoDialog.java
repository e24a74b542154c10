/*
 * Dialog that shows one mission flag in detail: icon, title, base-stat badge, level out of the
 * tier maximum, rarity stars, description, main stat and level buff next to their maximum-tier
 * values, a per-stat grid, and an unlock button while the flag is locked. The construct methods
 * build every widget once and keep references in fields. setData then fills those widgets from an
 * MFlagItem, its static FlagItemData and the MissionBalance.Flags formulas. setInfo records
 * flagName, and the unlock button's callback later unlocks that flag, so setData has to run before
 * the button is shown.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions.flag;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.FlagItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MFlagItem;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTextTable;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.StarWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.StatWidget;

public class FlagInfoDialog extends ADialog {
    /**
     * Name from the flag's FlagItemData, set in setInfo. The unlock callback passes this name to
     * MissionsManager.Flags.unlock.
     */
    private String flagName;

    private Image icon;
    private ILabel nameLabel;
    private BorderedTextTable badge;
    private ILabel levelLabel;
    private StarWidget starWidget;
    private ILabel rarityLabel;
    private ILabel descriptionLabel;


    private StatWidget mainStatWidget;
    private Table mainStatWrapper;
    private ILabel maxMainStatValue;

    private ILabel levelBuffValue;
    private ILabel maxLevelBuffValue;
    /**
     * Holds one Maxed widget per stat, for HP, ATK and each anti-stat, created in
     * constructStatsSegment. setStats finds widgets here by stat instead of rebuilding the grid.
     */
    private ObjectMap<MStat, StatWidget.Maxed> statsMap;

    private CostOffsetButton unlockButton;


    /**
     * Empty cell kept at the bottom of content. addUnlockSegment and removeUnlockSegment put the
     * unlock button into it or take it out without touching the rest of the layout.
     */
    private Cell<Table> unlockSegmentCell;


    public FlagInfoDialog() {
        initDialogBorder();
    }

    @Override
    protected Table constructContentWrapper() {
        Table contentWrapper = new Table();
        // The wrapper grows with content. constructDialog then places the inherited contentWrapper
        // field inside the table it receives, which carries the dialog background.
        contentWrapper.add(content).grow();

        return contentWrapper;
    }

    @Override
    protected void constructDialog(Table contentWrapper) {
        contentWrapper.setBackground(getDialogBackground());
        // An enabled touchable on the background table makes the panel itself a hit target for
        // touches inside it.
        contentWrapper.setTouchable(Touchable.enabled);
        contentWrapper.add(this.contentWrapper).grow();
    }

    @Override
    protected void constructContent(Table content) {
        // All three segments are built and their widget fields assigned before the layout below
        // adds them. The unlock button is created now but only placed when setData adds it.
        Table segment1 = constructMainInfoSegment();
        Table segment2 = constructDescriptionSegment();
        Table segment3 = constructStatsSegment();

        constructUnlockButton();

        content.pad(50f);



        // ================= MAIN SEGMENT ===============
        content.add(segment1).growX();
        content.row();
        // ================= MAIN SEGMENT ===============

        // ================= DESCRIPTION ===============
        content.add(segment2).height(140).spaceTop(20).growX();
        content.row();
        // ================= DESCRIPTION ===============

        // ================= STATS ===============
        content.add(segment3).growY().spaceTop(20).growX();
        content.row();
        // ================= STATS ===============

       unlockSegmentCell = content.add();
    }

    private void constructUnlockButton() {
        // Anonymous subclass that also tints the currency icon: white when the button is visually
        // enabled, red when it is visually disabled.
        unlockButton = new CostOffsetButton(OffsetButton.Style.BLUE_PASTEL_35_30, GameFont.STROKED_28, GameFont.BOLD_28, I18NKeys.UNLOCK.getKey()) {
            @Override
            public void visuallyEnable() {
                super.visuallyEnable();
                currencyImage.setColor(Color.WHITE);
            }

            @Override
            public void visuallyDisable() {
                super.visuallyDisable();
                currencyImage.setColor(Color.RED);
            }
        };

        unlockButton.setEnabledLabelColor(ColorLibrary.WHITE.getColor());
        unlockButton.setEnabledAdditionalLabelColor(Color.WHITE);
        unlockButton.setNotAvailableLabelColor(OffsetButton.Style.BLUE_PASTEL_35_30.getDisabledBackgroundColor());
        // The cost is read once from the cost config when the button is built; the click handler
        // passes getCost to the transaction.
        unlockButton.setCost(GameData.get().getCostConfigData().flagUnlockCost);
        unlockButton.setOnClick(() -> {
            // The unlock and the hide are handed to performTransaction as its callback, so they
            // run from inside the transaction call and not directly on click.
            API.get(SaveData.class).performTransaction(unlockButton.getCost(), "flag-unlock", "mission", () -> {

                MissionsManager.Flags.unlock(flagName);

                hide();
            });
        });
    }

    private Table constructMainInfoSegment() {
        icon = new Image();
        icon.setScaling(Scaling.fit);

        nameLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
        nameLabel.setAlignment(Align.left);

        badge = new BorderedTextTable(
                Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#9bd781")),
                Squircle.SQUIRCLE_25_BORDER.getDrawable(Color.valueOf("#6b9d55")),
                GameFont.BOLD_22, Color.valueOf("#6b9d55"), "");
        // Horizontal padding keeps the stat title away from the badge's rounded border.
        badge.getLabelCell().padLeft(10f).padRight(10f);

        Table namesRow = new Table();
        namesRow.defaults().space(15f);
        namesRow.add(nameLabel);
        namesRow.add(badge);

        // The key is used as a format pattern; setInfo fills in the current and maximum level
        // through format.
        levelLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.MISSIONS_LVL_N_N.getKey());
        levelLabel.setAlignment(Align.left);

        starWidget = StarWidget.MAKE_HORIZONTAL();
        rarityLabel = Labels.make(GameFont.STROKED_22);

        Table subNamesRow = new Table();
        subNamesRow.defaults().left().space(3f);

        subNamesRow.add(levelLabel);
        subNamesRow.add(rarityLabel);
        subNamesRow.add(starWidget).padTop(10f);


        Table importantInfoTable = constructImportantInfoWrapper();

        Table namesTable = new Table();

        namesTable.add(namesRow).expandX().left();
        namesTable.row();
        namesTable.add(subNamesRow).expandX().left();
        namesTable.row();
        namesTable.add(importantInfoTable).growX().spaceTop(20f);

        Table segmentTable = new Table();
        segmentTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));
        segmentTable.pad(40f);

        // Fixed 339 by 257 icon slot; Scaling.fit scales each flag drawable to fit inside it and
        // keeps its aspect ratio.
        segmentTable.add(icon).size(339, 257);
        segmentTable.add(namesTable).spaceLeft(27).grow();
        return segmentTable;
    }

    private Table constructImportantInfoWrapper() {
        mainStatWidget = StatWidget.MAKE(GameFont.STROKED_20, GameFont.STROKED_20, ColorLibrary.WHITE.getColor(), ColorLibrary.WHITE.getColor());

        ILabel maxLabelMain = Labels.make(GameFont.STROKED_20, Color.valueOf("#96f094"), I18NKeys.MAX_UPPERCASE.getKey());

        maxMainStatValue = Labels.make(GameFont.STROKED_20, Color.valueOf("#96f094"));
        maxMainStatValue.setAlignment(Align.center);

        mainStatWrapper = new Table();
        mainStatWrapper.defaults().space(10f);
        mainStatWrapper.add(mainStatWidget).growX().left();
        mainStatWrapper.add(maxLabelMain);
        // The maximum value column is fixed at 140 wide, the same as maxLevelBuffValue, so the MAX
        // values of both rows line up.
        mainStatWrapper.add(maxMainStatValue).width(140f);

        ILabel levelBuffLabel = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor(), I18NKeys.LEVEL_BUFF.getKey());
        levelBuffValue = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor());

        ILabel maxLabel = Labels.make(GameFont.STROKED_20, Color.valueOf("#96f094"), I18NKeys.MAX_UPPERCASE.getKey());

        maxLevelBuffValue = Labels.make(GameFont.STROKED_20, Color.valueOf("#96f094"));
        maxLevelBuffValue.setAlignment(Align.center);

        Table levelBuffWrapper = new Table();
        levelBuffWrapper.defaults().space(10f);
        levelBuffWrapper.add(levelBuffLabel).expandX().left();
        levelBuffWrapper.add(levelBuffValue);
        levelBuffWrapper.add(maxLabel);
        levelBuffWrapper.add(maxLevelBuffValue).width(140);

        Table importantInfoTable = new Table();
        importantInfoTable.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("75706b")));
        importantInfoTable.pad(5f, 20f, 10f, 20f);
        importantInfoTable.defaults().growX();


        // The table is laid out in two rows: main stat against its maximum, then level buff
        // against its maximum.
        importantInfoTable.add(mainStatWrapper);
        importantInfoTable.row();
        importantInfoTable.add(levelBuffWrapper);

        return importantInfoTable;
    }

    private Table constructDescriptionSegment() {
        descriptionLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("75706b"));
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.center);

        Table descritionSegment = new Table();
        descritionSegment.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));
        // A fixed width of 1000 gives the wrapped label a width to break lines at.
        descritionSegment.add(descriptionLabel).width(1000f);

        return descritionSegment;
    }

    private Table constructStatsSegment() {
        WidgetsContainer<Actor> widgetsContainer = new WidgetsContainer<>(550, 32, 2, 30);
        widgetsContainer.pad(20f, 30f, 20f, 30f);

        statsMap = new ObjectMap<>();

        StatWidget.Maxed statWidget = StatWidget.MAKE_MAXED_FLAG_INFO();
        // Each grid widget starts at zero; setStats later overwrites only the values of the flag's
        // active stats.
        statWidget.setStat(MStat.HP, 0f);
        statsMap.put(MStat.HP, statWidget);

        widgetsContainer.add(statWidget);

        statWidget = StatWidget.MAKE_MAXED_FLAG_INFO();
        statWidget.setStat(MStat.ATK, 0f);
        statsMap.put(MStat.ATK, statWidget);

        widgetsContainer.add(statWidget);

        for (MStat stat : MStat.ANTI_STATS) {
            statWidget = StatWidget.MAKE_MAXED_FLAG_INFO();
            statWidget.setStat(stat, 0f);
            statsMap.put(stat, statWidget);

            widgetsContainer.add(statWidget);
        }

        ILabel maxLabel1 = Labels.make(GameFont.STROKED_22, Color.valueOf("#96f094"), I18NKeys.MAX_UPPERCASE.getKey());
        ILabel maxLabel2 = Labels.make(GameFont.STROKED_22, Color.valueOf("#96f094"), I18NKeys.MAX_UPPERCASE.getKey());
        maxLabel1.setAlignment(Align.center);
        maxLabel2.setAlignment(Align.center);

        Table headerTable = new Table();
        headerTable.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#75706b")));
        // Each MAX header label is right-aligned in a 130-wide column. The extra 30 right pad on
        // the second matches the container's 30 right inset.
        headerTable.defaults().expandX().right().width(130f);

        headerTable.add(maxLabel1);
        headerTable.add(maxLabel2).padRight(30f);

        Table widgetsWrapper = new Table();
        widgetsWrapper.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));
        widgetsWrapper.add(headerTable).growX().height(65f);
        widgetsWrapper.row();
        widgetsWrapper.add(widgetsContainer).grow();

        return widgetsWrapper;
    }

    private void addUnlockSegment() {
        // The cell gets a minimum width of 380, a height of 230 and a 40 gap above it while the
        // flag is locked.
        unlockSegmentCell.setActor(unlockButton).minWidth(380).height(230).spaceTop(40);
    }

    private void removeUnlockSegment() {
        // Clearing the actor and zeroing width, height and spacing makes the empty cell take no
        // room once the flag is unlocked.
        unlockSegmentCell.setActor(null).minWidth(0).height(0f).spaceTop(0);
    }


    /**
     * setInfo runs first and records flagName. The two stat setters then fill values, and the
     * unlock cell follows the item's unlocked state.
     */
    public void setData(MFlagItem mFlagItem) {
        setInfo(mFlagItem);
        setBaseStat(mFlagItem);
        setStats(mFlagItem);

        if (mFlagItem.isUnlocked()) {
            removeUnlockSegment();
        } else {
            addUnlockSegment();
        }
    }

    private void setInfo(MFlagItem mFlagItem) {
        // Static flag data is looked up by the item's name, and flagName is taken from that data
        // entry.
        FlagItemData flagItemData = GameData.get().getMissionGameData().getFlagsMap().get(mFlagItem.getName());
        flagName = flagItemData.getName();

        nameLabel.setText(flagItemData.getTitle());
        // Levels are zero-based and shown one-based. For example, level 0 in a tier whose maximum
        // level is 9 is passed as 1 and 10.
        levelLabel.format(mFlagItem.getLevel() + 1, MissionBalance.Flags.getMaxLevelForTier(mFlagItem) + 1);

        descriptionLabel.setText(flagItemData.getDescription());

        icon.setDrawable(flagItemData.getFlagIcon());

        MRarity rarity = mFlagItem.getRarity();
        starWidget.setStars(rarity.getStars());

        rarityLabel.setText(rarity.getTitle());
        rarityLabel.setColor(ColorLibrary.RarityStyle.getTextColor(rarity));

        MStat baseStat = mFlagItem.getBaseStat();

        boolean hasBaseStat = baseStat != null;

        // With no base stat the badge is hidden and its old text is left as it was; the text is
        // only replaced when a base stat exists.
        badge.setVisible(hasBaseStat);
        if (hasBaseStat) {
            badge.getLabel().setText(baseStat.getTitle());
        }
    }

    private void setBaseStat(MFlagItem mFlagItem) {
        MStat baseStat = mFlagItem.getBaseStat();

        boolean hasBaseStat = baseStat != null;
        // Both MAX readings use the highest tier. The main stat maximum is the base stat value at
        // that tier, and the level buff maximum is the other-stats value at that tier.
        int maxTier = MissionBalance.Flags.getMaxTier();

        // The main stat row is hidden for flags without a base stat. The level buff row below is
        // always filled.
        mainStatWrapper.setVisible(hasBaseStat);
        if (hasBaseStat) {
            mainStatWidget.setStat(baseStat, MissionBalance.Flags.getBaseStatValue(mFlagItem), false);
            maxMainStatValue.setText(MissionsManager.formatPercent(MissionBalance.Flags.getBaseStatValue(maxTier)));
        }

        levelBuffValue.setText(MissionsManager.formatPercent(MissionBalance.Flags.getOtherStatsValue(mFlagItem)));
        maxLevelBuffValue.setText(MissionsManager.formatPercent(
                MissionBalance.Flags.getOtherStatsValue(maxTier)
        ));

    }

    private void setStats(MFlagItem mFlagItem) {
        int maxTier = MissionBalance.Flags.getMaxTier();
        int maxLevel = MissionBalance.Flags.getMaxLevelForTier(maxTier);


        // Each active stat shows its own value from the item. Its maximum is the same other-stats
        // value at the highest tier, formatted for that stat.
        for (ObjectFloatMap.Entry<MStat> activeStat : mFlagItem.getActiveStats()) {
            StatWidget.Maxed statWidget = statsMap.get(activeStat.key);
            statWidget.setStat(activeStat.key, activeStat.value);
            statWidget.setMaxValue(MissionsManager.formatStatValue(activeStat.key, MissionBalance.Flags.getOtherStatsValue(maxTier)));
        }

        MStat baseStat = mFlagItem.getBaseStat();
        // This runs after the loop, so if the base stat is also active, its maximum is replaced by
        // the base stat value at the highest tier.
        if (baseStat != null) {
            StatWidget.Maxed statWidget = statsMap.get(baseStat);
            statWidget.setMaxValue(MissionsManager.formatStatValue(baseStat, MissionBalance.Flags.getBaseStatValue(maxTier)));
        }

        ((StatWidget.Maxed)statsMap.get(MStat.HP)).setMaxValue(
                MissionsManager.formatStatValue(MStat.HP,MissionBalance.Flags.getHPBoost(maxTier, maxLevel))
        );

        ((StatWidget.Maxed)statsMap.get(MStat.ATK)).setMaxValue(
                MissionsManager.formatStatValue(MStat.ATK,MissionBalance.Flags.getAttackBoost(maxTier, maxLevel))
        );
    }

}
