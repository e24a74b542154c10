/*
 * Gives the upload code a readable file path for a picked Uri, copying the content into the app's
 * cache when the Uri is not a plain file.
 */
package com.brivino;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a file the user picked into a file path the upload can read.
 */
class FileUtil {

    /**
     * The path of a file URI; a content URI is copied, under its display name, into the cache
     * folder first. Null when it cannot be read.
     */
    static String getPath(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The last path segment is the fallback name when the provider offers no display name.
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0);
            }
        }
        if (name == null) {
            return null;
        }
        File folder = new File(context.getCacheDir(), "brivino-upload");
        folder.mkdirs();
        // getName strips any folder part of the display name, so the copy stays inside the cache
        // subfolder; a later file with the same name overwrites it.
        File file = new File(folder, new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // A failed copy is logged and reported as null, just like an unreadable Uri.
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }
}
