/*
 * Builds the section as usual, then sets 50 side padding, cell spacing and horizontal growth on
 * its content.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.dralevia.engine.data.shop.ShopOffersData;

public class ShovelOfferSectionWidget extends ShopSectionWidget {

    @Override
    public void build(ShopOffersData.SectionData data) {
        super.build(data);

        content.padLeft(50).padRight(50).defaults().space(38, 51, 38, 51).growX();
    }
}
