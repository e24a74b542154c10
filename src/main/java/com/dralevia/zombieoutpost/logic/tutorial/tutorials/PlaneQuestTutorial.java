/*
 * When main quest "1-6" is claimed, the "plane_wreck_2" conversation plays. When that conversation
 * ends, the tutorial points an arrow at the walkie-talkie button on the trade layout and sets step
 * 1, its completion step. The arrow appears only if the walkie-talkie feature is active, but the
 * step is set either way. The button's click handler is swapped for a wrapper that clears the
 * highlight, restores the previous handler and runs it, so the tutorial takes over exactly one
 * click.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.events.ConversationEndEvent;
import com.dralevia.zombieoutpost.events.MainQuestClaimEvent;
import com.dralevia.zombieoutpost.logic.tutorial.features.WalkieTalkieFeature;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;
import com.dralevia.zombieoutpost.walkie.talkie.ui.WalkieTalkieButton;

public class PlaneQuestTutorial extends AbstractTutorial {

    private final int GLOBAL_LEVEL = 2;
    /**
     * Holds the button's previous click handler while the wrapper is installed, so it can be put
     * back and called on the first click.
     */
    private Runnable tradeBtnPrevListsner;

    private void showArrowOnTradeWalkieTalkieButton() {
        TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
        WalkieTalkieFeature walkieTalkieFeature = tutorialFeatureManager.getFeature(WalkieTalkieFeature.class);
        // With the feature inactive, neither the arrow nor the wrapper is installed.
        if(walkieTalkieFeature.getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
            return;
        }

        final WalkieTalkieButton walkieTalkieTradeButton = GameUI.get().getTradeUILayout().getWalkieTalkieTradeButton();
        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        // The arrow angle is 45 + 90 = 135.
        highlightSystem.showArrow(UIUtils.findCell(walkieTalkieTradeButton), 45 + 90, 100f);

        tradeBtnPrevListsner = walkieTalkieTradeButton.getButton().getOnClick();
        walkieTalkieTradeButton.getButton().setOnClick(new Runnable() {
            @Override
            public void run() {
                highlightSystem.disableHighlight();
                // The previous handler is restored before it runs, so this click still does its
                // usual work and later clicks skip the wrapper.
                walkieTalkieTradeButton.getButton().setOnClick(tradeBtnPrevListsner);
                tradeBtnPrevListsner.run();
            }
        });
    }

    @Override
    protected String getName() {
        return "plane_quest_tutorial";
    }

    @Override
    protected void evaluate() {

    }

    @EventHandler (priority = EventPriority.HIGHEST)
    public void onConversationEndEvent(ConversationEndEvent event) {
        // Ending any other conversation is ignored; this one shows the arrow before the tutorial
        // is marked complete.
        if(event.getId().equals("plane_wreck_2")) {
            showArrowOnTradeWalkieTalkieButton();
            setStep(1);
        }
    }

    @EventHandler
    public void onMainQuestClaimEvent(MainQuestClaimEvent event) {
        if(event.getName().equals("1-6")) {
            ConversationScreen.play("plane_wreck_2");
        }
    }



    @Override
    protected int getCompleteStep() {
        return 1;
    }
}
