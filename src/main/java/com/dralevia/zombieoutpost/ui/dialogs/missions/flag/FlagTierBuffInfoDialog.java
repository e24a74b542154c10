/*
 * Builds and fills a dialog that shows a flag item's tier progress in three stacked segments: a
 * level header with a progress bar, a base buff row comparing the current, next and max tier
 * values, and one row for each anti stat. The construct methods build every widget once and keep
 * the ones that change in fields. setData then reads the flag item and updates those fields
 * through setLevel, setBaseBuff and setStats. setData therefore only works after constructContent
 * has run. baseBuffCell lets the base buff segment be removed and later put back when the same
 * dialog shows another flag.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions.flag;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MFlagItem;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTextTable;
import com.dralevia.zombieoutpost.ui.widgets.missions.StatUpgradeRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.BorderedLabeledProgressBar;

/**
 * Borders are set up in the constructor, while the content comes from the overridden construct
 * hooks and the per-flag values come from setData.
 */
public class FlagTierBuffInfoDialog extends ADialog {
    private ILabel levelLabel;
    private BorderedLabeledProgressBar levelProgressBar;
    private BorderedTextTable badge;

    /**
     * Holds one row widget for each stat in MStat.ANTI_STATS and is filled in
     * constructFlagBuffSegment; setStats finds the row to update for each active stat here.
     */
    public ObjectMap<MStat, StatUpgradeRowWidget.Maxed> statsMap;
    private ILabel currentTierLabel;
    private ILabel nextTierLabel;
    private ILabel currentTierValueLabel;
    private ILabel nextTierValueLabel;
    private ILabel maxTierValueLabel;
    private ILabel nextOtherStatBuffLabel;
    private Image otherStatsBuffArrow;
    private Image baseBuffArrow;
    private Image baseBuffContentArrowImage;

    /**
     * Gap above the base buff segment, kept in a field so setBaseBuff can give the same gap back
     * after it has set it to zero.
     */
    private final int baseBuffSpaceTop = 55;
    /**
     * baseBuffCell is kept so setBaseBuff can empty or refill it, and baseBuffSegment is kept so
     * there is still a segment to put back after the cell has been emptied.
     */
    private Cell<Table> baseBuffCell;
    private Table baseBuffSegment;

    public FlagTierBuffInfoDialog () {
        initDialogBorder();
    }

    @Override
    protected void constructContent (Table contentTable) {
        // The three builders run before anything is added because they also set the fields that
        // setData later writes to.
        Table levelSegment = constructLevelSegment();
        baseBuffSegment = constructBaseBuffSegment();
        Table flagBuff = constructFlagBuffSegment();

        contentTable.pad(25, 60, 60, 60);

        contentTable.add(levelSegment);
        contentTable.row();
        // The returned cell is saved because setBaseBuff swaps its actor and spacing for flags
        // that have no base stat.
        baseBuffCell = contentTable.add(baseBuffSegment).spaceTop(baseBuffSpaceTop);
        contentTable.row();
        contentTable.add(flagBuff).spaceTop(30);
    }

    /**
     * The level label is made from the LEVEL_N key with no value; setLevel fills it in through
     * format, and setProgress or setMaxed fill the bar.
     */
    private Table constructLevelSegment() {
        levelLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(),
                I18NKeys.LEVEL_N.getKey());
        levelProgressBar = new BorderedLabeledProgressBar("ui/ui-white-squircle-25", "ui/ui-white-squircle-25",
                "ui/ui-white-squircle-border-25", Color.valueOf("#6b6b6b"),
                Color.valueOf("#43a6f2"),
                Color.valueOf("#404040"),
                GameFont.BOLD_20);

        Table segment = new Table();
        segment.defaults().space(24);

        segment.add(levelLabel);
        segment.row();
        segment.add(levelProgressBar).width(660);

