/*
 * Holds one inference request: the feature vector, the action mask and per-call options. One
 * constructor allocates zeroed arrays and the other keeps the caller's arrays by reference, so
 * later changes to them are seen by the next infer call. Lengths are checked against the policy
 * only in RickInference.validateInput.
 */
package com.dralevia.zombieoutpost.game.gamelogic.subs.rickinference;

public class RickInferenceInput {
    private final float[] features;
    private final int[] actionMask;

    /**
     * Negative values are treated as 0 when converted to a feature; this value replaces
     * features[0].
     */
    private float elapsedSinceLastActionMs = 0f;
    /**
     * Values below 1e-4 are raised to that floor; in greedy mode this only changes the reported
     * probabilities.
     */
    private float temperature = 1f;
    /**
     * false picks the highest masked logit instead of drawing from the softmax.
     */
    private boolean sampleAction = true;
    /**
     * false makes the wait exactly exp(mu) seconds rather than a Gaussian draw in log space.
     */
    private boolean sampleDelay = true;

    public RickInferenceInput(int featureCount, int actionMaskCount) {
        if (featureCount <= 0) {
            throw new IllegalArgumentException("featureCount must be > 0");
        }
        if (actionMaskCount <= 0) {
            throw new IllegalArgumentException("actionMaskCount must be > 0");
        }

        this.features = new float[featureCount];
        this.actionMask = new int[actionMaskCount];
    }

    public RickInferenceInput(float[] features, int[] actionMask) {
        if (features == null) {
            throw new IllegalArgumentException("features are required");
        }
        if (actionMask == null) {
            throw new IllegalArgumentException("actionMask is required");
        }

        this.features = features;
        this.actionMask = actionMask;
    }

    public float[] getFeatures() {
        return features;
    }

    public int[] getActionMask() {
        return actionMask;
    }

    public float getElapsedSinceLastActionMs() {
        return elapsedSinceLastActionMs;
    }

    public void setElapsedSinceLastActionMs(float elapsedSinceLastActionMs) {
        this.elapsedSinceLastActionMs = elapsedSinceLastActionMs;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public boolean isSampleAction() {
        return sampleAction;
    }

    public void setSampleAction(boolean sampleAction) {
        this.sampleAction = sampleAction;
    }

    public boolean isSampleDelay() {
        return sampleDelay;
    }

    public void setSampleDelay(boolean sampleDelay) {
        this.sampleDelay = sampleDelay;
    }
}
