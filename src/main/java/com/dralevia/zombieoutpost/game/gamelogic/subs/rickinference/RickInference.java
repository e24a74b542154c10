/*
 * Runs a small feed-forward policy network on the CPU to choose an action and a wait time from one
 * feature vector. loadFromAssets gets a RickPolicyBundle from RickPolicyLoader, and the
 * constructor sizes reusable scratch arrays from its dimensions. Each infer call validates the
 * input and normalizes the features. It then runs numLayers rounds of linear, layer norm and GELU,
 * masks the action-head logits, and picks an action greedily or by sampling. A two-row delay head
 * gives a log-normal wait in milliseconds. Every call reuses the same scratch arrays and Random,
 * so concurrent infer calls on one instance overwrite each other's intermediate values.
 */
package com.dralevia.zombieoutpost.game.gamelogic.subs.rickinference;

import java.util.Random;

public class RickInference {
    /**
     * Logit given to masked actions. After max-subtraction in computeSoftmax, exp of it underflows
     * to 0, so masked actions get zero probability, and the greedy argmax passes them over
     * whenever any action is allowed.
     */
    private static final float ILLEGAL_LOGIT = -1e9f;
    /**
     * Floor for the softmax temperature, so a zero or negative temperature never divides by zero;
     * at this floor the distribution is close to one-hot.
     */
    private static final float MIN_TEMPERATURE = 1e-4f;
    /**
     * Added inside the sigma formula and also used as its lower bound, so the sampled delay's
     * spread is never zero or negative.
     */
    private static final float SIGMA_EPS = 1e-4f;

    private final RickPolicyBundle policy;
    /**
     * Fixed seed 123, so a fresh instance given the same input sequence repeats its draws. Within
     * one infer call the action draw (nextFloat) comes before the delay draw (nextGaussian), so
     * switching sampleAction changes which Gaussian values later delays get.
     */
    private final Random random = new Random(123L);

    /**
     * Scratch arrays allocated once per instance and overwritten on every infer call; maskedLogits
     * holds the last call's result until the next call.
     */
    private final float[] normalizedInput;
    private final float[] hiddenA;
    private final float[] hiddenB;
    private final float[] maskedLogits;
    private final float[] softmaxScratch;

    /**
     * Private; instances come from loadFromAssets. Buffer sizes are fixed here from the bundle, so
     * validateInput checks callers' arrays against the same dimensions.
     */
    private RickInference(RickPolicyBundle policy) {
        if (policy == null) {
            throw new IllegalArgumentException("policy is required");
        }

        this.policy = policy;

        this.normalizedInput = new float[policy.getInputDim()];
        this.hiddenA = new float[policy.getHiddenDim()];
        this.hiddenB = new float[policy.getHiddenDim()];
        this.maskedLogits = new float[policy.getActionDim()];
        this.softmaxScratch = new float[policy.getActionDim()];
    }

    public static RickInference loadFromAssets(String assetPath, String fileName) {
        RickPolicyBundle bundle = RickPolicyLoader.loadFromAssets(assetPath, fileName);
        return new RickInference(bundle);
    }

    /**
     * Reseeding with the same value and replaying the same inputs reproduces the same sampled
     * actions and delays.
     */
    public void setRandomSeed(long seed) {
        random.setSeed(seed);
    }

    /**
     * Same as the three-argument form, but masked logits are not copied out.
     */
    public void infer(RickInferenceInput input, RickInferenceOutput output) {
        infer(input, output, null);
    }

    public int getInputDim() {
        return policy.getInputDim();
    }

    public int getActionDim() {
        return policy.getActionDim();
    }

    /**
     * Length the action mask must have; action ids at or above this value are never masked.
     */
    public int getBaseActionDim() {
        return policy.getBaseActionDim();
    }

    public int getNoopActionId() {
        return policy.getNoopActionId();
    }

