package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup;

/**
 * Popup targets that can be opened manually.
 */
public interface IManualPopupOpenConsumer {
    /**
     * Hook run when the popup target is opened manually.
     */
    void onManualPopupOpen();
}
