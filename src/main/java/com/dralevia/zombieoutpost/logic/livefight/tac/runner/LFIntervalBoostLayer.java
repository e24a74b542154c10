/*
 * Repeats the layer's effect at a fixed interval after the scheduled offset until the scheduled
 * number of executions is reached. Targets are selected once and kept between executions, and dead
 * fighters are dropped before each execution. A fresh selection is made whenever the list is
 * empty. With the SEQUENTIAL strategy each execution hits one target in turn; otherwise it hits
 * every target.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.runner;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.tac.data.LayerData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.LFExecutorStrategy;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.LFSchedulingData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LFIntervalBoostLayer extends LFBoostLayer {
    private int executionsCount;
    private float intervalTimer;
    private float offsetTimer;

    private static final Logger log = LoggerFactory.getLogger(LFIntervalBoostLayer.class);

    /**
     * Position in the cached targets for the SEQUENTIAL strategy; it goes back to 0 whenever a new
     * selection is made.
     */
    private int sequentialTargetIndex = 0;

    private LFExecutorStrategy strategy;

    public float getIntervalTimer() {
        return intervalTimer;
    }

    public float getOffsetTimer() {
        return offsetTimer;
    }

    @Override
    public int getExecutionsCount() {
        return executionsCount;
    }

    public LFIntervalBoostLayer(LayerData layerData, LFBoostContext boostContext) {
        super(layerData, boostContext);

        strategy = layerData.getExecutorData().getScheduler().getStrategy();
    }

    @Override
    public void activate() {
        reset();
        active = true;
    }

    @Override
    public void reset() {
        executionsCount = 0;
        // Starting at the full interval makes the first execution fire on the first tick past the
        // offset rather than one interval later.
        intervalTimer = executorData.getScheduler().getInterval();
        offsetTimer = 0f;
        sequentialTargetIndex = 0;
    }

    @Override
    public void tick(float delta) {
        if(!active) return;

        LFSchedulingData schedulingData = executorData.getScheduler();

        offsetTimer += delta;
        // Both checks use <=, so the timers must strictly exceed the offset and the interval.
        // Example with offset 0, interval 1, count 3 and delta 0.5: executions happen on ticks 1,
        // 4 and 7, and tick 7 deactivates the layer.
        if(offsetTimer <= schedulingData.getOffset()) {
            return;
        }

        intervalTimer += delta;

        if(intervalTimer <= schedulingData.getInterval()) {
            return;
        }

        // After a failed attempt the timer stays past the interval, so the layer tries again on
        // every later tick.
        if(applyEffect()) {
            intervalTimer = 0f;
            executionsCount++;
        }

        // This runs even after a failed attempt, so a count of 0 or less deactivates the layer on
        // its first attempt.
        if(executionsCount >= schedulingData.getCount()) {
            deActivate();
        }
    }

    @Override
    protected boolean applyEffect() {
        if(targetSelection.getResult().isEmpty()) {
            applyTargetSelection(targetSelection);
            sequentialTargetIndex = 0;
        }
        filterObsoleteTargets();

        if(strategy == LFExecutorStrategy.SEQUENTIAL) {
            return applyEffectSequential();
        } else {
            return super.applyEffect();
        }
    }

    private boolean applyEffectSequential() {
        Array<LiveFighter> result = targetSelection.getResult();
        if(result.isEmpty()) {
            return false;
        }

        // The clamp covers a list that shrank since the last execution: with 3 targets and index
        // 2, one death leaves size 2, the clamp gives index 1, and the next index wraps to 0.
        sequentialTargetIndex = MathUtils.clamp(sequentialTargetIndex, 0, result.size - 1);
        LiveFighter target = result.get(sequentialTargetIndex);

        boostContext.setTarget(target);
        applyExecutorEffect(target);

        sequentialTargetIndex = (sequentialTargetIndex + 1) % result.size;
        return true;
    }

    private void filterObsoleteTargets() {
        Array.ArrayIterator<LiveFighter> iterator = targetSelection.getResult().iterator();
        while (iterator.hasNext()) {
            LiveFighter next = iterator.next();
            if(next.isDead()) {
                iterator.remove();
            }
        }
    }
}
