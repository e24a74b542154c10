/*
 * Runs a tutorial whose progress is an integer step saved under getName() in the save data; the
 * tutorial is complete once the step reaches getCompleteStep(). init evaluates an unfinished
 * tutorial and keeps it listening for events, or calls notifyInitCheckedAndCompleted when it is
 * already done.
 */
package com.dralevia.engine.logic.tutorial;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.SoftTutorialEvent;
import com.dralevia.engine.logic.data.ASaveData;

public abstract class AbstractTutorial implements EventListener {

    private boolean isRegisteredAsObserver;

    protected void registerObserver() {
        if(!isRegisteredAsObserver) {
            API.get(EventModule.class).registerEventListener(this);
            isRegisteredAsObserver = true;
        }
    }

    public void unregisterObserver() {
        API.get(EventModule.class).deferredDisable(this);
    }


    protected void init() {
        if(!isCompleted()) {
            evaluate();

            onEvaluate();
        } else {
            notifyInitCheckedAndCompleted();
        }
    }

    protected void notifyInitCheckedAndCompleted() {

    }

    /**
     * Completion is checked again after evaluate, because evaluate may itself have called setStep
     * and finished the tutorial.
     */
    private void onEvaluate() {
        if(isCompleted()) {
            unregisterObserver();
        } else {
            registerObserver();
        }
    }

    protected abstract void evaluate();

    /**
     * Writes the step, forces a save, fires SoftTutorialEvent and stops listening once complete;
     * for example, with a complete step of 3, setStep(3) unregisters.
     */
    protected void setStep(int step) {
        API.get(ASaveData.class).get().tutorialSteps.put(getName(), step);
        API.get(ASaveData.class).forceSave();

        SoftTutorialEvent.fire(getName(), step, isCompleted());

        if(isCompleted()) {
            unregisterObserver();
        }
    }

    protected int getStep() {
        // A missing entry defaults to 0, which isTutorialStarted treats as not started.
        return API.get(ASaveData.class).get().tutorialSteps.get(getName(), 0);
    }

    protected abstract String getName();

    protected abstract int getCompleteStep();

    public boolean isCompleted() {
        return getStep() >= getCompleteStep();
    }

    public void complete() {
        setStep(getCompleteStep());
    }


}
