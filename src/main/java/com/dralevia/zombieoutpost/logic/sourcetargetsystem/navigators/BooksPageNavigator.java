/*
 * Opens the books page after the player reaches the home world, unless that page is already open.
 * The attached tutorial feature is the books feature, the same one used by the book draw
 * navigator.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.BooksFeature;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.trade.books.BooksPage;

public class BooksPageNavigator extends ANavigator {
    @Override
    public void navigate() {
        if (API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        }
    }

    private void afterNavigate() {
        // This guard means a repeated navigation leaves an already open books page as it is
        // instead of showing it again.
        if (!PageManager.isOpen(BooksPage.class)) {
            PageManager.show(BooksPage.class);
        }
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        // Looked up from the tutorial feature manager on each call.
        return API.get(TutorialFeatureManager.class).getFeature(BooksFeature.class);
    }
}
