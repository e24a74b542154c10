/*
 * Guides the player to the rush shop. navigate reaches the home world, then afterNavigate opens
 * the rush list dialog and schedules highlightRushShopButton. That method points an arrow at the
 * dialog's shop button and adds a click listener that clears the highlight. It shares the rush
 * event feature with the plain rush navigator.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.RushEventFeature;
import com.dralevia.zombieoutpost.rush.ui.RushListDialog;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;

public class RushShopNavigator extends ANavigator {
    @Override
    public void navigate() {
        Navigation navigation = API.get(Navigation.class);
        if(navigation.getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        }
    }

    private void afterNavigate() {
        DialogManager.show(RushListDialog.class);
        // The highlight waits 0.2 seconds and then one more posted frame, so the dialog just shown
        // has laid out its shop button before the arrow looks up its cell.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                Gdx.app.postRunnable(() -> highlightRushShopButton());
            }
        }, 0.2f);
    }

    private void highlightRushShopButton() {
        HighlightSystem uiHighlightSystem = GameUI.getUIHighlightSystem();

        IconOffsetButton shopButton = DialogManager.get(RushListDialog.class).getShopButton();

        // The arrow is attached to the table cell that holds the button, found through
        // UIUtils.findCell, with 90 and 100 passed to showArrow.
        uiHighlightSystem.showArrow(UIUtils.findCell(shopButton), 90, 100);

        shopButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                uiHighlightSystem.disableHighlight();
                // Removing the listener after the first click keeps later clicks from clearing
                // unrelated highlights.
                shopButton.removeListener(this);
            }
        });
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return API.get(TutorialFeatureManager.class).getFeature(RushEventFeature.class);
    }
}
