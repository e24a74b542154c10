/*
 * Builds HUD placement data from one XML element, reading the hud, position (or pos) and weight
 * attributes with defaults.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.hud;

import com.badlogic.gdx.utils.XmlReader;

public class HudOfferPlacementReader {
    public static HudOfferPlacementData parse(String id, XmlReader.Element element) {
        String hudAttr = element.getAttribute("hud", "");
        // A position attribute wins over pos; when both are absent the empty string makes
        // fromString return null.
        String positionAttr = element.getAttribute("position", element.getAttribute("pos", ""));
        HudOfferPlacementTarget target = HudOfferPlacementTarget.fromString(hudAttr);
        HudOfferPlacementPosition position = HudOfferPlacementPosition.fromString(positionAttr);
        // A missing weight gives 0, so that placement is registered with priority 0.
        float weight = element.getFloatAttribute("weight", 0f);

        // A missing, blank or unrecognised hud value gives BASE, and the position falls back to
        // TOP_LEFT, so the data never holds null or UNKNOWN.
        HudOfferPlacementTarget resolvedTarget = (target == null || target == HudOfferPlacementTarget.UNKNOWN)
                ? HudOfferPlacementTarget.BASE
                : target;
        HudOfferPlacementPosition resolvedPosition = (position == null || position == HudOfferPlacementPosition.UNKNOWN)
                ? HudOfferPlacementPosition.TOP_LEFT
                : position;

        return new HudOfferPlacementData(id, weight, resolvedPosition, resolvedTarget);
    }
}
