/*
 * Base for tutorial steps that a SoftTutorialManager owns; it leaves the prepare, start and
 * complete hooks empty, so a subclass only supplies lock, unlock and activate.
 */
package com.dralevia.engine.logic.tutorial;

public abstract class ASoftTutorialStep extends ATutorialStep {

    protected SoftTutorialManager softTutorialManager;

    protected UnlockState unlockState;


    public ASoftTutorialStep(String stepName) {
        super(stepName);
    }

    @Override
    public void setTutorialManager(ATutorialManager tutorialManager) {
        super.setTutorialManager(tutorialManager);

        // The cast throws ClassCastException if any other manager type is passed in.
        softTutorialManager = (SoftTutorialManager) tutorialManager;
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected void onComplete() {
    }

    public abstract void lock();

    public abstract void unlock();

    public abstract void activate();

    public enum UnlockState {
        LOCKED,
        UNLOCKED,
        WORKING
    }
}
