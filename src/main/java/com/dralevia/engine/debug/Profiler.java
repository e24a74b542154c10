package com.dralevia.engine.debug;

import com.badlogic.gdx.Gdx;

/**
 * Minimal frame-based profiler.
 * Call beginFrame() at frame start and endFrame() at frame end.
 * Samples are stored in GraphData for graph visualization.
 */
public class Profiler {

    /**
     * This is the ring size for every GraphData, because pushSample wraps with this constant
     * rather than with the array length.
     */
    public static final int MAX_SAMPLES = 200;

    private long startNanos;

    private final GraphData cpuGraphData = new GraphData(MAX_SAMPLES);
    private final GraphData heapGraphData = new GraphData(MAX_SAMPLES);
    private final GraphData fpsGraphData = new GraphData(MAX_SAMPLES);

    public GraphData getCpuGraphData() {
        return cpuGraphData;
    }

    public GraphData getHeapGraphData() {
        return heapGraphData;
    }

    public GraphData getFpsGraphData() {
        return fpsGraphData;
    }

    public void beginFrame() {
        startNanos = System.nanoTime();
    }

    public void endFrame() {
        // CPU time in ms (normalized: 16.666 ms per frame = 100%)
        long elapsedNanos = System.nanoTime() - startNanos;
        float elapsedMs = elapsedNanos / 1_000_000f;

        // Divides by the 60 fps frame budget, so 1.0 is a full frame. Example: 33.3 ms gives about
        // 2.0.
        float cpuNormalized = elapsedMs / 16.666666f;
        cpuGraphData.pushSample(cpuNormalized);

        // Heap in MB (normalized: 0-1)
        long maxHeap = Runtime.getRuntime().maxMemory();
        // Used heap is the allocated heap minus its free part. maxMemory is the ceiling the heap
        // may grow to.
        long usedHeap = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        float heapMb = (float) usedHeap / (1024f * 1024f);
        float maxHeapMb = (float) maxHeap / (1024f * 1024f);
        // This is a fraction of the maximum heap, so 256 MB used of 1024 MB gives 0.25.
        float heapNormalized = heapMb / maxHeapMb;
        heapGraphData.pushSample(heapNormalized);

        // FPS (normalized: 60 FPS = 100%)
        float fps = Gdx.graphics.getFramesPerSecond();
        // Example: 30 fps gives 0.5.
        float fpsNormalized = fps / 60f;
        fpsGraphData.pushSample(fpsNormalized);
    }

    /**
     * Last CPU sample, relative to a 16.666 ms frame.
     */
    public float getLastCpuMs() {
        // head points at the next slot to write, so the newest sample is at head - 1. Adding
        // MAX_SAMPLES keeps the index non-negative when head is 0. The value is the normalized
        // frame ratio, not milliseconds.
        return cpuGraphData.samples[(cpuGraphData.head - 1 + MAX_SAMPLES) % MAX_SAMPLES];
    }

    /**
     * Last FPS.
     */
    public float getLastFps() {
        // Undoes the division by 60 done in endFrame.
        return fpsGraphData.samples[(fpsGraphData.head - 1 + MAX_SAMPLES) % MAX_SAMPLES] * 60f;
    }

    /**
     * Max heap in MB.
     */
    public float getMaxHeapMb() {
        return (float) (Runtime.getRuntime().maxMemory()) / (1024f * 1024f);
    }

    /**
     * Currently used heap in MB.
     */
    public float getUsedHeapMb() {
        long usedHeap = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        return (float) usedHeap / (1024f * 1024f);
    }

    /**
     * Circular buffer for profiler samples.
     */
    public static class GraphData {
        public float[] samples;
        public int head;

        public GraphData(int capacity) {
            samples = new float[capacity];
            head = 0;
        }

        public void pushSample(float value) {
            samples[head] = value;
            // Wraps with MAX_SAMPLES, so a capacity other than MAX_SAMPLES breaks indexing.
            head = (head + 1) % MAX_SAMPLES;
        }
    }
}
