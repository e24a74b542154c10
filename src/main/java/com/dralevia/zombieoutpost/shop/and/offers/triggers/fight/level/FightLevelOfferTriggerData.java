package com.dralevia.zombieoutpost.shop.and.offers.triggers.fight.level;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

/**
 * FightLevelOfferTriggerData is an empty trigger data class for offers that are
 * triggered when the fight level changes. FightLevelOfferTriggerReader returns
 * this empty data object for every parsed trigger element.
 */
public class FightLevelOfferTriggerData extends AOfferTriggerData {

    // No additional data needed
}
