/*
 * Holds the id and the multi-diamond flag that every description shares, both fixed by the
 * constructor; subclasses add the rest.
 */
package com.dralevia.engine.offers.campaigns.descriptors;

/**
 * Base for offer descriptions: what an offer costs and gives. Presenters receive it through
 * setData when their campaign is activated.
 */
public abstract class AOfferDescriptionData {

    private final String id;
    /**
     * True when the offer may be bought with diamonds repeatedly without a confirmation each time.
     */
    private final boolean multiDiamondPurchasable;

    public String getId() {
        return id;
    }

    public boolean isMultiDiamondPurchasable() {
        return multiDiamondPurchasable;
    }

    /**
     * OfferDescriptorManager drops descriptions whose id is null or empty, so a subclass must pass
     * a non-empty id for its description to be found.
     */
    protected AOfferDescriptionData(String id, boolean multiDiamondPurchasable) {
        this.id = id;
        this.multiDiamondPurchasable = multiDiamondPurchasable;
    }
}
