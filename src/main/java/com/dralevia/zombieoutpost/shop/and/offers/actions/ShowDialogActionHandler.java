/*
 * Shows a dialog by id through the PopupOfferManager from the API registry, logging a warning and
 * doing nothing when the data, the id or the manager is missing.
 */
package com.dralevia.zombieoutpost.shop.and.offers.actions;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.shop.and.offers.managers.popup.PopupOfferManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowDialogActionHandler implements IOfferActionHandler<ShowDialogActionData> {

    private static final Logger log = LoggerFactory.getLogger(ShowDialogActionHandler.class);

    @Override
    public void execute(ShowDialogActionData data) {
        if (data == null) {
            log.warn("Missing action data for SHOW_DIALOG.");
            return;
        }

        String dialogId = data.getDialogId();
        // The trim is only for the check; the id is passed on as stored, which the parser has
        // already trimmed.
        if (dialogId == null || dialogId.trim().isEmpty()) {
            log.warn("Missing dialog id for SHOW_DIALOG.");
            return;
        }

        PopupOfferManager popupOfferManager = API.get(PopupOfferManager.class);
        if (popupOfferManager == null) {
            log.warn("PopupOfferManager is not available for SHOW_DIALOG.");
            return;
        }

        // A false result is only logged; no retry follows.
        boolean shown = popupOfferManager.showDialog(dialogId);
        if (!shown) {
            log.warn("Failed to show dialog for SHOW_DIALOG: {}", dialogId);
        }
    }
}
