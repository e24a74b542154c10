/*
 * Holds the page class that a page-closed offer trigger waits for; the handler compares it by
 * class identity.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.page.closed;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.zombieoutpost.ui.main.APage;

import lombok.Getter;

public class PageClosedOfferTriggerData extends AOfferTriggerData {
    @Getter
    private final Class<? extends APage> pageClass;

    public PageClosedOfferTriggerData(Class<? extends APage> pageClass) {
        this.pageClass = pageClass;
    }
}
