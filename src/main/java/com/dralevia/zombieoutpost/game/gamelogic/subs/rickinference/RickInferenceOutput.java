/*
 * Mutable result holder that infer overwrites in place, so one instance can be reused across
 * calls. actionProbs is optional, and a null value tells inference to skip exporting
 * probabilities.
 */
package com.dralevia.zombieoutpost.game.gamelogic.subs.rickinference;

public class RickInferenceOutput {
    private int actionId;
    private boolean noOp;
    /**
     * Always at least the policy's minWaitMs and at most Integer.MAX_VALUE after infer.
     */
    private int waitMs;
    /**
     * Mean and spread of the natural log of the wait in seconds.
     */
    private float muLogDt;
    private float sigmaLogDt;
    private float[] actionProbs;

    public RickInferenceOutput() {
    }

    /**
     * Leaves actionProbs null unless the flag is true and actionDim is positive.
     */
    public RickInferenceOutput(int actionDim, boolean allocateActionProbs) {
        if (allocateActionProbs && actionDim > 0) {
            this.actionProbs = new float[actionDim];
        }
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public boolean isNoOp() {
        return noOp;
    }

    public void setNoOp(boolean noOp) {
        this.noOp = noOp;
    }

    public int getWaitMs() {
        return waitMs;
    }

    public void setWaitMs(int waitMs) {
        this.waitMs = waitMs;
    }

    public float getMuLogDt() {
        return muLogDt;
    }

    public void setMuLogDt(float muLogDt) {
        this.muLogDt = muLogDt;
    }

    public float getSigmaLogDt() {
        return sigmaLogDt;
    }

    public void setSigmaLogDt(float sigmaLogDt) {
        this.sigmaLogDt = sigmaLogDt;
    }

    public float[] getActionProbs() {
        return actionProbs;
    }

    public void setActionProbs(float[] actionProbs) {
        this.actionProbs = actionProbs;
    }
}
