/*
 * Turns an offer-config XML element into a HighlightHudButtonActionData, using defaults for
 * missing attributes and replacing invalid values with those defaults. The campaign id is stored
 * trimmed and may be empty, so the trigger campaign can fill it in later. Delay and duration fall
 * back to 0 unless positive, and an unknown indicator falls back to ARROW with a warning.
 */
package com.dralevia.zombieoutpost.shop.and.offers.actions.hud;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.shop.and.offers.actions.IOfferActionData;
import com.dralevia.zombieoutpost.shop.and.offers.actions.IOfferActionParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses HIGHLIGHT_HUD_BUTTON action payload from offer config.
 * <p>
 * Supported attributes:
 * {@code campaign="triggerOffer" indicator="FINGER|ARROW" delay="2" duration="5" dim="true|false" elsewhereHideOnClick="true|false"}
 * <p>
 * {@code campaign} is optional and defaults to the runtime trigger campaign.
 * {@code indicator} is optional and defaults to {@code ARROW}.
 * {@code delay} is optional (seconds, default {@code 0}).
 * {@code duration} is optional (seconds, default disabled).
 * {@code dim} defaults to {@code true}.
 * {@code elsewhereHideOnClick} defaults to {@code true}.
 */
public class HighlightHudButtonActionParser implements IOfferActionParser {

    private static final Logger log = LoggerFactory.getLogger(HighlightHudButtonActionParser.class);
    private static final HighlightHudButtonIndicator DEFAULT_INDICATOR = HighlightHudButtonIndicator.ARROW;
    private static final float NO_START_DELAY_SECONDS = 0f;
    private static final float NO_AUTO_HIDE_DURATION_SECONDS = 0f;

    /**
     * Returns null only for a null element. For example, indicator="finger" duration="5"
     * dim="false" gives FINGER, delay 0, duration 5, dim false, elsewhereHideOnClick true and an
     * empty campaign.
     */
    @Override
    public IOfferActionData parse(XmlReader.Element payloadElement) {
        if (payloadElement == null) {
            return null;
        }

        // A missing campaign becomes an empty string, never null, which hasCampaignId treats as
        // unset.
        String effectiveCampaignId = payloadElement.getAttribute("campaign", "").trim();
        // The default is passed as its name, so a missing attribute reaches ARROW through the same
        // parsing path.
        HighlightHudButtonIndicator indicator = resolveIndicator(payloadElement.getAttribute("indicator", DEFAULT_INDICATOR.name()));
        float delaySeconds = resolveDelaySeconds(payloadElement);
        float durationSeconds = resolveDurationSeconds(payloadElement);
        // Both flags default to true when the attribute is absent.
        boolean dimEnabled = payloadElement.getBooleanAttribute("dim", true);
        boolean elsewhereHideOnClick = payloadElement.getBooleanAttribute("elsewhereHideOnClick", true);
        return new HighlightHudButtonActionData(effectiveCampaignId, indicator, delaySeconds, durationSeconds, dimEnabled, elsewhereHideOnClick);
    }

    private HighlightHudButtonIndicator resolveIndicator(String rawIndicator) {
        HighlightHudButtonIndicator parsed = HighlightHudButtonIndicator.fromString(rawIndicator);
        if (parsed != null) {
            return parsed;
        }
        log.warn("Invalid indicator '{}' for HIGHLIGHT_HUD_BUTTON action. Falling back to {}.", rawIndicator, DEFAULT_INDICATOR);
        return DEFAULT_INDICATOR;
    }

    /**
     * Only a value above 0 is kept; 0 or a negative value logs a warning and disables auto-hide.
     * The hasAttribute check keeps an absent attribute silent and warns only for a present but
     * invalid one.
     */
    private float resolveDurationSeconds(XmlReader.Element payloadElement) {
        if (payloadElement == null || !payloadElement.hasAttribute("duration")) {
            return NO_AUTO_HIDE_DURATION_SECONDS;
        }

        float durationSeconds = payloadElement.getFloatAttribute("duration", NO_AUTO_HIDE_DURATION_SECONDS);
        if (durationSeconds > 0f) {
            return durationSeconds;
        }

        log.warn("Invalid duration '{}' for HIGHLIGHT_HUD_BUTTON action. Auto-hide will be disabled.", durationSeconds);
        return NO_AUTO_HIDE_DURATION_SECONDS;
    }

    /**
     * Same rule as duration: delay=2 gives 2, while delay=0 or delay=-1 gives 0 with a warning.
     */
    private float resolveDelaySeconds(XmlReader.Element payloadElement) {
        if (payloadElement == null || !payloadElement.hasAttribute("delay")) {
            return NO_START_DELAY_SECONDS;
        }

        float delaySeconds = payloadElement.getFloatAttribute("delay", NO_START_DELAY_SECONDS);
        if (delaySeconds > 0f) {
            return delaySeconds;
        }

        log.warn("Invalid delay '{}' for HIGHLIGHT_HUD_BUTTON action. Start delay will be disabled.", delaySeconds);
        return NO_START_DELAY_SECONDS;
    }
}
