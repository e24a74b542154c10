/*
 * Heals the context's target by the value of the effect's heal expression, evaluated against the
 * context.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.exec.logic;

import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.types.LFHealExecutorData;
import com.dralevia.zombieoutpost.logic.livefight.tac.value.BoostExpressionEvaluator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LFHealExecutor implements ILFightExecutor<LFHealExecutorData> {
    private static final Logger log = LoggerFactory.getLogger(LFHealExecutor.class);

    @Override
    public void applyEffect(LFHealExecutorData boostEffect, LFBoostContext context) {
        float healAmount = BoostExpressionEvaluator.evaluate(context, boostEffect.getHealExpression());

        LiveFighter target = context.getTarget();

        // Unlike damage, the amount is not scaled by any source stat and is not checked for zero,
        // so every result goes to the simulation.
        context.getSim().healFighter(target, healAmount);
    }
}
