/*
 * Pooled, chainable builder for the arguments of OfferPurchaseManager.executeTransaction. A static
 * initializer registers a factory for the class in Pooling.DATA_POOL when the class loads. builder
 * takes an instance from that pool and resets it, each setter fills a field and returns the same
 * instance, and build returns it unchanged. free hands the instance back to the pool, and
 * executeTransaction calls free itself, so callers must not keep a reference after passing the
 * request on.
 */
package com.dralevia.engine.offers.campaigns;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.pooling.Pooling;

public final class OfferPurchaseRequest implements Pool.Poolable {

    private Cost<ICurrency> cost;
    private RewardPayload payload;
    private int countToBuy;
    private String offerId;
    private String placement;
    private String placementType;
    private String context;
    private Actor sourceActor;
    private Runnable onIapTransactionProcessed;
    private Runnable onNonIapTransactionFinished;

    static {
        // Runs once when the class loads, before builder first asks the pool for an instance of
        // this class.
        Pooling.DATA_POOL.addPool(OfferPurchaseRequest::new, OfferPurchaseRequest.class);
    }

    public Cost<ICurrency> getCost() {
        return cost;
    }

    public RewardPayload getPayload() {
        return payload;
    }

    public int getCountToBuy() {
        return countToBuy;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getPlacement() {
        return placement;
    }

    public String getPlacementType() {
        return placementType;
    }

    public String getContext() {
        return context;
    }

    public Actor getSourceActor() {
        return sourceActor;
    }

    public Runnable getOnIapTransactionProcessed() {
        return onIapTransactionProcessed;
    }

    public Runnable getOnNonIapTransactionFinished() {
        return onNonIapTransactionFinished;
    }

    /**
     * reset is called here explicitly so a reused instance never carries values from an earlier
     * request, and countToBuy starts at 1.
     */
    public static OfferPurchaseRequest builder() {
        OfferPurchaseRequest request = Pooling.DATA_POOL.obtain(OfferPurchaseRequest.class);
        request.reset();
        return request;
    }

    public OfferPurchaseRequest cost(Cost<ICurrency> cost) {
        this.cost = cost;
        return this;
    }

    public OfferPurchaseRequest payload(RewardPayload payload) {
        this.payload = payload;
        return this;
    }

    /**
     * Replaces the default of 1 that reset sets.
     */
    public OfferPurchaseRequest countToBuy(int countToBuy) {
        this.countToBuy = countToBuy;
        return this;
    }

    public OfferPurchaseRequest offerId(String offerId) {
        this.offerId = offerId;
        return this;
    }

    public OfferPurchaseRequest placement(String placement) {
        this.placement = placement;
        return this;
    }

    public OfferPurchaseRequest placementType(String placementType) {
        this.placementType = placementType;
        return this;
    }

    public OfferPurchaseRequest context(String context) {
        this.context = context;
        return this;
    }

    public OfferPurchaseRequest sourceActor(Actor sourceActor) {
        this.sourceActor = sourceActor;
        return this;
    }

    public OfferPurchaseRequest onIapTransactionProcessed(Runnable onIapTransactionProcessed) {
        this.onIapTransactionProcessed = onIapTransactionProcessed;
        return this;
    }

    public OfferPurchaseRequest onNonIapTransactionFinished(Runnable onNonIapTransactionFinished) {
        this.onNonIapTransactionFinished = onNonIapTransactionFinished;
        return this;
    }

    /**
     * After this call builder may hand the instance out again, so the caller must stop using it.
     */
    public void free() {
        Pooling.DATA_POOL.free(this);
    }

    @Override
    public void reset() {
        cost = null;
        payload = null;
        countToBuy = 1;
        offerId = null;
        placement = null;
        placementType = null;
        context = null;
        sourceActor = null;
        onIapTransactionProcessed = null;
        onNonIapTransactionFinished = null;
    }

    /**
     * Returns this same pooled instance, with no copy and no validation.
     */
    public OfferPurchaseRequest build() {
        return this;
    }

}
