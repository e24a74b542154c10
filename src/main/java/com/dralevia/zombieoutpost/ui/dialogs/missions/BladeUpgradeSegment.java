/*
 * Builds the shovel blade upgrade panel: a header with the blade level, a scrollable list of
 * sixteen rarity rows comparing drop chances at the current and next shovel level, and a bottom
 * slot showing the upgrade button, a running-upgrade timer with speed-up and finish-now buttons, a
 * level-dependency message or a maxed notice. reEvaluate reads the shovel level from SaveData,
 * refreshes labels and rows through reEvaluateRows, and picks which view fills the single
 * upgradeCell. act polls TimerManager every frame for the "shupd" upgrade timer and the "shuscd"
 * skip cooldown, updating the progress bar, countdown text and button costs. The event handlers
 * speed the upgrade through LootingPage and re-run reEvaluate when the upgrade timer finishes.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.TimeToHCUtils;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.shovels.ShovelUpgradeNotificationProvider;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearRarityData;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearRarityStyle;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;

/**
 * Listens for events through the EventModule it registers with in its constructor, and is
 * refreshed through reEvaluate from the Updatable contract.
 */
public class BladeUpgradeSegment extends Table implements EventListener, Updatable {

    /**
     * Exposes the table of rarity rows that sits inside the scroll pane.
     */
    public Table getStatsSegment() {
        return statsSegment;
    }

    private final Table statsSegment;
    /**
     * Wraps statsSegment; reEvaluate centres it on lastUnlocked so the highest unlocked rarity
     * stays in view.
     */
    private final CustomScrollPane scrollPane;

    private Table upgradeView;
    private CostOffsetButton upgradeButton;
    private TimerWidget timerWidget;

    /**
     * Row of the highest rarity already unlocked at the current shovel level, chosen in
     * reEvaluateRows and used for scrolling and the completion animation.
     */
    private RowWidget lastUnlocked;
    private ILabel currentLevelLabel;
    private ILabel nextLevelLabel;
    private ProgressBarWithBorder timerProgressBar;
    private CostOffsetButton speedUpButton;
    private CostOffsetButton finishNowButton;
    private ILabel upgradeTimeRemainingLabel;

    private Table maxedWrapper;
    private ILabel levelLabel;

    private Table timerView;
    /**
     * Single slot in the bottom segment whose actor is swapped between upgradeView, timerView,
     * dependencyMessageTable, maxedWrapper or nothing.
     */
    private Cell<?> upgradeCell;
    private Table dependencyMessageTable;
    private ILabel dependencyMessageLabel;

    /**
     * Last hard-currency price pushed to finishNowButton; the -1 start value never matches a
     * computed price, so the first act with an active timer always sets the cost.
     */
    int finishNowHCAmount = -1;
    /**
     * Last skip duration written into the speed-up button text; -1 means the text must be
     * rewritten the next time the remaining time exceeds the skip duration.
     */
    int prevSkipTime = -1;
    private ILabel skipCooldownLabel;
    /**
     * Holds the sixteen pooled rows in rarity order 0 to 15, so an index in this array matches the
     * order of rows in statsSegment.
     */
    private final Array<RowWidget> rowWidgets;


    public BladeUpgradeSegment() {
        // Registration happens first so ad-reward and timer events reach this panel as soon as it
        // exists.
        API.get(EventModule.class).registerEventListener(this);
        // Must be created before constructStatsSegment, which appends every row it builds to this
        // array.
        rowWidgets = new Array<>();
        Table infoSegment = constructInfoSegment();
        Table headerRow = constructHeaderRow();
        statsSegment = constructStatsSegment();
        // The stats table is built before the scroll pane because the pane wraps it.
        scrollPane = WidgetLibrary.SCROLL_PANE(statsSegment);
        Table statsColumn = new Table();
        statsColumn.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#cbc8c5")));

        statsColumn.padTop(34).padBottom(34).defaults().padLeft(34).padRight(34).space(39);
        statsColumn.add(infoSegment).growX();
        statsColumn.row();
        statsColumn.add(headerRow).growX();
        statsColumn.row();
        // Horizontal padding is reset to zero for the scroll pane only, and its height is capped
        // at 790 so long lists scroll instead of stretching the column.
        statsColumn.add(scrollPane).padLeft(0).padRight(0).growX().maxHeight(790);
        // The upgrade segment starts with an empty cell; nothing is shown in it until reEvaluate
        // picks a view.
        Table upgradeSegment = constructUpgradeSegment();
        defaults().space(20).growX();
        add(statsColumn).growY();
        row();
        add(upgradeSegment).minHeight(300);


    }

