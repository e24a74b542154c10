/*
 * Builds IdleDurationOfferTriggerData from the duration attribute of a trigger element. It logs an
 * error and returns null when the attribute is missing, empty, or parses to zero or less.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.idle;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.utils.MiscUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads idle duration trigger from offer campaign XML.
 * The duration attribute uses a format like "3m 40s".
 */
public final class IdleDurationOfferTriggerReader {

    private static final Logger log = LoggerFactory.getLogger(IdleDurationOfferTriggerReader.class);

    private static final String DURATION_KEY = "duration";

    private IdleDurationOfferTriggerReader() {
    }

    public static AOfferTriggerData parse(XmlReader.Element triggerElement) {
        // Using null as the default sends a missing attribute down the same error path as an empty
        // one.
        String durationText = triggerElement.getAttribute(DURATION_KEY, null);
        if (durationText == null || durationText.isEmpty()) {
            log.error("Invalid idle trigger duration. {}='{}'", DURATION_KEY, durationText);
            return null;
        }

        long durationMillis = MiscUtils.parseDurationMillis(durationText);
        // A result of zero or less is rejected, so every IdleDurationOfferTriggerData built here
        // has a positive required duration.
        if (durationMillis <= 0) {
            log.error("Invalid idle trigger duration format '{}'. Expected format like '3m 40s'.", durationText);
            return null;
        }

        return new IdleDurationOfferTriggerData(durationMillis);
    }
}
