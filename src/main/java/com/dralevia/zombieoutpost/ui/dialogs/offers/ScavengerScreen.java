/*
 * Runs the scavenger reward screen. It picks one of three layouts from the current scavenger
 * scheduler and its reward: a locked cooldown layout, a single offer with a gem amount, or up to
 * three coin offers. Each claim button either starts a rewarded-ad transaction or spends a cost. A
 * successful claim goes through grantReward, which credits currency, advances a five-step bonus
 * bar that pays extra gems when full, tells the scheduler, and hides the screen. Rewarded-ad
 * claims finish later through onAdRewardGrantedEvent. That handler depends on the reward stored by
 * setData and on the button recorded at click time.
 */
package com.dralevia.zombieoutpost.ui.dialogs.offers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.events.ScavengerRewardClaimEvent;
import com.dralevia.zombieoutpost.events.TimedOfferRewardGrantedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.gamelogic.AScavengerScheduler;
import com.dralevia.zombieoutpost.game.gamelogic.MainScavengerScheduler;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.game.gamelogic.misc.AScavengerReward;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarsLayer;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.CostState;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.screens.SubscriptionCardScreen;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.JuicyBanner;
import com.dralevia.zombieoutpost.ui.widgets.ShineWidget;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.offer.CurrencyOfferWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as an event listener so that rewarded-ad grants reach onAdRewardGrantedEvent, even
 * when no completion callback was passed to the transaction.
 */
public class ScavengerScreen extends ACustomScreen implements EventListener {
    private static final String QUICK_CASH3_DESCRIPTION_ID = "des.quickCash3";
    private static final Logger log = LoggerFactory.getLogger(ScavengerScreen.class);

    /**
     * After construction this and secondOfferWidget hold the widgets built by
     * constructMultipleViewTransactionLayer, because that method runs after the cooldown one and
     * reassigns both fields; the cooldown and multiple views move these same instances between
     * their tables.
     */
    private ScavengerOfferWidget firstOfferWidget;
    private ScavengerOfferWidget secondOfferWidget;
    private ProgressBarWithBorder progressBar;

    /**
     * The three prebuilt layouts; only one at a time sits in transactionContainer.
     */
    private Table singleViewTransactionTable;
    private Table cooldownViewTransactionTable;
    private Table multipleViewTransactionTable;

    private CostOffsetButton adClaimButton;
    private SpineActor spineActor;
    private ILabel watchInfoLabel;
    private ScavengerOfferWidget thirdOfferWidget;
    private Table noTable;
    private CurrencyOfferWidget currencyOfferWidget;
    protected JuicyBanner coinAndGemOfferBanner;

    /**
     * Its current actor is also read as the view state: setButtonsCosts and
     * resolveRwClaimSourceButton compare it by identity with the three tables above.
     */
    private Container<Table> transactionContainer;

    /**
     * Set to AScavengerReward.RW_SKU inside initGetButton and passed as the third argument of the
     * ad claim transaction.
     */
    private String sku;

    /**
     * Last reward passed to setData; the button callbacks and the ad event handler read amounts
     * from it when they run, not when they were created.
     */
    private AScavengerReward reward;
    protected JuicyBanner coinOfferBanner;
    private Container<JuicyBanner> juicyBannerContainer;
    /**
     * Lazy cache filled by getQuickCash3Cost; stays null while the offer description cannot be
     * resolved.
     */
    private Cost<ICurrency> quickCash3Cost;
    private Container<Table> subscriptionContainer;
    private Table adTicketSubscriptionTable;
    /**
     * Button the most recent ad claim started from, used as the fly-out origin when the ad reward
     * arrives; show() and grantReward reset it to null.
     */
    private CostOffsetButton rwClaimSourceButton;

