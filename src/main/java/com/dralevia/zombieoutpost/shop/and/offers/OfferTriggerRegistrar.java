/*
 * Binds each offer trigger kind the game supports to the handler object that processes it. It does
 * this by pairing a new handler instance with the class of its trigger data on the trigger manager
 * of a given OffersManager. The single entry point, registerAll, is a flat sequence of
 * registrations with no branching, so the set of trigger kinds it supports is exactly the list
 * written there. The handler classes come from the game's own triggers packages, except the
 * purchased-offer handler, which is imported from the engine's campaign trigger package.
 */
package com.dralevia.zombieoutpost.shop.and.offers;

import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerManager;
import com.dralevia.engine.offers.campaigns.triggers.purchased.offer.PurchasedOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.purchased.offer.PurchasedOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.ad.watched.AdWatchedOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.ad.watched.AdWatchedOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.level.AdventureLevelOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.level.AdventureLevelOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.level.AdventureLevelReachedOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.level.AdventureLevelReachedOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.level.AllTimeAdventureLevelReachedOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.level.AllTimeAdventureLevelReachedOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.quest.AdventureQuestClaimedOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.quest.AdventureQuestClaimedOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.afk.AfkDurationOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.afk.AfkDurationOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.asm.load.ASMLoadOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.asm.load.ASMLoadOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.button.clicked.ButtonClickedOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.button.clicked.ButtonClickedOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.campaign.status.CampaignStateChangedOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.campaign.status.CampaignStateChangedOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.cost.rejected.CostClickRejectedOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.cost.rejected.CostClickRejectedOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.currency.changed.CurrencyChangedOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.currency.changed.CurrencyChangedOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.dialog.closed.DialogClosedOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.dialog.closed.DialogClosedOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.dialog.opened.DialogOpenedOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.dialog.opened.DialogOpenedOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.feature.unlock.FeatureUnlockOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.feature.unlock.FeatureUnlockOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.fight.level.FightLevelOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.fight.level.FightLevelOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.idle.IdleDurationOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.idle.IdleDurationOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.lost.fight.LostFightOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.lost.fight.LostFightOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.navigation.NavigationOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.navigation.NavigationOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.on.load.OnLoadOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.on.load.OnLoadOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.page.closed.PageClosedOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.page.closed.PageClosedOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.page.opened.PageOpenedOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.page.opened.PageOpenedOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.subscription.state.SubscriptionStateChangedOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.subscription.state.SubscriptionStateChangedOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.test.TestOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.test.TestOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.trade.level.TradeLevelOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.trade.level.TradeLevelOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.trade.quest.TradeQuestClaimedOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.trade.quest.TradeQuestClaimedOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.trade.slot.TradeSlotLevelChangedOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.trade.slot.TradeSlotLevelChangedOfferTriggerHandler;

/**
 * Holds only static behaviour and keeps no fields, so its whole effect lives in the trigger
 * manager it writes to.
 */
public final class OfferTriggerRegistrar {
    /**
     * Private and empty so the class cannot be instantiated; registerAll is reached statically.
     */
    private OfferTriggerRegistrar() {
    }

