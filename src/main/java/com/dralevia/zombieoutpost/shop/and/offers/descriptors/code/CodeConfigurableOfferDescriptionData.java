/*
 * Description data for code-configured offers, holding only the id and multi-diamond flag kept by
 * the base class.
 */
package com.dralevia.zombieoutpost.shop.and.offers.descriptors.code;

import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;

public class CodeConfigurableOfferDescriptionData extends AOfferDescriptionData {

    public CodeConfigurableOfferDescriptionData(String id, boolean multiDiamondPurchasable) {
        super(id, multiDiamondPurchasable);
    }

}
