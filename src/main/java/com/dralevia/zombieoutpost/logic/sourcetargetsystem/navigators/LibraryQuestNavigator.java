/*
 * Leads the player to the library run. After reaching home, it either opens the library run page
 * directly or, while that mode is locked, opens the mission modes page and points an arrow at the
 * library run row. If the library run page is already open, nothing happens. A one-shot click
 * listener on the row removes the arrow, and the whole flow is tied to the library run tutorial
 * feature.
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
import com.dralevia.zombieoutpost.logic.tutorial.features.LibraryRunFeature;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.pages.missions.LibraryRunPage;
import com.dralevia.zombieoutpost.ui.pages.missions.modes.MissionModesPage;

public class LibraryQuestNavigator extends ANavigator {

    @Override
    public void navigate() {
        Navigation navigation = API.get(Navigation.class);
        if (navigation.getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        }
    }

    private void afterNavigate() {
        // An already open library run page ends the flow, so neither page is shown again.
        if(PageManager.isOpen(LibraryRunPage.class)) {
            return;
        }

        MissionModesPage missionModesPage = PageManager.get(MissionModesPage.class);
        // While locked, only the row on the mission modes page is highlighted; when unlocked, the
        // library run page opens directly.
        if (missionModesPage.isLibraryRunLocked()) {
            showLibraryRunMissionWidget();
        } else {
            PageManager.show(LibraryRunPage.class);
        }
    }

    private void showLibraryRunMissionWidget() {
        // The open check is repeated so this method also does nothing when called on its own while
        // the page is showing.
        if (PageManager.isOpen(LibraryRunPage.class)) {
            return;
        }

        PageManager.show(MissionModesPage.class);

        // The page is fetched again inside the runnable, a frame after show, so the row widget is
        // read from the page as it is then.
        Gdx.app.postRunnable(() -> {
            MissionModesPage missionModesPage = PageManager.get(MissionModesPage.class);

            MissionModesPage.LibraryRunMissionsRowWidget libraryRunMissionsRowWidget = missionModesPage.getLibraryRunMissionsRowWidget();
            HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
            highlightSystem.showArrow(UIUtils.findCell(libraryRunMissionsRowWidget), 270, 100);

            libraryRunMissionsRowWidget.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    // The first click on the row clears the highlight and the listener removes
                    // itself, so it does not fire on later clicks.
                    highlightSystem.disableHighlight();
                    libraryRunMissionsRowWidget.removeListener(this);
                }
            });
        });
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return API.get(TutorialFeatureManager.class).getFeature(LibraryRunFeature.class);
    }
}
