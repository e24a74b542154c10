/*
 * Marker trigger definition with no fields, produced by TradeLevelOfferTriggerReader.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.trade.level;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

public class TradeLevelOfferTriggerData extends AOfferTriggerData {

}
