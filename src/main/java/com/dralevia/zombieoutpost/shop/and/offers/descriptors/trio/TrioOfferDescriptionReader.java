/*
 * Parses a trio offer from XML, which must have exactly three <offer> children, each with a <cost>
 * and exactly three <payload> children tagged day 1, 2 and 3. parse checks the id and the offer
 * count, then hands each offer to parseTrioOffer, which reads the cost and passes the day payloads
 * to parseTrioDayPayloads. Any failure at any level logs a warning and returns null, and each
 * caller passes that null straight up, so the whole description is rejected rather than built with
 * gaps.
 */
package com.dralevia.zombieoutpost.shop.and.offers.descriptors.trio;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TrioOfferDescriptionReader {

    private static final Logger log = LoggerFactory.getLogger(TrioOfferDescriptionReader.class);

    /**
     * Both the number of offers and the number of payloads in each offer must equal this value.
     */
    private static final int OFFER_TRIO_SIZE = 3;
    /**
     * Highest valid day number; with the lower bound of 1 it allows days 1 to 3.
     */
    private static final int LAST_TRIO_DAY = 3;

    private TrioOfferDescriptionReader() {}

    public static TrioOfferDescriptionData parse(XmlReader.Element element) {
        final String id = element.getAttribute("id", null);

        if (id == null || id.trim().isEmpty()) {
            log.warn("Missing/blank id for trio offer description");
            return null;
        }

        final Array<TrioOfferDescriptionData.TrioSingleOfferData> offers = new Array<>();

        final Array<XmlReader.Element> offerEls = element.getChildrenByName("offer");
        if (offerEls.size != OFFER_TRIO_SIZE) {
            log.warn("Trio offer description id: {} must contain exactly {} <offer> entries but found {}",
                    id, OFFER_TRIO_SIZE, offerEls.size);
            return null;
        }

        // The index is incremented before use, so log messages count offers from 1.
        int offerIndex = 0;
        for (XmlReader.Element offerEl : offerEls) {
            offerIndex++;
            final TrioOfferDescriptionData.TrioSingleOfferData singleOfferData = parseTrioOffer(offerEl, id, offerIndex);
            if (singleOfferData == null) {
                return null;
            }
            offers.add(singleOfferData);
        }

        final boolean multiDiamondPurchasable = element.getBooleanAttribute("multiDiamondPurchasable", false);
        return new TrioOfferDescriptionData(id, offers, multiDiamondPurchasable);
    }

    private static TrioOfferDescriptionData.TrioSingleOfferData parseTrioOffer(XmlReader.Element offerEl, String id, int offerIndex) {
        final XmlReader.Element costEl = offerEl.getChildByName("cost");
        if (costEl == null) {
            log.warn("Missing <cost> for trio offer description id: {}, offer index: {}", id, offerIndex);
            return null;
        }

        // The cost is built before the payloads are checked, so it is thrown away if the payload
        // check fails.
        final Cost<ICurrency> cost = Cost.make(costEl);

        final IntMap<RewardPayload> rewardPayloads = parseTrioDayPayloads(offerEl, id, offerIndex);
        if (rewardPayloads == null) {
            return null;
        }

        return new TrioOfferDescriptionData.TrioSingleOfferData(cost, rewardPayloads);
    }

    private static IntMap<RewardPayload> parseTrioDayPayloads(XmlReader.Element offerEl, String id, int offerIndex) {
        final Array<XmlReader.Element> payloadEls = offerEl.getChildrenByName("payload");
        if (payloadEls.size != OFFER_TRIO_SIZE) {
            log.warn("Trio offer description id: {}, offer index: {} must contain exactly {} payloads but found {}",
                    id, offerIndex, OFFER_TRIO_SIZE, payloadEls.size);
            return null;
        }

        final IntMap<RewardPayload> rewardPayloads = new IntMap<>();
        for (XmlReader.Element payloadEl : payloadEls) {
            // A payload with no day attribute reads as 0 and fails the range check below.
            final int day = payloadEl.getIntAttribute("day", 0);
            if (day < 1 || day > LAST_TRIO_DAY) {
                log.warn("Invalid trio payload day for offer description id: {}, offer index: {}, day: {}",
                        id, offerIndex, day);
                return null;
            }

            if (rewardPayloads.containsKey(day)) {
                log.warn("Duplicate trio payload day for offer description id: {}, offer index: {}, day: {}",
                        id, offerIndex, day);
                return null;
            }

            rewardPayloads.put(day, new RewardPayload(payloadEl));
        }

        // While OFFER_TRIO_SIZE and LAST_TRIO_DAY are equal, the earlier checks already ensure
        // every day is present. The loop matters when they differ: with a size of 2 and a last day
        // of 3, payloads for days 1 and 3 pass the checks above, and only this loop reports that
        // day 2 is missing.
        for (int day = 1; day <= LAST_TRIO_DAY; day++) {
            if (!rewardPayloads.containsKey(day)) {
                log.warn("Missing trio payload day {} for offer description id: {}, offer index: {}", day, id, offerIndex);
                return null;
            }
        }

        return rewardPayloads;
    }

}