    /**
     * Fills every output field. output.actionProbs is written only when it is non-null, and
     * outMaskedLogits only when it is non-null, in both cases the first actionDim entries.
     */
    public void infer(RickInferenceInput input, RickInferenceOutput output, float[] outMaskedLogits) {
        validateInput(input, output, outMaskedLogits);
        normalizeInput(input);

        // Layer 0 reads the normalized input; with zero layers the heads read normalizedInput
        // directly.
        float[] prev = normalizedInput;
        float[] next = hiddenA;

        for (int layer = 0; layer < policy.getNumLayers(); layer++) {
            linear(
                prev,
                policy.getTrunkInputDims()[layer],
                policy.getTrunkWeights()[layer],
                policy.getTrunkBiases()[layer],
                next,
                policy.getHiddenDim()
            );
            applyLayerNormAndGelu(
                next,
                policy.getTrunkNormWeights()[layer],
                policy.getTrunkNormBiases()[layer],
                policy.getLayerNormEps()
            );

            // Alternate between the two hidden buffers
            float[] temp = hiddenA;
            // After writing into next, that buffer becomes prev and the other hidden buffer
            // becomes the next target. Trace: layer 0 writes hiddenA, then next = hiddenB; layer 1
            // writes hiddenB, then next = hiddenA.
            if (next == hiddenA) {
                temp = hiddenB;
            }
            prev = next;
            next = temp;
        }

        computeMaskedLogits(prev, input.getActionMask());
        if (outMaskedLogits != null) {
            System.arraycopy(maskedLogits, 0, outMaskedLogits, 0, policy.getActionDim());
        }

        // Uses maskedLogits, so masked actions are excluded from both the argmax and the sampled
        // draw.
        int actionId = chooseAction(maskedLogits, output.getActionProbs(), input.isSampleAction(), input.getTemperature());

        // Row 0 of the delay head gives the mean and row 1 the raw spread, each with its own entry
        // of delayHeadBias.
        float muRaw = dotHeadRow(prev, policy.getDelayHeadWeight(), policy.getDelayHeadBias()[0], 0, policy.getHiddenDim());
        float sigmaRaw = dotHeadRow(prev, policy.getDelayHeadWeight(), policy.getDelayHeadBias()[1], 1, policy.getHiddenDim());

        float muLogDt = muRaw + policy.getDelayLogDtBias();
        // softplus keeps the raw value positive before scaling. Example: sigmaRaw = 0 gives
        // softplus about 0.6931, and with scale 1 sigma is about 0.6932. A scale of 0 gives 0,
        // which the floor below lifts to SIGMA_EPS.
        float sigmaLogDt = policy.getDelaySigmaScale() * (RickMath.softplus(sigmaRaw) + SIGMA_EPS);
        if (sigmaLogDt < SIGMA_EPS) {
            sigmaLogDt = SIGMA_EPS;
        }

        output.setActionId(actionId);
        output.setNoOp(actionId == policy.getNoopActionId());
        output.setMuLogDt(muLogDt);
        output.setSigmaLogDt(sigmaLogDt);
        output.setWaitMs(sampleDelayMs(muLogDt, sigmaLogDt, input.isSampleDelay()));
    }

    /**
     * Features must match inputDim exactly and the mask must match baseActionDim exactly.
     * Probability and logit outputs may be longer than actionDim, and their extra entries are left
     * untouched.
     */
    private void validateInput(RickInferenceInput input, RickInferenceOutput output, float[] outMaskedLogits) {
        if (input == null) {
            throw new IllegalArgumentException("input is required");
        }
        if (output == null) {
            throw new IllegalArgumentException("output is required");
        }
        if (input.getFeatures() == null || input.getFeatures().length != policy.getInputDim()) {
            throw new IllegalArgumentException("input.features length mismatch: expected " + policy.getInputDim());
        }
        if (input.getActionMask() == null || input.getActionMask().length != policy.getBaseActionDim()) {
            throw new IllegalArgumentException("input.actionMask length mismatch: expected " + policy.getBaseActionDim());
        }

        float[] probs = output.getActionProbs();
        if (probs != null && probs.length < policy.getActionDim()) {
            throw new IllegalArgumentException("output.actionProbs length mismatch: expected >= " + policy.getActionDim());
        }

        if (outMaskedLogits != null && outMaskedLogits.length < policy.getActionDim()) {
            throw new IllegalArgumentException("outMaskedLogits length mismatch: expected >= " + policy.getActionDim());
        }
    }

