/*
 * Deals tactical damage by evaluating the effect's damage expression against the context, scaling
 * it by the source fighter's tactical damage multiplier and passing the result to the simulation
 * for the target.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.exec.logic;

import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.types.LFDamageExecutorData;
import com.dralevia.zombieoutpost.logic.livefight.tac.value.BoostExpressionEvaluator;
import com.dralevia.zombieoutpost.logic.missions.MStat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LFDamageExecutor implements ILFightExecutor<LFDamageExecutorData> {
    private static final Logger log = LoggerFactory.getLogger(LFDamageExecutor.class);

    @Override
    public void applyEffect(LFDamageExecutorData boostEffect, LFBoostContext context) {
        LiveFighter source = context.getSource();
        float damagePure = BoostExpressionEvaluator.evaluate(context, boostEffect.getDamageExpression());
        // The source must resolve to a fighter because its stat is read; for example, an
        // expression value of 40 and a multiplier of 1.5 deal 60.
        float damageDealt = damagePure * source.getStat(MStat.TACTICAL_DMG_MUL);
        // A zero product from either factor skips the simulation call entirely.
        if (damageDealt == 0) return;

        LiveFighter target = context.getTarget();

        context.getSim().damageFighter(target, damageDealt, null);
    }
}
