/*
 * Sends the player to the arena shop button once they are in the home world. If an arena is
 * active, it refreshes the arena mission row's data. When that update calls back, it shows the
 * arena page and then, in a posted runnable, points an arrow at the page's shop button. If no
 * arena is active, it instead shows the mission modes page with an arrow on the arena row. Both
 * arrows are cleared by a click listener that removes itself after one click.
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
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.ArenaFeature;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.pages.ArenaPage;
import com.dralevia.zombieoutpost.ui.pages.missions.modes.MissionModesPage;

public class ArenaShopNavigator extends ANavigator {

    @Override
    public void navigate() {
        if (API.get(Navigation.class).getState() != Navigation.NavigationState.HOME) {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        } else {
            afterNavigate();
        }
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return API.get(TutorialFeatureManager.class).getFeature(ArenaFeature.class);
    }

    private void afterNavigate() {
        // This result may be null and is checked below. A null manager, null arena info or an
        // inactive arena all lead to the fallback.
        ArenaManager arenaManager = API.get(ArenaManager.class);
        // no active arena: point the player to the arena mission row instead
        if(arenaManager == null || arenaManager.getArenaInfo() == null || !arenaManager.getArenaInfo().isActive()) {
            showArenaMissionWidget();
            return;
        }

        // The arena page is only shown inside the updateData callback, so it opens after the row
        // has reported its data update.
        PageManager.get(MissionModesPage.class).getArenaMissionRowWidget().updateData(() -> {
            PageManager.show(ArenaPage.class);
            // Deferred so the shop button is read from the arena page after that page has been
            // shown.
            Gdx.app.postRunnable(this::highlightArenaShopButton);
        });
    }

    private void showArenaMissionWidget() {
        // Same guard as the navigate path: an open arena page means no arrow is needed on the
        // modes page.
        if(PageManager.isOpen(ArenaPage.class)) {
            return;
        }
        PageManager.show(MissionModesPage.class);
        // Runs after the modes page is shown; the row widget is fetched from the page instance at
        // that point.
        Gdx.app.postRunnable(() -> {
            MissionModesPage.ArenaMissionRowWidget arenaMissionRowWidget = PageManager.get(MissionModesPage.class).getArenaMissionRowWidget();

            final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
            highlightSystem.showArrow(UIUtils.findCell(arenaMissionRowWidget), 270, 100);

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

    /**
     * Reads the shop button from the arena page instance and anchors the arrow to its cell; the
     * two numbers are passed as given.
     */
    private void highlightArenaShopButton() {
        final HighlightSystem uiHighlightSystem = GameUI.getUIHighlightSystem();
        ArenaPage page = PageManager.get(ArenaPage.class);
        IconOffsetButton arenaShopButton = page.getArenaShopButton();
        uiHighlightSystem.showArrow(UIUtils.findCell(arenaShopButton), 90, 100);

        // One-shot listener: the first click clears the highlight and then detaches itself from
        // the button.
        arenaShopButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                uiHighlightSystem.disableHighlight();
                arenaShopButton.removeListener(this);
            }
        });
    }
}
