/*
 * Points at the specializations button on the looting page when a mission level-up entity for
 * level 100 is removed, and completes once the specialization dialog opens after that arrow. The
 * in-memory specializationsDialogSceduled flag ties these two events together, so opening the
 * dialog before level 100 does not complete the tutorial. evaluate only reads the step and ignores
 * the result.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.MissionLevelUpEntityRemovedEvent;
import com.dralevia.zombieoutpost.specialization.ui.dialogs.SpecializationDialog;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.missions.lootpage.LootingPageFeatureButtonsWidget;

public class SpecializationsTutorial extends AbstractTutorial {

    /**
     * Set only by the level 100 handler; it is not reset, so any later opening of the dialog
     * completes the tutorial.
     */
    private boolean specializationsDialogSceduled;

    @Override
    protected void evaluate () {
        getStep();
    }

    @Override
    protected String getName () {
        return "specializations_tutorial";
    }

    @Override
    protected int getCompleteStep () {
        return 1;
    }

    /**
     * Requires PageManager to return a looting page with feature buttons, since both are used
     * directly; the first click on the button hides the arrow and removes this one-shot listener.
     */
    private void showArrowOnSpecializationsButton() {
        LootingPage lootingPage = PageManager.get(LootingPage.class);
        final LootingPageFeatureButtonsWidget.FeatureButton specializationButton = lootingPage.getFeatureButtons().getSpecializationButton();
        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(specializationButton), 90, 100);

        specializationButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                specializationButton.removeListener(this);
            }
        });
    }

    @EventHandler
    public void onMissionLevelUpEntityRemovedEvent(MissionLevelUpEntityRemovedEvent event) {
        // Only the exact level 100 starts this tutorial; every other level is ignored.
        if(event.getLevel() == 100) {
            specializationsDialogSceduled = true;
            showArrowOnSpecializationsButton();
        }
    }

    @EventHandler
    public void onDialogOpen(DialogShowComplete event) {
        if(event.getAClass().equals(SpecializationDialog.class)) {
            // Completes only when the arrow has been shown, so the dialog must be opened after
            // reaching level 100.
            if(specializationsDialogSceduled) {
                setStep(1);
            }
        }
    }
}
