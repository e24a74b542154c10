/*
 * Drives a single popup offer purchase and tracks whether purchasing is blocked. Callers bind the
 * offer's cost, payload, ids and source actor, then startPurchase snapshots those values as the
 * active purchase and sends one OfferPurchaseRequest to OffersManager. On completion the snapshot
 * is cleared, an IAP cost is spent, the purchase is reported and the success callback runs. Shop
 * lock and unlock events toggle the blocked state, and each change runs the state-changed callback
 * so buttons can refresh through applyButtonState.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.billing.LockShopItemsEvent;
import com.dralevia.engine.events.list.billing.UnlockShopItemsEvent;
import com.dralevia.engine.offers.campaigns.OfferPurchaseRequest;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;

public final class PopupOfferPurchaseController implements EventListener {

    private final String placement;
    private final String placementType;
    private final String context;
    private final Runnable onPurchaseSuccess;
    private final Runnable onPurchaseStateChanged;
    /**
     * Set by LockShopItemsEvent and cleared only by UnlockShopItemsEvent.
     */
    private boolean shopItemsLocked;
    /**
     * True from startPurchase until the transaction completes or an unlock event arrives; while it
     * is true, a second purchase cannot start.
     */
    private boolean purchaseRequested;
    private Cost<ICurrency> boundCost;
    private RewardPayload boundPayload;
    private String boundOfferId;
    private String boundSku;
    private Actor boundSourceActor;
    /**
     * A snapshot of the bound data taken at startPurchase, so rebinding or clearing during a
     * transaction does not change what completion reports.
     */
    private String activeOfferId;
    private String activeSku;
    private Cost<ICurrency> activeCost;
    private ICurrency activeCurrency;

    public PopupOfferPurchaseController(String placement,
                                        String placementType,
                                        String context,
                                        Runnable onPurchaseSuccess,
                                        Runnable onPurchaseStateChanged) {
        // The three identifiers are copied into every request, so each must be non-empty; the two
        // callbacks may be null.
        if (placement == null || placement.isEmpty()) {
            throw new IllegalArgumentException("placement can not be null or empty");
        }
        if (placementType == null || placementType.isEmpty()) {
            throw new IllegalArgumentException("placementType can not be null or empty");
        }
        if (context == null || context.isEmpty()) {
            throw new IllegalArgumentException("context can not be null or empty");
        }
        this.placement = placement;
        this.placementType = placementType;
        this.context = context;
        this.onPurchaseSuccess = onPurchaseSuccess;
        this.onPurchaseStateChanged = onPurchaseStateChanged;
        // Registering in the constructor means each instance receives lock and unlock events from
        // the moment it is created.
        API.get(EventModule.class).registerEventListener(this);
    }

    public void bindOfferData(Cost<ICurrency> cost,
                              RewardPayload payload,
                              String offerId,
                              String sku,
                              Actor sourceActor) {
        boundCost = cost;
        boundPayload = payload;
        boundOfferId = offerId;
        boundSku = sku;
        boundSourceActor = sourceActor;
    }

    /**
     * Clearing makes canStartPurchase false but leaves any active purchase snapshot untouched.
     */
    public void clearBoundOfferData() {
        boundCost = null;
        boundPayload = null;
        boundOfferId = null;
        boundSku = null;
        boundSourceActor = null;
    }

    /**
     * Requires only a bound cost; the offer id, sku and payload may still be null.
     */
    public boolean canStartPurchase() {
        return boundCost != null && !isPurchaseBlocked();
    }

    public boolean isPurchaseBlocked() {
        return purchaseRequested || shopItemsLocked;
    }

    public void startPurchase() {
        if (!canStartPurchase()) {
            return;
        }

        // The snapshot and the blocked flag are set before executeTransaction, because its
        // completion callbacks read them to report the purchase.
        purchaseRequested = true;
        activeOfferId = boundOfferId;
        activeSku = boundSku;
        activeCost = boundCost;
        activeCurrency = boundCost == null ? null : boundCost.getCurrency();
        notifyPurchaseStateChanged();

        // Always buys exactly one unit; IAP and non-IAP completion both end in
        // onTransactionCompleted.
        OfferPurchaseRequest request = OfferPurchaseRequest.builder()
                .cost(boundCost)
                .payload(boundPayload)
                .countToBuy(1)
                .offerId(boundOfferId)
                .placement(placement)
                .placementType(placementType)
                .context(context)
                .sourceActor(boundSourceActor)
                .onIapTransactionProcessed(this::onIapTransactionProcessed)
                .onNonIapTransactionFinished(this::onTransactionCompleted)
                .build();
        OffersManager.executeTransaction(request);
    }

    /**
     * Takes the same completion path as a non-IAP transaction.
     */
    public void onIapTransactionProcessed() {
        onTransactionCompleted();
    }

    /**
     * A null button is ignored; while purchasing is blocked the button is disabled outright,
     * otherwise it recomputes its own state.
     */
    public void applyButtonState(CostOffsetButton button) {
        if (button == null) {
            return;
        }
        if (isPurchaseBlocked()) {
            button.disable();
        } else {
            button.updateState();
        }
    }

    @EventHandler
    public void onLockShopItemsEvent(LockShopItemsEvent event) {
        // Repeated lock events notify only once.
        if (shopItemsLocked) {
            return;
        }
        shopItemsLocked = true;
        notifyPurchaseStateChanged();
    }

    @EventHandler
    public void onUnlockShopItemsEvent(UnlockShopItemsEvent event) {
        // Unlocking also clears a pending purchase request and notifies only if something was
        // blocked. Example: locked=false and requested=true gives one notification and unblocks
        // purchasing.
        boolean wasBlocked = shopItemsLocked || purchaseRequested;
        shopItemsLocked = false;
        purchaseRequested = false;
        if (wasBlocked) {
            notifyPurchaseStateChanged();
        }
    }

    private void onTransactionCompleted() {
        // The active fields are copied to locals and cleared first, so a callback that starts
        // another purchase sees no stale snapshot.
        String purchasedOfferId = activeOfferId;
        // A missing sku is reported as an empty string.
        String purchasedSku = activeSku == null ? "" : activeSku;
        Cost<ICurrency> costToUse = activeCost;
        ICurrency currency = activeCurrency;

        activeOfferId = null;
        activeSku = null;
        activeCost = null;
        activeCurrency = null;

        // If an unlock event has already cleared purchaseRequested, no second notification is
        // sent.
        boolean wasBlocked = purchaseRequested;
        purchaseRequested = false;
        if (wasBlocked) {
            notifyPurchaseStateChanged();
        }

        // Cost.use runs only for the IAP currency.
        if (currency == Currency.IAP && costToUse != null) {
            costToUse.use();
        }

        // Reporting is skipped when there is no offer id, but the success callback still runs.
        if (purchasedOfferId != null && !purchasedOfferId.isEmpty()) {
            OffersManager.get().getPurchaseManager().onOfferPurchasedByCurrency(
                    purchasedOfferId,
                    purchasedSku,
                    currency
            );
        }

        if (onPurchaseSuccess != null) {
            onPurchaseSuccess.run();
        }
    }

    private void notifyPurchaseStateChanged() {
        if (onPurchaseStateChanged == null) {
            return;
        }
        onPurchaseStateChanged.run();
    }
}
