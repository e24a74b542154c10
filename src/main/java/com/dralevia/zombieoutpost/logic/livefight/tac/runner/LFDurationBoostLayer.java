/*
 * Applies the layer's effect once after the scheduled offset, then keeps the layer active until
 * the scheduled duration has passed. At that point it deactivates the layer, which reverts the
 * effect.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.runner;

import com.dralevia.zombieoutpost.logic.livefight.tac.data.LayerData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;

public class LFDurationBoostLayer extends LFBoostLayer {
    /**
     * This is set once the single application succeeds, and getExecutionsCount reports it as 1 or
     * 0.
     */
    private boolean applied;
    private float durationTimer;
    private float offsetTimer;

    public float getDurationTimer() {
        return durationTimer;
    }

    public LFDurationBoostLayer(LayerData layerData, LFBoostContext boostContext) {
        super(layerData, boostContext);
    }

    @Override
    public void activate() {
        reset();
        active = true;
    }

    @Override
    public void reset() {
        durationTimer = 0f;
        offsetTimer = 0f;
        applied = false;
    }

    @Override
    public int getExecutionsCount() {
        if(applied) return 1;
        return 0;
    }

    @Override
    public void tick(float delta) {
        if(!active) return;

        offsetTimer += delta;
        if(offsetTimer < executorData.getScheduler().getOffset()) {
            return;
        }

        if(!applied) {
            // A missing source or an empty selection returns before the duration timer advances,
            // so the duration counts only from the tick that applies the effect.
            if(boostContext.getSource() == null) return;

            applyTargetSelection(targetSelection);
            if(targetSelection.getResultCount() == 0) {
                return;
            }

            if(applyEffect()) {
                applied = true;
            }
        }

        // Example with offset 1, duration 3 and delta 0.5: the effect applies on tick 2, which
        // already adds 0.5, and the timer reaches 3 on tick 7, which deactivates the layer.
        durationTimer += delta;
        if(durationTimer >= executorData.getScheduler().getDuration()) {
            deActivate();
        }
    }
}
