/*
 * Keeps a game's saved data in step with the server through a two-step hand-off. save and
 * checkChanges send the last confirmed update id through ApiWrapper, and handleResponse either
 * reports no changes or holds the new payload and id in memory, blanks the stored id and passes
 * the decompressed data to the callback. Only claim writes the held id to preferences, so the
 * caller must call claim once an update is applied. Data travels as gzip compressed, Base64
 * encoded text.
 */
package com.dralevia.ghelpy.gdata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Base64Coder;
import com.dralevia.ghelpy.ApiWrapper;
import com.dralevia.ghelpy.GHelpyApiCallback;
import com.dralevia.ghelpy.model.DataChanges;
import com.dralevia.ghelpy.model.UpdateDataResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GData {

    private static final String LAST_UPDATE_KEY = "last_update_key";
    private static final String PREFERENCES_KEY = "GDATA_PREFERENCES_KEY";
    private static GData instance;

    /**
     * Payload of the last delivered update; set by handleResponse and cleared by claim.
     */
    private String activePayload;

    /**
     * Id of the last delivered update, kept only in memory until claim persists it.
     */
    private String lasUpdateId;

    private Preferences prefs;


    public static GData getInstance() {
        if (instance == null) {
            instance = new GData();
        }
        return instance;
    }

    private GData() {
        init();
    }

    private void init() {
        prefs = Gdx.app.getPreferences(PREFERENCES_KEY);
    }

    /**
     * Confirms the last delivered update; until this runs the stored id stays blank, so the next
     * request sends a blank id.
     */
    public void claim() {
        this.activePayload = null;

        prefs.putString(LAST_UPDATE_KEY, lasUpdateId);
        prefs.flush();
    }

    public String getActivePayload() {
        return activePayload;
    }

    public void save(final String data, final String payload, boolean isBackup, final GDataUpdateCallback callback) {
        // Null data is dropped silently and the callback is never invoked.
        if (data == null) {
            return;
        }

        final String compressedString = compress(data);

        // Either the id stored by the last claim or blank after an unclaimed update; captured now
        // so the response is judged against what was sent.
        final String lastUpdateId = prefs.getString(LAST_UPDATE_KEY);
        ApiWrapper.saveData(compressedString, payload, isBackup, lastUpdateId, new GHelpyApiCallback<UpdateDataResponse>() {
            @Override
            public void onSuccess(UpdateDataResponse response, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(response, statusCode, responseHeaders);
                handleResponse(response, lastUpdateId, callback);
            }
        });
    }

    public void checkChanges(final GDataUpdateCallback callback) {
        final String lastUpdateId = prefs.getString(LAST_UPDATE_KEY);
        ApiWrapper.updateChanges(lastUpdateId, new GHelpyApiCallback<UpdateDataResponse>() {
            @Override
            public void onSuccess(UpdateDataResponse response, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(response, statusCode, responseHeaders);
                handleResponse(response, lastUpdateId, callback);
            }
        });
    }

    private void handleResponse(UpdateDataResponse response, String lastUpdateId, GDataUpdateCallback callback) {
        DataChanges dataChanges = response.getDataChanges();

        if (dataChanges == null) {
            callback.noChanges();
            return;
        }

        final String newUpdateId = dataChanges.getUpdateId();

        // An update counts as seen only if it was delivered this run and then claimed. Example: id
        // A arrives and the stored id is blanked, so the next check sends blank and A is delivered
        // again; after claim stores A, a response carrying A gives noChanges.
        if (this.lasUpdateId != null && !lastUpdateId.equals("") && this.lasUpdateId.equals(newUpdateId)) {
            callback.noChanges();
        } else {
            this.activePayload = dataChanges.getPayload();
            this.lasUpdateId = newUpdateId;

            // Blanked until claim, so if the app stops before claim the update is not treated as
            // seen on the next start.
            prefs.putString(LAST_UPDATE_KEY, "");

            prefs.flush();

            String responseFormat = dataChanges.getData();

            String cleanFormat = responseFormat;
            // Data may be absent, in which case null is passed on unchanged.
            if (responseFormat != null) {
                cleanFormat = decompress(responseFormat);
            }
            callback.update(dataChanges.getPayload(), cleanFormat);
        }
    }

    public static String compress(String str) {
        try {
            GZIPOutputStream gzipOutputStream;

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            gzipOutputStream = new GZIPOutputStream(out);

            gzipOutputStream.write(str.getBytes(StandardCharsets.UTF_8));
            // finish writes the gzip trailer into the buffer; without it toByteArray would hold an
            // incomplete stream.
            gzipOutputStream.finish();

            final byte[] compressedBytes = out.toByteArray();

            return String.valueOf(Base64Coder.encode(compressedBytes));
        } catch (Exception e) {
            // Any failure is printed and null is returned, which save then sends as the data.
            e.printStackTrace();
        }
        return null;
    }

    public static String decompress(String compressed) {
        try {
            // Decode Base64 to bytes
            byte[] compressedBytes = Base64Coder.decode(compressed);

            // Create a ByteArrayInputStream from the compressed bytes
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(compressedBytes);

            // Create a GZIPInputStream to decompress the data
            GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputStream);

            // Read the decompressed data
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            // read returns -1 at end of stream; each chunk holds at most 1024 bytes.
            while ((bytesRead = gzipInputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }

            // Convert the decompressed data back to a string
            String decompressedString = outputStream.toString("UTF-8");

            // Close resources
            gzipInputStream.close();
            byteArrayInputStream.close();
            outputStream.close();

            return decompressedString;
        } catch (IOException e) {
            // A corrupt or non-gzip stream gives a null result instead of an exception.
            System.err.println("Decompression error: " + e.getMessage());
            return null;
        }
    }
}
