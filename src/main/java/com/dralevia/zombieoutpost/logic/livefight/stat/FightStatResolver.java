/*
 * Rebuilds a live fighter's final stats from its raw stats plus the stat-change layers of every
 * active boost, and does so only for living fighters flagged as dirty. recalc copies the raw stats
 * into the final map, then walks four sources in turn: the tacticals managers registered through
 * add, the boost managers registered through add, and the per-fighter managers held by the
 * real-time tacticals and boost managers when those are set. Every boost item from these sources
 * passes its layers to countBoosts, which writes into the same final map, so all sources stack.
 */
package com.dralevia.zombieoutpost.logic.livefight.stat;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.logic.fight.FighterStats;
import com.dralevia.zombieoutpost.logic.fightboost.FighterBoostManager;
import com.dralevia.zombieoutpost.logic.fightboost.LFBoostInstance;
import com.dralevia.zombieoutpost.logic.fightboost.RealTimeFightBoostManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.tac.FighterTacticalsManager;
import com.dralevia.zombieoutpost.logic.livefight.tac.RealTimeFightTacticalsManager;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.logic.ILFightExecutor;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.logic.LFStatChangeExecutor;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.types.LFBoostEffectExecutorData;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.TacticalBoostItem;
import com.dralevia.zombieoutpost.logic.missions.MStat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FightStatResolver {

    private static final Logger log = LoggerFactory.getLogger(FightStatResolver.class);

    /**
     * Both real-time managers may stay null; recalc skips a source whose manager was never set.
     */
    private RealTimeFightTacticalsManager tacticalsManager;
    private RealTimeFightBoostManager boostManager;

    /**
     * Filled only through add, which keeps each manager at most once.
     */
    @Deprecated
    private final Array<FighterTacticalsManager> tacticalsManagers = new Array<>();
    @Deprecated
    private final Array<FighterBoostManager> boostManagers = new Array<>();

    public void setTacticalsManager(RealTimeFightTacticalsManager tacticalsManager) {
        this.tacticalsManager = tacticalsManager;
    }

    public void setBoostManager(RealTimeFightBoostManager boostManager) {
        this.boostManager = boostManager;
    }

    public void add(FighterTacticalsManager fighterTacticalsManager){
        // Passing true makes contains compare by reference, so two distinct but equal managers are
        // both kept.
        if(tacticalsManagers.contains(fighterTacticalsManager, true)){
            return;
        }
        tacticalsManagers.add(fighterTacticalsManager);
    }

    public void add(FighterBoostManager fighterBoostManager){
        if(boostManagers.contains(fighterBoostManager, true)){
            return;
        }
        boostManagers.add(fighterBoostManager);
    }

    /**
     * The result depends only on the raw stats and the boosts active now, because the final map is
     * rebuilt from scratch on each call.
     */
    public void recalc(LiveFighter fighter){
        FighterStats finalStatMap = fighter.getFinalStatMap();
        // Starting again from the raw stats means boosts are never applied on top of an earlier
        // result.
        finalStatMap.clear();
        finalStatMap.setFrom(fighter.getRawStatMap());

        for(FighterTacticalsManager tacticalsManager : tacticalsManagers){
            Array<TacticalBoostItem> array = tacticalsManager.getActiveTacticalBoosts();
            for(TacticalBoostItem tacticalBoostItem : array) {
                Array<LFBoostLayer> boostLayers = tacticalBoostItem.getBoostLayers();
                countBoosts(boostLayers, fighter, finalStatMap);
            }
        }

        for(FighterBoostManager boostManager : boostManagers){
            Array<LFBoostInstance> array = boostManager.getActiveBoosts();
            for(LFBoostInstance boostInstance : array) {
                Array<LFBoostLayer> boostLayers = boostInstance.getBoostLayers();
                countBoosts(boostLayers, fighter, finalStatMap);
            }
        }

        if(tacticalsManager != null){
            Array<FighterTacticalsManager> tacticalsManagers = tacticalsManager.getTacticalsManagers();
            for(FighterTacticalsManager tacticalsManager : tacticalsManagers){
                Array<TacticalBoostItem> array = tacticalsManager.getActiveTacticalBoosts();
                for(TacticalBoostItem tacticalBoostItem : array) {
                    Array<LFBoostLayer> boostLayers = tacticalBoostItem.getBoostLayers();
                    countBoosts(boostLayers, fighter, finalStatMap);
                }
            }
        }

        if(boostManager != null){
            Array<FighterBoostManager> boostManagers = boostManager.getBoostManagers();
            for(FighterBoostManager boostManager : boostManagers){
                Array<LFBoostInstance> array = boostManager.getActiveBoosts();
                for(LFBoostInstance boostInstance : array) {
                    Array<LFBoostLayer> boostLayers = boostInstance.getBoostLayers();
                    countBoosts(boostLayers, fighter, finalStatMap);
                }
            }
        }
    }

    /**
     * Only layers whose executor is an LFStatChangeExecutor change stats, and a layer whose stat
     * change for this fighter is null is skipped.
     */
    private void countBoosts(Array<LFBoostLayer> boostLayers, LiveFighter fighter, FighterStats finalStatMap) {
        for(LFBoostLayer boostLayer : boostLayers) {
            ILFightExecutor<?> executor = boostLayer.getExecutor();

            if(executor instanceof LFStatChangeExecutor statChangeExecutor){
                LFStatChangeExecutor.StatBoost statChange = statChangeExecutor.getStatChange(fighter);
                if(statChange == null) continue;


                MStat stat = statChange.getStat();
                float value = finalStatMap.getValue(stat);


                float mulValue = statChange.getMulValue();

                // intensity takes the lowest value, other stats add the multiplier's excess over 1
                if(stat == MStat.INTENSITY){
                    // Example: current 1.0 with multiplier 0.7 gives 0.7, while multiplier 1.3
                    // leaves 1.0, so boosts can only lower intensity and the order of layers does
                    // not matter.
                    finalStatMap.setValue(stat, Math.min(value, mulValue));
                }else {
                    // Example: ATK 1.5 with multiplier 1.2 becomes 1.7, and with 0.8 it becomes
                    // 1.3; the additions commute, so the order of layers does not change the
                    // total.
                    finalStatMap.setValue(stat, value + (mulValue - 1f));
                }
            }

        }
    }

    public void processFighters(Array<LiveFighter> fighters){
        for(LiveFighter fighter : fighters) {
            processFighter(fighter);
        }
    }

    /**
     * Dead fighters are skipped and keep their dirty flag, and a living fighter is recalculated
     * only when dirty, after which the flag is cleared.
     */
    public void processFighter(LiveFighter fighter){
        if(fighter.isDead()) return;

        if(fighter.isStatsDirty()){
            recalc(fighter);
            fighter.setStatsDirty(false);
        }
    }


}
