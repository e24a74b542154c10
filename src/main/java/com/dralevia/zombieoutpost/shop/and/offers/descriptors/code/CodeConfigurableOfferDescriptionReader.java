/*
 * Builds a code-configurable description from an XML element, reading only its id and
 * multiDiamondPurchasable attributes.
 */
package com.dralevia.zombieoutpost.shop.and.offers.descriptors.code;

import com.badlogic.gdx.utils.XmlReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CodeConfigurableOfferDescriptionReader {

    private static final Logger log = LoggerFactory.getLogger(CodeConfigurableOfferDescriptionReader.class);

    private CodeConfigurableOfferDescriptionReader() {}

    public static CodeConfigurableOfferDescriptionData parse(XmlReader.Element element) {
        final String id = element.getAttribute("id", null);
        // A missing id, or one made only of whitespace, logs a warning and returns null, which
        // parseDescriptions then skips.
        if (id == null || id.trim().isEmpty()) {
            log.warn("Missing/blank id for code configurable offer description");
            return null;
        }
        // The flag defaults to false when the attribute is absent.
        final boolean multiDiamondPurchasable = element.getBooleanAttribute("multiDiamondPurchasable", false);

        return new CodeConfigurableOfferDescriptionData(id, multiDiamondPurchasable);
    }

}
