/*
 * Carries the dialog id read from the action's name attribute, fixed at construction.
 */
package com.dralevia.zombieoutpost.shop.and.offers.actions;

public class ShowDialogActionData implements IOfferActionData {

    private final String dialogId;

    public String getDialogId() {
        return dialogId;
    }

    public ShowDialogActionData(String dialogId) {
        this.dialogId = dialogId;
    }
}
