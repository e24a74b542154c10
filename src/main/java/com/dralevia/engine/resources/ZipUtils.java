/*
 * Provides two file helpers: an MD5 hex digest of a file, and extraction of a zip archive into a
 * folder named after the archive. Both methods are static synchronized, so they share the class
 * lock and never run at the same time.
 */
package com.dralevia.engine.resources;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    /**
     * Reads the file in 1024-byte chunks, and each of the 16 digest bytes becomes two lowercase
     * hex digits, giving a 32-character string.
     */
    public static synchronized String generateMD5HashFromFile(FileHandle file) throws IOException, NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        FileInputStream fis =  new FileInputStream(file.file());
        try {
            byte[] dataBytes = new byte[1024];

            int nread = 0;
            while ((nread = fis.read(dataBytes)) != -1) {
                messageDigest.update(dataBytes, 0, nread);
            }
        } catch (IOException e) {
            // A read error is only printed, so the returned digest covers only the bytes read
            // before the error.
            e.printStackTrace();
        } finally {
            fis.close();
        }

        byte[] mdbytes = messageDigest.digest();
        CharArray charArray = new CharArray();
        for (byte mdbyte : mdbytes) {
            charArray.append(String.format("%02x",mdbyte));
        }
        return charArray.toString();
    }

    /**
     * Output goes into a child folder of unzipLocation named after the archive file, which is
     * created first if absent.
     */
    public static synchronized void unzip(FileHandle zipFile, FileHandle unzipLocation) {
        if(!unzipLocation.child(zipFile.name()).exists()) {
            unzipLocation.child(zipFile.name()).mkdirs();
        }

        byte[] buffer = new byte[1024];
        ZipInputStream zis = null;
        try {
            // The whole archive is read into memory before its entries are streamed out.
            zis = new ZipInputStream(new ByteArrayInputStream(zipFile.readBytes()));
            // The trailing separator stops a sibling folder whose name merely starts with the
            // archive name from passing the containment check.
            String targetPath = unzipLocation.child(zipFile.name()).file().getCanonicalPath() + File.separator;
            ZipEntry zipEntry = zis.getNextEntry();
            while (zipEntry != null) {
                String fileName = zipEntry.getName();
                FileHandle newFile = unzipLocation.child(zipFile.name()).child(fileName);

                // skip entries that would be written outside the target directory
                if (!newFile.file().getCanonicalPath().startsWith(targetPath)) {
                    zis.closeEntry();
                    zipEntry = zis.getNextEntry();
                    continue;
                }

                if (!zipEntry.isDirectory()) {
                    // Parent directories are created here, since an archive may omit directory
                    // entries.
                    newFile.parent().mkdirs();
                    FileOutputStream fos = new FileOutputStream(newFile.file());

                    int len;
                    // ZipInputStream signals the end of the current entry here, so the copy never
                    // runs into the next entry's data.
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }

                    fos.close();
                } else {
                    newFile.mkdirs();
                }

                zis.closeEntry();
                zipEntry = zis.getNextEntry();
            }
        } catch (EOFException e) {
            // A truncated archive ends extraction quietly and keeps the files already written.
            e.getMessage();
        } catch (IOException e) {
            // Other I/O errors are rethrown as an unchecked GdxRuntimeException, with the stream
            // still closed by the finally block.
            throw new GdxRuntimeException("Exception when unzipping components", e);
        } finally {
            try {
                if (zis != null) zis.close();
            } catch (IOException e) {
                throw new GdxRuntimeException("Exception when unzipping components", e);
            }
        }
    }

}
