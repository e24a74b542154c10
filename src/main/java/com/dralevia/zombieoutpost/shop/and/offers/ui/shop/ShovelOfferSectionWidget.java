package com.dralevia.zombieoutpost.shop.and.offers.ui.shop;

/**
 * Shop section widget configured for the shovel offer layout.
 */
public class ShovelOfferSectionWidget extends ShopSectionWidget {

    @Override
    public void initialize(ShopSectionData sectionData) {
        super.initialize(sectionData);
        // Runs after super.initialize because content is created there.
        content.padLeft(50).padRight(50).defaults().space(38, 51, 38, 51).growX();
    }
}
