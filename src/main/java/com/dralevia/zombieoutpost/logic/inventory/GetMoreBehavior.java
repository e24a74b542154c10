/*
 * A single hook that runs when a get-more click happens.
 */
package com.dralevia.zombieoutpost.logic.inventory;

public interface GetMoreBehavior {
    void onGetMoreClicked();
}