    public CostOffsetButton getAdClaimButton() {
        return adClaimButton;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Builds the whole layout once; later calls only swap and refill it.
     */
    public ScavengerScreen() {
        API.get(EventModule.class).registerEventListener(this);
        // With touch enabled the full screen area becomes a scene2d hit target; the listener only
        // forwards to ClickListener's default handling.
        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
            }
        });
        constructContent();
    }

    /**
     * Order matters here: every widget that setData, setButtonsCosts and updateBonusProgress touch
     * must exist before the final updateBonusProgress call.
     */
    private void constructContent() {
        this.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#f4e7de")));
        spineActor = new SpineActor();
        spineActor.setFromAssetRepository("ui-offer-scavenger");
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        Table skeletonTable = new Table();
        skeletonTable.setFillParent(true);
        skeletonTable.add(spineActor).size(0, 500).expand().padBottom(300f);

        coinOfferBanner = new JuicyBanner(I18NKeys.GET_FREE_CASH.getKey());

        // Must run before the forceDisplay call below, which would otherwise dereference a null
        // banner.
        setCoinAndGemOfferBanner();

        coinOfferBanner.forceDisplay();
        coinAndGemOfferBanner.forceDisplay();

        juicyBannerContainer = new Container<>();
        juicyBannerContainer.fill();

        subscriptionContainer = new Container<>();
        subscriptionContainer.fill();

        transactionContainer = new Container<>();
        transactionContainer.fill();

        adTicketSubscriptionTable = wrapAdTicketLayer();

        // Created before constructSingleViewTransactionLayer, which places this widget in its
        // table.
        currencyOfferWidget = new CurrencyOfferWidget();
        singleViewTransactionTable = constructSingleViewTransactionLayer();
        // The cooldown layer is built first; constructMultipleViewTransactionLayer then overwrites
        // the first and second offer widget fields.
        cooldownViewTransactionTable = constructCooldownViewTransactionLayer();
        multipleViewTransactionTable = constructMultipleViewTransactionLayer();

        watchInfoLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#4f4440"), I18NKeys.WATCH_X_MORE_ADS.getKey());
        watchInfoLabel.setWrap(true);
        watchInfoLabel.setAlignment(Align.center);

        progressBar = new ProgressBarWithBorder("ui-white-squircle-16", "ui-white-squircle-16", "ui-white-squircle-border-16", Color.valueOf("#e0d0c6"), Color.valueOf("#7ed97b"), Color.valueOf("#4f4440"));
        // With a maximum of 1, updateBonusProgress advances the bar by 0.2 per bonus step, so five
        // steps fill it.
        progressBar.setMaxProgress(1f);

        Table progressBarTable = new Table();
        progressBarTable.defaults().expandX().uniform();
        progressBarTable.setFillParent(true);
        // With bonusMaxStep of 5 this adds the ad icon (i = 0 only), four check widgets (i = 0..3)
        // and the final gem cell (i = 4), so bonusProgressWidgets ends with four entries, matching
        // the loop in updateBonusProgress.
        for (int i = 0; i < bonusMaxStep; i++) {
            if (i == 0) {
                Image img = new Image(API.get(Resources.class).obtainDrawable("ui-ad-icon"));
                progressBarTable.add(img).size(129f, 142f).padTop(-25f);
            }

            if (i == bonusMaxStep - 1) {
                Table finalBonusTable = initFinalBonusTable();
                progressBarTable.add(finalBonusTable).size(185f, 200f);

            } else {

                BonusCheckWidget ch = new BonusCheckWidget();

                progressBarTable.add(ch).size(125f);
                bonusProgressWidgets.add(ch);
            }
        }

        // The marker table fills its parent, so the icons sit on top of the bar rather than beside
        // it.
        progressBar.addActor(progressBarTable);

        Table progressBarContainer = new Table();
        progressBarContainer.add(progressBar).padLeft(40f).padRight(60f).growX().height(52f);

        noTable = new Table();
        ILabel no = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.GRAY_MID.getColor(), I18NKeys.NO_THANKS.getKey());
        noTable.add(no).pad(10f, 30f,10f,30f);

        noTable.setTouchable(Touchable.enabled);
        noTable.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                final GameLogic gameLogic = API.get(GameLogic.class);

                // Declining kicks the current scheduler when there is one; the screen hides either
                // way.
                AScavengerScheduler scheduler = gameLogic.getScavengerManager().getCurrentSchedulerOrNull();

                if (scheduler != null) {
                    scheduler.kick();
                }

                ScavengerScreen.this.hide();

            }
        });

        // Added as a plain child before any cell, so the spine animation draws beneath the rows
        // added after it.
        addActor(skeletonTable);

        // Rows from top to bottom: banner, subscription banner, active offer layout, ads-left
        // label, bonus bar, decline link.
        add(juicyBannerContainer).grow().pad(200f, 20f, 0f, 20f);
        row();
        add(subscriptionContainer).size(1150f, 110f).spaceTop(80f);
        row();
        add(transactionContainer).grow();
        row();
        add(watchInfoLabel).width(800f).padTop(54f);

        row();
        add(progressBarContainer).size(1000f, 100f).padTop(30f);

        row();
        add(noTable).spaceTop(60f).padBottom(154f);

        // Syncs the bar, label and checks with the saved bonus step before the screen is first
        // shown.
        updateBonusProgress();
    }

    //populate with values
    public void setData(AScavengerReward reward) {
        // Stored before the scheduler check, so the ad handler and button callbacks still see this
        // reward even when the method returns early without changing the layout.
        this.reward = reward;
        final int hcAmount = reward.getHcAmount();
        AScavengerScheduler currentSchedulerOrNull = API.get(GameLogic.class).getScavengerManager().getCurrentSchedulerOrNull();
        if (currentSchedulerOrNull == null) {
            log.warn("Current Scheduler is null");
            return;
        }
        // Cooldown wins over everything; otherwise a positive gem amount selects the single view.
        // For example, with no cooldown and hcAmount 0, the multiple view is shown.
        if (currentSchedulerOrNull instanceof MainScavengerScheduler && ((MainScavengerScheduler) currentSchedulerOrNull).isInCooldown()) {
            setCooldownView();
        } else if (hcAmount > 0) {
            setSingleView();
        } else {
            setMultipleView();
        }

        // Amounts are routed by the view shown. The single view uses the currency widget's SC
        // label, otherwise the amounts go to the three offer widgets.
        setButtonsCosts(reward.getFirstScAmount(), reward.getSecondScAmount(), reward.getThirdScAmount());
    }

    private void setSingleView() {
        // Cleared first so repeated setData calls do not stack duplicate currency entries.
        currencyOfferWidget.clearCurrencies();
        currencyOfferWidget.addCurrency(Currency.HC, String.valueOf(reward.getHcAmount()));
        currencyOfferWidget.addCurrency(Currency.SC, String.valueOf(reward.getFirstScAmount()));
        spineActor.playAnimation("animation-gem-shine");
        juicyBannerContainer.setActor(coinAndGemOfferBanner);
        transactionContainer.setActor(singleViewTransactionTable);
    }

    private void setMultipleView() {
        updateRewards();
        // The offer widgets may still be children of the cooldown table; adding them here moves
        // them, because scene2d removes an actor from its old parent when it is added to a new
        // one.
        multipleViewTransactionTable.clearChildren();
        // Removes the locked overlay and touch block a previous cooldown view may have left on
        // this widget.
        firstOfferWidget.setEnabledView();
        multipleViewTransactionTable.add(firstOfferWidget);
        // Below the configured global level only the first, rewarded-ad offer is listed.
        if (API.get(SaveData.class).get().globalLevel >=  API.get(GameLogic.class).getScavengerManager().getShowThreeOptionsAfterLevel()) {
            multipleViewTransactionTable.add(secondOfferWidget);
            multipleViewTransactionTable.add(thirdOfferWidget);
        }
        spineActor.playAnimation("animation-coins-shine");
        juicyBannerContainer.setActor(coinOfferBanner);
        transactionContainer.setActor(multipleViewTransactionTable);
    }

    private void setCooldownView() {
        updateRewards();
        cooldownViewTransactionTable.clearChildren();
        // Overlays the first offer with the lock and timer and blocks touch on it, leaving only
        // the second, gem-priced offer usable.
        firstOfferWidget.setDisabledView();
        cooldownViewTransactionTable.add(firstOfferWidget);
        cooldownViewTransactionTable.add(secondOfferWidget);
        spineActor.playAnimation("animation-coins-shine");
        juicyBannerContainer.setActor(coinOfferBanner);
        transactionContainer.setActor(cooldownViewTransactionTable);
    }

    private void setCoinAndGemOfferBanner() {
        coinAndGemOfferBanner = new JuicyBanner(I18NKeys.GET_FREE_CASH_AND_GEMS.getKey());
        coinAndGemOfferBanner.setBannerScale(1.1f);
        coinAndGemOfferBanner.setLabelFont(GameFont.STROKED_36);
    }

    /**
     * Overlays a GET button on the ad ticket banner; tapping it opens the subscription card for
     * that pass.
     */
    private Table wrapAdTicketLayer() {
        JuicyTextButton get = new JuicyTextButton(true, OffsetButton.Style.BLUE_JUICY_50_20, GameFont.STROKED_36, I18NKeys.GET.getKey());
        get.addListener(UIUtils.getTouchdownConsumeListener());
        get.setOnClick(() -> {
            SubscriptionCardScreen.show(Subscription.AD_TICKET_PASS);
        });

        Table wrapper = new Table();
        // Fills the banner so the button can be pushed to its right edge over the banner's own
        // content.
        wrapper.setFillParent(true);
        wrapper.add(get).minWidth(338f).height(160f).expand().right();

        Table banner = constructAdTicketBanner();
        banner.addActor(wrapper);

        return banner;
    }

    /**
     * Stacks shine, title, stars and an icon that reaches 30 units above the banner's top edge.
     */
    private Table constructAdTicketBanner() {
        ShineWidget shineWidget = new ShineWidget();
        shineWidget.getLeftImage().setDrawable(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#fbe487")));
        shineWidget.getRightImage().setDrawable(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#d6a346")));
        shineWidget.getLeftShineCell().size(200f, 19f).padLeft(45f).padTop(26f);
        shineWidget.getRightShineCell().size(200f, 19f).padRight(212f).padBottom(22f);

        ILabel title = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), Subscription.AD_TICKET_PASS.getTitle());
        title.setAlignment(Align.left);
        title.setEllipsis(true);

        AnimatedStarsLayer starsLayer = new AnimatedStarsLayer();
        initAnimatedStarsLayer(starsLayer);

        Image iconImage = new Image(Resources.getDrawable("ui-ad-ticket-pass-icon"), Scaling.fit);
        Table iconWrapper = new Table();
        iconWrapper.setFillParent(true);
        iconWrapper.add(iconImage).expand().top().left().padLeft(45f).padTop(-30f);

        BorderedTable banner = new BorderedTable();
        banner.setPressedScale(1f);
        banner.pad(0f);
        banner.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#ffbc43")));
        banner.setBorderDrawable(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#996129")));
        banner.addActor(shineWidget);
        banner.add(title).expand().left().width(600f).pad(25f, 175f, 25f, 0f);
        banner.addActor(starsLayer);
        banner.addActor(iconWrapper);
        return banner;
    }

    /**
     * Protected so a subclass can place its own stars.
     */
    protected void initAnimatedStarsLayer(AnimatedStarsLayer starsLayer) {
        starsLayer.addStar(.15f, .6f, 40);
        starsLayer.addStar(.48f, .05f, 50);
        starsLayer.addStar(.67f, .85f, 50);
    }

    private Table constructSingleViewTransactionLayer() {
        // Must run first: it creates adClaimButton, which is added to the table below.
        initGetButton();

        Table singleViewTransactionTable = new Table();
        singleViewTransactionTable.add(currencyOfferWidget).minWidth(450f).height(152f).padTop(900f);
        singleViewTransactionTable.row();
        singleViewTransactionTable.add(adClaimButton).minWidth(400f).height(200f).padTop(60f);

        return singleViewTransactionTable;
    }

    private Table constructCooldownViewTransactionLayer() {
        firstOfferWidget = new ScavengerOfferWidget("shop-ui-coins-1-new");
        secondOfferWidget = new ScavengerOfferWidget("shop-ui-coins-2-new");

        // This blocks the button of the widget built here, which the later reassignment of
        // firstOfferWidget replaces.
        firstOfferWidget.getButton().setTouchable(Touchable.disabled);

        JuicyCostButton button = secondOfferWidget.getButton();
        // The callback is attached to the widget instance created above; the field may later point
        // elsewhere. Null cost or reward makes the click do nothing.
        button.setOnClick(() -> {
            Cost<ICurrency> cost = button.getCost();
            if (cost == null) return;
            if (reward == null) return;

            API.get(ASaveData.class).performTransaction(cost, "scavenger",
                    () -> grantReward(button, reward.getSecondScAmount(), reward.getHcAmount()));
        });

        Table table = new Table();
        table.defaults().size(398f, 511f).spaceRight(44f).padTop(800f);
        table.add(firstOfferWidget);
        table.add(secondOfferWidget);
        return table;
    }

    private Table constructMultipleViewTransactionLayer() {
        firstOfferWidget = new ScavengerOfferWidget("shop-ui-coins-1-new");
        secondOfferWidget = new ScavengerOfferWidget("shop-ui-coins-2-new");
        thirdOfferWidget = new ScavengerOfferWidget("shop-ui-coins-1-new");

        JuicyCostButton buttonOne = firstOfferWidget.getButton();
        // No completion callback is passed here; recording the button lets the ad reward handler
        // fly the currency out of this offer.
        buttonOne.setOnClick(() -> {
            Cost<ICurrency> cost = buttonOne.getCost();
            if (cost != null) {
                rwClaimSourceButton = buttonOne;
                API.get(ASaveData.class).performTransaction(cost, "scavenger");
            }
        });

        JuicyCostButton buttonTwo = secondOfferWidget.getButton();
        buttonTwo.setOnClick(() -> {
            Cost<ICurrency> cost = buttonTwo.getCost();
            if (cost == null) return;
            if (reward == null) return;

            API.get(ASaveData.class).performTransaction(cost, "scavenger",
                    () -> grantReward(buttonTwo, reward.getSecondScAmount(), reward.getHcAmount()));
        });

        JuicyCostButton buttonThree = thirdOfferWidget.getButton();
        buttonThree.setOnClick(() -> {
            Cost<ICurrency> cost = buttonThree.getCost();
            if (cost == null) return;
            if (reward == null) return;

            // On success this grants the third amount plus the reward's gem amount. It then calls
            // use() on the quick-cash-3 cost whenever that cost resolves, whichever cost was
            // charged.
            API.get(ASaveData.class).performTransaction(cost, "scavenger",
                    () -> {
                        grantReward(buttonThree, reward.getThirdScAmount(), reward.getHcAmount());
                        Cost<ICurrency> quickCash3Cost = getQuickCash3Cost();
                        if (quickCash3Cost != null) {
                            quickCash3Cost.use();
                        }
                    });
        });

        Table table = new Table();
        table.defaults().size(398f, 511f).spaceRight(44f).padTop(800f);
        table.add(firstOfferWidget);
        table.add(secondOfferWidget);
        table.add(thirdOfferWidget);
        return table;
    }

    private void initGetButton() {
        Cost<ICurrency> basicClaimCost;
        // The rewarded cost is bound to the SCAVENGER ad unit, and the confirmation dialog is
        // turned off so the ad starts straight from the click.
        basicClaimCost = Cost.makeRW(AdUnits.getAdUnit("SCAVENGER"));
        // The assignment inside the argument also sets the sku field that getSku returns.
        basicClaimCost.setSku(this.sku = AScavengerReward.RW_SKU);
        basicClaimCost.setShowRewardedAdConfirmationDialog(false);
        adClaimButton = new CostOffsetButton(OffsetButton.Style.GREEN_BIG, GameFont.BOLD_40);
        adClaimButton.setStateCountTextOverride(CostState.RW, I18NKeys.GET.getKey());
        adClaimButton.setCost(basicClaimCost);

        final Cost<ICurrency> cost = basicClaimCost;
        // Records itself as the fly-out source; the reward is granted later by the ad event
        // handler.
        adClaimButton.setOnClick(() -> {
            rwClaimSourceButton = adClaimButton;
            API.get(ASaveData.class).performTransaction(cost, "scavenger", sku);
        });
    }

    /**
     * One marker on the bonus bar, drawn either with the claimed roadmap icon or the not-claimed
     * one.
     */
    private static class BonusCheckWidget extends Table {
        Image checkImage;
        public BonusCheckWidget() {
            checkImage = new Image();
            add(checkImage).grow().pad(-6).size(104);
        }

        void setChecked(boolean checked) {
            if (checked) {
                checkImage.setDrawable(Resources.getDrawable("ui-roadmap-icon-claimed"));
            } else {
                checkImage.setDrawable(Resources.getDrawable("ui-roadmap-icon-not-claimed"));
            }
        }
    }

    /**
     * Offer card showing an icon, a coin amount and a cost button, plus a lock overlay with a
     * cooldown timer used in the cooldown view.
     */
    private static class ScavengerOfferWidget extends BorderedTable implements EventListener {
        private ILabel scAmount;
        private final JuicyCostButton button;
        private final TimerWidget timerWidget;
        private final Table lockedLayer;

        public JuicyCostButton getButton() {
            return button;
        }

        public ScavengerOfferWidget(String regionName) {
            this.setBackground(Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#fbebd6")));
            this.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#262525")));

            setPressedScale(1f);

            Image icon = new Image(Resources.getDrawable(regionName));
            scAmount = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());
            button = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_28);
            // When the timer completes, the scavenger screen held by GameLogic is hidden.
            timerWidget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(GameFont.BOLD_24,
                    () -> (API.get(GameLogic.class)).getScavengerScreen().hide(),
                    Color.valueOf("#ddd4cd"), Color.valueOf("#ddd4cd"));

            lockedLayer = constructLockedLayer();

            Table buttonWrapper = new Table();
            buttonWrapper.setFillParent(true);
            buttonWrapper.add(button).expand().bottom().padBottom(28f);

            pad(30f);
            add(icon).expand();
            row();
            add(scAmount).spaceTop(20f);
            row();
            add(button).spaceTop(20f).minWidth(338f).height(142f);
        }

        public void setScAmount(BigNumber scAmount) {
            this.scAmount.setText(scAmount.getFriendlyString());
        }

        /**
         * Touch is disabled on the whole card, so the cost button cannot be pressed while the
         * overlay is shown.
         */
        public void setDisabledView() {
            addActor(lockedLayer);
            setTouchable(Touchable.disabled);
        }

        /**
         * Reads the cooldown key from the main scheduler even when another scheduler is current;
         * show() calls this only in cooldown.
         */
        private void updateTimer() {
            AScavengerScheduler.ScavengerData scavengerData = API.get(GameLogic.class).getScavengerManager().getMainScavengerScheduler().getScavengerData();
            timerWidget.setTimerKey(scavengerData.getCooldownTimerKey());
            timerWidget.setActive(true);
        }

        /**
         * The dark strip holding the timer sits at the top of a translucent layer that fills the
         * card.
         */
        private Table constructLockedLayer() {
            Table span = new Table();
            span.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000099")));
            span.add(timerWidget).expand();

            Table lockedLayer = new Table();
            lockedLayer.setBackground(Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#0000004d")));
            lockedLayer.setFillParent(true);
            lockedLayer.add(span).expand().height(81f).growX().top().pad(45f);
            return lockedLayer;
        }

        public void setEnabledView() {
            removeActor(lockedLayer);
            setTouchable(Touchable.enabled);
        }

        public void setButtonCost(Cost<ICurrency> cost) {
            button.setCost(cost);
        }
    }

    //region ProgressBarExtensibility
    private final int bonusMaxStep = 5;
    /**
     * Gem count shown on the final bonus cell and granted each time the bonus bar completes.
     */
    private final int bonusGemAmount = 10;
    private Array<BonusCheckWidget> bonusProgressWidgets = new Array<>();

    /**
     * For a saved step of 3, the bar is set to 0.6, the label receives 2 remaining ads and 10
     * gems, and markers 0 to 2 are checked while marker 3 is not.
     */
    public void updateBonusProgress() {
        PlayerData playerData = API.get(SaveData.class).get();
        float step = playerData.getScavengerBonusStep();

        progressBar.setCurrentProgress(0.2f * step, true);

        watchInfoLabel.format(bonusMaxStep - (int) step, bonusGemAmount);

        for (int i = 0; i < bonusMaxStep - 1; i++) {
            BonusCheckWidget widget = bonusProgressWidgets.get(i);
            widget.setChecked(i < step);
        }
    }

    /**
     * Before any setData the container is empty, so the else branch fills the offer widgets.
     */
    public void setButtonsCosts(BigNumber firstSum, BigNumber secondSum, BigNumber thirdSum) {
        if(transactionContainer.getActor() == singleViewTransactionTable) {
            currencyOfferWidget.getWidget(Currency.SC).getLabel().setText(firstSum.getFriendlyString());
        }
        else {
            firstOfferWidget.setScAmount(firstSum);
            secondOfferWidget.setScAmount(secondSum);
            thirdOfferWidget.setScAmount(thirdSum);
        }
    }

    /**
     * Slot one uses the rewarded-ad cost with its confirmation dialog off, slot two the first gem
     * cost, and slot three is decided by evaluateSecondGemCost.
     */
    public void updateRewards() {
        Cost<ICurrency> firstPlaceCost = reward.getRwCost();
        Cost<ICurrency> secondPlaceCost = reward.getGemCost1();
        firstPlaceCost.setShowRewardedAdConfirmationDialog(false);

        firstOfferWidget.setButtonCost(firstPlaceCost);
        secondOfferWidget.setButtonCost(secondPlaceCost);

        if (thirdOfferWidget != null) {
            evaluateSecondGemCost();
        }
    }

    /**
     * Rebuilds layout and costs from the stored reward only while visible, so a scheduler change,
     * such as cooldown starting or ending, shows at once.
     */
    public void refreshRewardData() {
        if (isShown() && reward != null) {
            setData(reward);
        }
    }

    /**
     * Outside the TRADE state the third slot always gets the second gem cost. In TRADE it gets the
     * quick-cash-3 cost while that cost is in cooldown, and the second gem cost otherwise.
     */
    private void evaluateSecondGemCost() {
        Cost<ICurrency> gemCost2 = reward.getGemCost2();
        if (Navigation.currentState() != Navigation.NavigationState.TRADE) {
            thirdOfferWidget.setButtonCost(gemCost2);
        } else { // TRADE
            Cost<ICurrency> cost = getQuickCash3Cost();
            // With no quick-cash-3 cost the third button keeps whatever cost it had before.
            if (cost == null) return;

            if (cost.isInCooldown()) {
                thirdOfferWidget.setButtonCost(cost);
            } else {
                thirdOfferWidget.setButtonCost(gemCost2);
            }
        }
    }

    /**
     * The first successful lookup is cached. A failed one is not cached, so the lookup is retried
     * on the next call.
     */
    private Cost<ICurrency> getQuickCash3Cost() {
        if (quickCash3Cost != null) {
            return quickCash3Cost;
        }

        AOfferDescriptionData descriptionData = OffersManager.getDescriptionData(QUICK_CASH3_DESCRIPTION_ID);
        // Also covers a missing description, since instanceof is false for null.
        if (!(descriptionData instanceof SimpleOfferDescriptionData)) {
            return null;
        }

        this.quickCash3Cost = ((SimpleOfferDescriptionData) descriptionData).getCost();
        return this.quickCash3Cost;
    }

    //endregion

    public void setPayload(RewardPayload payload) {

    }

    /**
     * Each show resets the claim source, reloads data from the current scheduler and restarts the
     * delayed fade-in of the decline link.
     */
    @Override
    public void show() {
        super.show();

        // Cleared so a source recorded before the last hide cannot be reused as the fly-out
        // origin.
        rwClaimSourceButton = null;

        final SaveData saveData = API.get(SaveData.class);

        final GameLogic gameLogic = API.get(GameLogic.class);
        final AScavengerScheduler scavenger = gameLogic.getScavengerManager().getCurrentSchedulerOrNull();
        if (scavenger != null) {
            setData(scavenger.getReward());
        }

        final SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);
        // The ad ticket banner appears only when that pass is unlocked and not yet active;
        // otherwise the row is emptied.
        if (subscriptionSystem.isSubscriptionUnlocked(Subscription.AD_TICKET_PASS)
                && !subscriptionSystem.isSubscriptionActive(Subscription.AD_TICKET_PASS)) {
            subscriptionContainer.setActor(adTicketSubscriptionTable);
        } else {
            subscriptionContainer.setActor(null);
        }

        // Clearing earlier actions keeps a previous, unfinished fade from fighting the new one;
        // the link starts invisible and fades in over 0.5 s after a 2 s delay.
        noTable.clearActions();
        noTable.getColor().a = 0;
        noTable.addAction(Actions.sequence(Actions.delay(2f), CustomActions.fadeIn(0.5f)));

        AScavengerScheduler currentSchedulerOrNull = API.get(GameLogic.class).getScavengerManager().getCurrentSchedulerOrNull();
        if (currentSchedulerOrNull == null) {
            log.warn("Current Scheduler is null");
            return;
        }
        // The cooldown timer is bound only when the locked view is in use.
        if (currentSchedulerOrNull instanceof MainScavengerScheduler && ((MainScavengerScheduler) currentSchedulerOrNull).isInCooldown()) {
            firstOfferWidget.updateTimer();
        }
    }

    /**
     * Handles every rewarded-ad grant whose placement equals the scavenger sku, paying the first
     * coin amount plus the reward's gem amount to whichever button resolves as the source.
     */
    @EventHandler
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
        if (event.getPlacement().equals(AScavengerReward.RW_SKU)) {
            grantReward(resolveRwClaimSourceButton(), reward.getFirstScAmount(), reward.getHcAmount());
        }
    }

    /**
     * Falls back by view when no click was recorded: the first offer's button in the multiple or
     * cooldown view, otherwise the single view's ad button.
     */
    private CostOffsetButton resolveRwClaimSourceButton() {
        if (rwClaimSourceButton != null) {
            return rwClaimSourceButton;
        }

        final Table actor = transactionContainer.getActor();
        if (actor == multipleViewTransactionTable || actor == cooldownViewTransactionTable) {
            if (firstOfferWidget != null) {
                return firstOfferWidget.getButton();
            }
        }

        return adClaimButton;
    }

    /**
     * Credits coins, then gems when hardCurrencyAmount is positive, each with a fly-out from src
     * and a timed-offer event. It then passes control to onTransactionFinish, which advances the
     * bonus and hides the screen.
     */
    private void grantReward(CostOffsetButton src, BigNumber amount, int hardCurrencyAmount) {
        final SaveData saveData = API.get(SaveData.class);

        final PlayerData playerData = saveData.get();

        final GameLogic gameLogic = API.get(GameLogic.class);
        final AScavengerScheduler scavenger = gameLogic.getScavengerManager().getCurrentSchedulerOrNull();

        // Fired before any currency is added.
        API.get(EventModule.class).quickFire(ScavengerRewardClaimEvent.class);

        saveData.addSC(amount);
        // The offline earnings buffer is zeroed after each credit.
        playerData.getOfflineEarningsBuffer().setZero();

        // fx
        FlyOutCurrency.execute(Currency.SC, src, GameUI.getCurrencyFlyoutDestination(Currency.SC));

        TimedOfferRewardGrantedEvent.fire(amount, "scavenger");

        // handle gems rewards
        if (hardCurrencyAmount > 0){
            saveData.addHC("scavenger", "rv", hardCurrencyAmount);

            playerData.getOfflineEarningsBuffer().setZero();

            // fx
            FlyOutCurrency.execute(Currency.HC, src, GameUI.getCurrencyFlyoutDestination(Currency.HC), hardCurrencyAmount);

            TimedOfferRewardGrantedEvent.fire(hardCurrencyAmount, "scavenger");
        }

        // Only in the ASM state, and only when the remote config flag is on, is the coin amount
        // also sent to the rush controller.
        if (API.<Navigation>get(Navigation.class).getState() == Navigation.NavigationState.ASM) {
            if (API.<PlatformUtils>get(PlatformUtils.class).Firebase().getRCBoolean("feature_asm_add_to_tc_scavenger")) {
                ASMRushController.get().showBossHitOrHeal(amount);
                // Uses adClaimButton as the origin here, not src.
                ASMRushController.get().addToTotalSC(amount, adClaimButton);
            }
        }

        // The scheduler is read before any currency is added. onTransactionFinish calls onClaim on
        // it only when it is not null.
        onTransactionFinish(saveData, scavenger, src);

        // Runs after onTransactionFinish has already hidden the screen.
        rwClaimSourceButton = null;
    }

    /**
     * Each successful claim adds one bonus step and refreshes the bar before checking for a full
     * bar.
     */
    public void onTransactionFinish(SaveData saveData, AScavengerScheduler scheduler, CostOffsetButton src) {
        int maxBonusStep = 5;
        PlayerData playerData = saveData.get();
        playerData.setScavengerBonusStep(playerData.getScavengerBonusStep() + 1);

        updateBonusProgress();

        // Clears any actions still running on the screen itself before the screen is hidden below.
        clearActions();
        // For example, a saved step of 4 becomes 5 here: the step resets to 0, the bar is redrawn
        // empty, and the bonus gems are credited with their own fly-out.
        if (playerData.getScavengerBonusStep() >= maxBonusStep) {
            playerData.setScavengerBonusStep(0);

            updateBonusProgress();

            saveData.addHC("scavenger_bonus", "rv", bonusGemAmount);
            FlyOutCurrency.execute(Currency.HC, src, GameUI.getCurrencyFlyoutDestination(Currency.HC), bonusGemAmount);
        }

        if (scheduler != null) {
            scheduler.onClaim();
        }

        // Every successful claim ends with the screen hidden, whichever view it came from.
        hide();
    }

    /**
     * Final cell of the bonus bar: a gem icon with an amount label overlaid at its bottom.
     */
    private Table initFinalBonusTable() {

        Table cell = new Table();

        cell.add(new Image(Currency.HC.getDrawable(), Scaling.fit));

        ILabel label = Labels.make(FontSize.SIZE_28, FontType.STROKED,  ColorLibrary.WHITE.getColor());
        label.setText("x"+bonusGemAmount);

        Table labelHolder = new Table();
        labelHolder.setFillParent(true);

        // The negative bottom padding pushes the label 20 units below the icon's lower edge.
        labelHolder.add(label).expand().bottom().padBottom(-20);

        cell.addActor(labelHolder);

        return cell;
    }
}
