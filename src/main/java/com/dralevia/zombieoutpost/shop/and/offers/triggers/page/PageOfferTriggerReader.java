/*
 * Parses page-opened and page-closed offer triggers from XML. Both read the element's name
 * attribute, resolve it to a page class through the shared resolver, and then wrap the class in
 * the matching trigger data. Any failure yields null instead of trigger data.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.page;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.page.closed.PageClosedOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.page.opened.PageOpenedOfferTriggerData;
import com.dralevia.zombieoutpost.ui.main.APage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PageOfferTriggerReader {
    private static final Logger log = LoggerFactory.getLogger(PageOfferTriggerReader.class);

    private PageOfferTriggerReader() {}

    public static AOfferTriggerData parseOpen(XmlReader.Element triggerElement) {
        // A null from the shared parse reaches the caller, which then gets no trigger.
        Class<? extends APage> pageClass = parsePageClass(triggerElement, "pageOpened");
        if (pageClass == null) {
            return null;
        }
        return new PageOpenedOfferTriggerData(pageClass);
    }

    public static AOfferTriggerData parseClosed(XmlReader.Element triggerElement) {
        Class<? extends APage> pageClass = parsePageClass(triggerElement, "pageClosed");
        if (pageClass == null) {
            return null;
        }
        return new PageClosedOfferTriggerData(pageClass);
    }

    /**
     * triggerName only labels log messages. A missing attribute is logged as an error, while a
     * name that resolves to no page class is only a warning; both return null.
     */
    private static Class<? extends APage> parsePageClass(XmlReader.Element triggerElement, String triggerName) {
        String pageName = triggerElement.getAttribute("name", null);
        if (pageName == null) {
            log.error("Missing page name for {} trigger.", triggerName);
            return null;
        }

        Class<? extends APage> pageClass = PageOfferTriggerPageResolver.resolvePageClass(pageName);
        if (pageClass == null) {
            log.warn("Unresolved page name for {} trigger. name='{}'", triggerName, pageName);
            return null;
        }

        return pageClass;
    }
}
