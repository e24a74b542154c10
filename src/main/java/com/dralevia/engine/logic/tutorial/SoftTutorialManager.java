/*
 * Holds the soft tutorial steps, finds them by name or by class, and stores each tutorial's
 * integer state in the save data. init starts the steps registered so far; steps registered after
 * init are not started by it. A state changed through setState fires a SoftTutorialEvent when the
 * new value differs from the stored one.
 */
package com.dralevia.engine.logic.tutorial;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.aq.SoftTutorialEvent;
import com.dralevia.engine.logic.data.ASaveData;

public class SoftTutorialManager extends ATutorialManager {

    private final Array<ASoftTutorialStep> tutorials = new Array<>();

    private final ObjectMap<String, ASoftTutorialStep> tutorialsMap = new ObjectMap<>();
    private final ObjectMap<Class<? extends ASoftTutorialStep>, ASoftTutorialStep> tutorialClassMap = new ObjectMap<>();

    /**
     * A repeated step name or class replaces the map entry, while the list keeps both steps.
     */
    public void registerTutorial(ASoftTutorialStep tutorialStep) {
        tutorialStep.setTutorialManager(this);
        tutorials.add(tutorialStep);
        tutorialsMap.put(tutorialStep.getStepName(), tutorialStep);
        tutorialClassMap.put(tutorialStep.getClass(), tutorialStep);
    }

    @Override
    public void init() {
        for(ATutorialStep step : tutorials) {
            step.initOnStart();
        }
    }

    @Deprecated
    public void setState(String tutorialId, int state) {
        ObjectIntMap<String> softTutorialStates = API.get(ASaveData.class).get().softTutorialStates;

        int currentState = softTutorialStates.get(tutorialId, -1);

        if(currentState != state) {
            SoftTutorialEvent.fire(tutorialId, state, "subName");
        }

        softTutorialStates.put(tutorialId, state);
        API.get(ASaveData.class).forceSave();
    }

    public void setState(String tutorialId, int state, String subName) {
        ObjectIntMap<String> softTutorialStates = API.get(ASaveData.class).get().softTutorialStates;

        // A missing id reads as -1 here but as 0 in getState, so setState(id, 0) on a new id still
        // fires an event.
        int currentState = softTutorialStates.get(tutorialId, -1);


        // The state is stored and saved before the event fires, so a listener that calls getState
        // sees the new value.
        softTutorialStates.put(tutorialId, state);
        API.get(ASaveData.class).save();

        if(currentState != state) {
            SoftTutorialEvent.fire(tutorialId, state, subName);
        }
    }

    public int getState(String tutorialId) {
        if(API.get(ASaveData.class).get().softTutorialStates == null) {
            API.get(ASaveData.class).get().softTutorialStates = new ObjectIntMap<>();
        }

        return API.get(ASaveData.class).get().softTutorialStates.get(tutorialId, 0);
    }

    /**
     * Clears only the list; the name and class maps keep their steps, so getTutorial still finds
     * them.
     */
    @Override
    public void dispose() {
        tutorials.clear();
    }

    public void completeAll() {
        // Each step is unregistered and its limitations lifted before the list is cleared.
        for(ASoftTutorialStep step : tutorials) {
            step.unregister();
            step.removeLimitations();
        }
        dispose();
    }

    public ASoftTutorialStep getTutorial(String tutorialId) {
        return tutorialsMap.get(tutorialId);
    }

    public ASoftTutorialStep getTutorial(Class<? extends ASoftTutorialStep> tutorialClass) {
        return tutorialClassMap.get(tutorialClass);
    }
}
