/*
 * Immutable-reference container for a loaded policy's dimensions, constants and weight arrays.
 * RickInference reads it on every call. The constructor stores each array reference without
 * copying and every getter returns the same array, so changes to an array through either path
 * change later inference. Weight matrices are flat, row-major arrays indexed as row * columns +
 * column.
 */
package com.dralevia.zombieoutpost.game.gamelogic.subs.rickinference;

public class RickPolicyBundle {
    /**
     * Stored and exposed by getFormatVersion.
     */
    private final String formatVersion;
    private final int inputDim;
    private final int hiddenDim;
    /**
     * Number of trunk layers; each of the five trunk arrays needs at least this many entries.
     */
    private final int numLayers;
    private final int actionDim;
    /**
     * Size of the action mask; ids from here up to actionDim are always allowed.
     */
    private final int baseActionDim;
    /**
     * An action equal to this id sets the output's noOp flag.
     */
    private final int noopActionId;
    /**
     * Lower bound applied to every computed wait in milliseconds.
     */
    private final int minWaitMs;
    private final float layerNormEps;
    /**
     * Added to the delay head's mean output, shifting the log-seconds mean.
     */
    private final float delayLogDtBias;
    /**
     * Multiplies the softplus spread; values at or below zero end up at SIGMA_EPS.
     */
    private final float delaySigmaScale;

    /**
     * Per-feature standardization, length inputDim; each std entry is a divisor, so it needs to be
     * nonzero for a finite result.
     */
    private final float[] normalizerMean;
    private final float[] normalizerStd;

    /**
     * Number of input columns for each layer: layer 0 reads normalizedInput and later layers read
     * a hiddenDim buffer, so each value must fit the array that layer reads.
     */
    private final int[] trunkInputDims;
    /**
     * Per layer, hiddenDim rows of trunkInputDims[layer] weights each; every layer writes
     * hiddenDim outputs.
     */
    private final float[][] trunkWeights;
    private final float[][] trunkBiases;
    /**
     * Per-layer layer-norm scale and shift, each read at hiddenDim positions.
     */
    private final float[][] trunkNormWeights;
    private final float[][] trunkNormBiases;

    /**
     * actionDim rows of hiddenDim weights, with one bias per action.
     */
    private final float[] actionHeadWeight;
    private final float[] actionHeadBias;
    /**
     * Two rows of hiddenDim weights, for the mean and then the spread; delayHeadBias needs at
     * least two entries.
     */
    private final float[] delayHeadWeight;
    private final float[] delayHeadBias;

    public RickPolicyBundle(
        String formatVersion,
        int inputDim,
        int hiddenDim,
        int numLayers,
        int actionDim,
        int baseActionDim,
        int noopActionId,
        int minWaitMs,
        float layerNormEps,
        float delayLogDtBias,
        float delaySigmaScale,
        float[] normalizerMean,
        float[] normalizerStd,
        int[] trunkInputDims,
        float[][] trunkWeights,
        float[][] trunkBiases,
        float[][] trunkNormWeights,
        float[][] trunkNormBiases,
        float[] actionHeadWeight,
        float[] actionHeadBias,
        float[] delayHeadWeight,
        float[] delayHeadBias
    ) {
        this.formatVersion = formatVersion;
        this.inputDim = inputDim;
        this.hiddenDim = hiddenDim;
        this.numLayers = numLayers;
        this.actionDim = actionDim;
        this.baseActionDim = baseActionDim;
        this.noopActionId = noopActionId;
        this.minWaitMs = minWaitMs;
        this.layerNormEps = layerNormEps;
        this.delayLogDtBias = delayLogDtBias;
        this.delaySigmaScale = delaySigmaScale;

        this.normalizerMean = normalizerMean;
        this.normalizerStd = normalizerStd;

        this.trunkInputDims = trunkInputDims;
        this.trunkWeights = trunkWeights;
        this.trunkBiases = trunkBiases;
        this.trunkNormWeights = trunkNormWeights;
        this.trunkNormBiases = trunkNormBiases;

        this.actionHeadWeight = actionHeadWeight;
        this.actionHeadBias = actionHeadBias;
        this.delayHeadWeight = delayHeadWeight;
        this.delayHeadBias = delayHeadBias;
    }

    public String getFormatVersion() {
        return formatVersion;
    }

    public int getInputDim() {
        return inputDim;
    }

    public int getHiddenDim() {
        return hiddenDim;
    }

    public int getNumLayers() {
        return numLayers;
    }

    public int getActionDim() {
        return actionDim;
    }

    public int getBaseActionDim() {
        return baseActionDim;
    }

    public int getNoopActionId() {
        return noopActionId;
    }

    public int getMinWaitMs() {
        return minWaitMs;
    }

    public float getLayerNormEps() {
        return layerNormEps;
    }

    public float getDelayLogDtBias() {
        return delayLogDtBias;
    }

    public float getDelaySigmaScale() {
        return delaySigmaScale;
    }

    public float[] getNormalizerMean() {
        return normalizerMean;
    }

    public float[] getNormalizerStd() {
        return normalizerStd;
    }

    public int[] getTrunkInputDims() {
        return trunkInputDims;
    }

    public float[][] getTrunkWeights() {
        return trunkWeights;
    }

    public float[][] getTrunkBiases() {
        return trunkBiases;
    }

    public float[][] getTrunkNormWeights() {
        return trunkNormWeights;
    }

    public float[][] getTrunkNormBiases() {
        return trunkNormBiases;
    }

    public float[] getActionHeadWeight() {
        return actionHeadWeight;
    }

    public float[] getActionHeadBias() {
        return actionHeadBias;
    }

    public float[] getDelayHeadWeight() {
        return delayHeadWeight;
    }

    public float[] getDelayHeadBias() {
        return delayHeadBias;
    }
}
