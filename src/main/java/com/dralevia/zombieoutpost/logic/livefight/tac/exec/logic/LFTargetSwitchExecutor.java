/*
 * Redirects a fighter to a different, randomly chosen target. The selector from the effect data
 * fills a TargetSelection configured with the simulation and the source. The target's lastTarget
 * becomes the first shuffled result that is not the target itself. Each redirected fighter is
 * remembered by id, so repeat applications are ignored until revertEffect or reset clears every
 * lastTarget and forgets them.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.exec.logic;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.types.LFTargetSwitchExecutorData;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LFTargetSwitchExecutor implements ILFightExecutor<LFTargetSwitchExecutorData> {
    private static final Logger log = LoggerFactory.getLogger(LFTargetSwitchExecutor.class);

    private final ObjectMap<String, LiveFighter> victims = new ObjectMap<>();
    private final TargetSelection targetSelection = new TargetSelection();

    @Override
    public void applyEffect(LFTargetSwitchExecutorData boostEffect, LFBoostContext context) {
        LiveFighter target = context.getTarget();

        if (victims.containsKey(target.getId())) return;

        targetSelection.configure(context.getSim(), context.getSource());

        boostEffect.getSwitchSelector().apply(targetSelection);

        int resultCount = targetSelection.getResultCount();
        // With one result or none there is no alternative to pick, so nothing is changed or
        // recorded.
        if (resultCount <= 1) return;

        targetSelection.shuffle();

        for (LiveFighter fighter : targetSelection.getResult()) {
            if (fighter == target) continue;

            target.lastTarget = fighter;
            break;
        }
        // The target is recorded even if every result was the target itself, in which case
        // lastTarget keeps its old value.
        victims.put(target.getId(), target);
    }

    @Override
    public void reset() {
        clearAllTargets();
    }

    @Override
    public void revertEffect() {
        clearAllTargets();
    }

    private void clearAllTargets() {
        for (ObjectMap.Entry<String, LiveFighter> entry : victims) {
            LiveFighter fighter = entry.value;
            fighter.lastTarget = null;
        }

        victims.clear();
    }
}