        return segment;
    }

    /**
     * Top and bottom rows have the same side padding and the same 220, 200 and 150 wide columns
     * after the first column, so each value lines up under its header: current, arrow, next, max.
     */
    private Table constructBaseBuffSegment() {
        ILabel tierBuffTitle = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(),
                I18NKeys.TIER_BUFF.getKey());
        currentTierLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#473e3d"));
        baseBuffArrow = new Image(Resources.getDrawable("ui/icons/ui-stat-up-arrow"), Scaling.fit);
        nextTierLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#473e3d"));
        ILabel maxLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#96f094"),
                I18NKeys.MAX_UPPERCASE.getKey());

        nextTierLabel.setAlignment(Align.center);
        currentTierLabel.setAlignment(Align.center);
        maxLabel.setAlignment(Align.center);

        Table topRow = new Table();
        topRow.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#8b8681")));
        topRow.padLeft(20).padRight(30);

        topRow.add(tierBuffTitle).width(480).padBottom(10);
        topRow.add(currentTierLabel).width(220).spaceLeft(5);
        topRow.add(baseBuffArrow).height(40).space(15);
        topRow.add(nextTierLabel).width(200).space(15);
        topRow.add(maxLabel).width(150).space(15);


        // The badge starts with an empty text, and setBaseBuff writes the base stat's title into
        // it.
        badge = new BorderedTextTable(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#9bd781")),
                Squircle.SQUIRCLE_25_BORDER.getDrawable(Color.valueOf("#6b9d55")), GameFont.BOLD_22, Color.valueOf(
                "#6b9d55"), "");
        badge.getLabelCell().padLeft(10).padRight(10);

        currentTierValueLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());
        baseBuffContentArrowImage = new Image(Resources.getDrawable("ui/icons/ui-stat-up-arrow"), Scaling.fit);
        nextTierValueLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#96f094"));
        maxTierValueLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#96f094"),
                I18NKeys.MAX_UPPERCASE.getKey());

        currentTierValueLabel.setAlignment(Align.center);
        nextTierValueLabel.setAlignment(Align.center);
        maxTierValueLabel.setAlignment(Align.center);

        Table bottomRow = new Table();
        bottomRow.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#bebab7")));
        bottomRow.padLeft(20).padRight(30);

        // expandX lets the badge take the space the top row's fixed 480 wide title uses, which
        // keeps the value columns at the same x positions.
        bottomRow.add(badge).expandX().left();
        bottomRow.add(currentTierValueLabel).width(220).spaceLeft(5);
        bottomRow.add(baseBuffContentArrowImage).height(40).space(15);
        bottomRow.add(nextTierValueLabel).width(200).space(15);
        bottomRow.add(maxTierValueLabel).width(150).space(15);

        Table segment = new Table();
        segment.add(topRow).height(100).growX();
        segment.row();
        segment.add(bottomRow).growX().height(110);

        return segment;
    }

    /**
     * Uses the same top row layout as the base buff segment, with fixed CURRENT and NEXT headers
     * in place of tier numbers, over a list of per-stat rows.
     */
    private Table constructFlagBuffSegment() {
        ILabel otherStatsTitle = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(),
                I18NKeys.OTHER_ANTI_STATS.getKey());
        ILabel otherStatsCurrentLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#473e3d"),
                I18NKeys.CURRENT.getKey());
        otherStatsBuffArrow = new Image(Resources.getDrawable("ui/icons/ui-stat-up-arrow"), Scaling.fit);
        nextOtherStatBuffLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#473e3d"),
                I18NKeys.NEXT.getKey());
        ILabel maxLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#96f094"),
                I18NKeys.MAX_UPPERCASE.getKey());

        otherStatsCurrentLabel.setAlignment(Align.center);
        nextOtherStatBuffLabel.setAlignment(Align.center);
        maxLabel.setAlignment(Align.center);

        // Ellipsis keeps long translated header texts inside their fixed 220 and 200 widths.
        otherStatsCurrentLabel.setEllipsis(true);
        nextOtherStatBuffLabel.setEllipsis(true);

        Table topRow = new Table();
        topRow.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#8b8681")));
        topRow.padLeft(20).padRight(30);

        topRow.add(otherStatsTitle).width(480).padBottom(10);
        topRow.add(otherStatsCurrentLabel).width(220).spaceLeft(5);
        topRow.add(otherStatsBuffArrow).height(40).space(15);
        topRow.add(nextOtherStatBuffLabel).width(200).space(15);
        topRow.add(maxLabel).width(150).space(15);

        Table bottomRow = new Table();
        bottomRow.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#bebab7")));
        bottomRow.pad(15).defaults().space(10).growX();

        // A new map is made on each build, and the rows are added in the order of
        // MStat.ANTI_STATS, each row on its own line.
        statsMap = new ObjectMap<>();
        for (MStat stat : MStat.ANTI_STATS) {
            StatUpgradeRowWidget.Maxed upgradeRow = StatUpgradeRowWidget.MAKE_FOR_FLAGS_TIER_BUFF();
            statsMap.put(stat, upgradeRow);
            bottomRow.add(upgradeRow).row();
        }

        Table segment = new Table();
        segment.add(topRow).height(100).growX();
        segment.row();
        segment.add(bottomRow).grow();

        return segment;
    }

    @Override
    protected void constructTitleSegment (Table titleSegment) {
        super.constructTitleSegment(titleSegment);
        Drawable bg = Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#ddb56d"));
        titleSegment.setBackground(bg);
    }

    /**
     * Puts the small close button in place of the default one and wires it to hide the dialog.
     */
    @Override
    protected void initCloseButton () {
        this.closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
        closeButton.setOnClick(this::hide);
    }

    @Override
    protected String getDialogTitle () {
        return I18NKeys.TIER_BUFF.getKey();
    }

    @Override
    protected Color getTitleFontColor () {
        return ColorLibrary.WHITE.getColor();
    }

    /**
     * Each of the three steps reads the flag on its own, and the maxed check is done again in each
     * of them.
     */
    public void setData(MFlagItem flagItem) {
        setLevel(flagItem);
        setBaseBuff(flagItem);
        setStats(flagItem);
    }

    /**
     * Tier and level are zero based and shown plus one. For example, tier 0 and level 2 with a max
     * level of 4 for that tier shows level 1 and progress 3 of 5.
     */
    private void setLevel(MFlagItem flagItem) {
        int currentTier = flagItem.getTier();

        levelLabel.format(currentTier + 1);
        // A maxed flag skips the level math and shows the bar's maxed state.
        if(MissionBalance.Flags.isUpgradeMaxed(flagItem)) {
            levelProgressBar.setMaxed();
        } else {
            int currentLevel = flagItem.getLevel() + 1;
            int maxLevel = MissionBalance.Flags.getMaxLevelForTier(currentTier) + 1;
            levelProgressBar.setProgress(currentLevel, maxLevel);
        }
    }

    /**
     * The next-tier arrows and labels are hidden when maxed, leaving only the current and MAX
     * columns. This visibility is set before the null check, so it also applies when the segment
     * is removed.
     */
    private void setBaseBuff(MFlagItem flagItem) {
        boolean tierMaxed = MissionBalance.Flags.isUpgradeMaxed(flagItem);
        baseBuffArrow.setVisible(!tierMaxed);
        baseBuffContentArrowImage.setVisible(!tierMaxed);
        nextTierLabel.setVisible(!tierMaxed);
        nextTierValueLabel.setVisible(!tierMaxed);

        MStat baseStat = flagItem.getBaseStat();

        // An empty cell with zero space leaves no gap. The else branch puts the segment and its
        // gap back, which is needed because an earlier call may have removed them.
        if(baseStat == null) {
            baseBuffCell.setActor(null).spaceTop(0);
            return;
        } else {
            baseBuffCell.setActor(baseBuffSegment).spaceTop(baseBuffSpaceTop);
        }

        int currentTier = flagItem.getTier();
        // nextTier is capped at maxTier. With a max of 5, tier 3 gives 4 and tier 5 gives 5, so a
        // maxed flag shows the same value for next and max.
        int nextTier = Math.min(flagItem.getTier() + 1, MissionBalance.Flags.getMaxTier());
        int maxTier = MissionBalance.Flags.getMaxTier();

        // The tier header labels show the raw tier, without the plus one that setLevel adds.
        currentTierLabel.setText(currentTier);
        nextTierLabel.setText(nextTier);

        // Values depend only on the tier; baseStat changes only how they are formatted.
        float currentValue = MissionBalance.Flags.getBaseStatValue(currentTier);
        float nextValue = MissionBalance.Flags.getBaseStatValue(nextTier);
        float maxValue = MissionBalance.Flags.getBaseStatValue(maxTier);
        currentTierValueLabel.setText(MissionsManager.formatStatValue(baseStat, currentValue));
        nextTierValueLabel.setText(MissionsManager.formatStatValue(baseStat, nextValue));
        maxTierValueLabel.setText(MissionsManager.formatStatValue(baseStat, maxValue));

        badge.getLabel().setText(baseStat.getTitle());
    }

    /**
     * Every other stat gets the same per-tier value from getOtherStatsValue, so the rows differ
     * only in which stat they show and how it is formatted. Rows whose stat is not active keep
     * whatever they showed before.
     */
    private void setStats(MFlagItem flagItem) {
        ObjectFloatMap<MStat> statMap = flagItem.getActiveStats();
        int currentTier = flagItem.getTier();
        int nextTier = Math.min(flagItem.getTier() + 1, MissionBalance.Flags.getMaxTier());
        int maxTier = MissionBalance.Flags.getMaxTier();

        boolean tierMaxed = MissionBalance.Flags.isUpgradeMaxed(flagItem);
        otherStatsBuffArrow.setVisible(!tierMaxed);
        nextOtherStatBuffLabel.setVisible(!tierMaxed);

        for (ObjectFloatMap.Entry<MStat> statEntry : statMap) {
            MStat stat = statEntry.key;
            StatUpgradeRowWidget.Maxed statRow = statsMap.get(stat);
            // Active stats outside MStat.ANTI_STATS have no row and are skipped.
            if(statRow == null) continue;

            statRow.setStat(stat, MissionBalance.Flags.getOtherStatsValue(currentTier),
                    MissionBalance.Flags.getOtherStatsValue(nextTier));
            // The max value is written to the row's own max label apart from setStat, formatted
            // for that row's stat.
            statRow.getMaxValueLabel().setText(MissionsManager.formatStatValue(stat,
                    MissionBalance.Flags.getOtherStatsValue(maxTier)));
        }
    }
}
