/*
 * Registers the popup placement and presenter handlers with the shared offers manager whenever an
 * instance is built, and opens dialogs on demand by string id. showDialog trims the id and looks
 * up the dialog class, then gets that dialog's instance. A dialog that implements the manual-open
 * consumer is notified before it is shown. The method then reports whether the dialog ended up
 * visible.
 */
package com.dralevia.zombieoutpost.shop.and.offers.managers.popup;

import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.zombieoutpost.shop.and.offers.placements.OfferPlacementTypes;
import com.dralevia.zombieoutpost.shop.and.offers.placements.popup.PopupOfferPlacementData;
import com.dralevia.zombieoutpost.shop.and.offers.placements.popup.PopupOfferPlacementHandler;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.IManualPopupOpenConsumer;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenterHandler;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopupOfferManager {
    private static final Logger log = LoggerFactory.getLogger(PopupOfferManager.class);

    /**
     * Each construction registers a new pair of handlers with the global OffersManager.
     */
    public PopupOfferManager() {
        registerHandlers();
    }

    private void registerHandlers() {
        OffersManager offersManager = OffersManager.get();
        // The popup placement handler is bound to the POPUP type and to the data class it accepts.
        offersManager.getPlacementManager()
                .registerHandler(new PopupOfferPlacementHandler(OfferPlacementTypes.POPUP), PopupOfferPlacementData.class);
        offersManager.getPresenterManager()
                .registerHandler(new PopupOfferPresenterHandler());
    }

    /**
     * Returns false for a blank id, an unknown id or a null result from show; otherwise returns
     * whatever the dialog reports as its shown state.
     */
    public boolean showDialog(String dialogId) {
        if (dialogId == null || dialogId.trim().isEmpty()) {
            log.warn("Missing dialog id for hud SHOW_DIALOG action.");
            return false;
        }

        // The lookup uses the trimmed id, but the warning below logs the id as it was received.
        Class<? extends ADialog> dialogClass = DialogManager.getDialogById(dialogId.trim());
        if (dialogClass == null) {
            log.warn("Unknown dialog class: {}", dialogId);
            return false;
        }

        ADialog dialog = DialogManager.get(dialogClass);
        // The manual-open hook runs before show, so the dialog can prepare state that showing will
        // use.
        if (dialog instanceof IManualPopupOpenConsumer) {
            ((IManualPopupOpenConsumer) dialog).onManualPopupOpen();
        }
        if (DialogManager.show(dialog) == null) {
            return false;
        }
        return dialog.isShown();
    }
}
