/*
 * Immutable trigger definition that names one page class; the page-opened handler fires it only
 * when a page of exactly that class is opened.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.page.opened;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.zombieoutpost.ui.main.APage;

public class PageOpenedOfferTriggerData extends AOfferTriggerData {

    private final Class<? extends APage> pageClass;

    public Class<? extends APage> getPageClass() {
        return pageClass;
    }

    public PageOpenedOfferTriggerData(Class<? extends APage> pageClass) {
        this.pageClass = pageClass;
    }
}
