package com.dralevia.zombieoutpost.ui;

/**
 * A popup that may be shown when the game starts.
 */
public interface IGameStartPopup {
    /**
     * Check if this popup should show up
     * @return <b>True</b> if popup is needed
     */
    boolean shouldPopup();

}
