/*
 * Sends the player to the pet run feature. navigate makes sure the home world is active, then
 * afterNavigate either opens the pet run page or, while pet run is still locked, opens the mission
 * modes page and points an arrow at its pet run row. The arrow is placed one frame later and
 * cleared by a click listener that removes itself. The attached tutorial feature is the pet run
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
import com.dralevia.zombieoutpost.logic.tutorial.features.PetRunFeature;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.pages.missions.modes.MissionModesPage;
import com.dralevia.zombieoutpost.ui.pages.petrun.PetRunPage;

public class PetRunNavigator extends ANavigator {

    @Override
    public void navigate() {
        Navigation navigation = API.get(Navigation.class);

        // When already home, afterNavigate runs at once; otherwise it is handed to the travel call
        // and runs only after the home world is reached.
        if(navigation.getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        }
    }

    private void afterNavigate() {
        // Returns early so a repeated request does not reshow a pet run page that is already open.
        if (PageManager.isOpen(PetRunPage.class)) return;

        if (PageManager.get(MissionModesPage.class).isPetRunLocked()) {
            showPetRunMissionWidget();
        } else {
            PageManager.show(PetRunPage.class);
        }
    }

    private void showPetRunMissionWidget() {
        if (PageManager.isOpen(PetRunPage.class)) return;

        PageManager.show(MissionModesPage.class);

        // Posted to a later frame so the mission modes page shown just above has its row widget in
        // place before the arrow is attached to its cell.
        Gdx.app.postRunnable(() -> {
            MissionModesPage.PetRunMissionsRowWidget petRunMissionsRowWidget = PageManager.get(MissionModesPage.class).getPetRunMissionsRowWidget();

            HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
            highlightSystem.showArrow(UIUtils.findCell(petRunMissionsRowWidget), 270, 100);

            petRunMissionsRowWidget.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    highlightSystem.disableHighlight();
                    // The listener clears the highlight and removes itself on the first click, so
                    // later clicks on the row leave other highlights alone.
                    petRunMissionsRowWidget.removeListener(this);
                }
            });
        });
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return API.get(TutorialFeatureManager.class).getFeature(PetRunFeature.class);
    }
}
