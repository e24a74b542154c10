/*
 * Hands the effect's status to the simulation with the source fighter as instigator and the
 * context's target as recipient, then logs the target id and the status.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.exec.logic;

import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.sim.IRealTimeFightSimAPI;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.types.LFStatusExecutorData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LFStatusExecutor implements ILFightExecutor<LFStatusExecutorData> {
    private static final Logger log = LoggerFactory.getLogger(LFStatusExecutor.class);


    @Override
    public void applyEffect(LFStatusExecutorData boostEffect, LFBoostContext context) {

        IRealTimeFightSimAPI sim = context.getSim();
        LiveFighter instigator = context.getSource();
        LiveFighter target = context.getTarget();
        // The source is null if no supplier was set, and it is passed to the simulation as it is.
        sim.applyStatus(boostEffect.getStatus(), instigator, target);

        log.info("Executing status effect: target: {}, status: {}", context.getTarget().getId(), boostEffect.getStatus());

    }
}
