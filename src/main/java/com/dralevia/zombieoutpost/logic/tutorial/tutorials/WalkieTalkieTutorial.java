/*
 * Runs a one-step walkie-talkie tutorial. When a WalkieTalkieFeature activation event arrives, it
 * closes all dialogs and plays the "walkie_unlock" conversation. When that conversation ends, it
 * points an arrow at the walkie-talkie button on the looting page and temporarily replaces the
 * button's click handler. The replacement clears the highlight, calls
 * TradeLevelManager.onTravelClicked, plays the "intro" cutscene followed by the "scrapy_1"
 * conversation, then puts back the handler saved in the field.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.events.ConversationEndEvent;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.WalkieTalkieFeature;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.cutScenes.CutsceneScreen;
import com.dralevia.zombieoutpost.ui.cutScenes.CutscenesFactory;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;
import com.dralevia.zombieoutpost.walkie.talkie.ui.WalkieTalkieButton;

public class WalkieTalkieTutorial extends AbstractTutorial {

    /**
     * The button's onClick captured just before the tutorial replaces it, kept so the one-shot
     * handler can restore it after its first click.
     */
    private Runnable fightBtnPrevListener;


    @Override
    protected String getName() {
        return "walkie_talkie_tutorial";
    }

    @Override
    protected void evaluate() {

    }

    @Override
    protected int getCompleteStep() {
        return 1;
    }

    private void showArrowOnWalkieTalkieButton() {
        // Each guard returns quietly, so if the looting page is absent, null or hidden, no arrow
        // appears and the button keeps its own handler.
        if(!PageManager.pageExists(LootingPage.class)) return;
        LootingPage missionPage = PageManager.get(LootingPage.class);
        if(missionPage == null) return;
        if(!missionPage.isShown()) return;

        DialogManager.closeAll();

        WalkieTalkieButton walkieTalkieButton = missionPage.getSceneUI().getWalkieTalkieButton();
        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(walkieTalkieButton), 135, 100);

        // Must be read before setOnClick below, otherwise the original handler would be lost.
        fightBtnPrevListener = walkieTalkieButton.getButton().getOnClick();
        walkieTalkieButton.getButton().setOnClick(new Runnable() {
            @Override
            public void run() {
                highlightSystem.disableHighlight();

                TradeLevelManager.onTravelClicked();

                CutsceneScreen cutSceneScreen = CutscenesFactory.getCutSceneScreen("intro");
                // If no "intro" cutscene is found, neither it nor "scrapy_1" plays, but the
                // original handler is still restored.
                if (cutSceneScreen != null) {
                    cutSceneScreen.show(new Runnable() {
                        @Override
                        public void run() {
                            ConversationScreen.play("scrapy_1");
                        }
                    });
                }

                // Restoring here makes the tutorial handler one-shot; the original handler is not
                // run on this first click, only on later ones.
                walkieTalkieButton.getButton().setOnClick(fightBtnPrevListener);
            }
        });
    }

    @EventHandler
    public void onFeatureActivated(FeatureActivatedEvent featureActivatedEvent) {
        if (featureActivatedEvent.getFeature() instanceof WalkieTalkieFeature) {
            DialogManager.closeAll();
            ConversationScreen.play("walkie_unlock");
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onConversationEndEvent(ConversationEndEvent conversationEndEvent) {
        if (conversationEndEvent.getId().equals("walkie_unlock")) {
            showArrowOnWalkieTalkieButton();
        }
    }



}