    /**
     * Feature 0 is always replaced by the transformed elapsed time, so the caller's features[0] is
     * ignored. Example: 1000 ms gives log1p(1) ≈ 0.693, which is then standardized as (0.693 -
     * mean[0]) / std[0].
     */
    private void normalizeInput(RickInferenceInput input) {
        float[] rawFeatures = input.getFeatures();
        float[] mean = policy.getNormalizerMean();
        float[] std = policy.getNormalizerStd();

        float transformedElapsed = RickMath.elapsedMsToFeatureValue(input.getElapsedSinceLastActionMs());

        for (int i = 0; i < policy.getInputDim(); i++) {
            float value = (i == 0) ? transformedElapsed : rawFeatures[i];
            normalizedInput[i] = (value - mean[i]) / std[i];
        }
    }

    /**
     * The action head is row-major, actionDim rows of hiddenDim weights. Every logit is computed
     * first and masking happens afterwards. Only mask entries equal to 1 allow an action, so 0, 2
     * or -1 all block it.
     */
    private void computeMaskedLogits(float[] hidden, int[] actionMask) {
        float[] headWeight = policy.getActionHeadWeight();
        float[] headBias = policy.getActionHeadBias();
        int hiddenDim = policy.getHiddenDim();
        int actionDim = policy.getActionDim();
        int baseActionDim = policy.getBaseActionDim();

        for (int action = 0; action < actionDim; action++) {
            int weightOffset = action * hiddenDim;
            float logit = headBias[action];

            for (int idx = 0; idx < hiddenDim; idx++) {
                logit += headWeight[weightOffset + idx] * hidden[idx];
            }

            boolean allowed = true;
            if (action < baseActionDim) {
                allowed = actionMask[action] == 1;
            }

            maskedLogits[action] = allowed ? logit : ILLEGAL_LOGIT;
        }
    }

    /**
     * The greedy path keeps the first maximum, so ties go to the lowest id, and temperature only
     * affects the reported probabilities. Sampling walks the cumulative distribution: with probs
     * [0.2, 0.5, 0.3] and draw 0.6, the cumulative values 0.2 and 0.7 select id 1.
     */
    private int chooseAction(float[] logits, float[] outProbs, boolean sampleAction, float temperature) {
        int actionDim = policy.getActionDim();

        if (!sampleAction) {
            int bestAction = 0;
            float bestLogit = logits[0];
            for (int i = 1; i < actionDim; i++) {
                if (logits[i] > bestLogit) {
                    bestLogit = logits[i];
                    bestAction = i;
                }
            }

            if (outProbs != null) {
                computeSoftmax(logits, outProbs, temperature);
            }
            return bestAction;
        }

        // Probabilities go to softmaxScratch first because outProbs may be null while sampling
        // still needs them.
        computeSoftmax(logits, softmaxScratch, temperature);
        if (outProbs != null) {
            System.arraycopy(softmaxScratch, 0, outProbs, 0, actionDim);
        }

        float draw = random.nextFloat();
        float cumulative = 0f;
        for (int i = 0; i < actionDim; i++) {
            cumulative += softmaxScratch[i];
            if (draw <= cumulative) {
                return i;
            }
        }
        // Reached only if float rounding leaves the cumulative sum below the draw.
        return actionDim - 1;
    }

