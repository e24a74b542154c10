/*
 * Sets up inline offers and turns a tap on an inline offer widget into a purchase. The constructor
 * registers the inline presenter handler and placement handler with OffersManager and creates the
 * currency-dialog helper. Binding gives a widget a purchase callback. When it fires, a one-unit
 * purchase request is built from the offer data bound to the widget at that moment, currency
 * rewards are aimed at the widget's fly-out target, and the request is executed. Completion of
 * either an IAP or a non-IAP transaction is reported to the purchase manager.
 */
package com.dralevia.zombieoutpost.shop.and.offers.managers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.offers.campaigns.OfferPurchaseRequest;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.placements.inline.AInlineOfferPlacementData;
import com.dralevia.zombieoutpost.shop.and.offers.placements.inline.InlineOfferPlacementHandler;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.inline.offers.IInlineOfferPresenter;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.inline.offers.InlineOfferPresenterHandler;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.inline.AInlineOfferWidget;

public class InlineOfferManager {

    /**
     * These two tags label every purchase request built here, so inline purchases can be told
     * apart from other sources by context and placement type.
     */
    private static final String INLINE_CONTEXT = "main";
    private static final String INLINE_PLACEMENT_TYPE = "inline";

    /**
     * Created in the constructor. Its own constructor registers it for offer-data and dialog
     * events, which is how currency dialog offers start working.
     */
    private final CurrencyInlineOfferManager currencyInlineOfferManager;

    public InlineOfferManager() {
        OffersManager offersManager = OffersManager.get();
        offersManager.getPresenterManager().registerHandler(new InlineOfferPresenterHandler());
        // The handler is keyed by the abstract placement data class, so it serves every
        // AInlineOfferPlacementData subtype that the placement manager routes by this key.
        offersManager.getPlacementManager().registerHandler(new InlineOfferPlacementHandler(), AInlineOfferPlacementData.class);

        currencyInlineOfferManager = new CurrencyInlineOfferManager();
    }

    public void bindPurchaseCallback(String campaignId, String placementId, IInlineOfferPresenter inlineOffer) {
        // Presenters that are not AInlineOfferWidget instances are ignored and get no purchase
        // action.
        if (!(inlineOffer instanceof AInlineOfferWidget)) {
            return;
        }
        AInlineOfferWidget offerWidget = (AInlineOfferWidget) inlineOffer;
        // Only the campaign and placement ids are captured at bind time. The offer data is read
        // when the tap happens, so a widget rebound to other data buys the new offer.
        offerWidget.setOnPurchase(() -> onPurchaseRequested(campaignId, offerWidget, placementId));
    }

    public void unbindPurchaseCallback(IInlineOfferPresenter inlineOffer) {
        if (!(inlineOffer instanceof AInlineOfferWidget)) {
            return;
        }
        ((AInlineOfferWidget) inlineOffer).setOnPurchase(null);
    }

    private void onPurchaseRequested(String campaignId, AInlineOfferWidget sourceActor, String placementId) {
        // Any missing input ends the tap without starting a transaction.
        if (campaignId == null || campaignId.isEmpty() || sourceActor == null) {
            return;
        }

        SimpleOfferDescriptionData description = sourceActor.getBoundOfferData();
        if (description == null) {
            return;
        }

        Cost cost = description.getCost();
        RewardPayload payload = description.getRewardPayload();
        // An offer without both a cost and a reward payload cannot be bought and is skipped.
        if (cost == null || payload == null) {
            return;
        }

        // This runs before the request is built, so rewards granted by the transaction already
        // carry the override.
        applyFlyOutTargetOverrides(sourceActor, payload);

        String offerId = description.getId();
        // Each tap buys exactly one unit. Both completion callbacks lead to the same handler, so
        // IAP and non-IAP purchases are reported the same way.
        OfferPurchaseRequest request = OfferPurchaseRequest.builder()
                .cost(cost)
                .payload(payload)
                .countToBuy(1)
                .offerId(offerId)
                .placement(placementId)
                .placementType(INLINE_PLACEMENT_TYPE)
                .context(INLINE_CONTEXT)
                .sourceActor(sourceActor)
                .onIapTransactionProcessed(() -> onTransactionCompleted(offerId, cost))
                .onNonIapTransactionFinished(() -> onTransactionCompleted(offerId, cost))
                .build();

        OffersManager.executeTransaction(request);
    }

    private void onTransactionCompleted(String offerId, Cost<ICurrency> cost) {
        if (cost == null) {
            return;
        }
        // A null SKU is reported as an empty item id rather than null.
        String itemId = cost.getSku() == null ? "" : cost.getSku();

        // use() is called on the cost only for IAP costs, before the purchase is reported. Other
        // currencies are reported without calling it.
        if (cost.getCurrency() == Currency.IAP) {
            cost.use();
        }

        OffersManager.get().getPurchaseManager().onOfferPurchasedByCurrency(offerId, itemId, cost.getCurrency());
    }

    private void applyFlyOutTargetOverrides(AInlineOfferWidget sourceActor, RewardPayload payload) {
        Actor flyOutTarget = sourceActor.getFlyOutTarget();
        // Without a fly-out target the rewards keep their default behaviour.
        if (flyOutTarget == null) {
            return;
        }

        // Only currency rewards receive the override. Other reward types are left as they are.
        for (ARewardPayload reward : payload.getRewards()) {
            if (reward instanceof CurrencyPayload) {
                ((CurrencyPayload) reward).setFlyOutTargetOverride(flyOutTarget);
            }
        }
    }



}
