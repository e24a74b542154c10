/*
 * Runs the lifecycle of one tutorial step that listens to engine events. initOnStart registers the
 * step, runs the prepare hook, then schedules start on a libGDX timer. Completion goes through
 * reportStepComplete, which unregisters the step and then notifies its manager on the application
 * thread.
 */
package com.dralevia.engine.logic.tutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;

public abstract class ATutorialStep implements EventListener {

    protected ATutorialManager tutorialManager;

    protected Vector2 vec1 = new Vector2();
    protected Vector2 vec2 = new Vector2();

    /**
     * Stops the same listener from being registered twice; unregister resets it, so a later start
     * registers the step again.
     */
    private boolean registered = false;

    protected String stepName;

    public void setTutorialManager(ATutorialManager tutorialManager) {
        this.tutorialManager = tutorialManager;
    }

    public ATutorialStep(String stepName) {
        this.stepName = stepName;
    }

    public boolean isRegistered() {
        return registered;
    }

    protected void registerObserver () {
        if(!registered) {
            API.get(EventModule.class).registerEventListener(this);
            registered = true;
        }
    }

    public void initOnStart() {
        registerObserver();
        prepare();

        // start runs 0.01 seconds later rather than inside this call, so it comes after prepare on
        // a later timer tick.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                start();
            }
        }, 0.01f);
    }

    protected void prepare() {
        onPrepare();
    }

    public void start() {
        registerObserver();
        onStart();
    }

    public void complete() {
        unregister();
        onComplete();
    }

    public void unregister() {
        API.get(EventModule.class).deferredDisable(this);
        registered = false;
    }

    protected void reportStepComplete() {
        // Posted to the application loop; complete runs before the manager is told, so the step is
        // already unregistered when the manager reacts.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                complete();
                tutorialManager.reportStepComplete();
            }
        });
    }

    public String getStepName() {
        return stepName;
    }

    protected abstract void onComplete();

    protected abstract void onPrepare();

    protected abstract void onStart();

    public void removeLimitations() {
        // NO Limitations by default
    }
}
