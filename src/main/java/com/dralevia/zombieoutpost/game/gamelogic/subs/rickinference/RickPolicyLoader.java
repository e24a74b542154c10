/*
 * Builds a RickPolicyBundle for a fixed four-layer network from two assets: a JSON metadata file
 * giving dimensions, normalizer statistics, delay calibration and a tensor index, and a flat
 * little-endian float32 binary. loadFromAssets parses and validates the metadata and reads the
 * whole binary into one float array whose byte size must match weights.total_floats. It then
 * indexes named slices of that array and copies each required tensor out by name after checking
 * its length against the declared dimensions. Both files are opened through openAssetStream, which
 * tries libGDX internal files, the filesystem and the classpath in turn. Any missing or
 * inconsistent piece aborts with IllegalStateException, and nothing is cached between calls.
 */
package com.dralevia.zombieoutpost.game.gamelogic.subs.rickinference;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class RickPolicyLoader {
    /**
     * Per-layer tensor names indexed by trunk layer 0 to 3. The four tables line up, so index i
     * names the linear weight, linear bias, norm weight and norm bias of the same layer. The
     * linear entries sit at positions 0, 4, 8 and 12, and each norm entry sits one position after
     * its linear entry.
     */
    private static final String[] TRUNK_WEIGHT_NAMES = new String[] {
            "trunk.0.weight",
            "trunk.4.weight",
            "trunk.8.weight",
            "trunk.12.weight"
    };
    private static final String[] TRUNK_BIAS_NAMES = new String[] {
            "trunk.0.bias",
            "trunk.4.bias",
            "trunk.8.bias",
            "trunk.12.bias"
    };
    private static final String[] TRUNK_NORM_WEIGHT_NAMES = new String[] {
            "trunk.1.weight",
            "trunk.5.weight",
            "trunk.9.weight",
            "trunk.13.weight"
    };
    private static final String[] TRUNK_NORM_BIAS_NAMES = new String[] {
            "trunk.1.bias",
            "trunk.5.bias",
            "trunk.9.bias",
            "trunk.13.bias"
    };

    private RickPolicyLoader() {
    }

    /**
     * Both arguments are asset paths resolved by openAssetStream; null or empty paths are rejected
     * before any I/O happens.
     */
    public static RickPolicyBundle loadFromAssets(String metaPath, String weightsPath) {
        if (metaPath == null || metaPath.isEmpty()) {
            throw new IllegalArgumentException("metaPath is required");
        }
        if (weightsPath == null || weightsPath.isEmpty()) {
            throw new IllegalArgumentException("weightsPath is required");
        }

        JsonValue root = parseMeta(metaPath);
        JsonValue network = requireObject(root, "network");
        JsonValue normalizer = requireObject(root, "normalizer");
        JsonValue weightsMeta = requireObject(root, "weights");
        JsonValue delayMeta = requireObject(root, "delay_calibration");

        // Optional keys fall back to defaults: format_version to empty, min_wait_ms to 50,
        // layer_norm_eps to 1e-5, logdt_bias to 0 and sigma_scale to 1. The required dimensions
        // default to -1 so that the checks below reject them when they are absent.
        String formatVersion = root.getString("format_version", "");
        int featureDim = network.getInt("input_dim", -1);
        int hiddenDim = network.getInt("hidden_dim", -1);
        int numLayers = network.getInt("num_layers", -1);
        int actionDim = network.getInt("action_dim", -1);
        int baseActionDim = network.getInt("base_action_dim", -1);
        int noopActionId = network.getInt("noop_action_id", -1);
        int minWaitMs = network.getInt("min_wait_ms", 50);
        float layerNormEps = network.getFloat("layer_norm_eps", 1.0e-5f);
        float delayLogDtBias = delayMeta.getFloat("logdt_bias", 0.0f);
        float delaySigmaScale = delayMeta.getFloat("sigma_scale", 1.0f);

        if (featureDim <= 0) {
            throw new IllegalStateException("input_dim must be > 0");
        }
        if (hiddenDim <= 0) {
            throw new IllegalStateException("hidden_dim must be > 0");
        }
        // The name tables and trunkInputDims each have exactly four entries, so any other layer
        // count would index past them.
        if (numLayers != 4) {
            throw new IllegalStateException("Expected exactly 4 trunk layers");
        }
        if (actionDim <= 1) {
            throw new IllegalStateException("action_dim must be > 1");
        }
        // The last action id is the extra one. For example, base_action_dim 5 requires action_dim
        // 6 and noop_action_id 5.
        if ((baseActionDim + 1) != actionDim) {
            throw new IllegalStateException("Expected base_action_dim + 1 == action_dim");
        }
        if (noopActionId != actionDim - 1) {
            throw new IllegalStateException("Expected noop_action_id == action_dim - 1");
        }

        float[] mean = parseFloatArray(normalizer.get("mean"), "normalizer.mean");
        float[] std = parseFloatArray(normalizer.get("std"), "normalizer.std");
        // The mean and std arrays are kept per feature, so both must have exactly input_dim
        // entries.
        if (mean.length != featureDim || std.length != featureDim) {
            throw new IllegalStateException("Normalizer dimensions do not match input_dim");
        }

        int totalFloats = weightsMeta.getInt("total_floats", -1);
        if (totalFloats <= 0) {
            throw new IllegalStateException("weights.total_floats must be > 0");
        }
        // Both the file size and every slice bound in the index are checked against the same
        // totalFloats, which keeps extractTensor's copies inside allWeights.
        float[] allWeights = readWeights(weightsPath, totalFloats);
        Map<String, TensorSlice> tensorIndex = parseTensorIndex(weightsMeta, totalFloats);

        // Layer 0 maps the feature vector to hiddenDim, and layers 1 to 3 map hiddenDim to
        // hiddenDim, so each weight holds hiddenDim*inputDim floats. With featureDim 10 and
        // hiddenDim 8, layer 0 needs 80 floats and each later layer needs 64.
        int[] trunkInputDims = new int[] {featureDim, hiddenDim, hiddenDim, hiddenDim};
        float[][] trunkWeights = new float[numLayers][];
        float[][] trunkBiases = new float[numLayers][];
        float[][] trunkNormWeights = new float[numLayers][];
        float[][] trunkNormBiases = new float[numLayers][];

        for (int layer = 0; layer < numLayers; layer++) {
            int inputDim = trunkInputDims[layer];
            trunkWeights[layer] = extractTensor(allWeights, tensorIndex, TRUNK_WEIGHT_NAMES[layer], hiddenDim * inputDim);
            trunkBiases[layer] = extractTensor(allWeights, tensorIndex, TRUNK_BIAS_NAMES[layer], hiddenDim);
            trunkNormWeights[layer] = extractTensor(allWeights, tensorIndex, TRUNK_NORM_WEIGHT_NAMES[layer], hiddenDim);
            trunkNormBiases[layer] = extractTensor(allWeights, tensorIndex, TRUNK_NORM_BIAS_NAMES[layer], hiddenDim);
        }

        // Both heads read the hiddenDim-wide trunk output: the action head yields actionDim values
        // and the delay head yields two.
        float[] actionHeadWeight = extractTensor(allWeights, tensorIndex, "action_head.weight", actionDim * hiddenDim);
        float[] actionHeadBias = extractTensor(allWeights, tensorIndex, "action_head.bias", actionDim);
        float[] delayHeadWeight = extractTensor(allWeights, tensorIndex, "delay_head.weight", 2 * hiddenDim);
        float[] delayHeadBias = extractTensor(allWeights, tensorIndex, "delay_head.bias", 2);

        // The bundle receives separate copies of every tensor; allWeights and the index are not
        // kept after this call returns.
        return new RickPolicyBundle(
                formatVersion,
                featureDim,
                hiddenDim,
                numLayers,
                actionDim,
                baseActionDim,
                noopActionId,
                minWaitMs,
                layerNormEps,
                delayLogDtBias,
                delaySigmaScale,
                mean,
                std,
                trunkInputDims,
                trunkWeights,
                trunkBiases,
                trunkNormWeights,
                trunkNormBiases,
                actionHeadWeight,
                actionHeadBias,
                delayHeadWeight,
                delayHeadBias
        );
    }

    /**
     * Reads the whole asset as UTF-8 and parses it with libGDX JsonReader. Read failures are
     * rethrown as IllegalStateException with the path, and try-with-resources closes the stream.
     */
    private static JsonValue parseMeta(String assetPath) {
        try (InputStream in = openAssetStream(assetPath)) {
            String json = readUtf8(in);
            return new JsonReader().parse(json);
        } catch (IOException ex) {
            throw new IllegalStateException("Failed to read meta JSON: " + assetPath, ex);
        }
    }

    /**
     * Only a JSON object passes; an array or scalar under the name is rejected the same way as a
     * missing field.
     */
    private static JsonValue requireObject(JsonValue root, String name) {
        JsonValue value = root.get(name);
        if (value == null || !value.isObject()) {
            throw new IllegalStateException("Missing object field: " + name);
        }
        return value;
    }

    /**
     * Sizes the result from the array's element count and walks its linked children in order. An
     * empty array yields a zero-length result, which the dimension checks in loadFromAssets then
     * reject.
     */
    private static float[] parseFloatArray(JsonValue value, String label) {
        if (value == null || !value.isArray()) {
            throw new IllegalStateException("Missing array: " + label);
        }
        float[] out = new float[value.size];
        int index = 0;
        for (JsonValue item = value.child; item != null; item = item.next) {
            out[index++] = item.asFloat();
        }
        return out;
    }

    private static float[] readWeights(String binPath, int totalFloats) {
        final byte[] bytes;
        try {
            // For example, total_floats 1000 expects exactly 4000 bytes. A shorter or longer file
            // fails here instead of being truncated or padded.
            int expectedBytes = totalFloats * Float.BYTES;
            try (InputStream in = openAssetStream(binPath)) {
                bytes = readAllBytes(in);
            }
            // This mismatch exception is not an IOException, so it passes through the catch below
            // without being wrapped.
            if (bytes.length != expectedBytes) {
                throw new IllegalStateException("weights file size mismatch: got=" + bytes.length + " expected=" + expectedBytes);
            }
        } catch (IOException ex) {
            throw new IllegalStateException("Failed to read weights: " + binPath, ex);
        }

        float[] weights = new float[totalFloats];
        // Floats are decoded in little-endian order whatever the platform's native order is, and
        // each getFloat advances the buffer position by four bytes.
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < totalFloats; i++) {
            weights[i] = buffer.getFloat();
        }
        return weights;
    }

    /**
     * Builds a map from tensor name to slice out of weights.tensors. Each entry's bounds are
     * checked against the buffer length before any copy is made.
     */
    private static Map<String, TensorSlice> parseTensorIndex(JsonValue weightsMeta, int totalFloats) {
        JsonValue tensors = weightsMeta.get("tensors");
        if (tensors == null || !tensors.isArray()) {
            throw new IllegalStateException("weights.tensors array is required");
        }

        Map<String, TensorSlice> index = new HashMap<String, TensorSlice>();
        for (JsonValue tensorNode = tensors.child; tensorNode != null; tensorNode = tensorNode.next) {
            String name = tensorNode.getString("name", null);
            if (name == null || name.isEmpty()) {
                throw new IllegalStateException("Tensor name is missing");
            }
            // An offset of 0 is allowed but a zero length is not. For example, offset 90 with
            // length 20 in a 100-float buffer fails because 110 > 100.
            int offsetFloats = tensorNode.getInt("offset_floats", -1);
            int lengthFloats = tensorNode.getInt("length_floats", -1);
            if (offsetFloats < 0 || lengthFloats <= 0) {
                throw new IllegalStateException("Invalid tensor slice for " + name);
            }
            if (offsetFloats + lengthFloats > totalFloats) {
                throw new IllegalStateException("Tensor slice exceeds weight buffer: " + name);
            }

            JsonValue shapeNode = tensorNode.get("shape");
            if (shapeNode == null || !shapeNode.isArray()) {
                throw new IllegalStateException("Tensor shape is missing for " + name);
            }
            int[] shape = new int[shapeNode.size];
            int shapeIndex = 0;
            for (JsonValue shapeItem = shapeNode.child; shapeItem != null; shapeItem = shapeItem.next) {
                shape[shapeIndex++] = shapeItem.asInt();
            }

            // A repeated name fails instead of letting a later entry silently replace an earlier
            // one.
            if (index.containsKey(name)) {
                throw new IllegalStateException("Duplicate tensor definition: " + name);
            }
            index.put(name, new TensorSlice(offsetFloats, lengthFloats, shape));
        }
        return index;
    }

    /**
     * Looks up a tensor by name and returns a new array of exactly expectedLength floats copied
     * from its offset. The indexed length must equal the size derived from the network dimensions,
     * so a mis-shaped export fails here rather than later.
     */
    private static float[] extractTensor(
            float[] allWeights,
            Map<String, TensorSlice> tensorIndex,
            String name,
            int expectedLength
    ) {
        TensorSlice slice = tensorIndex.get(name);
        if (slice == null) {
            throw new IllegalStateException("Tensor index missing for " + name);
        }
        if (slice.lengthFloats != expectedLength) {
            throw new IllegalStateException(
                    "Unexpected tensor length for " + name +
                            ": got=" + slice.lengthFloats + " expected=" + expectedLength
            );
        }
        float[] out = new float[expectedLength];
        System.arraycopy(allWeights, slice.offsetFloats, out, 0, expectedLength);
        return out;
    }

    /**
     * Tries sources in a fixed order and returns the first one that exists: a libGDX internal file
     * (only when Gdx.files has been set), the path as given on the filesystem, the path under a
     * local assets directory, and finally the classpath, directly and then under assets/. The
     * caller must close the returned stream.
     */
    private static InputStream openAssetStream(String assetPath) throws IOException {
        if (Gdx.files != null) {
            FileHandle handle = Gdx.files.internal(assetPath);
            if (handle != null && handle.exists()) {
                return handle.read();
            }
        }

        Path filesystemPath = Paths.get(assetPath);
        if (Files.exists(filesystemPath)) {
            return Files.newInputStream(filesystemPath);
        }

        Path assetsRelativePath = Paths.get("assets").resolve(assetPath);
        if (Files.exists(assetsRelativePath)) {
            return Files.newInputStream(assetsRelativePath);
        }

        ClassLoader classLoader = RickPolicyLoader.class.getClassLoader();
        InputStream direct = classLoader.getResourceAsStream(assetPath);
        if (direct != null) {
            return direct;
        }
        InputStream underAssets = classLoader.getResourceAsStream("assets/" + assetPath);
        if (underAssets != null) {
            return underAssets;
        }
        throw new IOException("Unable to open asset path: " + assetPath);
    }

    private static String readUtf8(InputStream stream) throws IOException {
        byte[] bytes = readAllBytes(stream);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Reads until end of stream in 8 KB chunks into a growing buffer that starts at 64 KB. It does
     * not close the stream, which stays the caller's job.
     */
    private static byte[] readAllBytes(InputStream stream) throws IOException {
        byte[] chunk = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream(64 * 1024);
        while (true) {
            int read = stream.read(chunk);
            if (read < 0) {
                break;
            }
            out.write(chunk, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * Location of one named tensor within the flat weight array, measured in floats rather than
     * bytes.
     */
    private static final class TensorSlice {
        private final int offsetFloats;
        private final int lengthFloats;
        private final int[] shape;

        private TensorSlice(int offsetFloats, int lengthFloats, int[] shape) {
            this.offsetFloats = offsetFloats;
            this.lengthFloats = lengthFloats;
            this.shape = shape;
        }
    }
}
