/*
 * Once the player is in the home world, makes sure the books page is open and then shows the book
 * draw dialog over it. It shares the books tutorial feature with the books page navigator.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.BooksFeature;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.books.BookDrawDialog;
import com.dralevia.zombieoutpost.ui.pages.trade.books.BooksPage;

public class DrawBooksNavigator extends ANavigator {
    @Override
    public void navigate() {
        if (API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        }
    }

    private void afterNavigate() {
        // The page is shown only if it is not already open, so the dialog does not cause an
        // existing books page to be shown again.
        if (!PageManager.isOpen(BooksPage.class)) {
            PageManager.show(BooksPage.class);
        }
        // The dialog is shown in both cases, after the page step, so it ends up over the books
        // page.
        DialogManager.show(BookDrawDialog.class);
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        // Same feature as the books page navigator.
        return API.get(TutorialFeatureManager.class).getFeature(BooksFeature.class);
    }
}