    private Table constructInfoSegment() {
        Image image = new Image(Resources.getDrawable("ui/icons/ui-shovel-upgrade-blade-icon"), Scaling.fit);
        Table imageWrapper = new Table();
        imageWrapper.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#a09891")));
        imageWrapper.add(image).pad(30).grow();
        levelLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#f4e7de"),I18NKeys.BLADE_LV_X.getKey());
        ILabel descriptionLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#453e3b"), I18NKeys.BLADE_UPGRADE_DESCRIPTION.getKey());
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.left);
        Table slotsTable = new Table();
        slotsTable.left();
        // Shows one small icon for each military gear slot the blade affects.
        for(MissionItemData.ItemSlot slot : MissionItemData.ItemSlot.MILITARY_GEAR_SLOTS){
            slotsTable.add(new Image(slot.getSmallIcon(), Scaling.fit)).size(50).spaceLeft(30);
        }
        Table textTable = new Table();
        textTable.defaults().grow();
        textTable.add(levelLabel);
        textTable.row();
        textTable.add(descriptionLabel);
        textTable.row();
        textTable.add(slotsTable).spaceTop(10);
        Table infoSegment = new Table();
        infoSegment.defaults().space(39);
        infoSegment.add(imageWrapper).size(282);
        infoSegment.add(textTable).grow();
        return infoSegment;
    }

    private Table constructStatsSegment(){
        Table table = new Table();
        table.pad(0,42,5,42);
        table.defaults().growX().space(12);
        // The inclusive bound builds sixteen rows, one per rarity number 0 to 15 passed to
        // MilitaryGearRarityData.valueOf.
        for (int i = 0; i <= 15; i++){
            // Rows come from the libGDX pool, which reuses a freed RowWidget when one is available
            // and otherwise creates a new one.
            RowWidget widget = Pools.obtain(RowWidget.class);
            widget.setRarity(MilitaryGearRarityData.valueOf(i));
            table.add(widget).row();
            rowWidgets.add(widget);
        }
        return table;
    }
    private Table constructUpgradeSegment() {
        initUpgradeView();
        initTimerView();
        Table upgradeSegment = new Table();
        // The empty cell is kept in upgradeCell so reEvaluate and the finish-now callback can
        // replace its actor later.
        upgradeCell = upgradeSegment.add();
        return upgradeSegment;
    }

    private void initTimerView() {
        ILabel titleLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#453e3b"), I18NKeys.UPGRADING_SHOVELS_BLADE.getKey());
        Image timeIcon = new Image(Resources.getDrawable("ui/ui-time-icon"), Scaling.fit);
        upgradeTimeRemainingLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#f4e6de"));
        upgradeTimeRemainingLabel.setAlignment(Align.center);
        timerProgressBar = new ProgressBarWithBorder("ui/ui-white-squircle-16",
            "ui/ui-white-squircle-16",
            "ui/ui-white-squircle-border-16",
            Color.valueOf("f4e7de"), Color.valueOf("#43a6f2"), Color.valueOf("#453e3b"));
        // act later rescales the bar to a maximum of 20 while the upgrade runs; this initial
        // maximum only matters until then.
        timerProgressBar.setMaxProgress(100);
        timerProgressBar.add(upgradeTimeRemainingLabel);
        // The negative offsets place the clock icon past the left and bottom edges of the bar so
        // it overlaps the bar's corner.
        timeIcon.setPosition(-34, -12);
        timerProgressBar.addActor(timeIcon);
        // The speed-up costs one RW unit with the sku "shovel-speed-up", the same string
        // onAdRewardGrantedEvent matches as the placement before applying the skip.
        Cost speedUpCost = Cost.make(Currency.RW, 1);
        speedUpCost.setSku("shovel-speed-up");
        speedUpButton = new CostOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_28);
        speedUpButton.getCurrencyCountCell().width(200);
        // The count cell's right padding equals its own preferred width, which shifts the count
        // label left inside the button.
        speedUpButton.getCurrencyCountCell().padRight(speedUpButton.getCurrencyCountCell().getPrefWidth());
        speedUpButton.setOnClick(() -> {
            SaveData data = API.get(SaveData.class);
            // The click only starts the transaction; the skip itself is applied in
            // onAdRewardGrantedEvent, not here.
            data.performSafeTransaction(speedUpCost, "shovel-speed-up", null);
        });
        speedUpButton.setCost(speedUpCost);
        speedUpButton.setCountLabelAlignment(Align.center);
        speedUpButton.setCountLabelEllipsis(true);

        // The 50 HC amount is only the starting price; act replaces it through changeValue with a
        // price derived from the remaining upgrade time.
        Cost finishNowCost = Cost.make(Currency.HC, 50);
        finishNowCost.setSku(EngineGlobal.getPackageName() + ".shovelFinishNowHC");
        // Overrides switch the count label between the stroked font when the button is usable and
        // the bold font when it is unaffordable or disabled.
        finishNowButton = new CostOffsetButton(OffsetButton.Style.BLUE_PASTEL_35_30, GameFont.STROKED_28) {
            @Override
            public void visuallyEnable() {
                super.visuallyEnable();
                setCountLabelStyle(API.get(Resources.class).getLabelStyle(28, FontType.STROKED));
            }

            @Override
            public void setUnaffordable() {
                super.setUnaffordable();
                setCountLabelStyle(API.get(Resources.class).getLabelStyle(28, FontType.BOLD));
            }

            @Override
            public void visuallyDisable() {
                super.visuallyDisable();
                setCountLabelStyle(API.get(Resources.class).getLabelStyle(28, FontType.BOLD));
            }
        };
        finishNowButton.setIconHeight(70);
        finishNowButton.setEnabledLabelColor(Color.valueOf("#f4e7de"));

        finishNowButton.setCost(finishNowCost);
        finishNowButton.setOnClick(() -> {
            // After the payment succeeds, the timer is checked again because it may have ended
            // meanwhile; only an active timer is skipped by its full remaining seconds.
            API.get(SaveData.class).performTransaction(finishNowCost, "shovel-update-finish-now-hc", "mission", () -> {
                TimerManager timerManager = API.get(TimerManager.class);
                if (timerManager.isTimerActive("shupd")) {
                    float secondsRemaining = timerManager.getSecondsRemaining("shupd");
                    PageManager.get(LootingPage.class).shovelSpeedUp((int) secondsRemaining);
                    // Collapses the bottom slot to zero size so the timer view disappears at once;
                    // the next reEvaluate fills it again.
                    upgradeCell.setActor(null).size(0);
                }
            });
        });
        // Shows the remaining skip cooldown above the speed-up button; act toggles its visibility
        // every frame.
        skipCooldownLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#707070"), I18NKeys.BLADE_UPGRADE_NEXT_N.getKey());
        ILabel finishNowLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#2771ab"), I18NKeys.BLADE_UPGRADE_FINISH_NOW.getKey());
        finishNowLabel.setAlignment(Align.center);
        ILabel maxedLabel = Labels.make(GameFont.BOLD_40, Color.valueOf("49403d"), I18NKeys.MAXED.getKey());
        maxedLabel.setAlignment(Align.center);
        maxedWrapper = new Table();
        maxedWrapper.add(maxedLabel).grow();
        Table speedUpColumn = new Table();
        speedUpColumn.defaults();
        speedUpColumn.add(skipCooldownLabel).center();
        speedUpColumn.row();
        speedUpColumn.add(speedUpButton).size(484, 160);
        Table finishNowColumn = new Table();
        finishNowColumn.defaults();
        finishNowColumn.add(finishNowLabel).center();
        finishNowColumn.row();
        finishNowColumn.add(finishNowButton).size(484, 160);
        Table buttonsRow = new Table();
        buttonsRow.defaults().spaceLeft(46).grow();
        buttonsRow.add(speedUpColumn);
        buttonsRow.add(finishNowColumn);
        timerView = new Table();
        timerView.add(titleLabel);
        timerView.row();
        timerView.add(timerProgressBar).size(737, 40);
        timerView.row();
        timerView.add(buttonsRow).grow().spaceTop(17f);
        dependencyMessageTable = new Table();
        dependencyMessageTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#78a2c3")));
        dependencyMessageLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#f4e7de"), I18NKeys.SHOVEL_BLADE_UPGRADE_LOCKED_TEXT.getKey());
        dependencyMessageLabel.setWrap(true);
        dependencyMessageLabel.setAlignment(Align.center);
        // The minimum width keeps the wrapped dependency text from collapsing into a narrow
        // column.
        dependencyMessageTable.add(dependencyMessageLabel).minWidth(600);
    }

    private void initUpgradeView() {
        upgradeButton = new ShovelBladeUpgradeButton();
        upgradeButton.setOnClick(() -> {
            // Once LootingPage has started the upgrade with the button's current cost, reEvaluate
            // runs so the panel switches to the timer view.
            PageManager.get(LootingPage.class).startShovelUpgrade(upgradeButton.getCost(), () -> {
                reEvaluate();
            });
        });
        // Registers the upgrade button with NotificationsManager under
        // ShovelUpgradeNotificationProvider.
        NotificationsManager.registerButton(ShovelUpgradeNotificationProvider.class, upgradeButton);
        timerWidget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(GameFont.BOLD_24, Color.valueOf("#707070"));
        // The time-left label shows a fixed duration caption; reEvaluate writes the actual upgrade
        // duration into the counter label.
        timerWidget.getTimeLeftLabel().setText(I18NKeys.UPGRADE_DURATION.getKey());
        timerWidget.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#cbc8c5")));
        timerWidget.pad(15, 0, 15, 0);

        upgradeView = new Table();
        upgradeView.add(timerWidget).minWidth(730);
        upgradeView.row();
        upgradeView.add(upgradeButton).height(210f).minWidth(730).spaceTop(20);
    }

    private Table constructHeaderRow() {
        currentLevelLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#49403d"),I18NKeys.CURRENT_LEVEL_N.getKey());
        currentLevelLabel.setAlignment(Align.left);
        nextLevelLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#49403d"), I18NKeys.NEXT_LEVEL_N.getKey());
        nextLevelLabel.setAlignment(Align.right);
        Table currentLevelWrapper = new Table();
        currentLevelWrapper.setBackground(Resources.getDrawable("ui/ui-rarity-background", Color.valueOf("#918377")));
        currentLevelWrapper.add(currentLevelLabel).growX().padLeft(-30);
        Table headerRow = new Table();
        headerRow.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#a09891")));
        headerRow.add(currentLevelWrapper).growX();
        headerRow.add(nextLevelLabel).growX().padRight(20);

        return headerRow;
    }

    /**
     * Fills every row with its drop chance at the current shovel level and at the given level,
     * then finds the highest unlocked rarity.
     */
    public void reEvaluateRows(int level) {
        SaveData data = API.get(SaveData.class);
        int currentLevel = data.get().getMissionsData().getShovelLevel();
        for (int i = 0; i < rowWidgets.size; i++) {
            int rarity = rowWidgets.get(i).getRarity().getNumber();
            float currentProbability = MissionBalance.getRarityDropProbability(rarity, currentLevel);
            float nextProbability = MissionBalance.getRarityDropProbability(rarity, level);
            rowWidgets.get(i).setData(currentProbability, nextProbability);
        }
        // Rows run in ascending rarity, so the first row that is still locked (zero chance now and
        // the current level below its unlock index) is preceded by the highest unlocked one; for
        // example, if row 5 is the first locked row, lastUnlocked becomes row 4.
        for (int i = 0; i < rowWidgets.size; i++) {
            int rarity = rowWidgets.get(i).getRarity().getNumber();
            if (MissionBalance.getRarityDropProbability(rarity, currentLevel) == 0 && currentLevel < MissionBalance.getRarityDropUnlockLevelIndex(rarity)) {
                lastUnlocked = rowWidgets.get(i - 1);
                break;
            }
        }
        // When no row is locked, every rarity is unlocked and the last row (rarity 15) is used.
        if (lastUnlocked == null) {
            lastUnlocked = rowWidgets.get(rowWidgets.size - 1);
        }
    }

    /**
     * Compares against the next shovel level, one above the stored level.
     */
    public void reEvaluateRows() {
        SaveData data = API.get(SaveData.class);
        int nextLevel = data.get().getMissionsData().getShovelLevel() + 1;
        reEvaluateRows(nextLevel);
    }

    @Override
    public void reEvaluate() {
        // The stored shovel level is zero-based for display: a stored 0 shows "level 1" as current
        // and "level 2" as next.
        MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
        int currentLevel = missionsData.getShovelLevel();
        int level = currentLevel + 1;
        levelLabel.format(level);
        // No drop probability at the next level means the blade is at its maximum, and the
        // next-level header shows the maxed text instead of a number.
        boolean existRarityDropProbability = MissionBalance.existRarityDropProbability(level);
        currentLevelLabel.format(level);
        if (existRarityDropProbability) {
            nextLevelLabel.format(currentLevel + 2);
        } else {
            nextLevelLabel.setText(I18NKeys.MAXED.getKey());
        }
        reEvaluateRows();
        TimerManager timerManager = API.get(TimerManager.class);

        // A running upgrade timer takes priority over the dependency and upgrade views; the bar
        // starts full and act then shrinks it as time runs down.
        if (timerManager.isTimerActive("shupd")) {
            upgradeCell.setActor(timerView).grow();
            timerProgressBar.setCurrentProgress(timerProgressBar.getMaxProgress(), true);
        } else {
            // The upgrade is offered only when MissionBalance allows it for this blade level and
            // the missions level; otherwise the required level is shown as
            // getShovelBladeDependency plus one.
            if (!MissionBalance.allowShovelBladeUpgrade(level, (int) missionsData.getLevel())) {
                upgradeCell.setActor(dependencyMessageTable).size(762, 222);
                int mainCampLevelDependency = MissionBalance.getShovelBladeDependency(level) + 1;
                dependencyMessageLabel.format(mainCampLevelDependency);
            } else {
                upgradeCell.setActor(upgradeView).grow();
                // Upgrade time and cost are looked up by the stored level; for example, 15 minutes
                // is converted to 900 seconds before formatting.
                int upgradeTime = MissionBalance.getShovelUpgradeTime(currentLevel); //minutes.
                timerWidget.getCounterLabel().setText(MiscUtils.formatSeconds(upgradeTime * 60).toString());
                int cost = MissionBalance.getShovelUpgradeCost(currentLevel);
                upgradeButton.changeValue(cost);
            }
        }
        // This check runs after the view choice above, so at the maximum level maxedWrapper
        // replaces whatever view was just placed in the cell and every row's next-level column is
        // emptied.
        if (existRarityDropProbability) {
            upgradeButton.setVisible(true);
        } else {
            upgradeButton.setVisible(false);
            upgradeCell.setActor(maxedWrapper).grow();
            for (RowWidget rowWidget : rowWidgets) {
                rowWidget.nextRarityDropChanceCell.setActor(null);
            }
        }


        // Scrolls the list so the highest unlocked rarity is centred vertically.
        if (lastUnlocked != null) {
            scrollPane.centerActorY(lastUnlocked);
        }
    }


    @Override
    public void act(float delta) {
        super.act(delta);
        TimerManager timerManager = API.get(TimerManager.class);
        //update skip cool down
        if (timerManager.isTimerActive("shuscd")) {
            float secondsRemaining = timerManager.getSecondsRemaining("shuscd");
            skipCooldownLabel.setVisible(true);
            skipCooldownLabel.format(MiscUtils.formatSeconds((int) secondsRemaining));
            speedUpButton.disable();
        } else {
            skipCooldownLabel.setVisible(false);
            speedUpButton.enable();
            speedUpButton.updateState();
        }

        //check upgrade timer
        if (timerManager.isTimerActive("shupd")) {
            int currentLevel = API.get(SaveData.class).get().getMissionsData().getShovelLevel();
            float secondsRemaining = timerManager.getSecondsRemaining("shupd");
            int upgradeTime = MissionBalance.getShovelUpgradeTime(currentLevel); //minutes.
            float progressBarResolution = 20;
            // The bar shows the remaining fraction on a 20-step scale: with a 10-minute upgrade
            // and 300 seconds left, 300 / 600 * 20 = 10 of 20, so the bar is half full.
            float progress = secondsRemaining / (upgradeTime * 60f) * progressBarResolution;
            timerProgressBar.setCurrentProgress(progress);
            timerProgressBar.setMaxProgress(progressBarResolution);
            int skipTime = MissionsManager.getSkipTime(currentLevel);
            // While more time remains than one skip removes, the button shows the skip amount with
            // a leading minus; the prevSkipTime check rewrites that text only when the skip
            // duration changes.
            if (secondsRemaining > skipTime) {
                if(prevSkipTime != skipTime) {
                    prevSkipTime = skipTime;
                    speedUpButton.setStateCountTextOverride(CostOffsetButton.State.RW,"-" + MiscUtils.formatSeconds(MissionsManager.getSkipTime(currentLevel)));
                }
            } else {
                // Once one skip would finish the upgrade, the button shows the finish-now text in
                // a wider count cell, and prevSkipTime is cleared so the minus text is written
                // again if the remaining time grows back above the skip duration.
                prevSkipTime = -1;
                speedUpButton.setStateCountTextOverride(CostOffsetButton.State.RW, I18NKeys.BLADE_UPGRADE_FINISH_NOW.getKey());
                speedUpButton.getCurrencyCountCell().width(260);
                speedUpButton.invalidateHierarchy();
            }

            upgradeTimeRemainingLabel.setText(MiscUtils.formatSeconds((int) secondsRemaining));

            // The hard-currency price is recomputed from the remaining seconds each frame, but the
            // button is only updated when that price changes.
            int finishNowHC = TimeToHCUtils.getHC((long) secondsRemaining, 2f);
            if (finishNowHC != finishNowHCAmount) {
                finishNowHCAmount = finishNowHC;
                finishNowButton.changeValue(finishNowHC);
            }
        }
    }

    @EventHandler
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
        // Only rewards for the "shovel-speed-up" placement, the sku set on the speed-up cost, are
        // handled here.
        if (event.getPlacement().equals("shovel-speed-up")) {
            MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
            int level = missionsData.getShovelLevel();
            // Skips the running upgrade by the skip duration for the current shovel level.
            PageManager.get(LootingPage.class).shovelSpeedUp(MissionsManager.getSkipTime(level));
            // Speed-ups are counted only above shovel level 5, but the cooldown check below runs
            // for any level using the stored count.
            if (missionsData.getShovelLevel() > 5) {
                missionsData.setSkipTimeColldownAmount(missionsData.getSkipTimeColldownAmount() + 1);
            }
            // From the second counted speed-up on, a 15 * 60 = 900 second "shuscd" cooldown
            // starts, which act uses to disable the speed-up button.
            if (missionsData.getSkipTimeColldownAmount() >= 2) {
                TimerManager timerManager = API.get(TimerManager.class);
                timerManager.startTimer("shuscd", 15 * 60);
            }
        }
    }

    /**
     * Runs at low priority among the handlers of this event.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onTimerFinishedEvent(TimerFinishedEvent event) {
        // When the upgrade timer ends, the panel is refreshed first so lastUnlocked points at the
        // new highest unlocked row before the last three rows are animated.
        if (event.key.equals("shupd")) {
            reEvaluate();
            boinkLastWidgets(3);
        }
        // The speed-up count is reset after every finished timer event, whatever its key.
        API.get(SaveData.class).get().getMissionsData().setSkipTimeColldownAmount(0);
    }

    /**
     * Animates the given number of rows ending at lastUnlocked, each starting 0.2 seconds after
     * the one before; with lastUnlocked at index 6 and amount 3, rows 4, 5 and 6 start at 0, 0.2
     * and 0.4 seconds.
     */
    private void boinkLastWidgets(int amount) {
        int start = rowWidgets.indexOf(lastUnlocked, true) - amount + 1;
        int end = rowWidgets.indexOf(lastUnlocked, true);
        for (int i = start; i <= end; i++) {
            MiscUtils.boinkActor(rowWidgets.get(i), 0.45f, (i - start) * 0.2f, false);
        }
    }

    /**
     * One rarity row: a styled left table with the rarity title, stars and current drop chance,
     * and a right cell with the next-level chance or the unlock requirement.
     */
    public static class RowWidget extends Table {
        /**
         * Set by setData: true when the row shows the lock icon and unlock level instead of
         * percentages.
         */
        private boolean locked;
        private MilitaryGearRarityData rarity;
        private final ILabel currentRarityChanceLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#f4e7de"), "0.0%");
        private final ILabel nextRarityChanceLabel;
        private final ILabel rarityLabel;
        private final Table starsTable;
        private final Image lockImage;
        private final ILabel unlocksAtLabel;
        private final BorderedTable currentRarityTable;
        /**
         * Right-hand slot of the left table, holding either the current chance label or the lock
         * icon.
         */
        private final Cell<?> currentRarityDropChanceCell;
        private final LayerWidget glowLayer;
        /**
         * Right-hand slot of the row, holding the next-level chance label or the unlock text;
         * reEvaluate empties it at the maximum level.
         */
        private final Cell<?> nextRarityDropChanceCell;

        public Image getLockImage() {
            return lockImage;
        }

        public MilitaryGearRarityData getRarity() {
            return rarity;
        }

        public boolean isLocked() {
            return locked;
        }

        public RowWidget() {
            currentRarityChanceLabel.setAlignment(Align.right);
            nextRarityChanceLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#f4e7de"), "0.0%");
            nextRarityChanceLabel.setAlignment(Align.right);
            rarityLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#49403d"));
            rarityLabel.setEllipsis(true);
            starsTable = new Table();
            starsTable.defaults().space(10).size(23);
            lockImage = new Image();
            lockImage.setDrawable(Resources.getDrawable("ui/icons/ui-locked-stat-icon"));
            lockImage.setScaling(Scaling.fit);
            unlocksAtLabel = Labels.make(GameFont.STROKED_20, Color.valueOf("#f4e7de"), I18NKeys.UNLOCK_AT_LEVEL_X.getKey());
            unlocksAtLabel.setWrap(true);
            currentRarityTable = new BorderedTable();
            // A pressed scale of 1 keeps the row from shrinking when touched.
            currentRarityTable.setPressedScale(1);
            currentRarityTable.padLeft(20).padRight(50);
            currentRarityTable.add(rarityLabel).width(200).left();
            currentRarityTable.add(starsTable).spaceLeft(20).expandX().left();
            currentRarityDropChanceCell = currentRarityTable.add().expandX().right();
            glowLayer = new LayerWidget(Resources.getDrawable("ui/ui-shovel-ethernal-glow"), Align.left);
            add(currentRarityTable).growY().width(600).expandX().left();
            // The row is split into a fixed 600-wide styled part and a right-aligned cell for the
            // next-level value.
            nextRarityDropChanceCell = add().padRight(24).padBottom(10).expandX().right();
        }

        /**
         * One star shows as a filled and an empty star; two stars show as two filled stars; any
         * other count adds no star images.
         */
        private void updateStars() {
            Drawable star = Resources.getDrawable("ui/icons/ui-item-star");
            Drawable emptyStar = Resources.getDrawable("ui/icons/ui-item-empty-star");

            if (rarity.getStars() == 1) {
                Image emptyStarImage = new Image(emptyStar, Scaling.fit);
                Image starImage = new Image(star, Scaling.fit);
                starsTable.add(starImage);
                starsTable.add(emptyStarImage);
            } else if (rarity.getStars() == 2) {
                for (int i = 0; i < 2; i++) {
                    Image starImage = new Image(star, Scaling.fit);
                    starsTable.add(starImage);
                }
            }
        }

        /**
         * Applies the rarity style: row background, an optional pattern strip placed behind the
         * row content, an optional glow layer, the inner background and border, the title and the
         * stars.
         */
        public void setRarity(MilitaryGearRarityData rarityData) {
            this.rarity = rarityData;
            MilitaryGearRarityStyle style = rarityData.getMilitaryGearRarityStyle();
            setBackground(Squircle.SQUIRCLE_35.getDrawable(style.getBackgroundColor()));
            Table tmp = new Table();
            tmp.setFillParent(true);
            // The pattern sits in a full-size table pushed to the back, drawn in a 339-wide strip
            // at the right edge of the row.
            if (style.hasPattern()) {
                Table row = new Table();
                row.setBackground(style.getRowPattern());
                tmp.add(row).expand().right().width(339);
                currentRarityTable.addActor(tmp);
                tmp.toBack();
            } else {
                currentRarityTable.removeActor(tmp);
            }
            if (style.hasGlow()) {
                glowLayer.setColor(style.getGlowColor());
                currentRarityTable.addActor(glowLayer);
            } else {
                removeActor(glowLayer);
            }
            Drawable rowBg = style.getRowBackgroundDrawable();
            currentRarityTable.setBackground(rowBg);

            Drawable borderDrawable = style.getRowBorderDrawable();
            currentRarityTable.setBorderDrawable(borderDrawable);

            rarityLabel.setText(rarityData.getTitle());
            updateStars();
        }

        /**
         * Shows both chances as percentages, unless the rarity is still locked at the current
         * shovel level.
         */
        public void setData(float currentProbability, float nextProbability) {
            String currentPercent = MissionsManager.getSpecialPercentBuilder(currentProbability, false).toString();
            String nextPercent = MissionsManager.getSpecialPercentBuilder(nextProbability, false).toString();
            currentRarityChanceLabel.setText(currentPercent);
            nextRarityChanceLabel.setText(nextPercent);
            // A zero chance alone does not lock the row; the stored shovel level must also be
            // below the rarity's unlock index, and the unlock text shows that index plus one, so
            // an index of 4 reads as level 5.
            if (currentProbability == 0) {
                SaveData data = API.get(SaveData.class);
                if (data.get().getMissionsData().getShovelLevel() < MissionBalance.getRarityDropUnlockLevelIndex(rarity.getNumber())) {
                    nextRarityDropChanceCell.setActor(unlocksAtLabel).width(320);
                    currentRarityDropChanceCell.setActor(lockImage);
                    unlocksAtLabel.format(MissionBalance.getRarityDropUnlockLevelIndex(rarity.getNumber()) + 1);
                    locked = true;
                    return;
                }
            }
            // Reached for every unlocked rarity, restoring the percentage labels in case the row
            // was locked before.
            nextRarityDropChanceCell.setActor(nextRarityChanceLabel);
            currentRarityDropChanceCell.setActor(currentRarityChanceLabel);
            locked = false;

        }
    }

    /**
     * Upgrade button whose extra text color and count-label font follow its state: green and
     * stroked when usable, red and bold when unaffordable, grey and bold when disabled.
     */
    public static class ShovelBladeUpgradeButton extends CostOffsetButton {

        public ShovelBladeUpgradeButton() {
            super(true, OffsetButton.Style.GREEN_BIG, GameFont.STROKED_28, GameFont.BOLD_28, LayoutType.TEXT_ICON_TEXT,
                MiscUtils.keyToUpperCase(I18NKeys.UPGRADE.getKey()));
            setEnabledLabelColor(Color.valueOf("#f4e7de"));
            // Starts at zero HC with the sku "shovel-upgrade"; reEvaluate sets the real price
            // through changeValue from MissionBalance.getShovelUpgradeCost.
            Cost glorious = Cost.make(Currency.HC, 0);
            glorious.setSku("shovel-upgrade");
            setIconHeight(70);
            setCost(glorious);
            setOffset(30);
        }

        @Override
        public void visuallyEnable() {
            super.visuallyEnable();
            additionalTextLabel.setColor(Color.valueOf("#5e8b4a"));
            setCountLabelStyle(API.get(Resources.class).getLabelStyle(28, FontType.STROKED));
        }

        @Override
        public void setUnaffordable() {
            super.setUnaffordable();
            additionalTextLabel.setColor(Color.valueOf("#ae2525"));
            setCountLabelStyle(API.get(Resources.class).getLabelStyle(28, FontType.BOLD));
        }

        @Override
        public void visuallyDisable() {
            super.visuallyDisable();
            additionalTextLabel.setColor(Color.valueOf("#838484"));
            setCountLabelStyle(API.get(Resources.class).getLabelStyle(28, FontType.BOLD));
        }
    }
}
