package org.obdezo.agility.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public final class FileUtils {

    private FileUtils() {
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The file's text, null when it cannot be read. */
    public static String loadString(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()));
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the bytes, creating the parent folders. */
    public static void save(String path, byte[] data) throws IOException {
        OutputStream out = open(path);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /** Writes the bitmap in the given format, creating the parent folders. */
    public static void save(String path, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        OutputStream out = open(path);
        try {
            bitmap.compress(format, 100, out);
        } finally {
            out.close();
        }
    }

    /** The decoded image, null when the file is missing or no image. */
    public static Bitmap loadBitmap(String path) {
        return new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
    }

    private static OutputStream open(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        return new FileOutputStream(file);
    }
}
