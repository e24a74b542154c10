/*
 * Holds the dialog class that a dialog-opened trigger waits for. The opened-dialog handler
 * compares this class by reference with the class of each dialog that finishes showing.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.dialog.opened;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public final class DialogOpenedOfferTriggerData extends AOfferTriggerData {

    private final Class<? extends ADialog> dialogClass;

    public Class<? extends ADialog> getDialogClass() {
        return this.dialogClass;
    }

    public DialogOpenedOfferTriggerData(final Class<? extends ADialog> dialogClass) {
        super();
        this.dialogClass = dialogClass;
    }
}
