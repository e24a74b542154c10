/*
 * Holds the immutable settings of a HUD placement and tags them with the HUD type through the
 * superclass. The handler rounds the float weight to a layout priority. Position and target are
 * stored as given; the reader replaces null or UNKNOWN values before construction.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.hud;

import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementData;
import com.dralevia.zombieoutpost.shop.and.offers.placements.OfferPlacementTypes;

public class HudOfferPlacementData extends AOfferPlacementData {

    /**
     * Rounded with Math.round when placed, so 2.5 becomes priority 3 and 2.4 becomes 2.
     */
    private final float weight;
    private final HudOfferPlacementPosition position;
    private final HudOfferPlacementTarget target;

    public float getWeight() {
        return weight;
    }

    public HudOfferPlacementPosition getPosition() {
        return position;
    }

    public HudOfferPlacementTarget getTarget() {
        return target;
    }

    public HudOfferPlacementData(String id,
                                 float weight,
                                 HudOfferPlacementPosition position,
                                 HudOfferPlacementTarget target) {
        super(id, OfferPlacementTypes.HUD);
        this.weight = weight;
        this.position = position;
        this.target = target;
    }
}