    /**
     * Registers 27 handler and data-class pairs on the manager's trigger manager. The manager is
     * passed in rather than looked up, unlike OffersData, which goes through OffersManager.get(),
     * so the caller chooses which instance receives the handlers. A null manager fails with a
     * NullPointerException on the first line, before anything is registered.
     */
    public static void registerAll(OffersManager manager) {
        // Fetched once into a local, so each of the following registrations goes to the same
        // trigger manager object.
        OfferTriggerManager tm = manager.getTriggerManager();

        // Each call constructs a fresh handler, so every run of registerAll hands the trigger
        // manager new handler objects rather than shared ones. The second argument is the data
        // class that identifies which trigger kind the handler serves. A new trigger kind needs
        // its own line here with its matching handler and data class, otherwise this method
        // registers no handler for that data class.
        tm.registerHandler(new AdWatchedOfferTriggerHandler(), AdWatchedOfferTriggerData.class);
        // The three trade-related kinds (level, claimed quest, slot level changed) each have their
        // own data class and their own handler, so none of them shares a handler with another.
        tm.registerHandler(new TradeLevelOfferTriggerHandler(), TradeLevelOfferTriggerData.class);
        tm.registerHandler(new TradeQuestClaimedOfferTriggerHandler(), TradeQuestClaimedOfferTriggerData.class);
        tm.registerHandler(new TradeSlotLevelChangedOfferTriggerHandler(), TradeSlotLevelChangedOfferTriggerData.class);
        // The three adventure-level kinds are registered separately: the level, level-reached and
        // all-time level-reached data classes each get their own handler instance, even though
        // they live in one package.
        tm.registerHandler(new AdventureLevelOfferTriggerHandler(), AdventureLevelOfferTriggerData.class);
        tm.registerHandler(new AdventureLevelReachedOfferTriggerHandler(), AdventureLevelReachedOfferTriggerData.class);
        tm.registerHandler(new AllTimeAdventureLevelReachedOfferTriggerHandler(), AllTimeAdventureLevelReachedOfferTriggerData.class);
        tm.registerHandler(new AdventureQuestClaimedOfferTriggerHandler(), AdventureQuestClaimedOfferTriggerData.class);
        tm.registerHandler(new FightLevelOfferTriggerHandler(), FightLevelOfferTriggerData.class);
        // This is the only pairing whose handler and data classes come from the engine package
        // rather than the game's triggers packages; it is registered here alongside the
        // game-specific ones, on the same trigger manager.
        tm.registerHandler(new PurchasedOfferTriggerHandler(), PurchasedOfferTriggerData.class);
        tm.registerHandler(new LostFightOfferTriggerHandler(), LostFightOfferTriggerData.class);
        // AFK duration and idle duration are distinct data classes with distinct handlers,
        // registered one after the other as separate trigger kinds.
        tm.registerHandler(new AfkDurationOfferTriggerHandler(), AfkDurationOfferTriggerData.class);
        tm.registerHandler(new IdleDurationOfferTriggerHandler(), IdleDurationOfferTriggerData.class);
        // On-load and ASM-load are likewise two separate kinds, each with its own data class and
        // handler.
        tm.registerHandler(new OnLoadOfferTriggerHandler(), OnLoadOfferTriggerData.class);
        tm.registerHandler(new ASMLoadOfferTriggerHandler(), ASMLoadOfferTriggerData.class);
        tm.registerHandler(new FeatureUnlockOfferTriggerHandler(), FeatureUnlockOfferTriggerData.class);
        tm.registerHandler(new CostClickRejectedOfferTriggerHandler(), CostClickRejectedOfferTriggerData.class);
        tm.registerHandler(new CurrencyChangedOfferTriggerHandler(), CurrencyChangedOfferTriggerData.class);
        // From here to the page-closed line, the registrations cover UI-related kinds: button
        // clicks, dialogs opened and closed, navigation, campaign and subscription state changes,
        // and pages opened and closed.
        tm.registerHandler(new ButtonClickedOfferTriggerHandler(), ButtonClickedOfferTriggerData.class);
        tm.registerHandler(new DialogOpenedOfferTriggerHandler(), DialogOpenedOfferTriggerData.class);
        tm.registerHandler(new DialogClosedOfferTriggerHandler(), DialogClosedOfferTriggerData.class);
        tm.registerHandler(new NavigationOfferTriggerHandler(), NavigationOfferTriggerData.class);
        tm.registerHandler(new CampaignStateChangedOfferTriggerHandler(), CampaignStateChangedOfferTriggerData.class);
        tm.registerHandler(new SubscriptionStateChangedOfferTriggerHandler(), SubscriptionStateChangedOfferTriggerData.class);
        tm.registerHandler(new PageOpenedOfferTriggerHandler(), PageOpenedOfferTriggerData.class);
        tm.registerHandler(new PageClosedOfferTriggerHandler(), PageClosedOfferTriggerData.class);
        // The test trigger pair is registered unconditionally, like every other pair; nothing in
        // this method separates it by build or flag.
        tm.registerHandler(new TestOfferTriggerHandler(), TestOfferTriggerData.class);
    }
}
