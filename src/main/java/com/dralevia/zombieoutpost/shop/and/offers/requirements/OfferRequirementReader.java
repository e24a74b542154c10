/*
 * Maps the tag name of each offer-requirement XML element to a reader function and hands the
 * element to it, so a caller turns any requirement element into an AOfferRequirementData with one
 * call to parse. The static block fills the table once, before parse can first run. Each reader
 * receives the whole element and returns its own data, or null when it rejects the element. A null
 * from parse therefore means either an unknown tag or a rejected element.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;
import com.dralevia.engine.utils.Function;
import com.dralevia.zombieoutpost.shop.and.offers.requirements.adventurelevel.AdventureLevelRequirementReader;
import com.dralevia.zombieoutpost.shop.and.offers.requirements.adventurelevel.AllTimeAdventureLevelReachedRequirementReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfferRequirementReader {

    private static final Logger log = LoggerFactory.getLogger(OfferRequirementReader.class);
    /**
     * Keys are exact, case-sensitive element names, so a new entry must match the XML tag letter
     * for letter. A second put with the same key would replace the earlier reader.
     */
    private static final ObjectMap<String, Function<XmlReader.Element, AOfferRequirementData>> PARSERS = new ObjectMap<>();

    static {
        PARSERS.put("tradeLevel", TradeLevelRequirementReader::parse);
        PARSERS.put("adventureLevel", AdventureLevelRequirementReader::parse);
        PARSERS.put("allTimeAdventureLevelReached", AllTimeAdventureLevelReachedRequirementReader::parse);
        PARSERS.put("fightLevel", FightLevelRequirementReader::parse);
        PARSERS.put("purchaseCount", PurchasedOfferRequirementReader::parse);
        PARSERS.put("campaignActive", CampaignActiveRequirementReader::parse);
        PARSERS.put("anyCampaignActive", AnyCampaignActiveRequirementReader::parse);
        PARSERS.put("chestCount", ChestCountRequirementReader::parse);
        PARSERS.put("currencyAmount", CurrencyAmountRequirementReader::parse);
        PARSERS.put("tradeSlotLevel", TradeSlotLevelRequirementReader::parse);
        PARSERS.put("featureState", FeatureStateRequirementReader::parse);
        PARSERS.put("subscriptionActive", SubscriptionActiveRequirementReader::parse);
        PARSERS.put("isWebshopWidgetActive", WebshopWidgetActiveRequirementReader::parse);
        PARSERS.put("vipOffer", VipOfferRequirementReader::parse);
    }

    /**
     * The lookup uses only the element's tag name, not its attributes. For example, <tradeLevel
     * min="2"/> goes to TradeLevelRequirementReader, which reads min itself.
     */
    public static AOfferRequirementData parse(XmlReader.Element element) {
        String type = element.getName();
        Function<XmlReader.Element, AOfferRequirementData> parser = PARSERS.get(type);
        // An unknown tag is logged and gives null instead of throwing, so callers must handle a
        // null requirement.
        if (parser == null) {
            log.error("Offer requirement parser is missing for type '{}'. Expected camelCase name (no '_' or '-').", type);
            return null;
        }
        // A null returned by a reader for bad attributes passes through unchanged.
        return parser.apply(element);
    }

}
