/*
 * Reminds the player to challenge the boss on the looting page. The first two reminders, while the
 * global encounter index is below 25, put an arrow on the boss button, and later ones show a
 * pointing finger on it. The boss button comes from setBossButton and must be set before
 * highlightButton or hideFinger run. The step only counts the arrows shown and stops at 2 here,
 * far below the Integer.MAX_VALUE that getCompleteStep returns.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.widgets.FightProgressWidget;

public class ChallengeBossReminderTutorial extends AbstractTutorial {

    private boolean active = false;
    private FightProgressWidget.BossButton bossButton;

    public boolean isActive() {
        return active;
    }

    public void setBossButton(FightProgressWidget.BossButton bossButton) {
        this.bossButton = bossButton;
    }

    /**
     * Example: at step 0 with encounter index 10, an arrow appears and the step becomes 1; the
     * next call shows an arrow and sets step 2; a third call shows the finger. At step 0 with
     * index 25 or more, the finger appears at once and the step stays 0. Calls made on any other
     * page do nothing.
     */
    public void highlightButton() {
        if(!(PageManager.getCurrentPage() instanceof LootingPage)) return;

        if(getStep() < 2 && (LiveFightSystem.getGlobalEncounterIndex() < 25)) {
            showArrowOnChallengeButton();
            setStep(getStep() + 1);
        } else {
            // show finger afterwards
            HighlightSystem highlight = GameUI.getUIHighlightSystem();
            highlight.showFinger(bossButton);
        }
    }

    /**
     * Turns off the looting-page reminder's finger hints while the arrow is up and closes open
     * dialogs. The click listener undoes both and removes itself, so one click ends this arrow.
     */
    private void showArrowOnChallengeButton() {
        TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
        LootingPageReminderTutorial lootingPageReminder = tutorialFeatureManager.getTutorial(LootingPageReminderTutorial.class);
        lootingPageReminder.disableFingerHints();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(bossButton), 270, 100);
        DialogManager.closeAll();
        bossButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameUI.getUIHighlightSystem().disableHighlight();
                bossButton.removeListener(this);

                TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
                LootingPageReminderTutorial lootingPageReminder = tutorialFeatureManager.getTutorial(LootingPageReminderTutorial.class);
                lootingPageReminder.enableFingerHints();
                DialogManager.closeAll();
            }
        });
    }

    @Override
    protected String getName() {
        return "challenge_boss_reminder_tutorial";
    }

    @Override
    protected int getCompleteStep() {
        // unlimited
        return Integer.MAX_VALUE;
    }

    /**
     * Hides the finger only if it is on this boss button, leaving a finger shown on another actor
     * in place.
     */
    public void hideFinger() {
        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        if (highlightSystem.isFingerOnActor(bossButton)) {
            highlightSystem.hideFinger();
        }
    }

    @Override
    protected void evaluate() {
    }
}
