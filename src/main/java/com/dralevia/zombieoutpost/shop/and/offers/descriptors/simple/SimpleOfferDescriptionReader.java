/*
 * Reads a simple offer description from XML: an id attribute, a cost child, a payload child and an
 * optional multiDiamondPurchasable flag. Each missing required part logs a warning naming the
 * problem and returns null instead of a partial object.
 */
package com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SimpleOfferDescriptionReader {

    private static final Logger log = LoggerFactory.getLogger(SimpleOfferDescriptionReader.class);

    private SimpleOfferDescriptionReader() {}

    public static SimpleOfferDescriptionData parse(XmlReader.Element element) {
        final String id = element.getAttribute("id", null);

        if (id == null || id.trim().isEmpty()) {
            log.warn("Missing/blank id for simple offer description");
            return null;
        }

        // getChildByName returns the first child with that name, so any extra <cost> or <payload>
        // elements are ignored.
        final XmlReader.Element costEl = element.getChildByName("cost");
        if (costEl == null) {
            log.warn("Missing <cost> for offer description id: {}", id);
            return null;
        }

        final XmlReader.Element payloadEl = element.getChildByName("payload");
        if (payloadEl == null) {
            log.warn("Missing <payload> for offer description id: {}", id);
            return null;
        }

        // Cost and payload are built only after both elements are confirmed present, so a missing
        // payload never reaches Cost.make.
        final Cost<ICurrency> cost = Cost.make(costEl);
        final RewardPayload rewardPayload = new RewardPayload(payloadEl);
        final boolean multiDiamondPurchasable = element.getBooleanAttribute("multiDiamondPurchasable", false);

        return new SimpleOfferDescriptionData(id, cost, rewardPayload, multiDiamondPurchasable);
    }

}
