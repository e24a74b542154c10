/*
 * Tracks download status for a list of DownloadGroup entries and reports it to a DownloadCallback.
 * Group index i, the position in the categories array, selects the slots in the completed,
 * failures, progresses and retries arrays, and completed and failed update those flags under lock.
 * Per-file byte counts sit in two nested maps keyed first by category string identifier and then
 * by file identifier. updateRawDownload sums those maps into totals for downloadMessageCallback,
 * and onComplete fires at most once, when every group is completed and none is marked failed.
 */
package com.dralevia.zombieoutpost.resources;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectLongMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.threadutils.ThreadUtils;

public class DownloadState {

    /**
     * Guards completed, failures and completionFired inside completed and failed.
     */
    private final Object lock;
    private ObjectSet<String> catStrings;
    private final Array<DownloadGroup> categories;
    private final DownloadCallback callbacks;
    private boolean[] completed;
    private boolean[] failures;
    private float[] progresses;
    private boolean[] retries;
    private boolean completionFired;

    /**
     * Category string identifier to file identifier to the latest downloaded byte count reported
     * for that file.
     */
    private ObjectMap<String, ObjectLongMap<String>> rawDownloadState = new ObjectMap<>();
    private ObjectMap<String, ObjectLongMap<String>> rawDownloadSizes = new ObjectMap<>();

    /**
     * Seeds both maps with 0 for every identifier, so files not yet reported add nothing to the
     * totals; a category string not seeded here makes get return null in updateRawDownload, and
     * the put that follows throws NullPointerException.
     */
    public DownloadState (DownloadCallback callbacks, Array<DownloadGroup> categories) {
        lock = new Object();
        catStrings = new ObjectSet<>();
        this.callbacks = callbacks;
        this.categories = categories;

        this.completed = new boolean[categories.size];
        this.failures = new boolean[categories.size];
        this.progresses = new float[categories.size];
        this.retries = new boolean[categories.size];

        for (DownloadGroup category : categories) {
            ObjectLongMap<String> identDownloads = new ObjectLongMap<>();
            rawDownloadState.put(category.category.stringIdentifier, identDownloads);
            ObjectLongMap<String> sizes = new ObjectLongMap<>();
            rawDownloadSizes.put(category.category.stringIdentifier, sizes);

            for (String identifier : category.identifiers) {
                identDownloads.put(identifier, 0);
                sizes.put(identifier, 0);
            }
        }
    }

    /**
     * Clears retry and failure flags for the group, so a group that failed earlier and then
     * completed counts as a success in checkAllCompleted.
     */
    public void completed(int i) {
        synchronized (lock) {
            completed[i] = true;
            retries[i] = false;
            failures[i] = false;
            checkAllCompleted();
        }
    }

    /**
     * Called with lock held; e.g. with three groups of which two are completed, the first loop
     * returns, and onComplete runs only when the last completes with no failures flagged.
     */
    private void checkAllCompleted() {
        if (completionFired) return;
        for (boolean complete : completed) {
            if (!complete) return;
        }
        for (boolean failure: failures) {
            if (failure) return;
        }
        // Only fire when all complete and no failures
        completionFired = true;
        callbacks.onComplete();
    }

    public void progressed(int i ,float progress) {
        progresses[i] = progress;
        calculateTotalProgress();
    }

    /**
     * Mean of all group progresses, e.g. 1.0, 0.5 and 0 give 0.5; with no groups the float
     * division 0/0 yields NaN.
     */
    private float calculateTotalProgress() {
        float sum = 0;
        for (int i = 0; i < progresses.length; i++) {
            float progress = progresses[i];
            sum += progress;
        }
        return sum / progresses.length;
    }

    /**
     * Failures after completion has fired are ignored; the callback runs outside the lock.
     */
    public void failed(int i, String message) {
        synchronized (lock) {
            if (completionFired) return;
            failures[i] = true;
        }
        callbacks.failed(message);
    }

    public void retrying(int i, int retry) {
        retries[i] = true;
        callbacks.retrying(retry);
    }

    /**
     * Overwrites, rather than adds to, the stored size and downloaded count for the file, then
     * recomputes totals across every category.
     */
    public void updateRawDownload(String identifier, String stringIdentifier, long downloaded, long size) {
        ThreadUtils.gdxThreadSafetyCheck();
        ObjectMap<String, ObjectLongMap<String>> sizesMap = rawDownloadSizes;
        ObjectLongMap<String> sizesMapForCategory = sizesMap.get(stringIdentifier);
        sizesMapForCategory.put(identifier, size);

        ObjectMap<String, ObjectLongMap<String>> downloadMap = rawDownloadState;
        ObjectLongMap<String> downloadMapForCategory = downloadMap.get(stringIdentifier);
        downloadMapForCategory.put(identifier, downloaded);

        // Need to read from the two above maps to get progress
        catStrings.clear();
        for (ObjectMap.Entry<String, ObjectLongMap<String>> sizeEntry : rawDownloadSizes) {
            catStrings.add(sizeEntry.key);
        }

        // Example: files of sizes 1000 and 3000 with 500 and 0 bytes downloaded give totalDownload
        // 500 and totalSize 4000, sent as ints.
        long totalSize = 0;
        long totalDownload = 0;
        for (String catString : catStrings) {


            ObjectLongMap<String> stringObjectLongMap = rawDownloadSizes.get(catString);
            for (ObjectLongMap.Entry<String> sizeEntry : stringObjectLongMap) {
                totalSize += sizeEntry.value;
            }
            stringObjectLongMap = rawDownloadState.get(catString);
            for (ObjectLongMap.Entry<String> entry : stringObjectLongMap) {
                totalDownload += entry.value;
            }
        }

        float sizeMB = (float)totalSize / 1024f / 1024f;
        sizeMB = Math.round(sizeMB * 10.0f) / 10.0f;
        float downloadedMB = (float)totalDownload / 1024f / 1024f;
        downloadedMB = Math.round(downloadedMB * 10.0f) / 10.0f;

        callbacks.downloadMessageCallback((int)totalDownload, (int)totalSize);
    }
}
