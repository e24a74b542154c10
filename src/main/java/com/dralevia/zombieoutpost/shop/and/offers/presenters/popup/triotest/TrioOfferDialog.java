/*
 * Builds a popup that sells three offers as tabs, each paying out three days of rewards that are
 * claimed one at a time after purchase. Data comes in through the consumer setters: presenter
 * texts, a campaign id for the countdown, and the description data, which fills the cost tabs and
 * day columns, caches each offer's special reward and picks a starting tab. Choosing a tab swaps
 * the shown rewards panel and refreshes the texts, claim states, purchase button, timer and the
 * special reward hung on a bone of the background animation. Purchases and claims go through the
 * TrioOffersManager looked up from the API registry. Shop lock, unlock and daily reset events
 * change the shared flags and trigger the same refresh methods.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.triotest;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.billing.LockShopItemsEvent;
import com.dralevia.engine.events.list.billing.UnlockShopItemsEvent;
import com.dralevia.engine.events.timedresets.DailyResetEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.DynamicLabelController;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.PetPayload;
import com.dralevia.zombieoutpost.shop.and.offers.TrioOffersManager;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.trio.TrioOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.IPopupOfferDataConsumer;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButtonCostLogic;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButtonCostStateSubscription;
import com.dralevia.zombieoutpost.ui.buttons.CostState;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.TrioOfferTabsSegment;
import com.dralevia.zombieoutpost.ui.widgets.UniversalPageTabsLayer;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ClaimableRewardContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.IClaimableContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrioOfferDialog extends ADialog implements IPopupOfferDataConsumer<TrioOfferPresenterData, TrioOfferDescriptionData>, EventListener {

    private static final Logger log = LoggerFactory.getLogger(TrioOfferDialog.class);

    private TrioOfferPresenterData trioOfferPresenterData;
    private TrioOfferDescriptionData trioOfferDescriptionData;

    /**
     * Bone in the background skeleton that carries the special reward actor; attach and detach
     * must use the same name, so both read this constant.
     */
    private static final String SPECIAL_REWARD_BONE = "offer-trio-item";

    /**
     * Background animation that owns the bone the special reward is attached to.
     */
    private SpineActor backgroundSpine;
    /**
     * Image used for non-pet special rewards; it is shown through the wrapper table below, which
     * offsets and sizes it.
     */
    private Image specialAttachmentImage;
    private Table specialAttachmentImageWrapper;
    /**
     * Second skeleton used when the special reward is a pet; its skin is switched to the pet's
     * name.
     */
    private SpineActor specialAttachmentPetSpine;
    /**
     * Whichever actor now hangs on the bone (image wrapper or pet skeleton), or null; used to skip
     * re-attaching the same actor and to know whether a detach is needed.
     */
    private Actor currentSpecialAttachment;

    private ILabel offerTitleLabel;
    private ILabel profitBoostLabel;
    private ILabel infoLabel;

    private TrioOfferTabsSegment tabsSegment;
    private Container<DailyRewardsContainer> contentContainer;

    /**
     * The three per-offer reward panels in tab order; the map below maps tab index 0..2 to the
     * same objects.
     */
    private Array<DailyRewardsContainer> dailyRewardsContainers;
    private IntMap<DailyRewardsContainer> tabToDailyRewardsContainer;
    /**
     * Price tables shown inside the tabs, in tab order 0..2, matching the offer indices.
     */
    private Array<TrioTabCostTable> tabCostTables;

    private JuicyTextButton purchaseButton;
    private TimerWidget timerWidget;

    /**
     * Index 0..2 of the shown offer; presenter texts are read at this index plus one.
     */
    private int selectedOfferIndex;
    /**
     * True from the moment a purchase is started until its success callback or the next unlock
     * event; while true the purchase button stays disabled.
     */
    private boolean purchaseRequested;
    /**
     * Mirrors the last lock or unlock event; together with purchaseRequested it decides
     * isPurchaseBlocked.
     */
    private boolean shopItemsLocked;
    /**
     * Passed to the manager on purchase and claim, and used to look up the countdown end time;
     * null or empty means no timer.
     */
    private String campaignId;
    /**
     * Special reward per offer index, rebuilt by cacheSpecialPayloads; offers without a special
     * reward have no entry, which makes the attachment clear.
     */
    private final IntMap<ARewardPayload> specialPayloadByOffer = new IntMap<>();

    public TrioOfferDialog() {
        // Registers with the event module so the @EventHandler methods below start receiving
        // events as soon as the dialog exists.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void constructOverlay(Table table) {
        // Puts the close button in the top-right corner of the overlay with fixed padding.
        table.add(closeButton).expand().top().right().pad(20f).padTop(28f).padRight(20f);
    }


    @Override
    protected Table constructContentWrapper() {
        // Returns the content table itself, so no extra wrapper sits between the dialog and its
        // content; together with the null background the layout draws its own backdrop.
        return content;
    }

    @Override
    protected void constructContent(Table content) {
        // Shows exactly one DailyRewardsContainer at a time; fill() stretches it to the 800-high
        // cell given further down.
        contentContainer = new Container<>();
        contentContainer.fill();

        // These collections must exist before initTabsSegment runs, because it fills them while
        // building the tabs.
        dailyRewardsContainers = new Array<>();
        tabToDailyRewardsContainer = new IntMap<>();
        tabCostTables = new Array<>();

        // Background spine is not touchable, so taps over it land on content, where the listener
        // below treats them as taps outside the panels.
        Table backgroundSpine = constructBackgroundSpineSegment();
        backgroundSpine.setTouchable(Touchable.disabled);

        offerTitleLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor(), "");
        offerTitleLabel.setDynamic(true);
        offerTitleLabel.setFitMode(DynamicLabelController.FitMode.BOTH);
        offerTitleLabel.setAlignment(Align.center);

        Table offerTitleTable = new Table();
        offerTitleTable.setBackground(Resources.getDrawable("ui-header-panel"));
        // Negative bottom padding lets the title label sit partly below its header panel.
        offerTitleTable.add(offerTitleLabel).size(530, 92).padLeft(60).padRight(60).padBottom(-20);

        profitBoostLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#8ceb2f"));
        infoLabel = Labels.make(GameFont.BOLD_24, ColorLibrary.WHITE.getColor());

        // The expiry callback is empty, so nothing in this dialog reacts when the countdown ends.
        timerWidget = TimerWidget.MAKE_HORIZONTAL(GameFont.STROKED_24, () -> {
        }, ColorLibrary.WHITE.getColor(), Color.valueOf("#e93022"));
        timerWidget.setTimeLeftLabel(I18NKeys.TIME_REMAINING.getKey());

        purchaseButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_40, I18NKeys.PURCHASE.getKey());
        purchaseButton.setOnClick(this::onPurchaseClicked);
        // Stays hidden until refreshPurchaseButtonState finds an offer with a cost and SKU.
        purchaseButton.setVisible(false);

        initTabsSegment();

        // Hides the dialog only when the tap hits the content table itself, not any child widget
        // such as the tabs or button.
        content.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event.getTarget() == content) {
                    hide();
                }
            }
        });

        // Added as a plain actor, not a cell, so the fill-parent background is drawn behind all
        // cells that follow and ignores the row layout.
        content.addActor(backgroundSpine);
        content.add(offerTitleTable).height(175);
        content.row();

        // Large top gap below the title, leaving that vertical space free between the header and
        // the profit label.
        content.add(profitBoostLabel).spaceTop(350);
        content.row();

        content.add(tabsSegment).size(1290, 150).spaceTop(25);
        content.row();

        content.add(contentContainer).height(800).spaceTop(25);
        content.row();

        content.add(infoLabel).spaceTop(25);
        content.row();

        content.add(purchaseButton).size(522, 236).spaceTop(25);
        content.row();

        // Timer sits last, under the purchase button, with 35 units of spacing around it.
        content.add(timerWidget).space(35);
    }


    @Override
    protected void constructTitleSegment(Table content) {
        // Skip
    }

    @Override
    protected Drawable getDialogBackground() {
        return null;
    }

    /**
     * Creates the background skeleton and both special-reward candidates; only the background is
     * laid out here, the image wrapper and pet skeleton are attached to its bone later.
     */
    private Table constructBackgroundSpineSegment() {
        specialAttachmentImage = new Image();
        specialAttachmentImage.setScaling(Scaling.fit);
        specialAttachmentImageWrapper = new Table();
        // The negative top padding shifts the 420-unit icon upward inside its wrapper.
        specialAttachmentImageWrapper.add(specialAttachmentImage).size(420).padTop(-280);

        backgroundSpine = new SpineActor();
        backgroundSpine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        backgroundSpine.setFromAssetRepository("offer-trio");
        backgroundSpine.addAnimation("animation", true);
        backgroundSpine.setSpineScale(1f, 0, 110);

        specialAttachmentPetSpine = new SpineActor();
        specialAttachmentPetSpine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        specialAttachmentPetSpine.setFromAssetRepository("character-pets");
        specialAttachmentPetSpine.setOrigin(Align.center);
        // With the origin centered, a scale of -1 on X mirrors the pet in place instead of
        // flipping it off to one side.
        specialAttachmentPetSpine.setScaleX(-1);
        specialAttachmentPetSpine.setSpineScale(340f, 0, -100f);
        specialAttachmentPetSpine.playAnimation("idle", true);
        // Time scale 0.4 plays the pet's idle animation at 40 percent speed.
        specialAttachmentPetSpine.getState().setTimeScale(0.4f);

        Table table = new Table();
        table.setFillParent(true);
        table.add(backgroundSpine);

        return table;
    }

    /**
     * Builds three tabs, each with its own rewards panel and price table; the same price table is
     * returned for both selected and deselected content, and only its background style changes on
     * select.
     */
    private void initTabsSegment() {
        Array<UniversalPageTabsLayer.IUniversalPageTabInfoProvider> tabs = new Array<>();

        for (int i = 0; i < 3; i++) {
            DailyRewardsContainer container = new DailyRewardsContainer();
            dailyRewardsContainers.add(container);
            tabToDailyRewardsContainer.put(i, container);

            TrioTabCostTable costTabTable = new TrioTabCostTable();
            // Hidden until refreshCostTabs confirms the offer has a cost and SKU.
            costTabTable.setVisible(false);
            costTabTable.setSelectedStyle(false);
            tabCostTables.add(costTabTable);

            // Copy of the loop counter so the select callback captures a fixed value for this tab.
            final int tabIndex = i;
            tabs.add(new UniversalPageTabsLayer.IUniversalPageTabInfoProvider() {
                @Override
                public Table getSelectedContent() {
                    return costTabTable;
                }

                @Override
                public Table getDeselectedContent() {
                    return costTabTable;
                }

                @Override
                public Runnable onSelect() {
                    // Selecting a tab restyles its price table and then routes through
                    // selectOffer, which refreshes everything for that index.
                    return () -> {
                        costTabTable.setSelectedStyle(true);
                        selectOffer(tabIndex);
                    };
                }

                @Override
                public Runnable onDeselect() {
                    return () -> costTabTable.setSelectedStyle(false);
                }
            });
        }

        // The segment takes exactly three providers, matching the hard-coded count of three offers
        // used throughout.
        tabsSegment = new TrioOfferTabsSegment(tabs.get(0), tabs.get(1), tabs.get(2));
    }

    @Override
    public void setPopupPresenterData(TrioOfferPresenterData popupPresenterData) {
        trioOfferPresenterData = popupPresenterData;
        refreshPresenterTextMeta();
    }

    @Override
    public void setPopupCampaignId(String campaignId) {
        this.campaignId = campaignId;
        hideTimer();

        if (campaignId != null && !campaignId.isEmpty()) {
            refreshTimerState();
        }
    }

    @Override
    public void setPopupOfferData(TrioOfferDescriptionData offerDescriptionData) {
        trioOfferDescriptionData = offerDescriptionData;

        Array<TrioOfferDescriptionData.TrioSingleOfferData> offers = trioOfferDescriptionData.getOffers();
        if (offers == null || offers.size < 3) {
            return;
        }

        refreshCostTabs();
        refreshDailyRewardsData();
        refreshDailyClaimStates();
        cacheSpecialPayloads();
        refreshPresenterTextMeta();

        selectInitialOfferTab();
    }


    @Override
    public void setEmpty() {
        campaignId = null;
        trioOfferDescriptionData = null;
        selectedOfferIndex = 0;
        purchaseRequested = false;
        specialPayloadByOffer.clear();
        clearSpecialAttachment();

        // Shows the first panel so a later reopen starts from tab 0 content, which matches
        // selectedOfferIndex being reset to 0.
        if (dailyRewardsContainers.size > 0) {
            contentContainer.setActor(dailyRewardsContainers.first());
        }

        for (DailyRewardsContainer container : dailyRewardsContainers) {
            container.setEmpty();
        }

        for (TrioTabCostTable tabCostTable : tabCostTables) {
            tabCostTable.setClaimed(false);
            tabCostTable.setSelectedStyle(false);
            tabCostTable.setCost(null);
            tabCostTable.setVisible(false);
        }

        for (int i = 0; i < 3; i++) {
            tabsSegment.setTabNotificationVisible(i, false);
        }

        refreshPresenterTextMeta();
        refreshPurchaseButtonState();
        refreshTimerState();
    }

    @EventHandler
    public void onDailyReset(DailyResetEvent e) {
        if (!isShown()) return;
        refreshDailyClaimStates();
        refreshTimerState();
    }

    @EventHandler
    public void onLockShopItemsEvent(LockShopItemsEvent e) {
        if (shopItemsLocked) return;
        shopItemsLocked = true;
        refreshPurchaseButtonState();
    }

    @EventHandler
    public void onUnlockShopItemsEvent(UnlockShopItemsEvent e) {
        // An unlock clears both flags, which re-enables the button even if a started purchase
        // never reached its success callback; the refresh runs only if either flag was set.
        boolean changed = shopItemsLocked || purchaseRequested;
        shopItemsLocked = false;
        purchaseRequested = false;
        if (changed) {
            refreshPurchaseButtonState();
        }
    }

    /**
     * Indices outside 0..2 are ignored. The panel is swapped before the refreshes so claim states
     * and the special attachment apply to the newly shown offer.
     */
    private void selectOffer(int offerIndex) {
        if (offerIndex < 0 || offerIndex >= 3) {
            return;
        }

        selectedOfferIndex = offerIndex;
        DailyRewardsContainer targetContainer = getRewardsContainer(offerIndex);
        contentContainer.setActor(targetContainer);
        refreshPresenterTextMeta();
        refreshDailyClaimStates();
        refreshPurchaseButtonState();
        refreshTimerState();
        refreshSpecialAttachment();
        // The reward pop-in animation is posted to run on a later pass of the application loop
        // rather than inside this call.
        Gdx.app.postRunnable(targetContainer::animateRewardsSequentially);
    }

    /**
     * For each of the three offers, shows its price or hides the tab content when the cost or SKU
     * is missing. A tab shows the checkmark only when the offer is purchased and days 1 to 3 are
     * all claimed; for example, purchased with days 1 and 2 claimed still shows the price.
     */
    private void refreshCostTabs() {
        Array<TrioOfferDescriptionData.TrioSingleOfferData> offers = trioOfferDescriptionData.getOffers();
        TrioOffersManager manager = API.get(TrioOffersManager.class);
        for (int i = 0; i < 3; i++) {
            TrioTabCostTable tabCostTable = tabCostTables.get(i);
            Cost<ICurrency> cost = offers.get(i).getCost();
            if (cost == null) {
                log.error("Trio offer {} has no cost", i);
                tabCostTable.setCost(null);
                tabCostTable.setClaimed(false);
                tabCostTable.setVisible(false);
                continue;
            }

            String sku = cost.getSku();
            if (sku == null || sku.isEmpty()) {
                log.error("Trio offer {} has no sku", i);
                tabCostTable.setCost(null);
                tabCostTable.setClaimed(false);
                tabCostTable.setVisible(false);
                continue;
            }

            boolean claimed = manager != null
                    && manager.isPurchased(trioOfferDescriptionData, i)
                    && isOfferFullyClaimed(manager, i);
            tabCostTable.setClaimed(claimed);
            tabCostTable.setCost(cost);
            tabCostTable.setVisible(true);
        }
    }

    /**
     * Relies on the caller having checked that there are at least three offers; each panel frees
     * its old widgets before building new ones.
     */
    private void refreshDailyRewardsData() {
        Array<TrioOfferDescriptionData.TrioSingleOfferData> offers = trioOfferDescriptionData.getOffers();
        for (int i = 0; i < 3; i++) {
            TrioOfferDescriptionData.TrioSingleOfferData singleOfferData = offers.get(i);
            getRewardsContainer(i).setData(singleOfferData);
        }
    }

    /**
     * Sets every day's state for all three offers: claimed days become CLAIMED, the manager's next
     * claimable day of a purchased offer becomes CLAIMABLE with a claim callback, and all others
     * PROGRESS. Example: purchased, day 1 claimed, next day 2 gives CLAIMED, CLAIMABLE, PROGRESS
     * and shows the tab's dot. LOCKED is never chosen here.
     */
    private void refreshDailyClaimStates() {
        if (tabsSegment == null) {
            return;
        }

        // Without description data or a manager there is nothing to claim, so all notification
        // dots are turned off and the day widgets are left as they are.
        if (trioOfferDescriptionData == null) {
            for (int i = 0; i < 3; i++) {
                tabsSegment.setTabNotificationVisible(i, false);
            }
            return;
        }

        TrioOffersManager manager = API.get(TrioOffersManager.class);
        if (manager == null) {
            for (int i = 0; i < 3; i++) {
                tabsSegment.setTabNotificationVisible(i, false);
            }
            return;
        }

        for (int i = 0; i < 3; i++) {
            DailyRewardsContainer container = getRewardsContainer(i);
            if (container == null) {
                tabsSegment.setTabNotificationVisible(i, false);
                continue;
            }
            boolean purchased = manager.isPurchased(trioOfferDescriptionData, i);
            int nextDayToClaim = manager.getNextClaimableDay(trioOfferDescriptionData, i);

            boolean hasClaimable = false;
            boolean allClaimed = true;
            for (int day = 1; day <= 3; day++) {
                boolean claimed = manager.isClaimed(trioOfferDescriptionData, i, day);
                IClaimableContainer.State state;
                Runnable onClaim = null;

                if (claimed) {
                    state = IClaimableContainer.State.CLAIMED;
                } else if (purchased && day == nextDayToClaim) {
                    state = IClaimableContainer.State.CLAIMABLE;
                    // Copies for the lambda, which needs values that don't change after capture.
                    int offerIndex = i;
                    int claimDay = day;
                    onClaim = () -> {
                        // Once the manager finishes the claim, its callback recomputes every
                        // state; the line after the call marks the day claimed in the panel
                        // without waiting for that.
                        manager.claimNextDay(trioOfferDescriptionData, offerIndex, campaignId, null, () -> {
                            refreshDailyClaimStates();
                        });
                        // Instant animation update
                        container.setDayState(claimDay, IClaimableContainer.State.CLAIMED, null);
                    };
                    hasClaimable = true;
                } else {
                    state = IClaimableContainer.State.PROGRESS;
                }

                container.setDayState(day, state, onClaim);
            }

            // Dot is shown only when some day of this offer is CLAIMABLE, so unpurchased or fully
            // claimed offers show none.
            tabsSegment.setTabNotificationVisible(i, hasClaimable);
            allClaimed = purchased && isOfferFullyClaimed(manager, i);
            tabCostTables.get(i).setClaimed(allClaimed);
        }
    }

    /**
     * Runs a chain of guards before buying; each failed guard refreshes the button so it matches
     * the state that stopped the purchase. The selected index is copied so the success callback
     * refers to the offer actually bought even if the user switches tabs meanwhile.
     */
    private void onPurchaseClicked() {
        if (trioOfferDescriptionData == null) {
            return;
        }

        if (isPurchaseBlocked()) {
            refreshPurchaseButtonState();
            return;
        }

        TrioOffersManager manager = API.get(TrioOffersManager.class);
        if (manager == null) {
            return;
        }

        Array<TrioOfferDescriptionData.TrioSingleOfferData> offers = trioOfferDescriptionData.getOffers();
        if (offers == null || selectedOfferIndex < 0 || selectedOfferIndex >= offers.size) {
            refreshPurchaseButtonState();
            return;
        }

        TrioOfferDescriptionData.TrioSingleOfferData singleOfferData = offers.get(selectedOfferIndex);
        if (singleOfferData == null) {
            refreshPurchaseButtonState();
            return;
        }

        Cost<ICurrency> cost = singleOfferData.getCost();
        if (cost == null) {
            log.error("Trio offer {} has no cost", selectedOfferIndex);
            refreshPurchaseButtonState();
            return;
        }

        String sku = cost.getSku();
        if (sku == null || sku.isEmpty()) {
            log.error("Trio offer {} has no sku", selectedOfferIndex);
            refreshPurchaseButtonState();
            return;
        }

        int selectedSnapshot = selectedOfferIndex;
        if (!manager.canPurchase(trioOfferDescriptionData, selectedSnapshot)) {
            refreshPurchaseButtonState();
            return;
        }

        // Set before startPurchase so the button is already disabled during the purchase flow; a
        // second click is rejected by isPurchaseBlocked.
        purchaseRequested = true;
        refreshPurchaseButtonState();

        // If the purchase starts, purchaseRequested stays true until onPurchaseSuccess or the next
        // unlock event clears it.
        boolean started = manager.startPurchase(
                trioOfferDescriptionData,
                selectedSnapshot,
                campaignId,
                purchaseButton,
                () -> onPurchaseSuccess(selectedSnapshot)
        );

        if (!started) {
            purchaseRequested = false;
            refreshPurchaseButtonState();
        }
    }

    /**
     * Clears the in-progress flag, then refreshes the UI; if the dialog is already hidden the
     * refresh is skipped and the flag alone changes.
     */
    private void onPurchaseSuccess(int offerIndex) {
        purchaseRequested = false;
        refreshUIAfterPurchase(offerIndex);
    }

    /**
     * Decides the button's look for the selected offer. It is hidden when there is no data, the
     * index is invalid, or the cost or SKU is missing; it is visible but disabled when the manager
     * is absent, the offer is already purchased, a purchase is blocked, or canPurchase says no;
     * otherwise enabled.
     */
    private void refreshPurchaseButtonState() {
        if (purchaseButton == null) {
            return;
        }

        // Text is reset on every refresh, so any text the purchase flow may have set on the button
        // is replaced.
        purchaseButton.setText(I18NKeys.PURCHASE.getKey());

        if (trioOfferDescriptionData == null) {
            purchaseButton.disable();
            purchaseButton.setVisible(false);
            return;
        }

        purchaseButton.setVisible(true);

        Array<TrioOfferDescriptionData.TrioSingleOfferData> offers = trioOfferDescriptionData.getOffers();
        if (offers == null || selectedOfferIndex < 0 || selectedOfferIndex >= offers.size) {
            purchaseButton.disable();
            purchaseButton.setVisible(false);
            return;
        }

        TrioOfferDescriptionData.TrioSingleOfferData singleOfferData = offers.get(selectedOfferIndex);
        Cost<ICurrency> cost = singleOfferData.getCost();
        if (cost == null) {
            log.error("Trio offer {} has no cost", selectedOfferIndex);
            purchaseButton.disable();
            purchaseButton.setVisible(false);
            return;
        }

        String sku = cost.getSku();
        if (sku == null || sku.isEmpty()) {
            log.error("Trio offer {} has no sku", selectedOfferIndex);
            purchaseButton.disable();
            purchaseButton.setVisible(false);
            return;
        }

        TrioOffersManager manager = API.get(TrioOffersManager.class);
        if (manager == null) {
            purchaseButton.disable();
            return;
        }

        if (manager.isPurchased(trioOfferDescriptionData, selectedOfferIndex)) {
            purchaseButton.disable();
            return;
        }
        if (isPurchaseBlocked()) {
            purchaseButton.disable();
            return;
        }

        if (manager.canPurchase(trioOfferDescriptionData, selectedOfferIndex)) {
            purchaseButton.enable();
        } else {
            purchaseButton.disable();
        }
    }

    /**
     * Blocked either by this dialog's own purchase in progress or by an external shop lock.
     */
    private boolean isPurchaseBlocked() {
        return purchaseRequested || shopItemsLocked;
    }

    /**
     * Checks visibility both now and inside the posted task, because the dialog can close before
     * the task runs. Claim states are refreshed before the cost tabs, and both recompute the
     * checkmark from the same manager data.
     */
    private void refreshUIAfterPurchase(int offerIndex) {
        if (!isShown()) {
            return;
        }
        Gdx.app.postRunnable(() -> {
            if (!isShown()) {
                return;
            }
            refreshDailyClaimStates();
            refreshPurchaseButtonState();
            refreshTimerState();
            refreshCostTabs();
        });
    }

    /**
     * Selecting the tab in the segment may fire its onSelect, which already calls selectOffer.
     * Example: previous 0, initial 2 and the callback fires, so the index becomes 2 and no second
     * call is made; if it did not fire, the index stays 0 and selectOffer runs here. When the tab
     * was already selected, selectOffer always runs so the new data is shown.
     */
    private void selectInitialOfferTab() {
        int initialTab = resolveInitialOfferIndex();
        int previouslySelected = selectedOfferIndex;
        tabsSegment.selectTab(initialTab);
        if (selectedOfferIndex != initialTab || previouslySelected == initialTab) {
            selectOffer(initialTab);
        }
    }

    /**
     * Picks the starting tab: first a purchased offer whose next claimable day is within 1..3 and
     * not yet claimed, then the first unpurchased offer, else 0. Example: offer 0 purchased with
     * all days claimed, offer 1 purchased with day 2 open gives 1.
     */
    private int resolveInitialOfferIndex() {
        if (trioOfferDescriptionData == null) {
            return 0;
        }

        TrioOffersManager manager = API.get(TrioOffersManager.class);
        if (manager == null) {
            return 0;
        }

        // First preference: purchased offer having next claimable reward.
        for (int offerIndex = 0; offerIndex < 3; offerIndex++) {
            if (!manager.isPurchased(trioOfferDescriptionData, offerIndex)) {
                continue;
            }
            int nextDay = manager.getNextClaimableDay(trioOfferDescriptionData, offerIndex);
            if (nextDay > 0
                    && nextDay <= 3
                    && !manager.isClaimed(trioOfferDescriptionData, offerIndex, nextDay)) {
                return offerIndex;
            }
        }

        // Second preference: first unpurchased offer.
        for (int offerIndex = 0; offerIndex < 3; offerIndex++) {
            if (!manager.isPurchased(trioOfferDescriptionData, offerIndex)) {
                return offerIndex;
            }
        }

        // Fallback to the first tab.
        return 0;
    }

    /**
     * True only with a manager and data, the offer purchased, and each of days 1, 2 and 3 claimed.
     */
    private boolean isOfferFullyClaimed(TrioOffersManager manager, int offerIndex) {
        if (manager == null || trioOfferDescriptionData == null) {
            return false;
        }
        if (!manager.isPurchased(trioOfferDescriptionData, offerIndex)) {
            return false;
        }
        for (int day = 1; day <= 3; day++) {
            if (!manager.isClaimed(trioOfferDescriptionData, offerIndex, day)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Indices missing from the map fall back to the first panel; null is returned only when no
     * panels were built.
     */
    private DailyRewardsContainer getRewardsContainer(int offerIndex) {
        DailyRewardsContainer container = tabToDailyRewardsContainer.get(offerIndex);
        if (container == null && dailyRewardsContainers.size > 0) {
            return dailyRewardsContainers.first();
        }
        return container;
    }

    /**
     * Presenter text maps are keyed from 1, so offer 0 reads key 1; a missing key gives an empty
     * label instead of failing.
     */
    private void refreshPresenterTextMeta() {
        if (trioOfferPresenterData == null) {
            offerTitleLabel.setText("");
            profitBoostLabel.setText("");
            infoLabel.setText("");
            return;
        }

        int localizedIndex = selectedOfferIndex + 1;
        offerTitleLabel.setText(trioOfferPresenterData.getTitles().get(localizedIndex, ""));
        profitBoostLabel.setText(trioOfferPresenterData.getBonuses().get(localizedIndex, ""));
        infoLabel.setText(trioOfferPresenterData.getBottoms().get(localizedIndex, ""));
    }

    /**
     * Cleared first so special rewards from earlier data never carry over; the loop stops at three
     * offers or at the list's end, whichever comes first.
     */
    private void cacheSpecialPayloads() {
        specialPayloadByOffer.clear();

        if (trioOfferDescriptionData == null || trioOfferDescriptionData.getOffers() == null) {
            return;
        }

        Array<TrioOfferDescriptionData.TrioSingleOfferData> offers = trioOfferDescriptionData.getOffers();
        for (int offerIndex = 0; offerIndex < 3 && offerIndex < offers.size; offerIndex++) {
            TrioOfferDescriptionData.TrioSingleOfferData offerData = offers.get(offerIndex);
            ARewardPayload special = resolveSpecialPayload(offerData);
            if (special != null) {
                specialPayloadByOffer.put(offerIndex, special);
            }
        }
    }

    /**
     * Scans days 1 to 3 in order and each day's rewards in list order, returning the first reward
     * flagged special. Example: no special on day 1 and two on day 2 returns day 2's first one;
     * days missing from the map are skipped.
     */
    private ARewardPayload resolveSpecialPayload(TrioOfferDescriptionData.TrioSingleOfferData offerData) {
        if (offerData == null || offerData.getRewardPayloads() == null) {
            return null;
        }

        IntMap<RewardPayload> rewardPayloadIntMap = offerData.getRewardPayloads();
        for (int day = 1; day <= 3; day++) {
            RewardPayload rewardPayload = rewardPayloadIntMap.get(day);
            if (rewardPayload == null || rewardPayload.getRewards() == null) {
                continue;
            }

            for (ARewardPayload reward : rewardPayload.getRewards()) {
                if (reward != null && reward.isSpecial()) {
                    return reward;
                }
            }
        }

        return null;
    }

    /**
     * Chooses what hangs on the background bone for the selected offer: the pet skeleton for a pet
     * payload with a name, the icon image for other payloads with an icon, otherwise nothing.
     */
    private void refreshSpecialAttachment() {
        if (trioOfferDescriptionData == null) {
            clearSpecialAttachment();
            return;
        }

        ARewardPayload specialPayload = specialPayloadByOffer.get(selectedOfferIndex);
        if (specialPayload == null) {
            clearSpecialAttachment();
            return;
        }

        if (specialPayload instanceof PetPayload) {
            String petName = ((PetPayload) specialPayload).getName();
            if (petName == null || petName.isEmpty()) {
                clearSpecialAttachment();
                return;
            }

            // Tracks are cleared and the skin is set to null before the pet's skin, so the slots
            // take the new skin's attachments instead of keeping ones from the previous pet; the
            // setup pose reset and replayed idle then restart it cleanly.
            specialAttachmentPetSpine.getState().clearTracks();
            specialAttachmentPetSpine.getSkeleton().setSkin((Skin) null);
            specialAttachmentPetSpine.getSkeleton().setSkin(petName);
            specialAttachmentPetSpine.getSkeleton().setSlotsToSetupPose();
            specialAttachmentPetSpine.playAnimation("idle", true);
            attachSpecialAttachment(specialAttachmentPetSpine);
            return;
        }

        if (specialPayload.getIcon() == null) {
            clearSpecialAttachment();
            return;
        }

        specialAttachmentImage.setDrawable(specialPayload.getIcon());
        attachSpecialAttachment(specialAttachmentImageWrapper);
    }

    /**
     * Re-attaching the actor already on the bone does nothing, which is why the pet skeleton's
     * skin is changed before this call; any other actor replaces the current one.
     */
    private void attachSpecialAttachment(Actor actor) {
        if (actor == null) {
            clearSpecialAttachment();
            return;
        }

        if (currentSpecialAttachment == actor) {
            return;
        }

        clearSpecialAttachment();
        backgroundSpine.attachActorToBone(SPECIAL_REWARD_BONE, actor);
        currentSpecialAttachment = actor;
    }

    /**
     * No-op when nothing is attached, so it can be called freely from every reset path.
     */
    private void clearSpecialAttachment() {
        if (currentSpecialAttachment == null) {
            return;
        }

        backgroundSpine.detachActorFromBone(SPECIAL_REWARD_BONE);
        currentSpecialAttachment = null;
    }

    /**
     * Shows a countdown to the campaign's end time; with no campaign id or a non-positive end
     * timestamp the timer is stopped and hidden instead.
     */
    private void refreshTimerState() {
        if (timerWidget == null) {
            return;
        }
        if (campaignId == null || campaignId.isEmpty()) {
            hideTimer();
            return;
        }

        long endTs = OffersManager.resolveEndTimestampMillisForCampaign(campaignId);
        if (endTs <= 0L) {
            hideTimer();
            return;
        }

        // The widget counts down to this absolute millisecond timestamp, and resume() restarts it
        // after a previous stop().
        timerWidget.setUntilTimestampMode(endTs);
        timerWidget.resume();
        timerWidget.setVisible(true);
    }

    private void hideTimer() {
        if (timerWidget != null) {
            timerWidget.stop();
            timerWidget.setVisible(false);
        }
    }

    @Override
    public void show() {
        // Posts a global audio event after the base dialog has shown.
        super.show();
        AudioManager.controller().postGlobalEvent(2810679701L);
    }

    @Override
    public void hide() {
        // Posts a global audio event after the base dialog has hidden.
        super.hide();
        AudioManager.controller().postGlobalEvent(1688798286L);
    }

    /**
     * Panel for one offer: three day columns keyed 1 to 3, each holding pooled reward widgets,
     * over a decorative pattern layer and under a day banner.
     */
    public static class DailyRewardsContainer extends BorderedTable implements IDataContainer<TrioOfferDescriptionData.TrioSingleOfferData> {

        /**
         * Keys are day numbers 1..3, matching the day keys of the offer's reward map and the
         * manager's day numbers.
         */
        private final IntMap<WidgetsContainer<ClaimableRewardContainer>> dailyRewardsContainers;

        public DailyRewardsContainer() {
            dailyRewardsContainers = new IntMap<>();

            Table patternLayer = constructPatternLayer();
            Table dayBannerLayer = constructDayBannerLayer();

            Table rewardsSegment = new Table();
            rewardsSegment.padBottom(68);
            rewardsSegment.defaults().space(120);
            for (int i = 0; i < 3; i++) {
                WidgetsContainer<ClaimableRewardContainer> widgetsContainer = new WidgetsContainer<>(1);
                widgetsContainer.defaults().size(246, 252).space(48);
                // Stored as i + 1 so columns are found by day number, not by zero-based index.
                dailyRewardsContainers.put(i + 1, widgetsContainer);
                rewardsSegment.add(widgetsContainer);
            }

            // A pressed scale of 1 means the panel does not shrink when pressed.
            setPressedScale(1f);
            setBackground(Squircle.SQUIRCLE_60_100.getDrawable(Color.valueOf("#d9c6a8")));
            setBorderDrawable(Resources.getDrawable("ui-offer-trio-bg-stroke"));

            // Draw order follows add order: pattern first, then the rewards cell, then the banner
            // above, and finally the border brought to the front over everything.
            addActor(patternLayer);
            // The rewards row takes the banner's preferred width and sits at the bottom of the
            // panel.
            add(rewardsSegment).width(dayBannerLayer.getPrefWidth()).expandY().bottom();
            addActor(dayBannerLayer);
            bringBorderFront();
        }

        /**
         * Builds the header with "day N" labels for 1, 2 and 3 separated by two bars, above a row
         * of triangles; the wrapper fills the panel and pins this to the top.
         */
        private Table constructDayBannerLayer() {
            // Banner
            ILabel day1Label = Labels.make(GameFont.BOLD_40, Color.valueOf("#2d1d1acc"), I18NKeys.DAY_N.getKey());
            day1Label.format(1);
            ILabel day2Label = Labels.make(GameFont.BOLD_40, Color.valueOf("#2d1d1acc"), I18NKeys.DAY_N.getKey());
            day2Label.format(2);
            ILabel day3Label = Labels.make(GameFont.BOLD_40, Color.valueOf("#2d1d1acc"), I18NKeys.DAY_N.getKey());
            day3Label.format(3);
            Image seperator1 = new Image(Squircle.SQUIRCLE_6.getDrawable(Color.valueOf("#baa485")));
            Image seperator2 = new Image(Squircle.SQUIRCLE_6.getDrawable(Color.valueOf("#baa485")));

            Table bannerTriangleTable = constructBannerTrianglesSegment();

            Table bannerDayHeaderTable = new Table();
            bannerDayHeaderTable.setBackground(Squircle.SQUIRCLE_70_TOP.getDrawable(Color.valueOf("#ffebda")));
            bannerDayHeaderTable.pad(40, 120, 0, 120).defaults().expand().top();
            bannerDayHeaderTable.add(day1Label);
            bannerDayHeaderTable.add(seperator1).size(12, 60).padTop(10);
            bannerDayHeaderTable.add(day2Label);
            bannerDayHeaderTable.add(seperator2).size(12, 60).padTop(10);
            bannerDayHeaderTable.add(day3Label);

            Table dayLabelsSegment = new Table();
            dayLabelsSegment.add(bannerDayHeaderTable).growX().height(85);
            dayLabelsSegment.row();
            dayLabelsSegment.add(bannerTriangleTable);
            // Puts the triangle row behind the header within their shared parent.
            bannerTriangleTable.toBack();

            Table bannerTableWrapper = new Table();
            bannerTableWrapper.setFillParent(true);
            bannerTableWrapper.pad(1);
            bannerTableWrapper.add(dayLabelsSegment).growX().expandY().top();

            return bannerTableWrapper;
        }

        /**
         * Ten full triangles and one half triangle, each in a 115 by 72 cell, form an
         * 1265-unit-wide row.
         */
        private Table constructBannerTrianglesSegment() {
            Table table = new Table();
            table.defaults().size(115f, 72f);
            for (int i = 0; i < 10; i++) {
                table.add(new Image(Resources.getDrawable("ui-offer-trio-bg-triangle-full", Color.valueOf("#ffebda"))));
            }
            table.add(new Image(Resources.getDrawable("ui-offer-trio-bg-triangle-half", Color.valueOf("#ffebda"))));
            return table;
        }

        /**
         * Twelve decorative icons with fixed sizes and absolute positions; they are added as plain
         * actors, so the fill-parent table does not lay them out and the order of addActor calls
         * sets their draw order.
         */
        private Table constructPatternLayer() {
            Image icon1 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-2", Color.valueOf("#baa485")));
            Image icon2 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-1", Color.valueOf("#baa485")));
            Image icon3 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-2", Color.valueOf("#baa485")));
            Image icon4 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-1", Color.valueOf("#baa485")));
            Image icon5 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-4", Color.valueOf("#baa485")));
            Image icon6 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-4", Color.valueOf("#baa485")));
            Image icon7 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-5", Color.valueOf("#baa485")));
            Image icon8 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-5", Color.valueOf("#baa485")));
            Image icon9 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-3", Color.valueOf("#baa485")));
            Image icon10 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-7", Color.valueOf("#baa485")));
            Image icon11 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-3", Color.valueOf("#baa485")));
            Image icon12 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-6", Color.valueOf("#baa485")));

            icon1.setSize(56, 43);
            icon2.setSize(53, 35);
            icon3.setSize(56, 43);
            icon4.setSize(53, 35);
            icon5.setSize(33, 65);
            icon6.setSize(33, 65);
            icon7.setSize(51, 60);
            icon8.setSize(51, 60);
            icon9.setSize(24, 87);
            icon9.setOrigin(Align.center);
            // With the origin centered, a scale of -1 on X mirrors this icon in place.
            icon9.setScaleX(-1);
            icon10.setSize(94, 95);
            icon11.setSize(24, 87);
            icon12.setSize(94, 133);

            icon1.setPosition(145, 620);
            icon2.setPosition(620, 625);
            icon3.setPosition(950, 620);
            icon4.setPosition(1195, 625);
            icon5.setPosition(85, 509);
            icon6.setPosition(847, 485);
            icon7.setPosition(358, 315);
            icon8.setPosition(1120, 275);
            icon9.setPosition(11, 165);
            icon10.setPosition(10, 10);
            icon11.setPosition(1250, 446);
            icon12.setPosition(1181, 10);

            Table table = new Table();
            table.setFillParent(true);
            table.addActor(icon1);
            table.addActor(icon2);
            table.addActor(icon3);
            table.addActor(icon4);
            table.addActor(icon9);
            table.addActor(icon10);
            table.addActor(icon11);
            table.addActor(icon12);
            table.addActor(icon5);
            table.addActor(icon6);
            table.addActor(icon7);
            table.addActor(icon8);

            return table;
        }

        @Override
        public void setData(TrioOfferDescriptionData.TrioSingleOfferData trioSingleOfferData) {
            setEmpty();

            if (trioSingleOfferData == null) {
                return;
            }

            IntMap<RewardPayload> rewardPayloadIntMap = trioSingleOfferData.getRewardPayloads();
            if (rewardPayloadIntMap == null) {
                return;
            }

            for (IntMap.Entry<RewardPayload> payloadEntry : rewardPayloadIntMap) {
                int day = payloadEntry.key;
                RewardPayload rewardPayload = payloadEntry.value;
                WidgetsContainer<ClaimableRewardContainer> dayContainer = dailyRewardsContainers.get(day);
                if (dayContainer == null || rewardPayload == null) {
                    continue;
                }

                for (ARewardPayload reward : rewardPayload.getRewards()) {
                    ClaimableRewardContainer rewardContainer = Pooling.WIDGET_POOL.obtain(ClaimableRewardContainer.class);
                    rewardContainer.setOrigin(Align.center);
                    rewardContainer.setReward(reward, false);
                    dayContainer.add(rewardContainer);
                }
            }
        }

        /**
         * Gives every reward widget of the day the same state and claim callback; unknown days are
         * ignored. CLAIMABLE, CLAIMED and LOCKED map to their setters, and any other state shows
         * progress.
         */
        public void setDayState(int day, IClaimableContainer.State state, Runnable onClaimClicked) {
            WidgetsContainer<ClaimableRewardContainer> container = dailyRewardsContainers.get(day);
            if (container == null) {
                return;
            }

            for (ClaimableRewardContainer rewardContainer : container.getWidgets()) {
                rewardContainer.setOnClaim(onClaimClicked);
                switch (state) {
                    case CLAIMABLE -> rewardContainer.setClaimableState();
                    case CLAIMED -> rewardContainer.setClaimedState();
                    case LOCKED -> rewardContainer.setLockedState();
                    default -> rewardContainer.setProgressState();
                }
            }
        }

        /**
         * Stops running animations, then pops each widget in with a delay growing by 0.05 per
         * widget across all days. Example: two rewards on day 1 and one on day 2 start at 0, 0.05
         * and 0.10.
         */
        public void animateRewardsSequentially() {
            clearRewardAnimations();
            int index = 0;
            for (int day = 1; day <= 3; day++) {
                WidgetsContainer<ClaimableRewardContainer> container = dailyRewardsContainers.get(day);
                if (container == null) {
                    continue;
                }
                for (ClaimableRewardContainer rewardContainer : container.getWidgets()) {
                    MiscUtils.boinkActor(
                            rewardContainer,
                            0.45f,
                            index * 0.05f,
                            0.12f,
                            false,
                            null,
                            Interpolation.sineOut
                    );
                    index++;
                }
            }
        }

        /**
         * Clears every action on the day widgets, so an unfinished pop-in from an earlier
         * selection cannot overlap a new one.
         */
        private void clearRewardAnimations() {
            for (int day = 1; day <= 3; day++) {
                WidgetsContainer<ClaimableRewardContainer> container = dailyRewardsContainers.get(day);
                if (container == null) {
                    continue;
                }
                for (ClaimableRewardContainer rewardContainer : container.getWidgets()) {
                    rewardContainer.clearActions();
                }
            }
        }

        @Override
        public void setEmpty() {
            for (WidgetsContainer<ClaimableRewardContainer> container : dailyRewardsContainers.values()) {
                container.freeChildren();
            }
        }
    }

    /**
     * Price content of one tab: a currency or state icon next to a count label. It follows
     * cost-state changes while attached to a parent, shows a checkmark once claimed, animates dots
     * when no price text is available, and recomputes its text each frame during cooldown.
     */
    public static class TrioTabCostTable extends PressableTable {

        /**
         * Checkmark size, larger than the 75-unit icon used for prices.
         */
        private static final float CLAIMED_ICON_SIZE = 110f;

        private final Image currencyImage;
        private final ILabel countLabel;
        private final Cell<Image> currencyImageCell;
        private final Cell<ILabel> countLabelCell;
        private final Drawable adWatchDrawable;
        private final Drawable timerDrawable;
        private final Drawable claimedDrawable;
        private final Drawable deselectedBackgroundDrawable;
        private final Drawable selectedBackgroundDrawable;
        /**
         * Calls updateState when the cost state changes; attached and detached together with the
         * table's parent.
         */
        private final CostOffsetButtonCostStateSubscription costStateSubscription;

        private Cost<ICurrency> cost;
        private boolean claimed;
        /**
         * Null when there is no cost, when claimed, or when no state can be resolved; act and
         * updateCountText do nothing useful while it is null.
         */
        private CostState currentState;

        /**
         * Only the outer dialog creates these; the table itself takes no touches.
         */
        private TrioTabCostTable() {
            setTouchable(Touchable.disabled);
            defaults().space(10f).center();

            currencyImage = new Image();
            currencyImage.setScaling(Scaling.fit);

            countLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor());
            countLabel.setAlignment(Align.center);

            // Cells are kept so setCost and updateState can collapse or resize the icon and
            // padding later.
            currencyImageCell = add(currencyImage).size(75f);
            countLabelCell = add(countLabel);

            adWatchDrawable = Resources.getDrawable("ui-ads-icon");
            timerDrawable = Resources.getDrawable("ui-time-icon");
            claimedDrawable = Resources.getDrawable("ui-juicy-checkmark");
            deselectedBackgroundDrawable = Resources.getDrawable("ui-offer-trio-price-bg-deselected");
            selectedBackgroundDrawable = Resources.getDrawable("ui-offer-trio-price-bg-selected");
            setBackground(deselectedBackgroundDrawable);
            costStateSubscription = new CostOffsetButtonCostStateSubscription(this::updateState);
        }

        private void setSelectedStyle(boolean selected) {
            if (selected) {
                setBackground(selectedBackgroundDrawable);
            } else {
                setBackground(deselectedBackgroundDrawable);
            }
        }

        /**
         * A null cost collapses the icon cell, stops any dots animation and hides the label;
         * otherwise the label becomes visible and the state is resolved.
         */
        private void setCost(Cost<ICurrency> cost) {
            this.cost = cost;
            costStateSubscription.setCost(cost);
            if (cost == null) {
                currentState = null;
                currencyImage.setDrawable(null);
                currencyImageCell.size(0f).padRight(0f);
                countLabelCell.padLeft(0f);
                countLabel.clearActions();
                countLabel.setVisible(false);
                countLabel.setText("");
                return;
            }
            countLabel.setVisible(true);
            updateState();
        }

        /**
         * Stores the flag and re-renders, since a claimed table shows only the checkmark.
         */
        private void setClaimed(boolean claimed) {
            this.claimed = claimed;
            updateState();
        }

        @Override
        protected void setParent(Group parent) {
            super.setParent(parent);
            if (parent == null) {
                costStateSubscription.detach();
            } else {
                costStateSubscription.attach();
            }
        }

        @Override
        public boolean remove() {
            costStateSubscription.detach();
            return super.remove();
        }

        /**
         * Claimed overrides the price with a 110-unit checkmark and hidden label. Otherwise the
         * state is resolved from the cost; its icon gets 8 units of padding on each side, or the
         * icon cell collapses to zero when no icon applies.
         */
        private void updateState() {
            if (cost == null) {
                currentState = null;
                return;
            }

            if (claimed) {
                currentState = null;
                countLabel.clearActions();
                countLabel.setVisible(false);
                countLabel.setText("");
                countLabelCell.padLeft(0f);
                currencyImage.setDrawable(claimedDrawable);
                currencyImageCell.size(CLAIMED_ICON_SIZE).padRight(0f);
                return;
            }

            countLabel.setVisible(true);
            currentState = CostOffsetButtonCostLogic.resolveState(cost);
            if (currentState == null) {
                return;
            }

            Drawable stateDrawable = CostOffsetButtonCostLogic.resolveStateIcon(cost, currentState, adWatchDrawable, timerDrawable);
            currencyImage.setDrawable(stateDrawable);
            if (stateDrawable == null) {
                currencyImageCell.size(0f).padRight(0f);
                countLabelCell.padLeft(0f);
            } else {
                currencyImageCell.size(75f).padRight(8f);
                countLabelCell.padLeft(8f);
            }
            updateCountText();
        }

        /**
         * A null text from the cost logic starts the dots animation; a real text first clears that
         * animation so it cannot overwrite the price.
         */
        private void updateCountText() {
            if (cost == null || currentState == null) {
                return;
            }

            String stateText = CostOffsetButtonCostLogic.resolveStateCountText(
                    cost,
                    currentState,
                    CostOffsetButton.DEFAULT_FORMATTER,
                    false
            );
            if (stateText == null) {
                startUnavailablePriceAnimation();
                return;
            }

            countLabel.clearActions();
            countLabel.setText(stateText);
        }

        /**
         * Shows ".", ".." and "..." in turn, 0.35 seconds apart, repeating every 1.05 seconds
         * until clearActions is called.
         */
        private void startUnavailablePriceAnimation() {
            countLabel.clearActions();
            countLabel.addAction(Actions.forever(Actions.sequence(
                    Actions.delay(0.35f),
                    Actions.run(() -> countLabel.setText(".")),
                    Actions.delay(0.35f),
                    Actions.run(() -> countLabel.setText("..")),
                    Actions.delay(0.35f),
                    Actions.run(() -> countLabel.setText("..."))
            )));
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            if (currentState == CostState.COOLDOWN) {
                updateCountText();
            }
        }
    }

}
