/*
 * Gets the player to the home world if they are not already there, then opens the mission modes
 * page and points a highlight arrow at its arena row. The arrow is placed in a runnable posted
 * after the page is shown. A one-shot click listener on the row clears the highlight. The attached
 * tutorial feature is the arena feature.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.ArenaFeature;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.pages.ArenaPage;
import com.dralevia.zombieoutpost.ui.pages.missions.modes.MissionModesPage;

public class ArenaNavigator extends ANavigator {

    @Override
    public void navigate() {
        // Any state other than HOME triggers travel, with afterNavigate passed as the callback; at
        // HOME it runs right away.
        if (API.get(Navigation.class).getState() != Navigation.NavigationState.HOME) {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        } else {
            afterNavigate();
        }
    }

    private void afterNavigate() {
        // With the arena page already open there is nothing to point at, so neither the modes page
        // nor the arrow is shown.
        if(PageManager.isOpen(ArenaPage.class)) {
            return;
        }
        PageManager.show(MissionModesPage.class);
        // Posted to the main loop so the row lookup and arrow run on a later pass, after the page
        // shown above.
        Gdx.app.postRunnable(() -> {
            MissionModesPage.ArenaMissionRowWidget arenaMissionRowWidget = PageManager.get(MissionModesPage.class).getArenaMissionRowWidget();

            final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
            // The arrow targets the table cell holding the row; the two numbers are passed as
            // given.
            highlightSystem.showArrow(UIUtils.findCell(arenaMissionRowWidget), 270, 100);

            // The listener removes itself on the first click, so the highlight is cleared once and
            // listeners do not pile up across repeated navigations.
            arenaMissionRowWidget.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    highlightSystem.disableHighlight();
                    arenaMissionRowWidget.removeListener(this);
                }
            });
        });
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return API.get(TutorialFeatureManager.class).getFeature(ArenaFeature.class);
    }
}
