/*
 * Base type for every offer constraint, carrying only the id it was created with.
 */
package com.dralevia.engine.offers.campaigns.constraints;

public abstract class AOfferConstraintData {

    private final String id;

    public String getId() {
        return id;
    }

    protected AOfferConstraintData(String id) {
        this.id = id;
    }
}
