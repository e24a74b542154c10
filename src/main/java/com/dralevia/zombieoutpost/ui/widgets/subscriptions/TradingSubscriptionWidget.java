/*
 * Builds the trading-pass subscription card: a shiny header with a timer, an artwork strip, a
 * feature list whose info button opens a toast of automation duration per worker level, a worker
 * card with a level badge and either a name banner or an upgrade button, and reward and cost
 * containers. The constructor registers with the event module, so a worker-upgrade event refreshes
 * the worker card. reEvaluate refreshes the worker card, cost container and timer through fields
 * that the construct methods assign, so it must run after them.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.game.subs.TradingSubscriptionData;
import com.dralevia.zombieoutpost.events.sub.TradingPassWorkerUpgradedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.CharacterEquippedWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.TradingPassWorkerUpgradeDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionArtworkWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionCostContainer;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionFeatureWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionRewardContainer;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionTimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionWidgetShinyHeader;

public class TradingSubscriptionWidget extends ASubscriptionWidget implements EventListener {

    /**
     * Assigned in constructRickWidgetSegment; updateCharacterWidget dereferences it, so the card
     * must be built before any refresh or upgrade event reaches this widget.
     */
    private SpecialRewardCharacterWidget characterRewardWidget;

    protected SubscriptionCostContainer costContainer;
    protected SubscriptionTimerWidget timerWidget;

    /**
     * Built before the top segment in constructContent; the info button's click lambda reads this
     * field when clicked, not when the lambda is created.
     */
    private WidgetsContainer<LevelDurationToast> levelDurationToast;

    public TradingSubscriptionWidget() {
        super();
        // Registering this instance lets the event module call the annotated handler below;
        // nothing in this class unregisters it.
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }


    /**
     * Called through the event module for each worker upgrade, so the badge and button state
     * follow the new saved level without a full reEvaluate.
     */
    @EventHandler
    public void onTradingPassWorkerUpgraded(TradingPassWorkerUpgradedEvent event) {
        updateCharacterWidget();
    }

    /**
     * Reads the live subscription state and saved level on every call rather than caching them, so
     * the card always reflects the latest save data.
     */
    private void updateCharacterWidget() {
        int nextLevel;
        boolean isTradingPassActive;

        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);

        isTradingPassActive = subscriptionSystem.isSubscriptionActive(Subscription.TRADING_PASS);

        // The badge shows the level the worker would reach next: a saved trading-pass level of 2
        // displays as 3.
        nextLevel = 1 + subscriptionSystem.getSaveData().getTradingPassLevel();
        characterRewardWidget.setLevel(nextLevel);
        characterRewardWidget.reEvaluate(isTradingPassActive);
    }

    @Override
    protected void constructHeaderSegment(Table header) {
        SubscriptionWidgetShinyHeader headerShiny = new SubscriptionWidgetShinyHeader(SubscriptionStyle.TRADING_PASS);

        // The timer comes from the shiny header and is kept in a field because reEvaluate
        // refreshes it for the trading pass.
        timerWidget = headerShiny.addTimerWidget(SubscriptionStyle.TRADING_PASS);

        header.add(headerShiny).grow();
    }

    @Override
    protected void constructContent(Table content) {

        // Built first so the field is set before the feature list that wires the info button is
        // constructed.
        levelDurationToast = constructInfoToast();

        Table topContainer = constructTopRewardSegment();
        Table bottomContainer = constructBottomRewardSegment();

        Table rewardsSection = new Table();
        // Padding order is top, left, bottom, right, leaving a taller gap at the bottom than at
        // the top.
        rewardsSection.pad(44f, 43f, 50f, 43f);
        rewardsSection.add(topContainer).grow();
        rewardsSection.row();
        rewardsSection.add(bottomContainer).grow().spaceTop(10f);

        content.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(SubscriptionStyle.TRADING_PASS.getContentColor()));
        content.add(new SubscriptionArtworkWidget(SubscriptionStyle.TRADING_PASS)).grow();
        content.row();
        content.add(rewardsSection).grow();

        // Adds the inner shadow over the whole content table in a fixed dark red.
        initInnerShadow(Color.valueOf("#B82A13"), content);
        // The background pattern covers only the rewards section, tilted by 20 degrees.
        initPattern(rewardsSection, SubscriptionStyle.TRADING_PASS).rotation(20f);
    }

    private Table constructTopRewardSegment() {

        Table rickSegment = constructRickDescriptionSegment();
        Table rickWidgetSegment = constructRickWidgetSegment();

        Table cont = new Table();

        // Both cells expand, and the left and right alignment pushes the description and the
        // worker card to opposite sides.
        cont.add(rickSegment).expand().left();
        cont.add(rickWidgetSegment).expand().right();

        return cont;
    }

    private Table constructRickWidgetSegment() {

        characterRewardWidget = new SpecialRewardCharacterWidget(SubscriptionStyle.TRADING_PASS);
        characterRewardWidget.setCharacter("revenue-rick");
        characterRewardWidget.setIconAlignmentBottom();

        Table cont = new Table();
        // The worker card gets a fixed 490 by 465 size; its overlays and negative pads are laid
        // out against this box.
        cont.add(characterRewardWidget).size(490f, 465f);
        return cont;
    }

    private Table constructRickDescriptionSegment() {

        Table rickGuide;

        {

            PressableTable button = WidgetLibrary.BLUE_INFO_BORDERED_BUTTON();

            button.addListener(UIUtils.getTouchdownConsumeListener());
            button.setClickBoxPad(100);

            // The toast is anchored to the info button along the horizontal axis and shows the
            // shared container built in constructInfoToast.
            button.setOnClick(() -> ToastSystem.getInstance().showToast(button, levelDurationToast, ToastSystem.Axis.HORIZONTAL));

            Table infoButtonWrapper = new Table();
            infoButtonWrapper.setFillParent(true);
            // The wrapper fills the feature widget, and the negative right and top pads push the
            // 64-pixel button past its top-right corner.
            infoButtonWrapper.add(button).expand().top().right().size(64f).padRight(-25f).padTop(-15f);

            SubscriptionFeatureWidget.TradingBenefits automateButtons = new SubscriptionFeatureWidget.TradingBenefits(
                    I18NKeys.AUTOMATE_ANY_STATION_IN_TRADING_EVENT.getKey(),
                    Resources.getDrawable("ui-trading-pass-automate-icon")
            );

            // Added as a plain actor rather than a cell, so the overlay does not change the
            // feature widget's layout.
            automateButtons.addActor(infoButtonWrapper);

            SubscriptionFeatureWidget.TradingBenefits collectingTips = new SubscriptionFeatureWidget.TradingBenefits(
                    I18NKeys.COLLECTING_TIPS_IN_TRADING.getKey(),
                    Currency.SC.getDrawable()
            );

            SubscriptionFeatureWidget.TradingBenefits upgrades = new SubscriptionFeatureWidget.TradingBenefits(
                    I18NKeys.AUTO_UPGRADES_STATION.getKey(),
                    Resources.getDrawable("ui-upgrade-icon")
            );

            ILabel label = Labels.make(GameFont.BOLD_40, Color.valueOf("#781c0e"), I18NKeys.WHAT_DOES_RICK_DO.getKey());

            label.setAlignment(Align.left);

            Table capNestedSegment = new Table();
            capNestedSegment.add(label).expandX().left();

            rickGuide = new Table();
            // Every row below gets width 700 and spacing 20 unless a row overrides it.
            rickGuide.defaults().width(700f).space(20f);
            // The heading row replaces the default spacing with 20 above and 28 below.
            rickGuide.add(capNestedSegment).height(46f).spaceBottom(28f).spaceTop(20f);
            rickGuide.row();
            rickGuide.add(collectingTips).height(190f);
            rickGuide.row();
            rickGuide.add(upgrades).height(190f);
            rickGuide.row();
            // The automation row is the tallest at 240; the first two feature rows are 190 each.
            rickGuide.add(automateButtons).height(240f);

        }

        return rickGuide;
    }

    /**
     * Returns a toast with a header row followed by one row per worker stat stage, so adding a
     * stage in game data adds a row with no code change here.
     */
    private WidgetsContainer<LevelDurationToast> constructInfoToast() {

        LevelDurationToast title = new LevelDurationToast();
        title.getLevelLabel().setText(I18NKeys.LEVEL_CAMEL.getKey());
        // Colour parsed without a leading hash, unlike the other colour strings in this class.
        title.getDurationLabel().setColor(Color.valueOf("473E3A"));
        title.getDurationLabel().setText(I18NKeys.DURATION_SIMPLE.getKey());

        WidgetsContainer<LevelDurationToast> toast = new WidgetsContainer<>(1);
        toast.pad(15f).padBottom(40f).padTop(30f);
        toast.defaults().width(500f);

        toast.add(title);

        // pull durations from game data
        {
            TradingSubscriptionData tradingSubscriptionData = GameData.get().getSubscriptionsData().getTradingSubscriptionData();

            int size = tradingSubscriptionData.getWorkerStatStages().size;
            // Stages are indexed from 0 in game data; with three stages the loop reads stages 0, 1
            // and 2 and shows them as levels 1, 2 and 3.
            for (int level = 0; level < size; level++) {
                float durationMins = (tradingSubscriptionData.getWorkerStatsForLevel(level).getAutomationDurationMins());
                LevelDurationToast widget = new LevelDurationToast();
                widget.setData(level + 1, durationMins);
                toast.add(widget);
            }
        }
        return toast;
    }

    private Table constructBottomRewardSegment() {

        // Kept in a field because reEvaluate refreshes the cost display.
        costContainer = new SubscriptionCostContainer(Subscription.TRADING_PASS);

        SubscriptionRewardContainer immediateRewards =
                new SubscriptionRewardContainer(Subscription.TRADING_PASS, SubscriptionRewardContainer.RewardType.IMMEDIATE, 3);

        SubscriptionRewardContainer dailyRewards =
                new SubscriptionRewardContainer(Subscription.TRADING_PASS, SubscriptionRewardContainer.RewardType.DAILY, 3);

        Table rewardsCont = new Table();
        rewardsCont.left().top();
        rewardsCont.add(immediateRewards).growX();
        rewardsCont.row();
        rewardsCont.add(dailyRewards).growX().spaceTop(20f);

        Table costTable = new Table();
        costTable.add(costContainer).expand().right().bottom().height(180f).width(478f);

        Table bottomContainer = new Table();
        bottomContainer.add(rewardsCont).grow();
        // Rewards and cost sit side by side in one row; the cost box is pinned to the bottom-right
        // of its half.
        bottomContainer.add(costTable).grow();

        return bottomContainer;
    }

    @Override
    public void reEvaluate() {
        // The base class refresh runs first, then the trading-pass parts that only this subclass
        // owns.
        super.reEvaluate();
        updateCharacterWidget();
        costContainer.reEvaluate();
        timerWidget.reEvaluateForSubscription(Subscription.TRADING_PASS);
    }

    /**
     * One toast row: a 150-wide centred level column and a 300-wide centred duration column, used
     * for both the header and the data rows.
     */
    private static class LevelDurationToast extends Table {

        private final ILabel levelLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#473E3A"));
        private final ILabel durationLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#5E8C49"));

        public ILabel getLevelLabel() {
            return levelLabel;
        }

        public ILabel getDurationLabel() {
            return durationLabel;
        }

        public LevelDurationToast() {
            this.levelLabel.setAlignment(Align.center);
            this.durationLabel.setAlignment(Align.center);

            add(this.levelLabel).width(150f);
            add(this.durationLabel).width(300f);
        }

        /**
         * Minutes become whole seconds before formatting, and the cast drops any fraction: 1.255
         * minutes gives 75.3 seconds, shown as 75.
         */
        public void setData(int level, float durationMins) {
            this.levelLabel.setText(level);
            this.durationLabel.setText(MiscUtils.formatSeconds((int) (durationMins * 60)));
        }
    }

    /**
     * Worker card with a bordered squircle background; the label, shine, banner and upgrade button
     * are fill-parent overlays outside the table layout, and the character widget is its only
     * layout cell.
     */
    private static class SpecialRewardCharacterWidget extends BorderedTable {

        private final ILabel levelLabel;
        private final CharacterEquippedWidget characterWidget;

        private JuicyTextButton upgradeButton;
        private UniformJuicyBanner nameBanner;

        public SpecialRewardCharacterWidget(SubscriptionStyle style) {

            set(Squircle.SQUIRCLE_40.getDrawable(style.getSpecialWidgetBackground()),
                    Squircle.SQUIRCLE_40_BORDER.getDrawable(style.getBorderColor()));
            // The card itself ignores touches and passes them only to its children, such as the
            // upgrade button.
            setTouchable(Touchable.childrenOnly);
            setPressedScale(1f);

            levelLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), I18NKeys.MISSIONS_LV_N.getKey());

            Table levelLabelWrapper = new Table();
            levelLabelWrapper.pad(20f).setFillParent(true);
            levelLabelWrapper.add(levelLabel).expand().top().right();

            addActor(levelLabelWrapper);

            Table shineSegment = constructShineSegment();
            addActor(shineSegment);

            Table bannerWrapper = constructBannerWrapper();
            addActor(bannerWrapper);

            Table upgradeButtonWrapper = constructUpgradeButtonWrapper();
            addActor(upgradeButtonWrapper);

            characterWidget = new CharacterEquippedWidget("character");
            // Padded 230 from the top, leaving room for the overlays in the card's upper part.
            add(characterWidget).grow().padTop(230f);

            // Must come after constructUpgradeButtonWrapper, which is where upgradeButton is
            // assigned.
            upgradeButton.setOnClick(() -> DialogManager.show(TradingPassWorkerUpgradeDialog.class));
        }

        private Table constructShineSegment() {
            SpineActor shine = new SpineActor();
            shine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
            shine.setFromAssetRepository("subscription-shine");
            shine.getState().clearTracks();
            // Tints the shine with a warm colour at 0.4 alpha so it stays faint behind the worker.
            shine.setColor(1f, 0.5686275f, 0.2784314f, 0.4f);
            shine.setScale(2f);
            shine.addAnimation("animation", true);

            Table shineSegment = new Table();
            shineSegment.pad(8f);
            shineSegment.setFillParent(true);
            // Clipping keeps the double-scale shine inside the card, 8 pixels in from its edge.
            shineSegment.setClip(true);

            UIUtils.wrap(shine, shineSegment);
            return shineSegment;
        }

        private Table constructBannerWrapper() {
            nameBanner = new UniformJuicyBanner(I18NKeys.GET_RICK.getKey());
            nameBanner.setWidth(540f);

            Table bannerWrapper = new Table();
            bannerWrapper.row();
            // The negative bottom pad lets the banner hang 20 pixels below the card's lower edge.
            bannerWrapper.add(nameBanner).expand().bottom().padBottom(-20f);
            bannerWrapper.setFillParent(true);
            return bannerWrapper;
        }

        private Table constructUpgradeButtonWrapper() {
            upgradeButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_36, I18NKeys.UPGRADE.getKey());

            Table buttonWrapper = new Table();
            // The negative bottom pad pushes the upgrade button 100 pixels below the card's lower
            // edge.
            buttonWrapper.padBottom(-100f);
            buttonWrapper.add(upgradeButton).expand().height(170f).growX().bottom();
            buttonWrapper.setFillParent(true);
            return buttonWrapper;
        }

        private void setIconAlignmentBottom() {
            // Expects the character widget's first child to sit in a table cell and moves that
            // cell to the bottom of the available space.
            characterWidget.getCell(characterWidget.getChild(0)).expand().bottom();
        }

        private void setCharacter(String characterId) {
            characterWidget.updateWithNewCharacterData(characterId);
        }

        /**
         * Exactly one of the two is visible: the upgrade button while the pass is active, the name
         * banner otherwise.
         */
        public void reEvaluate(boolean isTradingPassActive) {
            if (isTradingPassActive) {
                nameBanner.setVisible(false);
                upgradeButton.setVisible(true);
            } else {
                nameBanner.setVisible(true);
                upgradeButton.setVisible(false);
            }
        }

        public void setLevel(int level) {
            // Fills the number into the localized level template assigned in the constructor.
            this.levelLabel.format(level);
        }
    }

    /**
     * Banner made of a spine panel with a centred title; size changes go to the panel's scale, not
     * the table's layout size.
     */
    private static class UniformJuicyBanner extends Table {

        /**
         * Reference size of the panel at scale 1; setWidth and setHeight divide the requested size
         * by these.
         */
        private static final float WIDTH = 850f;
        private static final float HEIGHT = 213.69f;

        private final ILabel titleLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor());
        private final SpineActor bannerActor;

        public ILabel getTitleLabel() {
            return titleLabel;
        }

        public UniformJuicyBanner() {
            this.titleLabel.setAlignment(Align.center);

            bannerActor = new SpineActor();
            bannerActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
            bannerActor.setFromAssetRepository("rewards-panel");

            bannerActor.setSpineScale(1f, 0f, -100f);

            Table bannerActorWrapper = new Table();
            bannerActorWrapper.setFillParent(true);
            bannerActorWrapper.add(bannerActor);

            addActor(bannerActorWrapper);

            // Added after the panel wrapper, so the title is drawn above it.
            addActor(titleLabel);

        }

        public UniformJuicyBanner(String labelText) {
            this();
            this.titleLabel.setText(labelText);
        }

        /**
         * Does not call the superclass, so the table's own width stays unchanged; 540 gives a
         * uniform scale of 540 / 850, about 0.635.
         */
        @Override
        public void setWidth(float width) {
            bannerActor.setScale(width / WIDTH, width / WIDTH);
        }

        /**
         * Sets the same uniform scale as setWidth, so whichever of the two runs last decides the
         * panel's scale.
         */
        @Override
        public void setHeight(float height) {
            bannerActor.setScale(height / HEIGHT, height / HEIGHT);
        }
    }
}
