/*
 * Sends a constraint XML element to the reader registered for its element name. It returns that
 * reader's result, or logs and returns null when the element is null, has no name, or has an
 * unknown type.
 */
package com.dralevia.zombieoutpost.shop.and.offers.constraints;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.constraints.AOfferConstraintData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OfferConstraintReader {

    private static final Logger log = LoggerFactory.getLogger(OfferConstraintReader.class);

    /**
     * Maps element names to readers. A new constraint type is added by registering its reader here
     * with the same three-argument signature.
     */
    private static final ObjectMap<String, ConstraintParser> PARSERS = new ObjectMap<String, ConstraintParser>();

    static {
        PARSERS.put("dur", OfferDurationConstraintReader::parse);
        PARSERS.put("periodicPurchaseLimit", OfferPeriodicPurchaseLimitConstraintReader::parse);
        PARSERS.put("deactivateCooldown", OfferDeactivateCooldownConstraintReader::parse);
    }

    private OfferConstraintReader() {
    }

    public static AOfferConstraintData parse(String groupId, String campaignId, XmlReader.Element constraintElement) {
        if (constraintElement == null) {
            return null;
        }

        String type = constraintElement.getName();
        if (type == null || type.isEmpty()) {
            log.error("Missing constraint type.");
            return null;
        }

        ConstraintParser parser = PARSERS.get(type);
        if (parser == null) {
            log.error("Offer constraint parser is missing for type '{}'.", type);
            return null;
        }

        // The reader receives the group id, and the readers shown use it as the constraint id when
        // the element has no id attribute.
        return parser.parse(groupId, campaignId, constraintElement);
    }

    private interface ConstraintParser {
        AOfferConstraintData parse(String groupId, String campaignId, XmlReader.Element constraintElement);
    }
}
