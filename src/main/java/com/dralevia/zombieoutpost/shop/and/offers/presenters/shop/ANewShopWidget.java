/*
 * Base shop-offer widget that links an offer's description data to a purchase flow and an optional
 * purchase-limit badge. setData stores the description, uses the offer id as the actor name and,
 * for supported description types, takes the reward payload; initialize stores the presenter data.
 * Both then refresh the badge. startTransaction hands the cost and payload to OffersManager, which
 * calls back customIAPProcess for IAP purchases or transactionFinished for others. Each callback
 * reports the purchase and redraws the badge. Subclasses react through the empty on...Set hooks
 * and may override the placement strings and the badge padding.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.offers.campaigns.OfferPurchaseRequest;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.code.CodeConfigurableOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.AShopWidgetOfferPresenterData;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

/**
 * Acts as its own scene actor and click target: getActor and getClickButton both return this
 * widget.
 */
public abstract class ANewShopWidget<P extends AOfferPresenterData> extends Table implements EventListener, IOfferPresenter<P> {

    /**
     * Serves two purposes: the extra top padding added while the badge shows, and the badge
     * image's fixed top offset. Overriding getLimitBadgePadTop changes only the padding.
     */
    private static final float DEFAULT_LIMIT_BADGE_PAD_TOP = 120f;

    /**
     * Defaults returned by the resolveTransaction methods and put into every purchase request
     * unless a subclass overrides them.
     */
    private static final String DEFAULT_TRANSACTION_PLACEMENT = "iap";
    private static final String DEFAULT_TRANSACTION_PLACEMENT_TYPE = "shop";
    private static final String DEFAULT_TRANSACTION_CONTEXT = "main";

    protected String offerId;
    protected String campaignId;

    protected AOfferDescriptionData descriptionData;
    protected P presenterData;
    protected RewardPayload payload;
    protected String sectionName;

    /**
     * Built lazily the first time a limit has to be shown, then kept at child index 0 so it draws
     * behind the widget's content.
     */
    protected Table limitBadgeLayer;
    private ILabel limitLabel;
    /**
     * Top padding without the badge, captured once on the first refresh. limitPadInitialized makes
     * sure that capture happens only once.
     */
    private float baseLimitPadTop;
    private boolean limitPadInitialized;
    private boolean fillRow;

