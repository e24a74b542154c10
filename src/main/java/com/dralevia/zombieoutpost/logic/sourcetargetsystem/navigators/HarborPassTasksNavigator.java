/*
 * Guides the player to the harbor pass tasks. After reaching home, it opens the funds page on the
 * harbor pass tab and then, on a posted runnable, points an arrow at that content's quests button.
 * The arrow stays until the button's first click, when a one-shot listener clears it. The flow
 * belongs to the funds tutorial feature.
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
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.FundsFeature;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.pages.FundsPage;
import com.dralevia.zombieoutpost.ui.widgets.funds.contents.HarborPassContent;

public class HarborPassTasksNavigator extends ANavigator {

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
        // The page and tab switch happen in this call; the highlight is deferred via postRunnable
        // so it runs after the tab has been set.
        PageManager.show(FundsPage.class).setFundTab(FundsManager.FundType.HARBOR_PASS);

        Gdx.app.postRunnable(this::highlightQuestsButton);
    }

    private void highlightQuestsButton() {
        // The cast requires the harbor pass controller's content to be a HarborPassContent; any
        // other type throws ClassCastException here.
        HarborPassContent content = (HarborPassContent) FundsManager.FundType.HARBOR_PASS.getController().getContent();
        IconButton questsButton = content.getQuestsButton();

        HighlightSystem uiHighlightSystem = GameUI.getUIHighlightSystem();

        uiHighlightSystem.showArrow(UIUtils.findCell(questsButton), 90, 100);

        questsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The first click clears the highlight and then removes this listener, so later
                // clicks on the button leave highlights alone.
                uiHighlightSystem.disableHighlight();
                questsButton.removeListener(this);
            }
        });
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return API.get(TutorialFeatureManager.class).getFeature(FundsFeature.class);
    }
}