    /**
     * Subtracts the largest scaled logit before exp to avoid overflow. Example: logits [2, 1] with
     * temperature 1 give exp values 1 and 0.368, normalized to 0.731 and 0.269. A NaN or
     * non-positive sum falls back to a uniform 1/actionDim.
     */
    private void computeSoftmax(float[] logits, float[] outProbs, float temperature) {
        float temp = temperature;
        if (temp < MIN_TEMPERATURE) {
            temp = MIN_TEMPERATURE;
        }

        int actionDim = policy.getActionDim();
        float maxLogit = logits[0] / temp;
        for (int i = 1; i < actionDim; i++) {
            float scaled = logits[i] / temp;
            if (scaled > maxLogit) {
                maxLogit = scaled;
            }
        }

        float sum = 0f;
        for (int i = 0; i < actionDim; i++) {
            float ex = (float) Math.exp((logits[i] / temp) - maxLogit);
            outProbs[i] = ex;
            sum += ex;
        }

        if (sum <= 0f || Float.isNaN(sum)) {
            float uniform = 1f / actionDim;
            for (int i = 0; i < actionDim; i++) {
                outProbs[i] = uniform;
            }
            return;
        }

        for (int i = 0; i < actionDim; i++) {
            outProbs[i] /= sum;
        }
    }

    /**
     * logDt is the natural log of seconds. Example: mu = 0 with no sampling gives 1 s, which is
     * 1000 ms. A very negative logDt rounds to 0 and is raised to minWaitMs. NaN, infinity or
     * anything above Integer.MAX_VALUE is capped first, so the long from Math.round fits in an
     * int.
     */
    private int sampleDelayMs(float muLogDt, float sigmaLogDt, boolean sampleDelay) {
        double logDt;
        if (sampleDelay) {
            logDt = muLogDt + random.nextGaussian() * sigmaLogDt;
        } else {
            logDt = muLogDt;
        }

        double dtSeconds = Math.exp(logDt);
        double waitMsDouble = dtSeconds * 1000.0;
        if (Double.isNaN(waitMsDouble) || Double.isInfinite(waitMsDouble)) {
            waitMsDouble = Integer.MAX_VALUE;
        }
        if (waitMsDouble > Integer.MAX_VALUE) {
            waitMsDouble = Integer.MAX_VALUE;
        }

        int waitMs = (int) Math.round(waitMsDouble);
        if (waitMs < policy.getMinWaitMs()) {
            waitMs = policy.getMinWaitMs();
        }
        return waitMs;
    }

    /**
     * The weights are row-major, outputDim rows of inputDim. Only the first inputDim entries of
     * input are read, and only the first outputDim entries of output are written.
     */
    private void linear(float[] input, int inputDim, float[] weights, float[] bias, float[] output, int outputDim) {
        for (int out = 0; out < outputDim; out++) {
            int offset = out * inputDim;
            float sum = bias[out];
            for (int in = 0; in < inputDim; in++) {
                sum += weights[offset + in] * input[in];
            }
            output[out] = sum;
        }
    }

    /**
     * Normalizes over the whole array, hiddenDim entries, using population variance with eps
     * inside the square root. It then applies the per-element scale and shift and GELU in place.
     */
    private void applyLayerNormAndGelu(float[] values, float[] weight, float[] bias, float eps) {
        int size = values.length;

        float mean = 0f;
        for (int i = 0; i < size; i++) {
            mean += values[i];
        }
        mean /= size;

        float variance = 0f;
        for (int i = 0; i < size; i++) {
            float centered = values[i] - mean;
            variance += centered * centered;
        }
        variance /= size;

        float invStd = (float) (1.0 / Math.sqrt(variance + eps));

        for (int i = 0; i < size; i++) {
            float normalized = (values[i] - mean) * invStd;
            normalized = (normalized * weight[i]) + bias[i];
            values[i] = RickMath.gelu(normalized);
        }
    }

    /**
     * Dot product of one row of a row-major head matrix with the hidden vector, starting from the
     * given bias.
     */
    private float dotHeadRow(float[] input, float[] headWeight, float headBias, int rowIndex, int hiddenDim) {
        int offset = rowIndex * hiddenDim;
        float out = headBias;
        for (int i = 0; i < hiddenDim; i++) {
            out += headWeight[offset + i] * input[i];
        }
        return out;
    }
}
