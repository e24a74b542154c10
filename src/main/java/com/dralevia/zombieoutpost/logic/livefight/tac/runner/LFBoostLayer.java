/*
 * Runs one tactical layer of a live fight by pairing a selector, which picks target fighters, with
 * an executor, which applies the layer's effect data through a shared boost context. The create
 * method picks a duration-based or an interval-based subclass from the scheduling type, and that
 * subclass drives the timing through activate, tick and reset. When an effect fires, targets are
 * selected into the cached selection, and the context target is set to each fighter in turn. The
 * executor then applies the effect and the event bus is notified. deActivate reverts the executor
 * and clears the selection.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.runner;

import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.event.ILFTacticalEffectListener;
import com.dralevia.zombieoutpost.logic.livefight.tac.data.LayerData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.ExecutorDataFactory;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.LFSchedulingData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.logic.ILFightExecutor;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.types.LFBoostEffectExecutorData;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.types.LFSelector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LFBoostLayer {
    private static final Logger log = LoggerFactory.getLogger(LFBoostLayer.class);

    /**
     * Both subclasses set this in activate and ignore every tick while it is false.
     */
    protected boolean active;
    /**
     * Reused across ticks: applyTargetSelection fills it, and deActivate clears it.
     */
    protected final TargetSelection targetSelection = new TargetSelection();

    protected LFSelector selector;
    protected LFBoostEffectExecutorData executorData;
    /**
     * Passed to the executor on each application; it carries the simulation, the source, the
     * current target and the event bus.
     */
    protected final LFBoostContext boostContext;

    protected ILFightExecutor<LFBoostEffectExecutorData> executor;

    public ILFightExecutor<LFBoostEffectExecutorData> getExecutor() {
        return executor;
    }

    public LFBoostEffectExecutorData getExecutorData() {
        return executorData;
    }

    public LFSelector getSelector() {
        return selector;
    }

    public boolean isActive() {
        return active;
    }

    public LFBoostContext getBoostContext() {
        return boostContext;
    }

    public LFBoostLayer(LayerData layerData, LFBoostContext boostContext) {
        this.selector = layerData.getSelector();
        this.executorData = layerData.getExecutorData();
        this.boostContext = boostContext;

        // Obtained once from the executor data, then used for every application and for
        // revertEffect.
        this.executor = ExecutorDataFactory.obtainExecutor(layerData.getExecutorData());
    }

    public TargetSelection getTargetSelection() {
        return targetSelection;
    }

    /*------------------------------------------------------------------------------------------------------------------
    // Static
    //----------------------------------------------------------------------------------------------------------------*/

    public static LFBoostLayer create(LayerData layerData, LFBoostContext boostContext) {
        LFSchedulingData scheduler = layerData.getExecutorData().getScheduler();

        LFSchedulingData.SchedulingType schedulingType = scheduler.getSchedulingType();

        // Only DURATION_BASED gets a duration layer; every other scheduling type falls back to the
        // interval layer.
        switch (schedulingType) {
            case DURATION_BASED:
                return new LFDurationBoostLayer(layerData, boostContext);
            default:
                return new LFIntervalBoostLayer(layerData, boostContext);

        }
    }

    public void applyTargetSelection(TargetSelection targetSelection) {
        // The selection is configured from the context's simulation and source before the selector
        // fills it, so the source present at this moment decides who selects.
        targetSelection.configure(boostContext.getSim(), boostContext.getSource());
        selector.apply(targetSelection);
    }

    protected boolean applyEffect() {
        // Returning false leaves the subclass timers and flags untouched, so the subclasses retry
        // on later ticks.
        if(targetSelection.getResultCount() <= 0) {
            return false;
        }

        for(LiveFighter fighter : targetSelection.getResult()) {
            // The executor receives only the data and the context, so the context target has to be
            // set before each call.
            boostContext.setTarget(fighter);

            applyExecutorEffect(fighter);
        }

        return true;
    }

    protected void applyExecutorEffect(LiveFighter target) {
        executor.applyEffect(executorData, boostContext);

        ILFTacticalEffectListener eventBus = boostContext.getEventBus();
        // Without an event bus the effect is still applied, and only the notification is skipped.
        if(eventBus == null) return;

        eventBus.onTacticalEffectApplied(boostContext.getSource(), target, this, executorData.getTacticalEffect());
    }

    /**
     * Stops further ticks, asks the executor to revert its effect and clears the cached targets,
     * so the next activation selects again.
     */
    public void deActivate() {
        active = false;
        //TODO: Proper removal?
        executor.revertEffect();

        this.targetSelection.reset();
    }

    /**
     * Both subclasses reset their timers here and only then set active.
     */
    public abstract void activate();

    public abstract int getExecutionsCount();

    public abstract void reset();

    /*------------------------------------------------------------------------------------------------------------------
    // Update
    //----------------------------------------------------------------------------------------------------------------*/
    public abstract void tick(float delta);
}
