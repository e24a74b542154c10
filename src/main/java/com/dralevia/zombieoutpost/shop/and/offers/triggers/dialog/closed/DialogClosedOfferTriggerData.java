/*
 * Holds the dialog class that a dialog-closed trigger waits for. The closed-dialog handler
 * compares this class by reference with the class of each dialog that closes.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.dialog.closed;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public final class DialogClosedOfferTriggerData extends AOfferTriggerData {

    private final Class<? extends ADialog> dialogClass;

    public Class<? extends ADialog> getDialogClass() {
        return this.dialogClass;
    }

    public DialogClosedOfferTriggerData(final Class<? extends ADialog> dialogClass) {
        super();
        this.dialogClass = dialogClass;
    }
}
