/*
 * Drives a numbered, linear tutorial whose progress is kept in the save data. Steps are registered
 * by number into a map, and init resumes the saved step by calling its initOnStart. Each
 * reportStepComplete fires a TutorialStepCompleteEvent for the current step. It then either saves
 * and starts the next step, or ends the tutorial once the number passes the highest registered
 * one. Ending removes every step's limitations, saves a step one past the last, fires
 * TutorialCompleteEvent and disposes.
 */
package com.dralevia.engine.logic.tutorial;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.TutorialCompleteEvent;
import com.dralevia.engine.events.list.TutorialStepCompleteEvent;
import com.dralevia.engine.logic.data.ASaveData;

public class TutorialManager extends ATutorialManager {

    public static final int TUTORIAL_VERSION = 1;


    private IntMap<ATutorialStep> steps;

    private ATutorialStep currentStepLogic;

    private Vector2 vec = new Vector2();

    private int step = 0;

    /**
     * Static, so it is shared by every instance; only registerStep writes it, and only to raise
     * it.
     */
    private static int lastStep;



    public TutorialManager() {
        super();

        steps = new IntMap<>();
    }

    public static int getLastStep() {
        return lastStep;
    }

    public void registerStep(int stepNumber, ATutorialStep step) {
        steps.put(stepNumber, step);
        step.setTutorialManager(this);

        if(lastStep < stepNumber) {
            lastStep = stepNumber;
        }
    }


    @Override
    public void init() {
        step = API.get(ASaveData.class).get().tutorialStep;
        currentStepLogic = getTutorialLogic(step);
        currentStepLogic.initOnStart();
    }

    // Falls back to the entry at index size - 1 when the step is not registered
    private ATutorialStep getTutorialLogic(int step) {
        int finalStep = step;
        if(!steps.containsKey(step)) {
           finalStep = steps.size-1;
        }
        return steps.get(finalStep);

    }


    public void endTutorial()  {
        for(IntMap.Entry<ATutorialStep> step : steps) {
            step.value.removeLimitations();
        }
        API.get(ASaveData.class).get().tutorialStep = getLastStep() + 1;
        API.get(ASaveData.class).forceSave();

        API.get(EventModule.class).quickFire(TutorialCompleteEvent.class);

        dispose();
    }


    public void skipTutorial() {
        endTutorial();
    }


    @Override
    public void dispose() {
        // The active step is completed before the map is cleared.
        if(currentStepLogic != null) {
            currentStepLogic.complete();
        }

        steps.clear();
        API.get(EventModule.class).removeEventListener(this);
    }

    public void skipToTutorialStep(int step) {
        reportStepComplete(step);
    }

    @Override
    public void reportStepComplete() {
        reportStepComplete(step+1);
    }

    /**
     * The event always reports the step being left. That step is looked up directly, without the
     * fallback, so it must be registered. With steps 0 to 3 registered and step 3 active, nextStep
     * 4 exceeds the last step and the tutorial ends.
     */
    private void reportStepComplete(int nextStep) {
        int currentStep = step;
        ATutorialStep step = steps.get(currentStep);
        String stepName = step.getStepName();

        TutorialStepCompleteEvent fire = API.get(EventModule.class).obtainFreeEvent(TutorialStepCompleteEvent.class);
        fire.setStep(currentStep);
        fire.setStepName(stepName);
        API.get(EventModule.class).fireEvent(fire);



        if(nextStep > getLastStep()) {

            endTutorial();

        } else {
            this.step = nextStep;

            // Progress is saved before the next step starts, so a restart resumes at that step.
            API.get(ASaveData.class).get().tutorialStep = this.step;
            API.get(ASaveData.class).forceSave();

            ATutorialStep logic = getTutorialLogic(nextStep);
            currentStepLogic = logic;

            logic.start();

        }
    }

    public int getStep() {
        return step;
    }

    public void unregister() {
        API.get(EventModule.class).removeEventListener(this);

        for (ATutorialStep value : steps.values()) {
            API.get(EventModule.class).removeEventListener(value);

        }
    }
}
