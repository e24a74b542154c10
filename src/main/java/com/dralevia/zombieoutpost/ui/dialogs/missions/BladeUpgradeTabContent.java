/*
 * Builds a libGDX scene2d tab that shows the shovel blade's level, each rarity's drop chance at
 * the current and next level, and a bottom segment whose buttons depend on the blade upgrade state
 * reported by the shovel upgrade manager. reEvaluate reads the save data and fight balance,
 * refills the pooled rarity rows, swaps the button set (purchasable, upgrading, ready to claim or
 * maxed) and then refreshes the notification badges. The constructor registers the instance for
 * events. Ad rewards, mission currency changes, upgrade state changes and ethereal unlock-day
 * updates each trigger a full or partial refresh. While the timer "shupd2" runs, act reprices the
 * hard-currency finish-now button whenever the whole number of seconds left changes.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.SubCost;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.fight.FightBalance;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;
import com.dralevia.zombieoutpost.events.missions.EtherealUnlockDayUpdatedEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.missions.ShovelBladeUpgradeStateChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.managers.ShovelUpgradeManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.RarityBadge;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

public class BladeUpgradeTabContent extends Table implements EventListener {

    /**
     * Chooses how reEvaluate ends: NONE plays no row animation, UPGRADE plays the upgrade
     * animation together with the info container, and SWIPE, which the public reEvaluate uses,
     * plays the swipe animation.
     */
    private enum AnimationMode {
        NONE,
        SWIPE,
        UPGRADE
    }

    private static final int BUTTON_WIDTH = 497;
    private static final int BUTTON_HEIGHT = 199;

    private static final int ROW_WIDGET_WIDTH = 1084;

    /**
     * Identifiers for the rewarded-ad skip cost built in createShovelSkipAdCost. The SKU is also
     * the placement that onAdRewardGrantedEvent matches before it applies the time skip.
     */
    private static final String SHOVEL_SKIP_AD_SKU = "shovel-speed-up";
    private static final String SHOVEL_SKIP_AD_IDENTIFIER = "shovel-speed-up-rw-limit";
    private static final String SHOVEL_SKIP_AD_COOLDOWN_KEY = "shovel-speed-up-rw-cooldown";
    /**
     * Passed as the third argument of the rewarded-ad sub-cost in createShovelSkipAdCost.
     */
    private static final int SHOVEL_SKIP_AD_LIMIT = 2;
    private static final int SHOVEL_SKIP_AD_COOLDOWN_SECONDS = 7200; // 2 hours

    /**
     * Joined to the package name with a dot to form the SKU of each finish-now cost.
     */
    private static final String FINISH_NOW_SKU_SUFFIX = "shovelFinishNowHC";

    private final ShovelBladeLevelInfoContainer shovelUpgradeInfoContainer;
    /**
     * Holds either nothing or etherealUnlockLabel, depending on which ethereal lock state was
     * applied last.
     */
    private final Table etherealUnlockLabelContainer;
    /**
     * Shows the purchase progress bar, the upgrading timer bar or nothing, depending on the state
     * applied by reevaluateButtons.
     */
    private final Container<Actor> progressBarContainer;
    /**
     * Filled with skipButton only when the upgrading state is applied.
     */
    private final Container<Actor> skipButtonContainer;
    private final WidgetsContainer<ShovelRarityBonusRowWidget> rowWidgets;

    /**
     * Only placed in progressBarContainer while an upgrade can be bought. Its segment count is set
     * by reevaluatePurchaseProgressBar.
     */
    private final UniversalProgressBar purchaseProgressBar;
    /**
     * Bound to the "shupd2" timer and placed inside upgradingStateInfoBar.
     */
    private final TimerWidget timerWidget;

    /**
     * Built once and reassigned to the skip button each time the upgrading state is applied.
     */
    private final Cost<ICurrency> skipAdCost;

    private final JuicyCostButton skipButton;
    private final JuicyCostButton finishNowButton;
    private final JuicyTextButton claimButton;
    private final JuicyCostButton upgradeButton;

    /**
     * Built once in the constructor and swapped into progressBarContainer by setUpgradingState, so
     * state changes do not rebuild it.
     */
    private final Table upgradingStateInfoBar;
    private final Table maxedBottomSegment;

    /**
     * Reset and refilled by each state method, so callers of the getter always see the current
     * state's buttons.
     */
    private Table buttonsContainer;
    private ILabel currentLevelLabel;
    private ILabel nextLevelLabel;
    private ILabel etherealUnlockLabel;

    /**
     * Points at the pooled ETHEREAL row from the last reevaluateRows. It is null until the first
     * refresh, which is why every ethereal setter checks it.
     */
    private ShovelRarityBonusRowWidget etherealBonusRowWidget;
    /**
     * Whole seconds used for the last finish-now price. MIN_VALUE is a sentinel that the clamped
     * remaining time can never equal, so the next update always reprices.
     */
    private int finishNowCostLastSeconds = Integer.MIN_VALUE;

    public Table getButtonsContainer() {
        return buttonsContainer;
    }

    public JuicyCostButton getFinishNowButton() {
        return finishNowButton;
    }

    public JuicyTextButton getClaimButton() {
        return claimButton;
    }

    public JuicyCostButton getUpgradeButton() {
        return upgradeButton;
    }

    /**
     * Wires every button's click handler to the save data and the missions manager, builds the
     * tables once, and adds the content at a fixed width of 1260. Nothing is populated until
     * reEvaluate is called.
     */
    public BladeUpgradeTabContent() {
        API.get(EventModule.class).registerEventListener(this);

        SaveData saveData = API.get(SaveData.class);

        // Read only once, here. The upgrade button's click handler below passes this same captured
        // value to the progress bar.
        final int upgradeCount = saveData.get().getCurrentBladeUpgradeCount();

        rowWidgets = new WidgetsContainer<>(1);
        // These defaults size every rarity row that reevaluateRows adds to the container.
        rowWidgets.defaults().width(ROW_WIDGET_WIDTH).height(85).space(14);

        shovelUpgradeInfoContainer = ShovelBladeLevelInfoContainer.builder().build();

        etherealUnlockLabelContainer = new Table();

        progressBarContainer = new Container<>();
        progressBarContainer.fill();

        skipButtonContainer = new Container<>();
        skipButtonContainer.fill();

        purchaseProgressBar = new UniversalProgressBar.Builder(
                Squircle.SQUIRCLE_25.getRegionName(), Color.valueOf("#59cf50")
        )
                .background(Squircle.SQUIRCLE_25.getRegionName(), Color.WHITE)
                .border(Squircle.SQUIRCLE_25_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
                .shine(Squircle.SQUIRCLE_4.getRegionName(), Color.valueOf("#ffffff80"))
                .shadow(Squircle.SQUIRCLE_25_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000026"))
                .separator("ui-white-pixel", Color.valueOf("#4a3427"), 14f)
                .speed(1000)
                .build();
        purchaseProgressBar.getShineCell().padLeft(35).padRight(35);
        // Needs the bar built above. It configures the segments only when a next shovel level
        // exists.
        reevaluatePurchaseProgressBar();

        timerWidget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(
                GameFont.STROKED_22,
                GameFont.STROKED_22,
                ColorLibrary.WHITE.getColor(),
                ColorLibrary.WHITE.getColor()
        );
        // The same timer key is queried by act, the finish-now callback and
        // updateFinishNowCostFromRemainingTime.
        timerWidget.setTimerKey("shupd2");

        skipAdCost = createShovelSkipAdCost();
        skipButton = JuicyCostButton.makeAboveTextIconOnly(
                OffsetButton.Style.BLUE_JUICY_50_20,
                GameFont.STROKED_28,
                I18NKeys.SKIP_X.getKey()
        );
        // The handler only performs the transaction. The skip itself is applied in
        // onAdRewardGrantedEvent.
        skipButton.setOnClick(() -> saveData.performTransaction(
                skipButton.getCost(),
                skipButton.getCost().getSku()
        ));

        finishNowButton = JuicyCostButton.makeAboveText(
                OffsetButton.Style.GREEN_JUICY_50_20,
                GameFont.STROKED_28,
                GameFont.STROKED_28,
                I18NKeys.BLADE_UPGRADE_FINISH_NOW.getKey()
        );
        // Charges the hard-currency cost currently shown on the button. The callback finishes the
        // upgrade only after the transaction runs it.
        finishNowButton.setOnClick(() -> saveData.performTransaction(
                finishNowButton.getCost(),
                "shovel-update-finish-now-hc",
                "mission",
                () -> {
                    TimerManager timerManager = API.get(TimerManager.class);
                    // Returns without finishing if the upgrade timer is no longer active when the
                    // callback runs.
                    if (!timerManager.isTimerActive("shupd2")) {
                        return;
                    }

                    MissionsManager missionsManager = API.get(MissionsManager.class);
                    missionsManager.getShovelUpgradeManager().finishBladeUpgrade();
                    // Rebuilds the tab with the upgrade animation, because the level has just
                    // changed.
                    reEvaluate(AnimationMode.UPGRADE);
                }
        ));
        // The negative top pad pulls the price up toward the button text. The same adjustment is
        // applied to the upgrade button.
        finishNowButton.getCurrencyCountCell().padTop(-10);

        claimButton = new JuicyTextButton(
                OffsetButton.Style.YELLOW_JUICY_50_20,
                GameFont.STROKED_36,
                I18NKeys.COMPLETE.getKey()
        );
        claimButton.setNotificationOffset(24, 8);
        claimButton.hideNotification();
        // The claim button is shown only in the CAN_CLAIM state. It finishes the upgrade and
        // refreshes with the upgrade animation.
        claimButton.setOnClick(() -> {
            MissionsManager missionsManager = API.get(MissionsManager.class);
            missionsManager.getShovelUpgradeManager().finishBladeUpgrade();
            reEvaluate(AnimationMode.UPGRADE);
        });

        upgradeButton = JuicyCostButton.makeAboveText(
                OffsetButton.Style.GREEN_JUICY_50_20,
                GameFont.STROKED_28,
                GameFont.STROKED_28,
                I18NKeys.UPGRADE.getKey()
        );
        upgradeButton.hideNotification();
        // Passes the cost set by setPurchasableState to the manager and animates the bar. It
        // refreshes with no row animation, because the level has not changed yet.
        upgradeButton.setOnClick(() -> {
            MissionsManager missionsManager = API.get(MissionsManager.class);
            missionsManager.getShovelUpgradeManager().purchaseBladeUpgrade(upgradeButton.getCost());
            purchaseProgressBar.setCurrentProgress(upgradeCount, true);
            reEvaluate(AnimationMode.NONE);
        });
        upgradeButton.getCurrencyCountCell().padTop(-10);

        // Both tables are built before constructContent, so the state methods can swap them in at
        // any later time.
        upgradingStateInfoBar = constructUpgradingStateInfoBar();

        maxedBottomSegment = constructMaxedBottomSegment();

        Table content = constructContent();
        add(content).width(1260);
    }

    /**
     * Must run before any reEvaluate call, because it assigns currentLevelLabel, nextLevelLabel,
     * etherealUnlockLabel and buttonsContainer. etherealUnlockLabel is created here but only added
     * to its container by the ethereal lock setters.
     */
    private Table constructContent() {
        Table levelInfoSegment = constructLevelInfoSegment();
        etherealUnlockLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#594a46"));
        etherealUnlockLabel.setAlignment(Align.center);
        etherealUnlockLabel.setWrap(true);
        Table bottomSegment = constructBottomSegment();

        Table contentTable = new Table();
        contentTable.pad(30, 0, 40, 0);
        // Content stacks from top to bottom: the blade info, the level header, the rarity rows and
        // the ethereal unlock text.
        contentTable.add(shovelUpgradeInfoContainer).size(811, 228).spaceBottom(43);
        contentTable.row();
        contentTable.add(levelInfoSegment).width(1084).spaceBottom(14);
        contentTable.row();
        contentTable.add(rowWidgets);
        contentTable.row();
        contentTable.add(etherealUnlockLabelContainer).width(1144).center();

        Table rootTable = new Table();
        rootTable.add(contentTable).grow();
        rootTable.row();
        // The bottom segment has a fixed height of 328, so the button states swap inside a
        // constant area.
        rootTable.add(bottomSegment).growX().height(328);

        return rootTable;
    }

    /**
     * Builds the header row with three expandX columns: a rarity caption, the current level, and
     * an arrow with the next level. It assigns the two level label fields that reEvaluate formats.
     */
    private Table constructLevelInfoSegment() {
        currentLevelLabel = Labels.make(GameFont.BOLD_20, ColorLibrary.BLACK_COFFEE.getColor(), I18NKeys.CURRENT_LEVEL_N.getKey());
        nextLevelLabel = Labels.make(GameFont.BOLD_20, ColorLibrary.BLACK_COFFEE.getColor(), I18NKeys.NEXT_LEVEL_X.getKey());
        nextLevelLabel.setAlignment(Align.center);
        ILabel infoLabel = Labels.make(GameFont.BOLD_20, ColorLibrary.BLACK_COFFEE.getColor(), I18NKeys.RARITY.getKey());

        Image nextArrow = new Image(Resources.getDrawable("ui-white-arrow-right"));
        Table nextArrowContainer = new Table();
        nextArrowContainer.defaults().space(10);
        nextArrowContainer.add(nextArrow).size(35, 45);
        nextArrowContainer.add(nextLevelLabel).width(272);

        Table levelInfoSegment = new Table();
        levelInfoSegment.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#dccbc1")));
        levelInfoSegment.pad(15, 77, 15, 0).defaults().expandX();
        levelInfoSegment.add(infoLabel).left();
        levelInfoSegment.add(currentLevelLabel);
        levelInfoSegment.add(nextArrowContainer).right();

        return levelInfoSegment;
    }

    /**
     * Creates the buttonsContainer field and places it under the progress bar slot. Both rows
     * expand within the padded background.
     */
    private Table constructBottomSegment() {
        buttonsContainer = new Table();

        Table bottomSegment = new Table();
        bottomSegment.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#c9b9ad")));
        bottomSegment.pad(22, 98, 26, 98).defaults().space(10).expand();
        bottomSegment.add(progressBarContainer).height(60).growX();
        bottomSegment.row();
        bottomSegment.add(buttonsContainer).growX();

        return bottomSegment;
    }

    /**
     * Appends a colon to the translated "upgrading" text and places the shared timerWidget after
     * it in one rounded bar.
     */
    private Table constructUpgradingStateInfoBar() {
        CharSequence upgradingString = MiscUtils.append(
                API.get(Localization.class).getTranslatedKey(
                        I18NKeys.UPGRADING.getKey()
                ), ":");
        ILabel upgradingLabel = Labels.make(GameFont.STROKED_20, upgradingString);

        Table container = new Table();
        container.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#6b5c52")));
        container.add(upgradingLabel);
        container.add(timerWidget);
        return container;
    }

    /**
     * Hides both badges first, so at most one badge matches the current state. It returns early
     * when the blade is maxed, when the mission level is below 3, or when no upgrade manager
     * exists.
     */
    private void reevaluateNotifications() {
        claimButton.hideNotification();
        upgradeButton.hideNotification();

        FightBalance fightBalance = GameData.get().getFightBalance();

        MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
        int nextShovelLevel = missionsData.getShovelLevel() + 1;

        // For example, with a maximum of 10 and a saved shovel level of 10, the next level is 11,
        // which is above 10, so no badge is shown.
        if (nextShovelLevel > fightBalance.getMilitaryItemDropConfig().getMaxShovelLevel()) {
            return;
        }

        // No notifications below mission level 3
        if (missionsData.getLevel() < 3) {
            return;
        }

        MissionsManager missionsManager = API.get(MissionsManager.class);
        ShovelUpgradeManager upgradeManager = missionsManager.getShovelUpgradeManager();
        if (upgradeManager == null) {
            return;
        }

        ShovelUpgradeManager.BladeUpgradeState currentUpgradeState = upgradeManager.getCurrentBladeUpgradeState();
        // The UPGRADING state falls through the switch, so both badges stay hidden while the timer
        // runs.
        switch (currentUpgradeState) {
            case CAN_CLAIM: {
                claimButton.showNotification();
                break;
            }
            case CAN_UPGRADE: {
                boolean canPurchaseTheUpgrade = ShovelUpgradeManager.canPurchaseBladeUpgrade();
                // The upgrade badge reflects whether the player can currently pay for the upgrade.
                upgradeButton.showNotification(canPurchaseTheUpgrade);
                break;
            }
        }
    }

    /**
     * Lays out the skip slot and the finish-now button side by side, shows the timer bar and
     * activates the timer widget.
     */
    private void setUpgradingState() {
        buttonsContainer.reset();
        buttonsContainer.defaults().expandX();
        buttonsContainer.add(skipButtonContainer).minWidth(360).height(BUTTON_HEIGHT);
        buttonsContainer.add(finishNowButton).minWidth(360).height(BUTTON_HEIGHT);

        progressBarContainer.setActor(upgradingStateInfoBar);
        timerWidget.setActive(true);

        // The skip button's cost is set again on each entry into this state, but it is always the
        // same object.
        skipButton.setCost(skipAdCost);

        MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
        // The skip duration depends on the current shovel level and is shown on the button as
        // formatted seconds.
        int skipTime = MissionsManager.getSkipTime(missionsData.getShovelLevel());
        skipButton.getAdditionalTextLabel().format(MiscUtils.formatSeconds(skipTime));

        // Clearing the sentinel makes the next call reprice even if the seconds left match the
        // previous upgrade's last value.
        finishNowCostLastSeconds = Integer.MIN_VALUE;
        updateFinishNowCostFromRemainingTime();
    }

    /**
     * Reprices finish-now from the time left on "shupd2". It returns early if the timer is
     * inactive, if the button already holds a free cost, or if the whole-second count has not
     * changed since the last price.
     */
    private void updateFinishNowCostFromRemainingTime() {
        TimerManager timerManager = API.get(TimerManager.class);
        if (!timerManager.isTimerActive("shupd2")) {
            return;
        }

        // A free cost on the button is left in place and never replaced by a priced one here.
        if (finishNowButton.getCost() != null && finishNowButton.getCost().isFree()) {
            return;
        }

        // Rounds up and clamps at zero. For example, 59.2 seconds left gives 60, and a negative
        // remainder gives 0.
        int secondsRemaining = Math.max(0, (int) Math.ceil(timerManager.getSecondsRemaining("shupd2")));
        if (secondsRemaining == finishNowCostLastSeconds) {
            return;
        }

        finishNowCostLastSeconds = secondsRemaining;

        FightBalance fightBalance = GameData.get().getFightBalance();
        // The fight balance maps the seconds left to a hard-currency amount, so the price drops as
        // the timer runs.
        int finishNowCost = fightBalance.getShovelUpgradeSkipCostBySeconds(secondsRemaining);

        Cost<ICurrency> finishNowHardCurrencyCost = Cost.make(Currency.HC, finishNowCost);
        finishNowHardCurrencyCost.setSku(EngineGlobal.getPackageName() + "." + FINISH_NOW_SKU_SUFFIX);
        finishNowButton.setCost(finishNowHardCurrencyCost);
    }

    /**
     * Shows only the claim button, padded up from the bottom, and removes the progress slot
     * content.
     */
    private void setCanUpgradeBladeState() {
        buttonsContainer.reset();
        buttonsContainer.add(claimButton).size(BUTTON_WIDTH, BUTTON_HEIGHT).padBottom(75);
        progressBarContainer.setActor(null);
    }

    /**
     * Shows the upgrade button, priced from the current level, with the progress bar. At the
     * maximum level it shows the maxed message instead.
     */
    private void setPurchasableState() {
        buttonsContainer.reset();

        FightBalance fightBalance = GameData.get().getFightBalance();

        MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
        final int currentShovelLevel = missionsData.getShovelLevel();
        final int nextShovelLevel = currentShovelLevel + 1;
        boolean hasNextLevel = nextShovelLevel <= fightBalance.getMilitaryItemDropConfig().getMaxShovelLevel();

        if (hasNextLevel) {
            // The price is computed from the current level, not the next one, and is charged in
            // BRAVE_COIN under SKU "shovel-upgrade".
            int upgradePrice = FightBalanceFormulas.calculateBladeUpgradeCost(currentShovelLevel);
            Cost<ICurrency> upgradeCurrencyCost = Cost.make(CustomCurrency.BRAVE_COIN, upgradePrice);
            upgradeCurrencyCost.setSku("shovel-upgrade");
            upgradeButton.setCost(upgradeCurrencyCost);

            buttonsContainer.add(upgradeButton).size(BUTTON_WIDTH, BUTTON_HEIGHT);
            progressBarContainer.setActor(purchaseProgressBar);
            // The upgrade count is read fresh here, unlike the value captured in the constructor.
            int currentUpgradeCount = API.get(SaveData.class).get().getCurrentBladeUpgradeCount();
            purchaseProgressBar.setCurrentProgress(currentUpgradeCount, true);
        } else {
            progressBarContainer.setActor(null);
            // The negative top pad lets the maxed panel rise into the space the empty progress
            // slot leaves.
            buttonsContainer.add(maxedBottomSegment).size(867, 201).padTop(-125);
        }
    }

    /**
     * Built once. It is a fixed-width, wrapped, centered label on a rounded background, shown by
     * setPurchasableState when no next level exists.
     */
    private Table constructMaxedBottomSegment() {
        ILabel fullyUpgraded = Labels.make(GameFont.BOLD_22, Color.valueOf("#594a46"), I18NKeys.FULLY_UPGRADED_HANDLE.getKey());
        fullyUpgraded.setWrap(true);
        fullyUpgraded.setAlignment(Align.center);

        Table maxedSegment = new Table();
        maxedSegment.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#dccbc1")));
        maxedSegment.add(fullyUpgraded).width(751);

        return maxedSegment;
    }

    /**
     * The public entry point always plays the swipe animation.
     */
    public void reEvaluate() {
        reEvaluate(AnimationMode.SWIPE);
    }

    /**
     * Levels are shown one-based. A saved shovel level of 4 shows "current 5" and "next 6", and at
     * the maximum the next label shows the MAXED text. The rows, then the buttons, then the
     * notifications are refreshed in that order.
     */
    private void reEvaluate(AnimationMode animationMode) {
        FightBalance fightBalance = GameData.get().getFightBalance();

        MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
        int currentShovelLevel = missionsData.getShovelLevel();
        int nextShovelLevel = currentShovelLevel + 1;
        boolean hasNextLevel = nextShovelLevel <= fightBalance.getMilitaryItemDropConfig().getMaxShovelLevel();

        currentLevelLabel.format(nextShovelLevel);
        if (hasNextLevel) {
            nextLevelLabel.format(currentShovelLevel + 2);
        } else {
            nextLevelLabel.setText(I18NKeys.MAXED.getKey());
        }

        reevaluateRows(animationMode);
        reevaluateButtons();
        reevaluateNotifications();
    }

    /**
     * Maps the manager's current state to a layout. CAN_UPGRADE and any unlisted state both use
     * the purchasable layout.
     */
    public void reevaluateButtons() {
        MissionsManager missionsManager = API.get(MissionsManager.class);
        ShovelUpgradeManager upgradeManager = missionsManager.getShovelUpgradeManager();
        ShovelUpgradeManager.BladeUpgradeState bladeUpgradeState = upgradeManager.getCurrentBladeUpgradeState();
        switch (bladeUpgradeState) {
            case CAN_CLAIM: {
                setCanUpgradeBladeState();
                break;
            }
            case UPGRADING: {
                setUpgradingState();
                // Placed after setUpgradingState, which sets the skip button's cost and label
                // first.
                skipButtonContainer.setActor(skipButton);
                break;
            }
            case CAN_UPGRADE:
            default: {
                setPurchasableState();
                break;
            }
        }
    }

    /**
     * Rebuilds one pooled row per rarity in CACHE order and records the ETHEREAL row for
     * reevaluateEtherealUnlock. The blade's style becomes the last unlocked non-ethereal rarity,
     * or RUSTED if there is none.
     */
    private void reevaluateRows(AnimationMode animationMode) {
        MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
        final int currentShovelLevel = missionsData.getShovelLevel();
        final int nextShovelLevel = currentShovelLevel + 1;

        FightBalance fightBalance = GameData.get().getFightBalance();

        RarityStyle currentRarityStyle = RarityStyle.RUSTED;
        // Clears the previous rows before new ones are obtained from the widget pool, so rows do
        // not pile up across refreshes.
        rowWidgets.freeChildren();
        for (MilitaryRarity rarity : MilitaryRarity.CACHE) {
            int rarityNumber = rarity.getRarityNumber();

            float currentProbability = fightBalance.getProbabilityForBladeLevel(currentShovelLevel, rarityNumber);
            float nextProbability = fightBalance.getProbabilityForBladeLevel(nextShovelLevel, rarityNumber);

            ShovelRarityBonusRowWidget widget = Pooling.WIDGET_POOL.obtain(ShovelRarityBonusRowWidget.class);
            widget.setData(currentProbability, nextProbability, rarity.getStyle());
            // Each row starts out locked. The branches below decide whether it stays locked.
            widget.setLockedByRarity(rarity);
            rowWidgets.add(widget);
            // The ETHEREAL row is left locked here. Its final state depends on the server day
            // check in reevaluateEtherealUnlock.
            if (rarity == MilitaryRarity.ETHEREAL) {
                etherealBonusRowWidget = widget;
            } else if (currentProbability == 0 && currentShovelLevel < fightBalance.getMinShovelLevelForRarity(rarityNumber)) {
                widget.setLockedByRarity(rarity);
            } else {
                widget.setUnlocked();
                // Because CACHE order is followed, each unlocked rarity overwrites the style set
                // by the one before it.
                currentRarityStyle = rarity.getStyle();
            }
        }

        shovelUpgradeInfoContainer.setData(currentShovelLevel, currentRarityStyle);

        // Runs after the loop, so etherealBonusRowWidget already refers to this refresh's row.
        reevaluateEtherealUnlock();

        // Runs last, so the animation sees the rows in their final lock states.
        animate(animationMode);
    }

    /**
     * Has three outcomes. If the unlock day has not been fetched, it requests it and shows
     * loading; the EtherealUnlockDayUpdatedEvent handler calls this method again. Otherwise it
     * unlocks, or it locks by level or by day.
     */
    public void reevaluateEtherealUnlock() {
        MissionsManager missionsManager = API.get(MissionsManager.class);
        ShovelUpgradeManager shovelUpgradeManager = missionsManager.getShovelUpgradeManager();
        if (!shovelUpgradeManager.isEtherealUnlockDayFetched()) {
            shovelUpgradeManager.requestEtherealUnlockDay();
            setEtherealUnlockLoading();
            return;
        }

        if (shovelUpgradeManager.isEtherealUnlockedByDay()) {
            MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
            // Even after the day allows it, ETHEREAL also needs the shovel level to reach the
            // rarity's minimum.
            if (missionsData.getShovelLevel() >= GameData.get().getFightBalance().getMinShovelLevelForRarity(MilitaryRarity.ETHEREAL.getRarityNumber())) {
                setEtherealUnlocked();
            } else {
                setEtherealLockedByLevel();
            }
        } else {
            setEtherealLockedByDay(shovelUpgradeManager.getEtherealUnlockDay());
        }
    }

    /**
     * Clears the info text and, if the row exists, shows it locked with the generic LOCKED text.
     */
    public void setEtherealUnlockLoading() {
        etherealUnlockLabelContainer.clearChildren();
        if (etherealBonusRowWidget != null) {
            etherealBonusRowWidget.setCheckingServerDay();
        }
    }

    /**
     * Refills the ETHEREAL row's current and next chances, so the row is correct even when this
     * runs outside reevaluateRows.
     */
    public void setEtherealUnlocked() {
        etherealUnlockLabelContainer.clearChildren();
        if (etherealBonusRowWidget == null) {
            return;
        }
        etherealBonusRowWidget.setUnlocked();

        MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
        int currentShovelLevel = missionsData.getShovelLevel();
        FightBalance fightBalance = GameData.get().getFightBalance();
        int etherealRarityNumber = MilitaryRarity.ETHEREAL.getRarityNumber();
        float currentProbability = fightBalance.getProbabilityForBladeLevel(currentShovelLevel, etherealRarityNumber);
        float nextProbability = fightBalance.getProbabilityForBladeLevel(currentShovelLevel + 1, etherealRarityNumber);

        etherealBonusRowWidget.setData(currentProbability, nextProbability, MilitaryRarity.ETHEREAL.getStyle());
    }

    /**
     * The unlock and current day text is shown only once the day has been fetched. The current day
     * is counted from the account's realm start timestamp.
     */
    public void setEtherealLockedByDay(int unlockDay) {
        ShovelUpgradeManager shovelUpgradeManager = API.get(MissionsManager.class).getShovelUpgradeManager();
        if (shovelUpgradeManager.isEtherealUnlockDayFetched()) {
            SaveData saveData = API.get(SaveData.class);
            long realmStartTime = saveData.getCurrentGameAccount().getRealmStartTime();
            int currentDay = MiscUtils.getPassedDaysFromTimestamp(realmStartTime);

            etherealUnlockLabel.setText(I18NKeys.ETHEREAL_UNLOCK_FULL_INFO.getKey());
            etherealUnlockLabel.format(unlockDay, currentDay);

            etherealUnlockLabelContainer.clearChildren();
            etherealUnlockLabelContainer.add(etherealUnlockLabel).growX().padTop(45).center();
        } else {
            etherealUnlockLabelContainer.clearChildren();
        }

        if (etherealBonusRowWidget != null) {
            etherealBonusRowWidget.setLockedByServerDay(unlockDay);
        }
    }

    /**
     * Shows the one-based level needed for ETHEREAL. For example, a minimum of 7 shows "reach
     * level 8", which matches how reEvaluate numbers levels.
     */
    public void setEtherealLockedByLevel() {
        int realmLevelForEthereal = GameData.get().getFightBalance().getMinShovelLevelForRarity(MilitaryRarity.ETHEREAL.getRarityNumber());
        etherealUnlockLabel.setText(I18NKeys.REACH_LVL_N_TO_UNLOCK_ETHEREAL.getKey());
        etherealUnlockLabel.format(realmLevelForEthereal + 1);

        etherealUnlockLabelContainer.clearChildren();
        etherealUnlockLabelContainer.add(etherealUnlockLabel).growX().padTop(45).center();

        if (etherealBonusRowWidget != null) {
            etherealBonusRowWidget.setLockedByRarity(MilitaryRarity.ETHEREAL);
        }
    }

    /**
     * NONE returns at once. Any mode other than UPGRADE, which in practice means SWIPE, plays the
     * swipe.
     */
    private void animate(AnimationMode animationMode) {
        if (animationMode == AnimationMode.NONE) {
            return;
        }
        if (animationMode == AnimationMode.UPGRADE) {
            ShovelUpgradeRowAnimation.animateUpgrade(rowWidgets, shovelUpgradeInfoContainer);
        } else {
            ShovelUpgradeRowAnimation.animateSwipe(rowWidgets);
        }
    }

    /**
     * Sets the bar's segment count and maximum progress from the current level, with one unit per
     * segment. At the maximum level it leaves the bar unchanged.
     */
    private void reevaluatePurchaseProgressBar() {
        FightBalance fightBalance = GameData.get().getFightBalance();

        MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
        final int currentShovelLevel = missionsData.getShovelLevel();
        final int nextShovelLevel = currentShovelLevel + 1;
        boolean hasNextLevel = nextShovelLevel <= fightBalance.getMilitaryItemDropConfig().getMaxShovelLevel();

        if (hasNextLevel) {
            int segmentCount = FightBalanceFormulas.getBladeUpgradeBarSegmentCount(currentShovelLevel);
            purchaseProgressBar.enableSegmented(segmentCount);
            purchaseProgressBar.setSegments(segmentCount);
            purchaseProgressBar.setMaxProgress(segmentCount);
        }
    }

    /**
     * Runs every frame. updateFinishNowCostFromRemainingTime itself skips the work unless the
     * whole-second count changed.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        TimerManager timerManager = API.get(TimerManager.class);
        if (timerManager.isTimerActive("shupd2")) {
            updateFinishNowCostFromRemainingTime();
        }
    }

    /**
     * Reacts only to the shovel skip placement. It shortens the upgrade by the level-based skip
     * time and then refreshes without a row animation.
     */
    @EventHandler
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
        String placement = event.getPlacement();

        if (placement.equals(SHOVEL_SKIP_AD_SKU)) {
            SaveData saveData = API.get(SaveData.class);
            MissionsSaveData missionsData = saveData.get().getMissionsData();

            MissionsManager missionsManager = API.get(MissionsManager.class);
            missionsManager.getShovelUpgradeManager();
            final int skipTime = MissionsManager.getSkipTime(missionsData.getShovelLevel());
            ShovelUpgradeManager.speedUpBladeUpgrade(skipTime);

            reEvaluate(AnimationMode.NONE);
        }
    }

    /**
     * Only BRAVE_COIN changes refresh the badges, because that is the currency the upgrade price
     * uses.
     */
    @EventHandler
    public void onMissionCurrencyChangedEvent(MissionCurrencyChangedEvent event) {
        ICurrency currencyType = event.getCurrencyType();
        if (currencyType == CustomCurrency.BRAVE_COIN) {
            reevaluateNotifications();
        }
    }

    /**
     * A change to CAN_UPGRADE from UPGRADING or CAN_CLAIM means a level was completed. The bar is
     * reconfigured for the new level before a full refresh with the upgrade animation. Any other
     * transition only refreshes the buttons and badges.
     */
    @EventHandler
    public void onShovelBladeUpgradeStateChangedEvent(ShovelBladeUpgradeStateChangedEvent event) {
        if (event.getCurrentState() == ShovelUpgradeManager.BladeUpgradeState.CAN_UPGRADE
                && (event.getPreviousState() == ShovelUpgradeManager.BladeUpgradeState.UPGRADING
                || event.getPreviousState() == ShovelUpgradeManager.BladeUpgradeState.CAN_CLAIM)) {
            reevaluatePurchaseProgressBar();
            reEvaluate(AnimationMode.UPGRADE);
        } else {
            reevaluateButtons();
            reevaluateNotifications();
        }
    }

    /**
     * Completes the request made by reevaluateEtherealUnlock when the unlock day was not yet
     * fetched.
     */
    @EventHandler
    public void onEtherealUnlockDayUpdatedEvent(EtherealUnlockDayUpdatedEvent event) {
        reevaluateEtherealUnlock();
    }

    /**
     * Builds a cost made of one rewarded-ad sub-cost of amount one with limit
     * SHOVEL_SKIP_AD_LIMIT. It is wrapped in a Cost with the cooldown key and identifier, and a
     * cooldown of SHOVEL_SKIP_AD_COOLDOWN_SECONDS.
     */
    private static Cost<ICurrency> createShovelSkipAdCost() {
        SubCost limitedRewardedAdSubCost = new SubCost<>(Currency.RW, BigNumber.ONE, SHOVEL_SKIP_AD_LIMIT);
        limitedRewardedAdSubCost.setSku(SHOVEL_SKIP_AD_SKU);

        Array<SubCost<ICurrency>> subCosts = new Array<>(1);
        subCosts.add(limitedRewardedAdSubCost);

        Cost<ICurrency> adCostCooldown = new Cost<>(subCosts, false, SHOVEL_SKIP_AD_COOLDOWN_KEY, SHOVEL_SKIP_AD_IDENTIFIER);
        adCostCooldown.setCostCooldownTime(SHOVEL_SKIP_AD_COOLDOWN_SECONDS);

        return adCostCooldown;
    }

    /**
     * One rarity row: a badge plus a container that swaps between the unlocked segment (current
     * and next chance) and the locked segment (lock icon and text). It reports its lock flag and
     * shine layer to the row animation. Instances come from the shared widget pool.
     */
    public static class ShovelRarityBonusRowWidget extends Table implements ShovelUpgradeRowAnimation.ShineLayerOwner, ShovelUpgradeRowAnimation.UnlockStateOwner {

        /**
         * The content is padded left by this amount and the badge by the negative amount, so the
         * badge sticks out 50 units past the background's left edge.
         */
        private static final int RARITY_BADGE_OFFSET = 50;

        private final ILabel currentChanceLabel;
        private final ILabel nextChanceLabel;
        private final RarityBadge rarityBadge;
        private final Container<Table> chancesContainer;
        private final ILabel lockedInfoLabel;

        private Cell<Container<Table>> chancesContainerCell;
        private final ShovelUpgradeRowAnimation.WhiteSquircleLayer shineLayer;

        private Table unlockedChancesSegment;
        private Table lockedChancesSegment;

        /**
         * Set by the last set* call and read by isUnlockedForUpgradeAnimation.
         */
        private boolean unlocked;

        static {
            // Registers the factory when the class loads, so the WIDGET_POOL.obtain call in
            // reevaluateRows can create rows.
            Pooling.WIDGET_POOL.addPool(ShovelRarityBonusRowWidget::new, ShovelRarityBonusRowWidget.class);
        }

        public ShovelRarityBonusRowWidget() {
            currentChanceLabel = Labels.make(GameFont.STROKED_28);
            nextChanceLabel = Labels.make(GameFont.STROKED_28);
            rarityBadge = new RarityBadge();
            chancesContainer = new Container<>();
            chancesContainer.fill();

            lockedInfoLabel = Labels.make(GameFont.STROKED_20, Color.valueOf("#f4e7de"), I18NKeys.UNLOCK_AT_LEVEL_X.getKey());
            lockedInfoLabel.setAlignment(Align.left);

            shineLayer = new ShovelUpgradeRowAnimation.WhiteSquircleLayer();

            add(constructContent()).grow().padLeft(RARITY_BADGE_OFFSET);

            // The shine layer is added as a free actor outside the table layout, so it draws over
            // the row without taking a cell.
            addActor(shineLayer);
        }

        private Table constructContent() {
            unlockedChancesSegment = constructUnlockedChancesSegment();
            lockedChancesSegment = constructLockedChancesSegment();

            Table borderContainer = new Table();
            borderContainer.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#dccbc1")));
            borderContainer.defaults().growY();
            borderContainer.add(rarityBadge).width(266).left().padLeft(-RARITY_BADGE_OFFSET);
            // The cell is kept so the lock setters can change its left spacing: 177 when unlocked
            // and 115 when locked.
            chancesContainerCell = borderContainer.add(chancesContainer).grow().spaceLeft(177);
            return borderContainer;
        }

        private Table constructUnlockedChancesSegment() {
            Image arrow = new Image(Resources.getDrawable("ui-white-arrow-right"));
            arrow.setScaling(Scaling.fit);

            Table nextChanceSegment = new Table();
            nextChanceSegment.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#bdada2")));
            nextChanceSegment.add(nextChanceLabel).padBottom(10);

            Table arrowWithNextChance = new Table();
            arrowWithNextChance.add(arrow).size(35, 45).spaceRight(10);
            arrowWithNextChance.add(nextChanceSegment).width(272).grow();

            Table chances = new Table();
            chances.defaults().expand().growY();
            chances.add(currentChanceLabel).left();
            chances.add(arrowWithNextChance).right();
            return chances;
        }

        private Table constructLockedChancesSegment() {
            Image lockedImage = new Image(Resources.getDrawable("ui-looting-lock-icon"));
            lockedImage.setScaling(Scaling.fit);

            Table lockedContainer = new Table();
            lockedContainer.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#bdada2")));
            lockedContainer.add(lockedImage).size(55, 75);

            Table container = new Table();
            container.add(lockedInfoLabel).growX();
            container.add(lockedContainer).width(272).growY().expandX().right();
            return container;
        }

        /**
         * Shows the rarity's minimum level plus one, matching the one-based level numbers shown
         * elsewhere.
         */
        public void setLockedByRarity(MilitaryRarity rarity) {
            int realmLevelForRarity = GameData.get().getFightBalance().getMinShovelLevelForRarity(rarity.getRarityNumber());

            chancesContainer.setActor(lockedChancesSegment);
            chancesContainerCell.spaceLeft(115);
            lockedInfoLabel.setText(I18NKeys.UNLOCK_AT_LEVEL_X.getKey());
            lockedInfoLabel.format(realmLevelForRarity + 1);

            unlocked = false;
        }

        /**
         * Shows the locked segment and formats the info label with the given unlock day.
         */
        public void setLockedByServerDay(int unlockDay) {
            chancesContainer.setActor(lockedChancesSegment);
            chancesContainerCell.spaceLeft(115);
            lockedInfoLabel.setText("");
            lockedInfoLabel.format(unlockDay);

            unlocked = false;
        }

        /**
         * Shows the locked segment with the plain LOCKED text while the unlock day is being
         * fetched.
         */
        public void setCheckingServerDay() {
            chancesContainer.setActor(lockedChancesSegment);
            chancesContainerCell.spaceLeft(115);
            lockedInfoLabel.setText(I18NKeys.LOCKED.getKey());

            unlocked = false;
        }

        /**
         * Only swaps the segment and spacing. The chance text comes from setData.
         */
        public void setUnlocked() {
            chancesContainer.setActor(unlockedChancesSegment);
            chancesContainerCell.spaceLeft(177);

            unlocked = true;
        }

        /**
         * Formats both chances as percents with the same options, and sets the badge style.
         */
        public void setData(float currentProbability, float nextProbability, RarityStyle rarityStyle) {
            currentChanceLabel.setText(
                    MiscUtils.formatPercent(currentProbability, true, false, 3)
            );
            nextChanceLabel.setText(
                    MiscUtils.formatPercent(nextProbability, true, false, 3)
            );
            rarityBadge.setRarityStyle(rarityStyle);
        }

        @Override
        public void animateShineLayer(float delta) {
            shineLayer.animate(delta);
        }

        @Override
        public void resetShineLayer() {
            shineLayer.reset();
        }

        /**
         * Tells the upgrade animation whether this row is currently unlocked.
         */
        @Override
        public boolean isUnlockedForUpgradeAnimation() {
            return unlocked;
        }
    }
}
