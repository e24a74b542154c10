/*
 * Turns XML offer elements into offer description objects by looking up a parser for each offer
 * type in a static registry and handing the element to it. The static block fills the registry
 * with three parsers, keyed by OfferType values from OfferTypes, before any parse call can run.
 * parseDescriptions sends each child of a container element through parse and drops any child that
 * comes back null, so one bad entry does not stop the rest from loading.
 */
package com.dralevia.zombieoutpost.shop.and.offers.descriptors;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.OfferType;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.OfferTypes;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.code.CodeConfigurableOfferDescriptionReader;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionReader;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.trio.TrioOfferDescriptionReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfferDescriptionReader {

    private static final Logger log = LoggerFactory.getLogger(OfferDescriptionReader.class);

    /**
     * Filled only by the static initializer; a second registration for the same type would replace
     * the first parser.
     */
    private static final ObjectMap<OfferType, Parser> PARSERS = new ObjectMap<>();

    static {
        registerParser(OfferTypes.CODE_CONFIGURABLE, CodeConfigurableOfferDescriptionReader::parse);
        registerParser(OfferTypes.SIMPLE, SimpleOfferDescriptionReader::parse);
        registerParser(OfferTypes.TRIO, TrioOfferDescriptionReader::parse);
    }

    private static void registerParser(OfferType type, Parser parser) {
        PARSERS.put(type, parser);
    }

    public static AOfferDescriptionData parse(XmlReader.Element element) {
        // An element with no type attribute is read as SIMPLE; if OfferType.fromString returns
        // null for the string, a warning is logged and null is returned.
        final String typeStr = element.getAttribute("type", "SIMPLE");
        final OfferType type = OfferType.fromString(typeStr);
        if (type == null) {
            log.error("Missing offer type for value: {}", typeStr);
            return null;
        }

        final Parser parser = PARSERS.get(type);
        if (parser == null) {
            log.error("Unregistered offer type: {}", type);
            return null;
        }

        return parser.apply(element);
    }

    /**
     * The out array is cleared first, so its previous contents are lost; a null offersEl returns
     * the array empty.
     */
    public static Array<AOfferDescriptionData> parseDescriptions(XmlReader.Element offersEl, Array<AOfferDescriptionData> out) {
        out.clear();

        if (offersEl == null) return out;

        for (XmlReader.Element el : offersEl.getChildren()) {
            final AOfferDescriptionData offerDescriptionData = parse(el);
            if (offerDescriptionData != null) {
                out.add(offerDescriptionData);
            }
        }

        return out;
    }

    @FunctionalInterface
    public interface Parser {
        AOfferDescriptionData apply(XmlReader.Element element);
    }

}
