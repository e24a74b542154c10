/*
 * Command-line check that RickInference reproduces reference outputs stored in a JSON-lines file.
 * Each nonblank line supplies features, an action mask, an elapsed time and expected results. run
 * feeds every row through one reused input, output and logits buffer with sampling off, and
 * accumulates how well the action choice, logits, delay parameters and wait agree with the
 * expected results. It then runs a second pass per row with delay sampling on. After printing a
 * summary it throws IllegalStateException if any metric misses its threshold, so a failing check
 * ends main with an exception.
 */
package com.dralevia.zombieoutpost.game.gamelogic.subs.rickinference.tools;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.game.gamelogic.subs.rickinference.RickInference;
import com.dralevia.zombieoutpost.game.gamelogic.subs.rickinference.RickInferenceInput;
import com.dralevia.zombieoutpost.game.gamelogic.subs.rickinference.RickInferenceOutput;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class RickInferenceParityMain {
    /**
     * These are the pass thresholds. At least 99% of rows must pick the expected top action, and
     * each maximum absolute difference must stay at or below its bound.
     */
    private static final float REQUIRED_TOP1_PARITY = 0.99f;
    private static final float MAX_LOGIT_ABS_DIFF_THRESHOLD = 3.0e-3f;
    private static final float MAX_MU_ABS_DIFF_THRESHOLD = 2.0e-3f;
    private static final float MAX_SIGMA_ABS_DIFF_THRESHOLD = 2.0e-3f;

    private RickInferenceParityMain() {
    }

    public static void main(String[] args) throws Exception {
        String metaPath;
        String weightsPath;
        String samplesPath;
        // Paths are taken by position as meta, weights, samples. With fewer than three arguments,
        // all three fall back to fixed local paths, and any extra arguments are ignored.
        if (args.length >= 3) {
            metaPath = args[0];
            weightsPath = args[1];
            samplesPath = args[2];
        } else {
            metaPath = "/Users/example-user/work/code/idle-outpost/assets/ai/rick/policy_v1_meta.json";
            weightsPath = "/Users/example-user/work/code/idle-outpost/assets/ai/rick/policy_v1_weights.bin";
            samplesPath = "/Users/example-user/work/code/idle-outpost/scripts/rick/data/rick_parity_samples.jsonl";
        }
        run(metaPath, weightsPath, samplesPath);
    }

    private static void run(String metaPath, String weightsPath, String samplesPath) throws IOException {
        RickInference inference = RickInference.loadFromAssets(metaPath, weightsPath);
        // One input, output and logits buffer is reused for every row, and each row overwrites the
        // features and mask in place.
        RickInferenceInput input = new RickInferenceInput(116, 22);
        RickInferenceOutput output = new RickInferenceOutput();
        float[] logits = new float[23];

        JsonReader reader = new JsonReader();
        long rows = 0;
        long top1Matches = 0;
        long illegalActions = 0;
        double logitAbsSum = 0.0;
        long logitAbsCount = 0;
        float maxLogitAbsDiff = 0.0f;
        float maxMuAbsDiff = 0.0f;
        float maxSigmaAbsDiff = 0.0f;
        long deterministicWaitMismatches = 0;
        long sampledWaitBelow50 = 0;

        try (BufferedReader linesReader = Files.newBufferedReader(Paths.get(samplesPath))) {
            String line;
            while ((line = linesReader.readLine()) != null) {
                // Blank lines are skipped; every other line must hold a complete JSON object.
                if (line.trim().isEmpty()) {
                    continue;
                }
                JsonValue row = reader.parse(line);

                JsonValue featuresNode = row.get("features");
                JsonValue maskNode = row.get("action_mask");
                JsonValue expectedNode = row.get("expected");
                if (featuresNode == null || maskNode == null || expectedNode == null) {
                    throw new IllegalStateException("Missing required parity fields in sample row");
                }
                // These length checks protect the reused buffers: a shorter row would leave values
                // from the previous row behind, and a longer one would write past the end.
                if (featuresNode.size != input.getFeatures().length) {
                    throw new IllegalStateException("Feature length mismatch in parity row");
                }
                if (maskNode.size != input.getActionMask().length) {
                    throw new IllegalStateException("Action mask length mismatch in parity row");
                }

                copyFloatArray(featuresNode, input.getFeatures());
                copyIntArray(maskNode, input.getActionMask());
                input.setElapsedSinceLastActionMs(row.getFloat("elapsed_since_last_action_ms", 0.0f));
                // The first pass turns off sampling for both action and delay, and its results are
                // the ones compared against the stored expectations.
                input.setTemperature(1.0f);
                input.setSampleAction(false);
                input.setSampleDelay(false);
                inference.infer(input, output, logits);

                int predictedAction = output.getActionId();
                // A row without action_id_argmax yields -1, so it never counts as a match.
                int expectedAction = expectedNode.getInt("action_id_argmax", -1);
                if (predictedAction == expectedAction) {
                    top1Matches++;
                }

                // A predicted action counts as illegal when the mask entry at its index is
                // anything other than 1.
                if (predictedAction < input.getActionMask().length && input.getActionMask()[predictedAction] != 1) {
                    illegalActions++;
                }

                JsonValue expectedLogits = expectedNode.get("masked_logits");
                // The logits buffer and this check both use a fixed 23 entries, independent of the
                // row's mask length.
                if (expectedLogits == null || expectedLogits.size != 23) {
                    throw new IllegalStateException("Expected logits length mismatch in parity row");
                }
                for (int i = 0; i < 23; i++) {
                    float expected = expectedLogits.getFloat(i);
                    float diff = Math.abs(logits[i] - expected);
                    // Every entry of every row adds to both the running sum used for the mean and
                    // the running maximum. For example, two rows contribute 46 differences to
                    // logits_mean_abs_diff.
                    logitAbsSum += diff;
                    logitAbsCount++;
                    if (diff > maxLogitAbsDiff) {
                        maxLogitAbsDiff = diff;
                    }
                }

                float expectedMuLogDt = expectedNode.getFloat("mu_logdt", 0f);
                float expectedSigmaLogDt = expectedNode.getFloat("sigma_logdt", 0f);
                // Missing expected delay fields default to 0 and are compared as such.
                int expectedWaitMsDet = expectedNode.getInt("wait_ms_det", 0);

                float muDiff = Math.abs(output.getMuLogDt() - expectedMuLogDt);
                float sigmaDiff = Math.abs(output.getSigmaLogDt() - expectedSigmaLogDt);
                if (muDiff > maxMuAbsDiff) {
                    maxMuAbsDiff = muDiff;
                }
                if (sigmaDiff > maxSigmaAbsDiff) {
                    maxSigmaAbsDiff = sigmaDiff;
                }
                // The deterministic wait must match exactly; unlike mu and sigma, it has no
                // tolerance.
                if (output.getWaitMs() != expectedWaitMsDet) {
                    deterministicWaitMismatches++;
                }

                // The second pass reuses the same input with delay sampling on and passes null for
                // logits. It only counts sampled waits under a literal 50 ms, which is not read
                // from the meta file.
                input.setSampleDelay(true);
                inference.infer(input, output, null);
                if (output.getWaitMs() < 50) {
                    sampledWaitBelow50++;
                }
                rows++;
            }
        }

        // A file with no usable rows fails here, before the rates below divide by rows.
        if (rows == 0) {
            throw new IllegalStateException("No rows found in parity samples");
        }
        float top1Parity = (float) top1Matches / (float) rows;
        float illegalActionRate = (float) illegalActions / (float) rows;
        float meanLogitAbsDiff = (float) (logitAbsSum / Math.max(1L, logitAbsCount));
        float wrongWaitRate = (float) deterministicWaitMismatches / (float) rows;

        // The summary is printed before any threshold check, so the figures are visible even when
        // the run then fails.
        System.out.println("Rick inference parity summary");
        System.out.println("rows=" + rows);
        System.out.println("top1_parity=" + top1Parity);
        System.out.println("illegal_action_rate=" + illegalActionRate);
        System.out.println("logits_max_abs_diff=" + maxLogitAbsDiff);
        System.out.println("logits_mean_abs_diff=" + meanLogitAbsDiff);
        System.out.println("mu_max_abs_diff=" + maxMuAbsDiff);
        System.out.println("sigma_max_abs_diff=" + maxSigmaAbsDiff);
        System.out.println("wait_det_mismatch_rate=" + wrongWaitRate);
        System.out.println("sample_delay_wait_below_50_count=" + sampledWaitBelow50);

        // Checks run in a fixed order, and only the first failing threshold is reported.
        if (top1Parity < REQUIRED_TOP1_PARITY) {
            throw new IllegalStateException("Top1 parity below threshold: " + top1Parity);
        }
        if (illegalActions != 0) {
            throw new IllegalStateException("Illegal action predictions found: " + illegalActions);
        }
        if (maxLogitAbsDiff > MAX_LOGIT_ABS_DIFF_THRESHOLD) {
            throw new IllegalStateException("Logit max abs diff too high: " + maxLogitAbsDiff);
        }
        if (maxMuAbsDiff > MAX_MU_ABS_DIFF_THRESHOLD) {
            throw new IllegalStateException("Mu max abs diff too high: " + maxMuAbsDiff);
        }
        if (maxSigmaAbsDiff > MAX_SIGMA_ABS_DIFF_THRESHOLD) {
            throw new IllegalStateException("Sigma max abs diff too high: " + maxSigmaAbsDiff);
        }
        if (deterministicWaitMismatches != 0) {
            throw new IllegalStateException("Deterministic wait mismatches found: " + deterministicWaitMismatches);
        }
        if (sampledWaitBelow50 != 0) {
            throw new IllegalStateException("Sampled wait below 50ms found: " + sampledWaitBelow50);
        }
    }

    /**
     * Copies JSON array elements by position into target; the caller must already have checked
     * that the sizes match.
     */
    private static void copyFloatArray(JsonValue node, float[] target) {
        int index = 0;
        for (JsonValue item = node.child; item != null; item = item.next) {
            target[index++] = item.asFloat();
        }
    }

    private static void copyIntArray(JsonValue node, int[] target) {
        int index = 0;
        for (JsonValue item = node.child; item != null; item = item.next) {
            target[index++] = item.asInt();
        }
    }
}
