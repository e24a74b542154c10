/*
 * Base for managers that produce a reward on a timer rather than a boost; its execute reports
 * nothing. A timer keyed by the manager's name runs for the data's action duration at the current
 * level. The manager is ready once that timer is no longer active, and subclasses implement claim
 * to grant the reward.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.managers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.TimeManagerData;

public abstract class TimeManager<T extends TimeManagerData> extends Manager<T> implements EventListener {
    protected float time;
    protected boolean claimed = true;
    private Actor sourceActor;
    public static final String TIME_MANAGER_TIMER_PREFIX = "asm-tmtp";
    private String timerKey = null;

    public Actor getSourceActor() {
        return sourceActor;
    }

    public void setSourceActor(Actor sourceActor) {
        this.sourceActor = sourceActor;
    }


    /**
     * Each instance registers itself with the event module as soon as it is constructed.
     */
    public TimeManager () {
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void setData (T data) {
        super.setData(data);
        // The timer starts only when the count for the level exceeds 1 and no timer with this key
        // is running, so an active countdown is not restarted.
        if(data.getCountByLevel(getLevel()) > 1) {
            TimerManager timerManager = API.get(TimerManager.class);
            if(!timerManager.isTimerActive(getTimerKey())) {
                startTimer();
            }
        }
    }

    /**
     * data must be set before setLevel is called, because the check below reads it.
     */
    @Override
    public void setLevel(int level) {
        super.setLevel(level);
        if(data.getCountByLevel(getLevel()) > 1) {
            TimerManager timerManager = API.get(TimerManager.class);
            if(!timerManager.isTimerActive(getTimerKey())) {
                startTimer();
            }
        }
    }

    @Override
    public T getData() {
        return super.getData();
    }

    @Override
    public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner target) {

    }

    public void startTimer() {
        API.get(TimerManager.class).startTimer(getTimerKey(), data.getActionDuration(getLevel()));
    }

    /**
     * The key is cached on first use, so a later name change does not alter it.
     */
    public String getTimerKey() {
        if (timerKey == null) {
            timerKey = TIME_MANAGER_TIMER_PREFIX + getData().getName();
        }
        return timerKey;
    }

    public abstract void claim(int i);

    public boolean isReadyToClaim() {
        return !API.get(TimerManager.class).isTimerActive(getTimerKey());
    }
}
