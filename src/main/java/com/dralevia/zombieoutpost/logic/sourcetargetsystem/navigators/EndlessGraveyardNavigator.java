/*
 * Sends the player to the endless graveyard once they are in the home world. If that page is
 * already open, nothing happens. If the mode is unlocked, the graveyard page is shown directly. If
 * it is locked, the mission modes page is shown instead, with an arrow on its graveyard row,
 * placed in a posted runnable. The arrow is cleared by a one-shot click listener. The attached
 * tutorial feature is the endless graveyard feature.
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
import com.dralevia.zombieoutpost.logic.tutorial.features.EndlessGraveyardFeature;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.pages.missions.EndlessGraveyardPage;
import com.dralevia.zombieoutpost.ui.pages.missions.modes.MissionModesPage;

public class EndlessGraveyardNavigator extends ANavigator {
    @Override
    public void navigate() {
        if (API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        }
    }

    private void afterNavigate() {
        // An open graveyard page ends navigation before the lock state is read.
        if(PageManager.isOpen(EndlessGraveyardPage.class)) {
            return;
        }

        // get returns the page instance without showing it, so its lock state can be checked
        // first.
        MissionModesPage modesPage = PageManager.get(MissionModesPage.class);
        // A locked mode is never opened directly; the player is pointed at its row on the modes
        // page instead.
        if(modesPage.isEndlessGraveyardLocked()) {
            showEndlessGraveyardMissionWidget();
            return;
        }

        PageManager.show(EndlessGraveyardPage.class);
    }

    private void showEndlessGraveyardMissionWidget() {
        // Returns early if the graveyard page is open, the same check made before this method is
        // called.
        if(PageManager.isOpen(EndlessGraveyardPage.class)) {
            return;
        }
        PageManager.show(MissionModesPage.class);
        // Posted so the row widget is fetched and highlighted after the modes page shown above.
        Gdx.app.postRunnable(() -> {
            MissionModesPage.EndlessGraveyardMissionsRowWidget endlessGraveyardMissionsRowWidget = PageManager.get(MissionModesPage.class).getEndlessGraveyardMissionsRowWidget();

            final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
            // The arrow targets the row's table cell; the two numbers are passed as given.
            highlightSystem.showArrow(UIUtils.findCell(endlessGraveyardMissionsRowWidget), 270, 100);

            // The first click clears the highlight and removes this listener, so no listener is
            // left behind.
            endlessGraveyardMissionsRowWidget.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    highlightSystem.disableHighlight();
                    endlessGraveyardMissionsRowWidget.removeListener(this);
                }
            });
        });
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        // Resolved through the tutorial feature manager each time it is asked for.
        return API.get(TutorialFeatureManager.class).getFeature(EndlessGraveyardFeature.class);
    }
}