    public String getOfferId() {
        return offerId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public RewardPayload getPayload() {
        return payload;
    }

    public P getPresenterData() {
        return presenterData;
    }

    public AOfferDescriptionData getDescriptionData() {
        return descriptionData;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public boolean isFillRow() {
        return fillRow;
    }

    public void setFillRow(boolean fillRow) {
        this.fillRow = fillRow;
    }

    /**
     * Registration happens at construction, so the widget receives events before any offer data is
     * set.
     */
    public ANewShopWidget() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    /**
     * Runs only for IAP costs, and only after OffersManager has processed the store transaction.
     * It calls use() on the cost, reports the purchase by SKU, then redraws the badge. Costs in
     * other currencies are reported through transactionFinished instead.
     */
    protected void customIAPProcess() {
        Cost cost = getCost();
        if (cost == null) return;

        if (cost.getCurrency() == Currency.IAP) {
            cost.use();

            OffersManager.get().getPurchaseManager().onOfferPurchased(offerId, cost.getSku());
            refreshLimitBadge();
        }
    }

    public void startTransaction() {
        startTransaction(1);
    }

    /**
     * Does nothing when getCost is null, which covers every description type except
     * SimpleOfferDescriptionData. The request names this widget as the source actor and sends the
     * outcome to one of two callbacks, depending on whether the cost is IAP.
     */
    public void startTransaction(int countToBuy) {
        Cost<ICurrency> cost = getCost();
        if (cost == null) return;

        String placement = resolveTransactionPlacement(cost);
        String placementType = resolveTransactionPlacementType(cost);
        String context = resolveTransactionContext(cost);

        OfferPurchaseRequest request = OfferPurchaseRequest.builder()
                .cost(cost)
                .payload(payload)
                .countToBuy(countToBuy)
                .offerId(offerId)
                .placement(placement)
                .placementType(placementType)
                .context(context)
                .sourceActor(this)
                .onIapTransactionProcessed(this::customIAPProcess)
                .onNonIapTransactionFinished(this::transactionFinished)
                .build();

        OffersManager.executeTransaction(request);
    }

    /**
     * Offers with no id are skipped. When the cost is missing, the purchase is still reported,
     * with an empty SKU and a null currency.
     */
    protected void transactionFinished() {
        if (offerId == null || offerId.isEmpty()) return;

        Cost cost = getCost();
        String purchaseSku = cost != null ? cost.getSku() : "";
        ICurrency currency = cost != null ? cost.getCurrency() : null;

        OffersManager.get().getPurchaseManager().onOfferPurchasedByCurrency(offerId, purchaseSku, currency);
        refreshLimitBadge();
    }

    /**
     * Only AShopWidgetOfferPresenterData can turn the badge on. Any other presenter type, or no
     * presenter data yet, keeps it hidden.
     */
    protected boolean shouldShowLimitBadge() {
        if (presenterData instanceof AShopWidgetOfferPresenterData) {
            return ((AShopWidgetOfferPresenterData) presenterData).isShowLimit();
        }
        return false;
    }

    /**
     * Also assigns limitLabel, which refreshLimitBadge writes to. The label is at the top left, 30
     * units down and 60 in. The layer ignores touches, so taps reach the widget beneath it.
     */
    protected Table constructLimitBadgeLayer() {
        limitLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
        limitLabel.setAlignment(Align.center);

        Table badgeTextLayer = new Table();
        badgeTextLayer.setFillParent(true);
        badgeTextLayer.add(limitLabel).expand().top().padTop(30).padLeft(60).left();

        Image badgeImage = new Image(Resources.getDrawable("ui-shop-limit-badge-new"));
        badgeImage.setScaling(Scaling.fit);
        badgeImage.setScale(2f);

        Table badgeLayer = new Table();
        badgeLayer.setFillParent(true);
        badgeLayer.setTouchable(Touchable.disabled);
        badgeLayer.add(badgeImage).expand().top().left().padTop(DEFAULT_LIMIT_BADGE_PAD_TOP);
        badgeLayer.addActor(badgeTextLayer);

        return badgeLayer;
    }

    /**
     * Can run before or after setData. Both refresh the badge, so whichever runs last sees the
     * presenter flag and the cost together.
     */
    @Override
    public void initialize(P presenterData) {
        this.presenterData = presenterData;
        onPresenterDataSet(presenterData);
        refreshLimitBadge();
    }

    @Override
    public void setData(AOfferDescriptionData descriptionData) {
        this.descriptionData = descriptionData;
        // A null description is stored, but the offerId, name and payload from an earlier call are
        // left in place.
        if (descriptionData == null) return;

        offerId = descriptionData.getId();
        setName(offerId);

        // An unsupported description type stops here, so neither the hook nor the badge refresh
        // runs.
        if (!applyDescriptionData(descriptionData)) return;

        onDescriptionDataSet(descriptionData);
        refreshLimitBadge();
    }

    /**
     * Returns offerId instead of the actor's stored name. The two match once setData has run.
     */
    @Override
    public String getName() {
        return offerId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
        onCampaignIdSet(campaignId);
    }

    protected void onCampaignIdSet(String campaignId) {
    }

    protected void onPresenterDataSet(P presenterData) {
    }

    protected void onDescriptionDataSet(AOfferDescriptionData descriptionData) {
    }

    /**
     * The base padding must be captured before any badge padding is applied. Example: with a base
     * top pad of 10, a limit of 5 and 2 used, the label reads "(3/5)" and the top pad becomes 130.
     * A cost without a limit hides the layer and puts the pad back to 10.
     */
    protected void refreshLimitBadge() {
        ensureLimitBasePadCaptured();

        if (!shouldShowLimitBadge()) {
            if (limitBadgeLayer != null) {
                limitBadgeLayer.setVisible(false);
            }
            applyLimitBadgePad(false);
            return;
        }

        Cost<ICurrency> cost = getCost();
        if (cost != null && cost.hasLimit()) {
            if (limitBadgeLayer == null) {
                limitBadgeLayer = constructLimitBadgeLayer();
            }

            // If the layer is not a child of this widget, it is inserted at index 0. Otherwise it
            // is moved behind any children added since.
            if (limitBadgeLayer.getParent() != this) {
                addActorAt(0, limitBadgeLayer);
            } else {
                limitBadgeLayer.toBack();
            }

            limitLabel.setText(MiscUtils.append("(", cost.getLimit() - cost.getUsed(), "/", cost.getLimit(), ")"));
            limitBadgeLayer.setVisible(true);
            applyLimitBadgePad(true);
        } else {
            if (limitBadgeLayer != null) {
                limitBadgeLayer.setVisible(false);
            }
            applyLimitBadgePad(false);
        }
    }

    private void ensureLimitBasePadCaptured() {
        if (limitPadInitialized) return;
        baseLimitPadTop = getPadTop();
        limitPadInitialized = true;
    }

    /**
     * Returns early when the padding already matches. Otherwise it sets the new padding and calls
     * invalidateHierarchy so parents re-measure the changed height. Padding set by other code
     * after the first refresh is replaced here whenever it differs from the target.
     */
    private void applyLimitBadgePad(boolean limitVisible) {
        float targetPadTop = baseLimitPadTop + (limitVisible ? getLimitBadgePadTop() : 0f);
        if (getPadTop() == targetPadTop) return;

        padTop(targetPadTop);
        invalidateHierarchy();
    }

    protected boolean isMultiDiamondPurchasable() {
        return descriptionData != null && descriptionData.isMultiDiamondPurchasable();
    }

    /**
     * Returns whether the type is supported. Simple descriptions supply the payload.
     * Code-configurable ones are accepted but set no payload here.
     */
    protected boolean applyDescriptionData(AOfferDescriptionData descriptionData) {
        if (descriptionData instanceof SimpleOfferDescriptionData) {
            SimpleOfferDescriptionData simpleData = (SimpleOfferDescriptionData) descriptionData;
            setOfferData(simpleData.getRewardPayload());
            return true;
        }

        if (descriptionData instanceof CodeConfigurableOfferDescriptionData) {
            return true;
        }

        return false;
    }

    /**
     * Only simple descriptions carry a cost. Every other type gets null, which turns off both
     * purchasing and the limit badge in this class.
     */
    public Cost<ICurrency> getCost() {
        if (!(descriptionData instanceof SimpleOfferDescriptionData)) return null;
        return ((SimpleOfferDescriptionData) descriptionData).getCost();
    }

    protected void setOfferData(RewardPayload payload) {
        this.payload = payload;
    }

    protected void setOfferData(Cost<ICurrency> cost, RewardPayload payload) {
        this.payload = payload;
    }

    protected float getLimitBadgePadTop() {
        return DEFAULT_LIMIT_BADGE_PAD_TOP;
    }

    /**
     * The cost is passed so overrides can choose values per cost; the defaults ignore it.
     */
    protected String resolveTransactionPlacement(Cost<ICurrency> cost) {
        return DEFAULT_TRANSACTION_PLACEMENT;
    }

    protected String resolveTransactionPlacementType(Cost<ICurrency> cost) {
        return DEFAULT_TRANSACTION_PLACEMENT_TYPE;
    }

    protected String resolveTransactionContext(Cost<ICurrency> cost) {
        return DEFAULT_TRANSACTION_CONTEXT;
    }

    public void onClick() {

    }

    @Override
    public Actor getActor() {
        return this;
    }

    public Table getClickButton() {
        return this;
    }

}
