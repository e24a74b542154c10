/*
 * Starts a soft-tutorial step only while its saved state is 0, and records state 1 on completion
 * so later starts skip it.
 */
package com.dralevia.engine.logic.tutorial;

public abstract class OneShotStep extends ASoftTutorialStep{

    public OneShotStep(String stepName) {
        super(stepName);
    }

    @Override
    public void initOnStart() {
        int state = softTutorialManager.getState(stepName);
        if (state == 0) {
            start();
        }
    }

    @Override
    protected void onComplete() {
        softTutorialManager.setState(stepName, 1, stepName);
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void onStart() {

    }
}
