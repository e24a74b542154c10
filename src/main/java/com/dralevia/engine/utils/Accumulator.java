package com.dralevia.engine.utils;

import com.badlogic.gdx.math.MathUtils;

/**
 * Fixed-timestep accumulator. Elapsed nanoseconds build up and are drained one stepTime at a time
 * by step(). The remainder gives the interpolation alpha.
 */
public class Accumulator {

    private boolean started = true;

	private long accumulator;
	private long stepTime;
	private long lastTime;
	private boolean capped = false;
	private long cappedValue;

	public Accumulator() {
		lastTime = System.nanoTime();

	}

	/**
	 * Starts a new accumulator using the specified timestep in nanoseconds.
	 * @param stepTime
	 */
	public Accumulator(long stepTime, boolean capped, long cappedValue) {
		this.stepTime = stepTime;
		this.capped = capped;
		this.cappedValue = cappedValue;
		// lastTime starts at construction, so the first update() counts the time since this object
		// was built.
		lastTime = System.nanoTime();
	}

	/**
	 * Starts a new accumulator using the specified timestep in nanoseconds.
	 * @param stepTime
	 */
	public Accumulator(long stepTime) {
		this(stepTime, false, 0);
	}

	/**
	 * Starts a new accumulator using the specified timestep in nanoseconds.
	 * @param stepTime
	 * @param startOffset
	 */
	public Accumulator(long stepTime, long startOffset) {
		this(stepTime);
		this.accumulator = startOffset;
	}

	/**
	 * Stops the accumulator from updating.
	 */
	public void stop() {
		started = false;
	}

	/**
	 * Continues on from where we left off.
	 */
	public void start() {
		started = true;
	}

	/**
	 * Resets the accumulator stopwatch
	 */
	public void reset() {
        accumulator = 0;
        lastTime = System.nanoTime();
    }

	/**
	 * Updates the accumulator with the given elapsed time.
	 *
	 * @param elapsedTime
	 */
	public void update(long elapsedTime) {
		if (!started) {
            return;
        }

        if (capped) {
            // With capping on, one update adds at most cappedValue. A negative elapsed time adds
            // zero.
            elapsedTime = MathUtils.clamp(elapsedTime, 0, cappedValue);
        }
        accumulator += elapsedTime;
	}

    /**
     * Uses system time to automatically update the accumulator.
     */
    public void update() {
        long time = System.nanoTime();
        long elapsedTime = time - lastTime;
        // lastTime moves forward even while stopped, so time spent stopped is dropped rather than
        // added after start().
        lastTime = time;

        update(elapsedTime);
    }

	/**
	 * Gets the raw nanosecond time since the last time step.
	 * @return
	 */
	public long getRawTime() {
		return accumulator;
	}

	/**
	 * Gets the raw time since the last time step in seconds - this should only be used outside the context of the step length
	 * @return
	 */
	public float getRawTimeSeconds() {
		return getRawTime() / 1000000000f;
	}

	/**
	 * Removes a time step from the accumulator.
	 */
	public void step() {
		accumulator -= this.stepTime;
	}

	/**
	 * Gets the lerp time between the previous step and the next step.
	 * @return
	 */
	public float getAlpha() {
		// Example: with stepTime 16ms and 8ms accumulated, alpha is 0.5. A zero stepTime gives
		// Infinity or NaN instead of throwing.
		return (float)accumulator / this.stepTime;
	}

	/**
	 * Determines if the accumulator can be stepped.
	 * @return
	 */
	public boolean hasSteps() {
		// A zero stepTime, as the no-arg constructor leaves it, keeps this true for any
		// non-negative accumulator.
		return (accumulator >= this.stepTime);
	}

    public void setStepTime(long timeStep) {
        this.stepTime = timeStep;
    }

    public long getStepTime() {
        return stepTime;
    }

    public void setAccumulator(long accumulator) {
        this.accumulator = accumulator;
    }

}
