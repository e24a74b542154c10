/*
 * When the level-complete rewards screen closes at global level 2, points at the subscriptions
 * button in the main UI, and completes the tutorial when that button is clicked. Until that click,
 * every close of that screen at global level 2 shows the arrow again and adds another listener.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.screens.LevelCompleteRewardsDropScreen;

public class SubscriptionsTutorial extends AbstractTutorial {
    @Override
    protected String getName () {
        return "subscriptions_tutorial";
    }

    @Override
    protected void evaluate () {

    }

    @Override
    protected int getCompleteStep () {
        return 1;
    }

    /**
     * On the first click the listener hides the highlight, removes itself, and sets step 1, the
     * completion step, so completion depends on a real click and not on the arrow being shown.
     */
    private void showArrowOnButton() {

        final MainUIIconButton subscriptionsButton = GameUI.get().getBaseUILayout().getSubscriptionsButton();

        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(subscriptionsButton), 0, 100);

        subscriptionsButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                subscriptionsButton.removeListener(this);
                setStep(1);
            }
        });
    }

    @EventHandler
    public void onCustomScreenClosedEvent(CustomScreenClosedEvent event) {
        // Only the exact global level 2 triggers the arrow; other levels are ignored.
        if (event.getAClass().equals(LevelCompleteRewardsDropScreen.class) && API.get(SaveData.class).get().globalLevel == 2) {
            showArrowOnButton();
        }
    }
}
