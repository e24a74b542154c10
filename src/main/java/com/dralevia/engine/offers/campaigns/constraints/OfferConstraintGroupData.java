/*
 * Holds a named, ordered list of offer constraints that one or more campaigns refer to by id.
 */
package com.dralevia.engine.offers.campaigns.constraints;

import com.badlogic.gdx.utils.Array;

public class OfferConstraintGroupData {

    private final String id;
    /**
     * The manager checks these constraints in list order and stops at the first one that fails.
     */
    private final Array<AOfferConstraintData> constraints;

    public String getId() {
        return id;
    }

    public Array<AOfferConstraintData> getConstraints() {
        return constraints;
    }

    public OfferConstraintGroupData(String id, Array<AOfferConstraintData> constraints) {
        this.id = id;
        this.constraints = constraints;
    }
}
