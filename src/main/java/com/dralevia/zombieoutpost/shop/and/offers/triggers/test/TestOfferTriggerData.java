/*
 * Marker trigger definition with no fields, created by TestOfferTriggerReader for any element.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.test;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

public class TestOfferTriggerData extends AOfferTriggerData {

}
