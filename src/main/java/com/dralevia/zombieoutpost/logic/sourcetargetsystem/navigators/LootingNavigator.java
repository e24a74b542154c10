/*
 * Takes the player home and opens the looting page, optionally highlighting its loot button on the
 * next frame. No tutorial feature is attached.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class LootingNavigator extends ANavigator {

    /**
     * Decides whether afterNavigate asks the looting page to highlight its loot button; it is
     * fixed at construction and set to true by the no-arg constructor.
     */
    private final boolean highlightLootButton;

    public LootingNavigator() {
        this(true);
    }

    public LootingNavigator(boolean highlightLootButton) {
        this.highlightLootButton = highlightLootButton;
    }

    @Override
    public void navigate() {
        Navigation navigation = API.get(Navigation.class);
        if (navigation.getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(() -> afterNavigate());
        }
    }

    private void afterNavigate() {
        PageManager.show(LootingPage.class);

        // With highlighting off, the page is shown and the flow stops here.
        if (!highlightLootButton) {
            return;
        }
        LootingPage lootingPage = PageManager.get(LootingPage.class);

        // The highlight is posted to run on the next frame, after the page has been shown in this
        // one.
        Gdx.app.postRunnable(() -> lootingPage.highlightLootButton());
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return null;
    }
}
