/*
 * Turns an XML element's duration attribute into an AFK trigger, logging an error and returning
 * null when the text is missing, empty or does not parse to a positive millisecond count.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.afk;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.utils.MiscUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AfkDurationOfferTriggerReader {
    private static final String DURATION_KEY = "duration";
    private static final Logger log = LoggerFactory.getLogger(AfkDurationOfferTriggerReader.class);

    private AfkDurationOfferTriggerReader() { }

    public static AOfferTriggerData parse(XmlReader.Element element) {
        String durationRaw = element.getAttribute(DURATION_KEY, null);
        if (durationRaw == null || durationRaw.isEmpty()) {
            log.error("Invalid afk trigger duration. duration='{}'", durationRaw);
            return null;
        }

        // Any parsed value at or below zero is rejected, so a zero-length duration cannot create a
        // trigger; the error message names "3m 40s" as the expected shape.
        long durationMillis = MiscUtils.parseDurationMillis(durationRaw);
        if (durationMillis <= 0L) {
            log.error("Invalid afk trigger duration format '{}'. Expected format like '3m 40s'.", durationRaw);
            return null;
        }

        return new AfkDurationOfferTriggerData(durationMillis);
    }
}
