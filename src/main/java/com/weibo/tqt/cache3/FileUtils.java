/*
 * Handles files: recursive delete, move by rename with a copy fallback, and whole-file reads and
 * writes. Reads go through StreamUtils.readStream. I/O errors are printed and swallowed, so
 * callers see failure only as an empty array or a file that is missing or unchanged.
 */
package com.weibo.tqt.cache3;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * Children are deleted before their directory, since a non-empty directory cannot be deleted.
     * If listing fails, the directory stays in place. Null input does nothing.
     */
    public static void deleteRecursively(File file) {
        if (file != null) {
            if (file.isFile()) {
                file.delete();
            } else {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        if (child.isDirectory()) {
                            deleteRecursively(child);
                        } else {
                            child.delete();
                        }
                    }
                    file.delete();
                }
            }
        }
    }

    public static void moveFile(File oldFile, File newFile) {
        // Prevent overwriting.
        if (newFile.exists() || oldFile.equals(newFile)) {
            return;
        }

        // Move file: first try rename, then copy
        if (!oldFile.renameTo(newFile)) {
            // Rename can fail, for example across file systems, and the copy then reads the whole
            // source into memory.
            copyFile(oldFile, newFile);
            // The source goes once its whole content stands in the copy.
            if (newFile.length() == oldFile.length()) {
                oldFile.delete();
            }
        }
    }

    public static void copyFile(File source, File dest) {
        // Prevent overwriting.
        if (dest.exists() || source.equals(dest)) {
            return;
        }
        try {
            dest.createNewFile();
            // The whole file is buffered in memory. An unreadable source gives an empty array,
            // which leaves an empty dest.
            byte[] bytes = FileUtils.readAllBytes(source);
            FileUtils.writeBytes(bytes, dest);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeBytes(byte[] bytes, File dest) {
        try {
            // If the file already exists, createNewFile leaves it alone, and the output stream
            // then truncates and overwrites it.
            dest.createNewFile();
            BufferedOutputStream out = new BufferedOutputStream(
                    new FileOutputStream(dest));
            out.write(bytes);
            StreamUtils.closeQuietly(out);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static byte[] readBytes(File file,
            StreamUtils.ProgressCallback callback) {
        return readBytes(file, null, null, callback);
    }

    public static byte[] readAllBytes(File file) {
        return readBytes(file, null);
    }

    /**
     * readBytes. Reads the whole file; skip and lenToRead are not applied.
     * 
     * @param file
     *            - file path
     * @return return byte[]
     */
    public static byte[] readBytes(File file, Long skip, Long lenToRead,
            StreamUtils.ProgressCallback progreessCallback) {
        BufferedInputStream in;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new byte[0];
        }

        // readStream returns an empty array unless the copy reports success, so a read error looks
        // the same as an empty file.
        byte[] rawBytes = StreamUtils.readStream(in, progreessCallback);
        StreamUtils.closeQuietly(in);
        return rawBytes;
    }
}
