/*
 * Downloads a batch of files over HTTP into local storage, at most three at a time, and moves each
 * into place only after its MD5 hash matches the one in its request. Callers add requests with
 * addToDownload and then call startDownload once. A worker thread polls every 50 ms and moves
 * items from waitQueue to activeQueue as slots free up. Each ResourceDownloadItem retries after a
 * three-second delay on status, network, stream, hash or rename failures until maxRetries is
 * passed, and is then reported as failed. Succeeded and failed items both go to finishedQueue, and
 * the batch is complete when that queue is as large as downloadQueue.
 */
package com.dralevia.engine.resources.remote;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.resources.ZipUtils;
import com.dralevia.engine.threadutils.Runnables;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RemoteResourceDownloader {

    /**
     * Maximum number of concurrently running requests
     */
    private final static int CONCURRENT_REQUESTS = 3;
    /**
     * Root under local storage; each download lands in a subfolder named by its request's
     * category.
     */
    public final static String resourceDownloadPath = "resourcesDownloads/";
    /**
     * Pause between the worker thread's attempts to start queued requests.
     */
    private final static int UPDATE_MILLIS = 50;
    /**
     * Indexes added items by identifier to reject duplicates; it is touched only in addToDownload,
     * before the worker starts.
     */
    private HashMap<String, ResourceDownloadItem> itemMap;
    /**
     * Every item ever added. It never shrinks, so its size is the batch total used for completion
     * and progress.
     */
    private ConcurrentLinkedQueue<ResourceDownloadItem> downloadQueue;
    private ConcurrentLinkedQueue<ResourceDownloadItem> waitQueue;
    /**
     * An item stays here through all its retries, including the three-second delays, so a retrying
     * item still occupies one of the slots.
     */
    private ConcurrentLinkedQueue<ResourceDownloadItem> activeQueue;
    /**
     * Holds succeeded and failed items alike.
     */
    private ConcurrentLinkedQueue<ResourceDownloadItem> finishedQueue;
    /**
     * Set once by startDownload and never cleared, so an instance handles a single batch.
     */
    private boolean downloadStarted;
    private RemoteResourceDownloadFinishCallback callback;
    private Thread workerThread;
    private int maxRetries;
    private final Runnables runnables;

    /**
     * Called for every chunk written, and posts the callback through runnables instead of calling
     * it from the thread reading the response.
     */
    private void onRawDownloadProgress(String identifier, String category, long transferredBytes, long contentLength) {
        runnables.post(new Runnable() {
            @Override
            public void run() {
                callback.onRawDownloadProgress(identifier, category, transferredBytes, contentLength);
            }
        });
    }

    public RemoteResourceDownloader(final Runnables runnables) {
        this.itemMap = new HashMap<>();
        this.downloadQueue = new ConcurrentLinkedQueue<>();
        this.waitQueue = new ConcurrentLinkedQueue<>();
        this.activeQueue = new ConcurrentLinkedQueue<>();
        this.finishedQueue = new ConcurrentLinkedQueue<>();
        // maxRetries counts retries after the first attempt; see the trace in
        // ResourceDownloadItem.sendRequest.
        this.maxRetries = 100;

        this.runnables = runnables;
    }

    /**
     * Sets the maximum retry count before a download is reported as failed
     */
    public void setMaxRetries(int count) {
        maxRetries = count;
    }

    /**
     * Must be called before startDownload. A second request with an identifier that was already
     * added is ignored, and the first one is kept.
     */
    public void addToDownload(AssetRequest request) {
        if (downloadStarted) {
            throw new GdxRuntimeException("Don't add to download until startDownload has finished");
        }

        if (itemMap.containsKey(request.identifier)) {
            // no duplicates
            return;
        }

        ResourceDownloadItem downloadItem = new ResourceDownloadItem(request);
        downloadQueue.add(downloadItem);
        itemMap.put(request.identifier, downloadItem);
        waitQueue.add(downloadItem);
    }

    /**
     * May be called only once. The callback has to be stored here because items call it as they
     * finish or retry.
     */
    public void startDownload(RemoteResourceDownloadFinishCallback callback) {
        if (downloadStarted) {
            throw new GdxRuntimeException("Don't try to start download twice");
        }

        downloadStarted = true;
        this.callback = callback;

        startWorkerThread();
    }

    private void startWorkerThread() {

        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread keeps polling until every item has finished, even when nothing is
                // left waiting. With no items added, both queues are empty, so the loop ends at
                // once and no completion callback is posted.
                while (!isComplete()) {
                    try {
                        updateDownloadQueue();
                        Thread.sleep(UPDATE_MILLIS);
                    } catch (InterruptedException e) {
                        // An interrupt ends the worker thread with an exception, and items still
                        // in waitQueue are then never started.
                        throw new RuntimeException(e);
                    }
                }
            }
        }, "RemoteResourceDownloadedWorkerThread-" + System.currentTimeMillis());

        workerThread.start();

    }

    private boolean isComplete() {
        // Items only ever enter finishedQueue and never leave downloadQueue, so the sizes match
        // once every added item has succeeded or failed.
        return downloadQueue.size() == finishedQueue.size();
    }

    private void updateDownloadQueue() {
        // Example: with 2 active and 5 waiting, one item moves over and starts, and the other four
        // wait for a later poll after a slot frees.
        while ((activeQueue.size() < CONCURRENT_REQUESTS) && !waitQueue.isEmpty()) {
            ResourceDownloadItem item = waitQueue.remove();
            activeQueue.add(item);
            startRequest(item);
        }
    }

    private void startRequest(ResourceDownloadItem item) {
        item.sendRequest(this);
    }

    /**
     * Records the reason on the request, then finishes the item as a success would. A failed item
     * therefore still counts towards completion, and onAllResourcesDownloaded follows even when
     * some items failed.
     */
    private void onRequestFail(final ResourceDownloadItem itemToDownload, String failureReason) {
        itemToDownload.assetRequest.failureReason = failureReason;
        activeQueue.remove(itemToDownload);
        finishedQueue.add(itemToDownload);
        runnables.post(new Runnable() {
            @Override
            public void run() {
                callback.onResourceCriticalFail(itemToDownload.assetRequest);
            }
        });

        if (isComplete()) {
            runnables.post(new Runnable() {
                @Override
                public void run() {
                    callback.onAllResourcesDownloaded();
                }
            });
        }
    }

    /**
     * Called from the hash-check runnable once the file sits at its final path.
     */
    private void onRequestAndCacheSuccess(final ResourceDownloadItem itemToDownload) {
        activeQueue.remove(itemToDownload);
        finishedQueue.add(itemToDownload);
        runnables.post(new Runnable() {
            @Override
            public void run() {
                callback.onResourceDownloaded(itemToDownload.assetRequest);
            }
        });

        if (isComplete()) {
            runnables.post(new Runnable() {
                @Override
                public void run() {
                    callback.onAllResourcesDownloaded();
                }
            });
        }
    }

    public float getCurrentProgress() {
        // Fraction of items finished, whether they succeeded or not: 2 of 5 gives 0.4. With
        // nothing added this is 0/0 in float arithmetic, which gives NaN.
        return finishedQueue.size() / (float) downloadQueue.size();
    }

    public static void deleteAllDownloadedStuff() {
        // Removes every category folder and file under the download root, including any leftover
        // .tmp files.
        Gdx.files.local(resourceDownloadPath).deleteDirectory();
    }

    public static class ResourceDownloadItem {
        private final AssetRequest assetRequest;
        /**
         * Counts the attempts made so far; 0 means no request has been sent yet.
         */
        private int dataRetryCount = 0;

        /**
         * Set in sendRequest and read by requestImpl's listener to report back and to retry.
         */
        private RemoteResourceDownloader downloader;

        public ResourceDownloadItem(AssetRequest assetRequest) {
            this.assetRequest = assetRequest;
        }

        public void sendRequest(RemoteResourceDownloader downloader) {
            // Checks fields already on the AssetRequest, not a response received by this class. A
            // 200 whose status is not ok fails at once, without retrying, and the status becomes
            // the failure reason.
            if (assetRequest.statusCode == 200 && !assetRequest.status.equals("ok")) {
                // request was answered, but with an error status
                downloader.onRequestFail(this, assetRequest.status);
                return;
            }
            this.downloader = downloader;
            // Trace with maxRetries 100: the first call finds 0, sends, and counts 1. Each failure
            // calls back here, and retries run while the count is 1 to 100. After 101 attempts the
            // count is 101 and the item fails. With maxRetries 0, only the first attempt is made.
            if (dataRetryCount > downloader.maxRetries) {
                downloader.onRequestFail(this, "Data retry count exceeded");
                return;
            }

            if (dataRetryCount >= 1) {
                // notify callback
                downloader.callback.onResourceFailureRetry(assetRequest, dataRetryCount);

                // this is a retry, so implement delay
                dataRetryCount++;

                // The Timer is scheduled from inside a posted runnable, and the next attempt
                // starts three seconds later.
                downloader.runnables.post(new Runnable() {
                    @Override
                    public void run() {
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                requestImpl();
                            }
                        }, 3);
                    }
                });
            } else {
                dataRetryCount++;
                // this is a new request
                requestImpl();
            }
        }

        void requestImpl() {

            Net.HttpRequest httpRequest = new Net.HttpRequest();
            // A GET with a 20-second timeout; setTimeOut takes milliseconds.
            httpRequest.setUrl(assetRequest.downloadURL);
            httpRequest.setMethod("GET");
            httpRequest.setTimeOut(20000);

            Gdx.app.getNet().sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    try {
                        // Any status other than 200 counts as a failed attempt and goes through
                        // sendRequest's retry counting.
                        if (httpResponse.getStatus().getStatusCode() != HttpStatus.SC_OK) {
                            // retry
                            sendRequest(downloader);
                            return;
                        }

                        String contentLengthHeader = httpResponse.getHeader("Content-Length");
                        // Without a Content-Length header the total is reported as -1; progress
                        // callbacks still receive the running byte count.
                        long contentLength = contentLengthHeader != null ? Long.parseLong(contentLengthHeader) : -1;

                        Gdx.files.local(resourceDownloadPath).mkdirs();
                        FileHandle gameRootDir = Gdx.files.local(resourceDownloadPath).child(assetRequest.category);
                        gameRootDir.mkdirs();

                        // Writing to a .tmp sibling keeps partial or unverified data away from the
                        // final path, which changes only after the hash matches.
                        final FileHandle tempFile = gameRootDir.child(assetRequest.localIdentifier + ".tmp");
                        final FileHandle finalFile = gameRootDir.child(assetRequest.localIdentifier);

                        final InputStream inputStream = httpResponse.getResultAsStream();

                        final byte[] buffer = new byte[65536];
                        int read;

                        OutputStream outputStream = null;

                        long transferedBytes = 0;

                        try {
                            outputStream = new FileOutputStream(tempFile.file());
                            // Reads in 64 KiB chunks and reports progress after each write.
                            while ((read = inputStream.read(buffer, 0, buffer.length)) != -1) {
                                outputStream.write(buffer, 0, read);
                                transferedBytes += read;
                                downloader.onRawDownloadProgress(assetRequest.identifier, assetRequest.category, transferedBytes, contentLength);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The partial temp file is removed and failed triggers a retry; the
                            // finally block still closes both streams.
                            tempFile.delete();
                            // fail
                            failed(e);
                            return;
                        } finally {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // we are good here so post runnable to check hash
                        downloader.runnables.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Runs in the posted runnable after both streams are closed.
                                    // The comparison is an exact, case-sensitive string match
                                    // against assetRequest.hash.
                                    String md5hash = ZipUtils.generateMD5HashFromFile(tempFile);
                                    if (!md5hash.equals(assetRequest.hash)) {
                                        tempFile.delete();
                                        RuntimeException exception = new RuntimeException("Hash mismatch for file " + finalFile.path() + " (identifier=" + assetRequest.identifier + "): expected " + assetRequest.hash + ", got " + md5hash);
                                        // failed here is the enclosing listener's method, so a
                                        // hash mismatch is retried like a network error.
                                        failed(exception);
                                        return;
                                    }
                                } catch (IOException e) {
                                    tempFile.delete();
                                    failed(e);
                                    return;
                                } catch (NoSuchAlgorithmException e) {
                                    tempFile.delete();
                                    failed(e);
                                    return;
                                }

                                // all is good, move on
                                finalFile.delete();
                                // File.renameTo can fail on some platforms when the target exists,
                                // so the old copy is deleted first. A failed rename also leads to
                                // a retry.
                                if (!tempFile.file().renameTo(finalFile.file())) {
                                    // rename failed
                                    tempFile.delete();
                                    RuntimeException exception = new RuntimeException("Failed to rename temp file");
                                    failed(exception);
                                    return;
                                }

                                // Reached only after the hash matched and the file sits at its
                                // final path.
                                downloader.onRequestAndCacheSuccess(ResourceDownloadItem.this);
                            }
                        });

                    } catch (Exception e) {
                        // Covers errors before and around the copy, such as a Content-Length that
                        // is not a number, and sends them to the retry path.
                        e.printStackTrace();
                        failed(e);
                    }
                }

                @Override
                public void failed(Throwable t) {
                    // retry
                    t.printStackTrace();
                    // Every failure and cancellation re-enters sendRequest, which either schedules
                    // a delayed retry or reports the item as failed once retries run out.
                    sendRequest(downloader);
                }

                @Override
                public void cancelled() {
                    // retry
                    sendRequest(downloader);
                }
            });

        }

    }


    /**
     * Callbacks for one download batch; all except onResourceFailureRetry arrive through
     * runnables.post.
     */
    public interface RemoteResourceDownloadFinishCallback {
        void onAllResourcesDownloaded();

        void onResourceDownloaded(AssetRequest assetRequest);

        void onResourceFailureRetry(AssetRequest assetRequest, int retry);

        void onRawDownloadProgress(String identifier, String category, long transferedBytes, long totalBytes);

        void onResourceCriticalFail(AssetRequest assetRequest);
    }
}
