/*
 * Delivers a Texture for an ID by checking an in-memory texture map and an on-disk thumbnail
 * folder before downloading. The first request for a folder scans it into thumbnailCache. The ID
 * and timestamp of each file are read from its name. On a miss, a download task joins a queue that
 * runs one download at a time. Each finished task calls completeRunnable to start the next.
 * Downloads retry on failure, and the bytes are decoded and written as PNG. The disk cache is
 * trimmed to 30 entries by deleting the oldest. Listeners are then notified via postRunnable, and
 * the texture is built there.
 */
package com.dralevia.engine.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextureDownloadUtils {
    private static final Logger logger = LoggerFactory.getLogger(TextureDownloadUtils.class);

    /**
     * With a value of 1, a queued task starts only after completeRunnable is called for the task
     * currently running.
     */
    private static final int concurrentDownloadsAllowed = 1;

    /**
     * Separates the ID from the millisecond timestamp in cached file names, as in
     * abc-savingTime_12345.png.
     */
    private static final String SAVING_INDICATOR_CHAR = "-savingTime_";

    /**
     * Number of thumbnailCache entries the trimming loop keeps.
     */
    private static final int SAVED_THUMBNAIL_LIMIT = 30;
    /**
     * Counts extra attempts after the first failure, so 5 means up to 6 requests per image.
     */
    public static final int REQUEST_RETRIES_AMOUNT = 5;

    /**
     * Folders already scanned into a cache; dispose clears it so the next request for a folder
     * rescans it.
     */
    private static Array<String> resolvedThumbnailsPaths = new Array<>();
    private static ConcurrentLinkedQueue<Runnable> downloadTasksToRun = new ConcurrentLinkedQueue<>();
    private static ConcurrentLinkedQueue<Runnable> downloadTasksRunning = new ConcurrentLinkedQueue<>();

    /**
     * Shared by createFile and getYoutubeVideoThumbnailLink, and each of them resets its length
     * before appending.
     */
    static CharArray stringBuilder = new CharArray();

    /**
     * Each file in the folder must contain the marker followed by a number, because the timestamp
     * comes from the second split part. For abc-savingTime_12345.png this yields ID abc and time
     * 12345.
     */
    private static void resolveExistingDownloads(String path, ObjectMap<String, FileHandleWithTimestamp> thumbnailCache) {
        if (resolvedThumbnailsPaths.contains(path, true)) return;

        FileHandle localPath = Gdx.files.local(path);
        if (!localPath.exists()) {
            return;
        }
        FileHandle[] localPathChildren = localPath.list();
        for (FileHandle child : localPathChildren) {
            String id = getIDFromFile(child);
            long time = getTimestampFromFile(child);

            thumbnailCache.put(id, new FileHandleWithTimestamp(child, time));
        }
        logger.info("Resolved: " + thumbnailCache.size + "thumbnails for path: " + path);
        resolvedThumbnailsPaths.add(path);
    }

    private static long getTimestampFromFile(FileHandle file) {
        String[] split = file.nameWithoutExtension().split(SAVING_INDICATOR_CHAR);
        String timeString = split[1];
        return Long.parseLong(timeString);
    }

    private static String getIDFromFile(FileHandle file) {
        String[] split = file.name().split(SAVING_INDICATOR_CHAR);
        return split[0];
    }

    public static void getTextureForID(final String ID, final String url, final String path, final ObjectMap<String, FileHandleWithTimestamp> thumbnailCache,
                                       final ObjectMap<String, Texture> textureCache,
                                       TextureReadyListener imageTextureReadyListener) {
        //find out the files contained in this folder and add them to the "cache"
        //bundle contains files composed of id and timestamp
        resolveExistingDownloads(path, thumbnailCache);

        //check if there's a fitting texture that's cached or previously downloaded.
        if (thumbnailCache.containsKey(ID)) {
            logger.info("Retrieving from cache");
            // If the stored file fails to load, null comes back and control falls through to a
            // fresh download under a new file name.
            Texture texture = getOrPutIntoCacheAndGet(textureCache, ID, thumbnailCache.get(ID));
            if (texture != null) {
                imageTextureReadyListener.ready(texture);
                return;
            }
        }
        // The name is stamped with the current time, so later trimming treats the new file as the
        // newest entry.
        final FileHandleWithTimestamp file = createFile(ID, path);

        // This is an anonymous class rather than a lambda so that this inside the listener is the
        // queued Runnable itself, which completeRunnable must remove. Both the null path and the
        // success path call completeRunnable, and that call is what lets the next queued download
        // start.
        Runnable downloadTaskRunnable = new Runnable() {
            @Override
            public void run() {
                downloadImage(url, file, thumbnailCache, pixmap -> {
                    if (pixmap == null) {
                        completeRunnable(this);
                        return;
                    }
                    // This listener is invoked from a postRunnable, so the Texture is created on
                    // the application thread, and the pixmap is disposed once it has been
                    // uploaded.
                    Texture texture = new Texture(pixmap);
                    pixmap.dispose();
                    imageTextureReadyListener.ready(texture);
                    thumbnailCache.put(ID, file);
                    textureCache.put(ID, texture);
                    completeRunnable(this);
                });
            }
        };

        submitTaskForDownload(downloadTaskRunnable);
    }

    /**
     * These methods share one class lock, and run is called while that lock is held; here run only
     * sends the HTTP request.
     */
    private static synchronized void submitTaskForDownload(Runnable runnable) {
        downloadTasksToRun.add(runnable);
        checkForNextDownload();
    }

    private static synchronized void checkForNextDownload() {
        if (downloadTasksRunning.size() < concurrentDownloadsAllowed) {
            Runnable nextDownloadRunnable = downloadTasksToRun.poll();
            if (nextDownloadRunnable != null) {
                downloadTasksRunning.add(nextDownloadRunnable);
                nextDownloadRunnable.run();
            }
        }
    }

    private static synchronized void completeRunnable(Runnable runnable) {
        downloadTasksRunning.remove(runnable);
        checkForNextDownload();
    }

    private static FileHandleWithTimestamp createFile(String id, String path) {
        stringBuilder.setLength(0);
        stringBuilder.append(path).append("/").append(id);
        stringBuilder.append(SAVING_INDICATOR_CHAR);
        long timeStamp = System.currentTimeMillis();
        stringBuilder.append(timeStamp);
        stringBuilder.append(".png");
        FileHandle externalThumb = Gdx.files.local(stringBuilder.toString());
        return new FileHandleWithTimestamp(externalThumb, timeStamp);
    }

    public static String getYoutubeVideoThumbnailLink(String url) {
        // Accepts watch?v=, youtu.be/, /v/, /embed/ and playlist list= forms. Group 1 captures the
        // video ID made of word characters and hyphens. A URL that matches none of them returns
        // null.
        String regExp = "https?:\\/\\/(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?v=|v\\/|embed\\/|playlist\\?(?:list=|\\S*\\?list=)))([\\w-]+)(?:[&?][a-zA-Z0-9_-]+=[a-zA-Z0-9_-]+)*";
        Pattern compiledPattern = Pattern.compile(regExp);
        Matcher matcher = compiledPattern.matcher(url);

        if (!matcher.find()) {
            return null;
        }

        stringBuilder.setLength(0);
        stringBuilder.append("https://img.youtube.com/vi/");
        stringBuilder.append(matcher.group(1));
        stringBuilder.append("/maxresdefault.jpg");
        // The builder is copied out and then cleared, so later users start empty.
        String string = stringBuilder.toString();
        stringBuilder.setLength(0);
        return string;
    }

    /**
     * A GdxRuntimeException while loading deletes the file and returns null, which the caller
     * treats as a cache miss.
     */
    private static Texture getOrPutIntoCacheAndGet(ObjectMap<String, Texture> textureCache, String id, FileHandleWithTimestamp file) {
        if (textureCache.containsKey(id)) {
            logger.info("Loaded thumbnail from cache");
            return textureCache.get(id);

        } else {
            logger.info("Put thumnail into cache");
            Texture texture = null;
            try {
                texture = new Texture(file.handle);
                textureCache.put(id, texture);
            } catch (GdxRuntimeException e) {
                file.handle.delete();
                texture = null;
            }
            return texture;
        }
    }

    private static void savePixmapToFile(Pixmap pixmap, FileHandleWithTimestamp file, ObjectMap<String, FileHandleWithTimestamp> thumbnailCache) {
        PixmapIO.writePNG(file.handle, pixmap);
        logger.info("Written to local file: " + file.handle);
    }

    /**
     * A linear scan finds the smallest timestamp, keeping the first entry found on a tie. That
     * file is deleted and its key removed, and an empty map is left untouched.
     */
    private static void removeOldestCache(ObjectMap<String, FileHandleWithTimestamp> thumbnailCache) {
        ObjectMap.Entries<String, FileHandleWithTimestamp> iterator = thumbnailCache.iterator();

        ObjectMap.Entry<String, FileHandleWithTimestamp> oldestFileInCache = null;
        while (iterator.hasNext()) {
            ObjectMap.Entry<String, FileHandleWithTimestamp> fileEntry = iterator.next();
            long currentTimestamp = fileEntry.value.timeStamp;
            if (oldestFileInCache != null) {
                if (currentTimestamp < oldestFileInCache.value.timeStamp) {
                    oldestFileInCache = fileEntry;
                }
            } else {
                oldestFileInCache = fileEntry;
            }
        }
        if (oldestFileInCache != null) {
            logger.info("Removing old thumbnail: " + oldestFileInCache.value.handle.name());
            oldestFileInCache.value.handle.delete();
            thumbnailCache.remove(oldestFileInCache.key);
        }
    }

    private static void downloadImage(String url, FileHandleWithTimestamp file, ObjectMap<String, FileHandleWithTimestamp> thumbnailCache, PixmapReadyListener pixmapReadyListener) {
        downloadImage(url, file, thumbnailCache, pixmapReadyListener, REQUEST_RETRIES_AMOUNT);
    }

    /**
     * Each failure sends a fresh request with retriesLeft one lower, counting from 5 down to 0.
     */
    private static void downloadImage(String url, FileHandleWithTimestamp file, ObjectMap<String, FileHandleWithTimestamp> thumbnailCache, PixmapReadyListener pixmapReadyListener, int retriesLeft) {

        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
        logger.info("image url {}", url);
        httpRequest.setUrl(url);
        Gdx.app.getNet().sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                final byte[] result = httpResponse.getResult();

                try {
                    // If the bytes do not decode, the exception is printed and the listener gets
                    // null.
                    final Pixmap pixmap = new Pixmap(result, 0, result.length);
                    // The PNG is written inside the HTTP callback, while trimming and the listener
                    // call are deferred to the application thread.
                    savePixmapToFile(pixmap, file, thumbnailCache);
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Trimming runs before the caller's listener adds the new ID, so the
                            // map can hold 31 entries afterwards.
                            while (thumbnailCache.size > SAVED_THUMBNAIL_LIMIT) {
                                removeOldestCache(thumbnailCache);
                            }

                            pixmapReadyListener.ready(pixmap);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    Gdx.app.postRunnable(() -> pixmapReadyListener.ready(null));
                }
            }

            @Override
            public void failed(Throwable t) {
                // When retriesLeft reaches 0, the listener receives null instead of another
                // request being sent.
                if (retriesLeft > 0) {
                    logger.error("Retrying download. Retries left:" + retriesLeft);
                    downloadImage(url, file, thumbnailCache, pixmapReadyListener, retriesLeft - 1);
                } else {
                    logger.error("Failed thumbnail request", t);
                    Gdx.app.postRunnable(() -> pixmapReadyListener.ready(null));
                }
            }

            @Override
            public void cancelled() {
                logger.info("Cancelled thumbnail request");
            }
        });
    }

    public static void dispose() {
        resolvedThumbnailsPaths.clear();
    }

    /**
     * Trims the URL and hex-encodes its hashCode, so prefix thumb with URL " a " (hash 97) gives
     * thumb_61; a null URL is treated as empty.
     */
    public static String computeImageFingerprint(String prefix, String url) {
        if (url == null) url = "";
        return prefix + "_" + Integer.toHexString(url.trim().hashCode());
    }

    public interface PixmapReadyListener {
        void ready(Pixmap pixmap);
    }

    public interface TextureReadyListener {
        void ready(Texture texture);
    }

    /**
     * Pairs a cached file with its millisecond timestamp, either parsed from its name or taken at
     * creation, and removeOldestCache compares these timestamps.
     */
    public static class FileHandleWithTimestamp {
        long timeStamp;
        FileHandle handle;

        FileHandleWithTimestamp(FileHandle file, long timeStamp) {
            this.timeStamp = timeStamp;
            this.handle = file;
        }
    }
}
