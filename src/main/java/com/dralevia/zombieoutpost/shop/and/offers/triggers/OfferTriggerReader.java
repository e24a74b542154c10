/*
 * Sends a trigger XML element to a type-specific reader chosen by the element's tag name, using a
 * table from name to parser that is built once when the class is initialised.
 * OfferTriggerGroupReader calls parse for each child of a group and then adds the shared
 * attributes to the result, so the parsers here only handle type-specific content. A new trigger
 * type can be read only after it is registered in the table under its tag name.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers;

import com.badlogic.gdx.utils.Null;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.purchased.offer.PurchasedOfferTriggerReader;
import com.dralevia.engine.utils.Function;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.ad.watched.AdWatchedOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.level.AdventureLevelOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.level.AdventureLevelReachedOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.level.AllTimeAdventureLevelReachedOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.quest.AdventureQuestClaimedOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.afk.AfkDurationOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.asm.load.ASMLoadOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.button.clicked.ButtonClickedOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.campaign.status.CampaignStateChangedOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.cost.rejected.CostClickRejectedOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.currency.changed.CurrencyChangedOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.dialog.DialogOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.feature.unlock.FeatureUnlockOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.fight.level.FightLevelOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.idle.IdleDurationOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.lost.fight.LostFightOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.navigation.NavigationOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.on.load.OnLoadOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.page.PageOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.subscription.state.SubscriptionStateChangedOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.test.TestOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.trade.level.TradeLevelOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.trade.quest.TradeQuestClaimedOfferTriggerReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.trade.slot.TradeSlotLevelChangedOfferTriggerReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfferTriggerReader {
    private static final Logger log = LoggerFactory.getLogger(OfferTriggerReader.class);

    /**
     * Maps exact, case-sensitive tag names to parser functions. The static block below fills it,
     * and after that it is only read. A repeated key would keep the later registration, because
     * put replaces the value.
     */
    private static final ObjectMap<String, Function<XmlReader.Element, AOfferTriggerData>> PARSERS = new ObjectMap<>();

    static {
        PARSERS.put("adWatched", AdWatchedOfferTriggerReader::parse);
        PARSERS.put("tradeLevelChanged", TradeLevelOfferTriggerReader::parse);
        PARSERS.put("tradeQuestClaimed", TradeQuestClaimedOfferTriggerReader::parse);
        PARSERS.put("tradeSlotLevelChanged", TradeSlotLevelChangedOfferTriggerReader::parse);
        PARSERS.put("adventureLevelChanged", AdventureLevelOfferTriggerReader::parse);
        PARSERS.put("adventureLevelReached", AdventureLevelReachedOfferTriggerReader::parse);
        PARSERS.put("allTimeAdventureLevelReached", AllTimeAdventureLevelReachedOfferTriggerReader::parse);
        PARSERS.put("adventureQuestClaimed", AdventureQuestClaimedOfferTriggerReader::parse);
        PARSERS.put("fightLevelChanged", FightLevelOfferTriggerReader::parse);
        PARSERS.put("purchasedOffer", PurchasedOfferTriggerReader::parse);
        PARSERS.put("fightLost", LostFightOfferTriggerReader::parse);
        PARSERS.put("afk", AfkDurationOfferTriggerReader::parse);
        PARSERS.put("idle", IdleDurationOfferTriggerReader::parse);
        PARSERS.put("load", OnLoadOfferTriggerReader::parse);
        PARSERS.put("asmLoad", ASMLoadOfferTriggerReader::parse);
        PARSERS.put("featureStateChanged", FeatureUnlockOfferTriggerReader::parse);
        PARSERS.put("costClickRejected", CostClickRejectedOfferTriggerReader::parse);
        PARSERS.put("currencyChanged", CurrencyChangedOfferTriggerReader::parse);
        PARSERS.put("buttonClicked", ButtonClickedOfferTriggerReader::parse);
        // The dialog and page readers each supply two methods, so one reader serves separate tag
        // names for opened and closed.
        PARSERS.put("dialogOpened", DialogOfferTriggerReader::parseOpen);
        PARSERS.put("dialogClosed", DialogOfferTriggerReader::parseClosed);
        PARSERS.put("navigate", NavigationOfferTriggerReader::parse);
        PARSERS.put("campaignStatusChanged", CampaignStateChangedOfferTriggerReader::parse);
        PARSERS.put("subscriptionStateChanged", SubscriptionStateChangedOfferTriggerReader::parse);
        PARSERS.put("pageOpened", PageOfferTriggerReader::parseOpen);
        PARSERS.put("pageClosed", PageOfferTriggerReader::parseClosed);
        PARSERS.put("test", TestOfferTriggerReader::parse);
    }

    @Null
    public static AOfferTriggerData parse(Element triggerElement) {
        if (triggerElement == null) {
            log.error("Missing trigger data.");
            return null;
        }

        // The tag name is the trigger type: an element named afk selects
        // AfkDurationOfferTriggerReader::parse.
        String type = triggerElement.getName();
        if (type.isEmpty()) {
            log.error("Missing trigger type.");
            return null;
        }

        Function<Element, AOfferTriggerData> parser = PARSERS.get(type);

        // A lookup miss covers unknown and misspelled names alike. Keys match exactly, so
        // "adventure_level_changed" or "AdventureLevelChanged" will not find
        // adventureLevelChanged, which is what the log message points to.
        if (parser == null) {
            log.error("Unregistered trigger type: {}. Expected camelCase name (no '_' or '-').", type);
            return null;
        }

        // Each parser gets the whole element, so it can read its own attributes and children.
        return parser.apply(triggerElement);
    }
}
