/*
 * Turns an inline placement XML element into placement data. It returns null after logging an
 * error when the dialog attribute is missing or empty, or names an id that DialogManager cannot
 * resolve to a class.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.inline;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class InlineOfferPlacementReader {

    public static AInlineOfferPlacementData parse(String campaignId, XmlReader.Element placementElement) {
        String dialogId = placementElement.getAttribute("dialog", "");
        if (dialogId.isEmpty()) {
            log.error("Inline placement {} has empty dialog id.", campaignId);
            return null;
        }
        Class<?> dialogClass = DialogManager.getDialogById(dialogId);
        if (dialogClass == null) {
            log.error("Inline placement {} references unknown dialog id '{}'.", campaignId, dialogId);
            return null;
        }
        // Trimming makes a whitespace-only source count as absent, so it falls back to plain
        // inline data. For example, source=" shop " yields CurrencyInfoDialogOfferPlacementData
        // with sourceId "shop".
        String source = placementElement.getAttribute("source", "").trim();
        if (!source.isEmpty()) {

            return new CurrencyInfoDialogOfferPlacementData(campaignId, (Class<? extends ADialog>) dialogClass, source);
        }

        return new InlineOfferPlacementData(campaignId, (Class<? extends ADialog>) dialogClass);
    }
}
