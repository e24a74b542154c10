/*
 * Builds the shovel handle upgrade tab. It shows the current and next handle level, one row per
 * gear skin tier with its drop chance now and after the upgrade, and either an upgrade button or a
 * fully-upgraded panel. reEvaluate reads the zero-based handle level from the save data, updates
 * the cost, the labels and the bottom panel, then rebuilds the tier rows and starts an animation.
 * The upgrade button's transaction callback raises the level by one and calls reEvaluate(true), so
 * rows play the upgrade animation instead of the swipe. Call reEvaluate before the tab is shown,
 * because the labels stay unformatted and the bottom container empty until then.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.managers.ShovelUpgradeManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.shovels.HandleUpgradeNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearSkinTier;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class HandleUpgradeTabContent extends Table implements EventListener {

    private static final int ROW_WIDGET_WIDTH = 1084;

    private final ShovelHandleLevelInfoContainer shovelUpgradeInfoContainer;
    private final WidgetsContainer<HandleTierRowWidget> rowWidgets;

    private Table upgradeButtonSegment;
    private Table maxedBottomSegment;
    /**
     * Holds either upgradeButtonSegment or maxedBottomSegment; reEvaluate swaps between them.
     */
    private final Container<Table> buttonSegmentContainer;

    private ILabel currentLevelLabel;
    private ILabel nextLevelLabel;

    private final JuicyCostButton upgradeButton;
    /**
     * One Cost instance is reused. reEvaluate overwrites its count and hands the same object to
     * the button.
     */
    private Cost<ICurrency> cost;

    public HandleUpgradeTabContent() {
        EventModule eventModule = API.get(EventModule.class);
        // Registers this tab with the event module as a listener when it is constructed.
        eventModule.registerEventListener(this);

        shovelUpgradeInfoContainer = ShovelHandleLevelInfoContainer.builder().build();

        rowWidgets = new WidgetsContainer<>(1);
        rowWidgets.defaults().width(ROW_WIDGET_WIDTH).height(85f).space(30f);

        buttonSegmentContainer = new Container<>();
        buttonSegmentContainer.fill();

        // The count of 1 is replaced by reEvaluate from the balance table before the button shows
        // any cost.
        cost = Cost.make(CustomCurrency.TIER_COIN, 1);
        cost.setSku("handle-upgrade");

        upgradeButton = JuicyCostButton.makeAboveText(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_24,
                                                      GameFont.STROKED_28, I18NKeys.UPGRADE.getKey());

        upgradeButton.getCurrencyViewCell().height(71f).spaceTop(10f).minWidth(150f);
        upgradeButton.getCurrencyCountCell().padBottom(10f);
        upgradeButton.setOnClick(() -> {
            SaveData saveData = API.get(SaveData.class);
            // Charges the cost currently on the button. On success the callback reads the saved
            // level again, upgrades the handle to one above it and refreshes with the upgrade
            // animation.
            saveData.performTransaction(upgradeButton.getCost(), "shovel-handle-upgrade", "handle-upgrade", () -> {

                ShovelUpgradeManager.upgradeHandle(API.get(SaveData.class).get().getMissionsData()
                                                              .getShovelLevelForSkin() + 1);

                reEvaluate(true);
            });
        });

        upgradeButton.setNotificationProvider(HandleUpgradeNotificationProvider.class);
        upgradeButton.setNotificationOffset(24f, 8f);

        add(constructContent()).width(1260);
    }

    private Table constructContent() {
        Table levelInfoSegment = constructLevelInfoSegment();
        Table bottomSegment = constructBottomSegment();

        ILabel unlockChanceDescription = Labels.make(GameFont.BOLD_20,
                                                     Color.valueOf("#594a46"),
                                                     I18NKeys.UNLOCK_TIER_SKINS_DESCRIPTION.getKey());

        unlockChanceDescription.setAlignment(Align.center);
        unlockChanceDescription.setWrap(true);

        Table scrollableContent = new Table();
        scrollableContent.pad(30f, 0f, 21f, 0f).defaults().space(30f);

        scrollableContent.add(shovelUpgradeInfoContainer).size(811f, 228f);
        scrollableContent.row();
        scrollableContent.add(levelInfoSegment).width(1084);
        scrollableContent.row();
        scrollableContent.add(rowWidgets);
        scrollableContent.row();
        scrollableContent.add(unlockChanceDescription).center().width(869f).spaceTop(33f);

        Table content = new Table();
        // The scrollable part grows to fill the space, and the bottom panel keeps a fixed 267
        // height below it.
        content.add(scrollableContent).grow();
        content.row();
        content.add(bottomSegment).growX().height(267f);

        return content;
    }

    private Table constructLevelInfoSegment() {
        currentLevelLabel = Labels.make(GameFont.BOLD_20, ColorLibrary.BLACK_COFFEE.getColor(), I18NKeys.CURRENT_LEVEL_N.getKey());
        nextLevelLabel = Labels.make(GameFont.BOLD_20, ColorLibrary.BLACK_COFFEE.getColor(), I18NKeys.NEXT_LEVEL_X.getKey());
        nextLevelLabel.setAlignment(Align.center);

        ILabel tierLabel = Labels.make(GameFont.BOLD_20, ColorLibrary.BLACK_COFFEE.getColor(), I18NKeys.TIER.getKey());

        Image arrowImage = new Image(Resources.getDrawable("ui-white-arrow-right"));

        Table nextLevelTableContent = new Table();
        nextLevelTableContent.defaults().space(10f);
        nextLevelTableContent.add(arrowImage).size(35f, 45f);
        nextLevelTableContent.add(nextLevelLabel).width(272f);

        Table content = new Table();
        content.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#dccbc1")));
        content.pad(15f, 77f, 15f, 0f).defaults().expandX();
        content.add(tierLabel).left();
        content.add(currentLevelLabel);
        content.add(nextLevelTableContent).right();
        return content;
    }

    private Table constructBottomSegment() {
        maxedBottomSegment = constructMaxedBottomSegment();
        upgradeButtonSegment = constructUpgradeButtonSegment();

        Table content = new Table();
        content.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#c9b9ad")));
        // Both bottom panels fill this fixed 867 by 201 box, because the container was set to
        // fill.
        content.add(buttonSegmentContainer).size(867f, 201f);
        return content;
    }

    private Table constructMaxedBottomSegment() {
        ILabel maxLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#594a46"), I18NKeys.FULLY_UPGRADED_HANDLE.getKey());
        maxLabel.setWrap(true);
        maxLabel.setAlignment(Align.center);

        Table content = new Table();
        content.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#dccbc1")));
        content.add(maxLabel).width(751f).center();
        return content;
    }

    private Table constructUpgradeButtonSegment() {
        Table content = new Table();
        content.add(upgradeButton).size(497f, 214f);
        return content;
    }

    /**
     * Public refresh that plays the swipe animation rather than the upgrade animation.
     */
    public void reEvaluate() {
        reEvaluate(false);
    }

    private void reEvaluate(boolean wasUpgrade) {
        int level = API.get(SaveData.class).get().getMissionsData().getShovelLevelForSkin();

        // The saved level is zero-based, and the labels are one-based. For example, saved level 0
        // displays current 1 and next 2.
        int currentLevel = level + 1;
        int nextLevel = level + 2;

        // If the maximum reachable level is 10, saved level 9 gives current 10 and still counts as
        // upgradable. Saved level 10 gives current 11 and switches to the maxed panel.
        boolean hasNext = currentLevel <= MissionBalance.getMaxReachableHandleLevel();

        // The cost is computed even when maxed, but it reaches the button only in the upgradable
        // branch.
        int costVal = MissionBalance.getShovelForSkinUpgradeCost(level);

        cost.setCount(costVal);

        currentLevelLabel.format(currentLevel);

        if(hasNext) {
            nextLevelLabel.format(nextLevel);

            upgradeButton.setCost(cost);

            buttonSegmentContainer.setActor(upgradeButtonSegment);
        }else{
            nextLevelLabel.setText(I18NKeys.MAXED.getKey());
            buttonSegmentContainer.setActor(maxedBottomSegment);
        }

        // The info container gets the raw zero-based level.
        shovelUpgradeInfoContainer.setData(level, RarityStyle.DOMINION);

        reevaluateRows(wasUpgrade);
    }

    public void reevaluateRows(boolean wasUpgrade) {
        // Chances are compared between the saved level and the one above it, which is the level
        // the upgrade would reach.
        int level = API.get(SaveData.class).get().getMissionsData().getShovelLevelForSkin();
        int nextLevel = level + 1;

        // The rows are rebuilt from scratch on every refresh.
        rowWidgets.freeChildren();

        // One row per cached tier, in the order of the cache.
        for (MilitaryGearSkinTier skin : MilitaryGearSkinTier.CACHED) {
            float tierChance = MissionBalance.getSkinTierDropProbabilityNormalized(skin.getSkinTierNumber(), level);
            float nextTierChance = MissionBalance.getSkinTierDropProbabilityNormalized(skin.getSkinTierNumber(), nextLevel);

            HandleTierRowWidget widget = Pooling.WIDGET_POOL.obtain(HandleTierRowWidget.class);
            widget.setData(skin, tierChance, nextTierChance);

            rowWidgets.add(widget);

            // Each pooled row is reset to unlocked first, so state left over from an earlier use
            // does not carry over. Tiers that are not unlockable then show the events-only label.
            // Unlockable tiers with exactly zero chance at the current level show their unlock
            // level. All other tiers keep the chance display.
            widget.setUnlocked();

            if(!skin.isUnlockable()) {
                widget.setUnlockable();
            }else {
                if(tierChance == 0f) {
                    widget.setLocked(skin);
                }
            }
        }

        // The animation starts only after every row has been added to the container.
        animate(wasUpgrade);
    }

    private void animate(boolean wasUpgraded) {
        if(wasUpgraded) {
            ShovelUpgradeRowAnimation.animateUpgrade(rowWidgets, shovelUpgradeInfoContainer);
        }else {
            ShovelUpgradeRowAnimation.animateSwipe(rowWidgets);
        }
    }

    /**
     * A tier icon scaled to fit 92 by 41 over the tier badge background.
     */
    public static class TierBadge extends Table {

        private final Image tierImage;

        public TierBadge() {
            tierImage = new Image();
            tierImage.setScaling(Scaling.fit);

            setBackground(Resources.getDrawable("ui-payload-tier-bg"));
            add(tierImage).size(92f, 41f);
        }

        public void setData(MilitaryGearSkinTier tier) {
            tierImage.setDrawable(tier.getIcon());
        }
    }

    /**
     * One tier row: a badge plus a container holding either the chance comparison or a locked
     * message. A white squircle shine layer sits on top for the upgrade animation, and the
     * unlocked flag tells that animation which rows count as unlocked.
     */
    public static class HandleTierRowWidget extends Table implements ShovelUpgradeRowAnimation.ShineLayerOwner,
            ShovelUpgradeRowAnimation.UnlockStateOwner {

        private final ILabel currentChanceLabel;
        private final ILabel nextChanceLabel;
        private final ILabel unlocksAtLabel;
        private final ILabel eventsOnlyLabel;

        private final TierBadge tierBadge;

        private final Container<Table> chancesContainer;
        private final Container<ILabel> lockedLabelContainer;

        private Table unlockedChancesSegment;
        private Table lockedChancesSegment;

        private final ShovelUpgradeRowAnimation.WhiteSquircleLayer shineLayer;

        private boolean unlocked;

        static {
            // Registers a factory with the shared widget pool when the class initialises, so
            // Pooling.WIDGET_POOL.obtain can create rows.
            Pooling.WIDGET_POOL.addPool(HandleTierRowWidget::new, HandleTierRowWidget.class);
        }

        public HandleTierRowWidget() {
            currentChanceLabel = Labels.make(GameFont.STROKED_28);
            nextChanceLabel = Labels.make(GameFont.STROKED_28);
            unlocksAtLabel = Labels.make(GameFont.STROKED_24, I18NKeys.UNLOCK_AT_LEVEL_X.getKey());
            eventsOnlyLabel = Labels.make(GameFont.STROKED_24, I18NKeys.EVENTS_ONLY.getKey());

            tierBadge = new TierBadge();

            chancesContainer = new Container<>();
            chancesContainer.fill();

            lockedLabelContainer = new Container<>();
            lockedLabelContainer.fill();

            shineLayer = new ShovelUpgradeRowAnimation.WhiteSquircleLayer();

            add(constructContent()).grow();

            // Added as a free actor rather than a cell, so the shine overlays the row without
            // taking layout space.
            addActor(shineLayer);
        }

        private Table constructContent() {
            unlockedChancesSegment = constructUnlockedChancesSegment();
            lockedChancesSegment = constructLockedChancesSegment();

            Table content = new Table();
            content.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#dccbc1")));
            content.defaults().growY().space(177f);
            content.add(tierBadge).width(266f).left();
            content.add(chancesContainer).grow();
            return content;
        }

        private Table constructUnlockedChancesSegment() {
            Image arrowImage = new Image(Resources.getDrawable("ui-white-arrow-right"));
            arrowImage.setScaling(Scaling.fit);

            Table nextChancesTable = new Table();
            nextChancesTable.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#bdada2")));
            nextChancesTable.add(nextChanceLabel).padBottom(10f);

            Table arrowSegment = new Table();
            arrowSegment.add(arrowImage).size(35f, 45f).spaceRight(10f);
            arrowSegment.add(nextChancesTable).width(272f).growY();

            Table content = new Table();
            content.defaults().expand().growY();
            content.add(currentChanceLabel).left();
            content.add(arrowSegment).right();
            return content;
        }

        private Table constructLockedChancesSegment() {
            Table content = new Table();
            content.add(lockedLabelContainer).expandX().left();
            return content;
        }

        public void setUnlocked() {
            chancesContainer.setActor(unlockedChancesSegment);

            unlocked = true;
        }

        public void setLocked(MilitaryGearSkinTier tier) {
            chancesContainer.setActor(lockedChancesSegment);

            lockedLabelContainer.setActor(unlocksAtLabel);
            // Looks up the unlock level by the tier's ordinal, not its tier number, and adds 1 to
            // match the one-based levels shown elsewhere.
            unlocksAtLabel.format(MissionBalance.getSkinTierDropUnlockLevelIndex(tier.ordinal()) + 1);

            unlocked = false;
        }

        public void setUnlockable() {
            chancesContainer.setActor(lockedChancesSegment);

            lockedLabelContainer.setActor(eventsOnlyLabel);

            unlocked = false;
        }

        public void setData(MilitaryGearSkinTier tier, float tierChance, float nextTierChance) {
            tierBadge.setData(tier);

            // Both chances use the same format options, so the current and next values read alike.
            currentChanceLabel.setText(MiscUtils.formatPercent(tierChance, true, false, 3));
            nextChanceLabel.setText(MiscUtils.formatPercent(nextTierChance, true, false, 3));
        }

        @Override
        public void animateShineLayer(float progress) {
            shineLayer.animate(progress);
        }

        @Override
        public void resetShineLayer() {
            shineLayer.reset();
        }

        @Override
        public boolean isUnlockedForUpgradeAnimation() {
            // Reflects whichever of setUnlocked, setLocked or setUnlockable ran last.
            return unlocked;
        }
    }


}
