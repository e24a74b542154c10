/*
 * Runs one configured boost during a fight. `configure` builds one runtime layer per `LayerData`
 * around a context holding the sim, the owner supplier and the event bus, and it must run before
 * `tick` or `processEvent`. `processEvent` admits an event only under the trigger cap, only for a
 * listed trigger state, and only when every condition passes, and then it activates all layers.
 * `reset` zeroes the trigger count and deactivates the layers.
 */
package com.dralevia.zombieoutpost.logic.fightboost;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.logic.fightboost.condition.IFightCondition;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.event.ILFTacticalEffectListener;
import com.dralevia.zombieoutpost.logic.livefight.sim.IRealTimeFightSimAPI;
import com.dralevia.zombieoutpost.logic.livefight.tac.data.LayerData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LFBoostInstance {
    private static final Logger log = LoggerFactory.getLogger(LFBoostInstance.class);

    private FightBoostData boostData;
    /**
     * Counts triggers admitted by `processEvent`; a direct call to `activate` does not raise it,
     * and only `reset` clears it.
     */
    private int triggeredAmount;

    private Array<LFBoostLayer> boostLayers = new Array<>();

    /**
     * Shared by every layer created in `configure` and given to each condition check.
     */
    private final LFBoostContext boostContext = new LFBoostContext();

    public FightBoostData getBoostData () {
        return boostData;
    }

    public Array<LFBoostLayer> getBoostLayers () {
        return boostLayers;
    }

    public int getTriggeredAmount () {
        return triggeredAmount;
    }

    public LFBoostInstance () {
    }

    public void configure (IRealTimeFightSimAPI api, ILFTacticalEffectListener tacticalEffectListener, Supplier<LiveFighter> supplier, FightBoostData boostData) {
        this.boostData = boostData;
        boostContext.setSim(api);
        boostContext.setSourceSupplier(supplier);
        boostContext.setEventBus(tacticalEffectListener);

        for (LayerData layer : boostData.getLayers()) {
            // Layers are created in `LayerData` order, so activation later follows the JSON layer
            // order.
            LFBoostLayer lfBoostLayer = LFBoostLayer.create(layer, boostContext);
            boostLayers.add(lfBoostLayer);
        }
    }

    public void tick (float delta) {
        for (LFBoostLayer boostLayer : boostLayers) {
            boostLayer.tick(delta);
        }
    }

    public void processEvent (FighterState fighterState) {
        // With a cap of 2, the third matching event returns here until `reset` sets the count back
        // to zero.
        if (triggeredAmount >= boostData.getMaxTriggers()) return;

        if (!boostData.getTriggerEvents().contains(fighterState)) return;

        for (int i = 0; i < boostData.getConditions().size; i++) {
            IFightCondition condition = boostData.getConditions().get(i);
            // All conditions must pass; the first failing one ends processing without counting a
            // trigger.
            final boolean meetsCondition = condition.check(boostContext);
            if (!meetsCondition) {
                return;
            }
        }

        triggeredAmount++;
        this.activate();
    }

    public void activate () {
        final ILFTacticalEffectListener eventBus = this.boostContext.getEventBus();
        for (LFBoostLayer boostLayer : boostLayers) {
            boostLayer.activate();

            // The local variable shadows the field, so the listener receives the layer's own
            // context.
            final LFBoostContext boostContext = boostLayer.getBoostContext();
            final TacticalEffectData tacticalEffect = boostLayer.getExecutorData().getTacticalEffect();

            // Targets are applied after the layer is activated and before the listener is
            // notified, so the notification sees the selection already applied.
            boostLayer.applyTargetSelection(boostLayer.getTargetSelection());

            // Without an event bus, layers still activate and apply targets, but no notification
            // is sent.
            if (eventBus != null) {
                eventBus.onTacticalLayerActivated(boostContext, boostLayer.getTargetSelection(), boostLayer, tacticalEffect);
            }
        }
    }

    public void reset () {
        triggeredAmount = 0;
        for (LFBoostLayer boostLayer : boostLayers) {
            boostLayer.deActivate();
        }
    }
}
