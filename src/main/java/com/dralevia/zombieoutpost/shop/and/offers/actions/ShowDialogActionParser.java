/*
 * Builds dialog action data from an element's name attribute, trimmed.
 */
package com.dralevia.zombieoutpost.shop.and.offers.actions;

import com.badlogic.gdx.utils.XmlReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowDialogActionParser implements IOfferActionParser {

    private static final Logger log = LoggerFactory.getLogger(ShowDialogActionParser.class);

    @Override
    public IOfferActionData parse(XmlReader.Element actionElement) {
        if (actionElement == null) return null;

        String dialogId = actionElement.getAttribute("name", "").trim();
        // A blank or absent name returns null, which OfferActionReader.parseActions reports as a
        // failed parse and skips.
        if (dialogId.isEmpty()) {
            log.warn("Missing name for SHOW_DIALOG action.");
            return null;
        }
        return new ShowDialogActionData(dialogId);
    }
}
