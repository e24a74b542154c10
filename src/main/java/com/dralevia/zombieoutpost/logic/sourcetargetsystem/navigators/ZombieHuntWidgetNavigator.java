/*
 * Guides the player to the zombie hunt row on the missions page. From the home world it opens the
 * missions page, points an arrow at the row, and clears the arrow when the row is clicked. If the
 * zombie hunt page is already open, nothing happens. This navigator is tied to the ZOMBIE_HUNT
 * unlock feature.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionsPage;
import com.dralevia.zombieoutpost.ui.pages.missions.ZombieHuntMissionsRowWidget;
import com.dralevia.zombieoutpost.ui.pages.missions.ZombieHuntPage;

public class ZombieHuntWidgetNavigator extends ANavigator {

    @Override
    public void navigate() {
        if(API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(() -> afterNavigate());
        }
    }

    private void afterNavigate() {
        if(PageManager.isOpen(ZombieHuntPage.class)) {
            return;
        }

        PageManager.show(MissionsPage.class);

        // postRunnable defers the widget lookup and the arrow to a later frame, after the missions
        // page has been shown.
        Gdx.app.postRunnable(() -> {
            MissionsPage missionsPage = PageManager.get(MissionsPage.class);
            ZombieHuntMissionsRowWidget zombieHuntMissionsRowWidget = missionsPage.getZombieHuntMissionsRowWidget();

            HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
            highlightSystem.showArrow(UIUtils.findCell(zombieHuntMissionsRowWidget), 270, 100f);

            // One-shot listener: on the first click it turns off the highlight and removes itself,
            // so it does not react to later clicks.
            zombieHuntMissionsRowWidget.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    highlightSystem.disableHighlight();
                    zombieHuntMissionsRowWidget.removeListener(this);
                }
            });
        });
    }

    @Override
    public UnlockFeaturePayload.Feature getAttachedFeature() {
        return UnlockFeaturePayload.Feature.ZOMBIE_HUNT;
    }
}
