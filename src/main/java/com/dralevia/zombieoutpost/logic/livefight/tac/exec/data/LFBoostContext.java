/*
 * Holds the simulation, fighters, event listener, fight data and tactical attributes that an
 * effect executor reads while applying one boost effect. Callers fill it through the setters
 * before passing it to applyEffect. The executors read the simulation, target and source from it,
 * and the expression evaluator receives the whole context. The source is held as a supplier rather
 * than a fighter, so it is looked up each time getSource is called.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.exec.data;

import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.event.ILFTacticalEffectListener;
import com.dralevia.zombieoutpost.logic.livefight.sim.IRealTimeFightSimAPI;

/**
 * All data and services needed by executors
 */
public class LFBoostContext {

    private IRealTimeFightSimAPI sim;
    private Supplier<LiveFighter> sourceSupplier;
    private LiveFighter target;
    private ILFTacticalEffectListener eventBus;
    private String tacticalName;
    /**
     * Level, rarity and cooldown start at -1 and keep that value until their setters run, so a
     * negative value means the attribute was never supplied.
     */
    private int tacticalLevel = -1;
    private int tacticalRarity = -1;
    private float tacticalCooldownDuration = -1;
    private IFightData fightData;

    public void setEventBus(ILFTacticalEffectListener listener) {
        this.eventBus = listener;
    }

    public void setFightData(IFightData fightData) {
        this.fightData = fightData;
    }

    public void setSim(IRealTimeFightSimAPI sim) {
        this.sim = sim;
    }

    public void setSourceSupplier(Supplier<LiveFighter> source) {
        this.sourceSupplier = source;
    }

    public void setTacticalCooldownDuration(float tacticalCooldownDuration) {
        this.tacticalCooldownDuration = tacticalCooldownDuration;
    }

    public void setTacticalLevel(int tacticalLevel) {
        this.tacticalLevel = tacticalLevel;
    }

    public void setTacticalName(String tacticalName) {
        this.tacticalName = tacticalName;
    }

    public void setTacticalRarity(int index) {
        this.tacticalRarity = index;
    }

    public void setTarget(LiveFighter target) {
        this.target = target;
    }

    public Supplier<LiveFighter> getSourceSupplier() {
        return sourceSupplier;
    }

    public IRealTimeFightSimAPI getSim() {
        return sim;
    }

    public LiveFighter getTarget() {
        return target;
    }

    public ILFTacticalEffectListener getEventBus() {
        return eventBus;
    }

    public IFightData getFightData() {
        return fightData;
    }

    public String getTacticalName() {
        return tacticalName;
    }

    public int getTacticalLevel() {
        return tacticalLevel;
    }

    public int getTacticalRarity() {
        return tacticalRarity;
    }

    public float getTacticalCooldownDuration() {
        return tacticalCooldownDuration;
    }

    /**
     * Returns null when no supplier was set; otherwise it asks the supplier again on every call
     * rather than caching the fighter.
     */
    public LiveFighter getSource() {
        if (sourceSupplier == null) return null;
        return sourceSupplier.get();
    }

}
