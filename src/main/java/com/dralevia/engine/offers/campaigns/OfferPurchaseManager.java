/*
 * Runs offer purchases and what follows them. executeTransaction unpacks a pooled
 * OfferPurchaseRequest, passes the cost to the save-data transaction, and handles completion by
 * currency. For ordinary non-IAP costs, the reward is granted once the cost is spent. For RW costs
 * that are not ticket-only, the completion callback waits, stored by SKU, until an
 * AdRewardGrantedEvent with that SKU arrives. Finished purchases end in onOfferPurchaseFinalized,
 * which records the offer use and saves. The constructor registers the instance with the event
 * module, so that module must be available when it is created.
 */
package com.dralevia.engine.offers.campaigns;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.events.list.AnalyticsShopOfferEvent;
import com.dralevia.engine.events.list.ShopOfferPurchased;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.PlatformUtils;

public class OfferPurchaseManager implements EventListener {

    /**
     * Callbacks waiting for an ad reward, keyed by cost SKU. Each is removed when it runs, and
     * registering the same SKU again replaces the waiting callback.
     */
    private final ObjectMap<String, Runnable> pendingRwTransactionCallbacksBySku = new ObjectMap<>();

    public OfferPurchaseManager() {
        API.get(EventModule.class).registerEventListener(this);
    }

    /**
     * Reports the purchase with the placement current at that moment, then sets the placement to
     * "iap" before finalizing.
     */
    public void onOfferPurchased(String offerId, String extra) {
        ATransactionManager transactionManager = API.get(ATransactionManager.class);
        AnalyticsShopOfferEvent.fire("purch", transactionManager.getPlacement(), offerId, extra);
        transactionManager.setPlacement("iap");

        onOfferPurchaseFinalized(offerId);
    }

    public void onNonIapOfferPurchased(String offerId, String extra) {
        onOfferPurchaseFinalized(offerId);
    }

    public void executeTransaction(OfferPurchaseRequest request) {
        if (request == null) {
            return;
        }

        Cost<ICurrency> cost = request.getCost();
        RewardPayload payload = request.getPayload();
        int countToBuy = request.getCountToBuy();
        String offerId = request.getOfferId();
        String placement = request.getPlacement();
        String placementType = request.getPlacementType();
        String context = request.getContext();
        Actor sourceActor = request.getSourceActor();

        Runnable onIapTransactionProcessed = request.getOnIapTransactionProcessed();
        Runnable onNonIapTransactionFinished = request.getOnNonIapTransactionFinished();

        // The request goes back to the pool here, so all its values are read into locals first and
        // the request is not used afterwards. It is freed even when the cost is null.
        request.free();

        if (cost == null) {
            return;
        }

        OffersManager.configureOfferData(cost, payload, offerId, sourceActor, onIapTransactionProcessed);

        // Registered before the transaction starts, so an ad reward event raised while the
        // transaction runs can already find the callback.
        registerPendingRwTransactionCallback(cost, onNonIapTransactionFinished);

        // The spent-cost lambda goes through the currency filter in onNonIapTransactionCostSpent,
        // so it does nothing for IAP costs or for RW costs that are not ticket-only.
        API.get(ASaveData.class).performTransaction(
                cost,
                placement,
                placementType,
                context,
                () -> onNonIapTransactionCostSpent(cost, payload, onNonIapTransactionFinished),
                null,
                countToBuy
        );
    }

    /**
     * IAP goes through the analytics path in onOfferPurchased; every other currency finalizes
     * directly.
     */
    public void onOfferPurchasedByCurrency(String offerId, String extra, ICurrency currency) {
        if (currency == Currency.IAP) {
            onOfferPurchased(offerId, extra);
            return;
        }

        onNonIapOfferPurchased(offerId, extra);
    }

    /**
     * Stores the callback only for a RW cost that is not ticket-only, has a callback and has a
     * non-empty SKU; every other case returns without storing anything.
     */
    public void registerPendingRwTransactionCallback(Cost<ICurrency> cost, Runnable onTransactionFinished) {
        if (cost == null) {
            return;
        }

        if (cost.getCurrency() != Currency.RW || cost.isTicketOnlyRW()) {
            return;
        }

        if (onTransactionFinished == null) {
            return;
        }

        String sku = cost.getSku();
        if (sku == null || sku.isEmpty()) {
            return;
        }

        pendingRwTransactionCallbacksBySku.put(sku, onTransactionFinished);
    }

    /**
     * Handles costs settled without IAP or an ad. It returns for IAP and for RW that is not
     * ticket-only. With no payload it runs the callback straight away; otherwise it grants the
     * reward and runs the callback when the grant completes.
     */
    public void onNonIapTransactionCostSpent(Cost<ICurrency> cost, RewardPayload payload, Runnable onTransactionFinished) {
        if (cost == null) {
            return;
        }

        if (cost.getCurrency() == Currency.IAP) {
            return;
        }

        if (cost.getCurrency() == Currency.RW && !cost.isTicketOnlyRW()) {
            return;
        }

        if (payload == null) {
            if (onTransactionFinished != null) {
                onTransactionFinished.run();
            }
            return;
        }

        // At this point the value is true exactly when the currency is RW, because RW costs that
        // are not ticket-only have already returned.
        boolean isTicketOnlyRwTransaction = cost.getCurrency() == Currency.RW && cost.isTicketOnlyRW();

        API.get(ATransactionManager.class).grantReward(payload, new Runnable() {
            @Override
            public void run() {
                if (onTransactionFinished != null) {
                    onTransactionFinished.run();
                }
            }
        }, payload.isSilent(), isTicketOnlyRwTransaction);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
        if (event == null) {
            return;
        }

        // The event's placement field serves as the SKU key that matches the stored callbacks.
        String sku = event.getPlacement();
        if (sku == null || sku.isEmpty()) {
            return;
        }

        // remove both fetches and clears the entry, so a repeated event for the same SKU finds
        // nothing and the callback runs at most once.
        Runnable onTransactionFinished = pendingRwTransactionCallbacksBySku.remove(sku);
        if (onTransactionFinished == null) {
            return;
        }

        onTransactionFinished.run();
    }

    /**
     * Records the offer use with the platform's current time, announces ShopOfferPurchased, then
     * forces a save so the recorded use is written out.
     */
    private void onOfferPurchaseFinalized(String offerId) {
        ASaveData saveData = API.get(ASaveData.class);
        saveData.get().registerOfferUse(offerId, API.get(PlatformUtils.class).Misc().currentTimeMillis());

        API.get(EventModule.class).quickFire(ShopOfferPurchased.class);
        saveData.forceSave();
    }

}
