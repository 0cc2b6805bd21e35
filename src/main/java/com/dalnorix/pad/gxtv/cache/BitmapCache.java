/*
 * Gives CacheStrategy its bitmap storage. The memory budget and each entry's weight are counted in
 * kilobytes. Disk copies are PNG files under external storage, at NATIVE_CACHE_PATH plus
 * "bitmap/", one file per key that CacheStrategy has already hashed.
 */
package com.dalnorix.pad.gxtv.cache;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import org.obdezo.agility.util.FileUtils;

public class BitmapCache extends CacheStrategy<Bitmap> {
    public static final String PATH = NATIVE_CACHE_PATH + "bitmap/";

    @Override
    protected int getMemoryCacheSize() {
        // Heap limit in KB. For example, a 64 MB heap gives 65536 KB, so bitmaps get 8192 KB.
        int maxMemory = (int) Runtime.getRuntime().maxMemory() / 1024;
        return maxMemory / 8;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Counted in KB to match getMemoryCacheSize, using integer division. For example, a
        // 100x100 ARGB_8888 bitmap holds 40000 bytes and counts as 39.
        return value.getByteCount() / 1024;
    }

    @Override
    protected Bitmap getValueFromNative(String key) {
        Bitmap value = null;
        if (!TextUtils.isEmpty(key)) {
            File target_file = new File(Environment.getExternalStorageDirectory(), PATH + key);
            if (target_file.exists()) {
                value = FileUtils.loadBitmap(target_file.getAbsolutePath());
            }
        }
        return value;
    }

    @Override
    protected void putValueToNative(String key, Bitmap value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            File target_file = new File(Environment.getExternalStorageDirectory(), PATH + key);
            // The old file is deleted before saving. If save then throws, the exception is only
            // printed and the key has no file left on disk.
            if (target_file.exists()) {
                FileUtils.delete(target_file);
            }

            try {
                FileUtils.save(target_file.getAbsolutePath(), value, Bitmap.CompressFormat.PNG);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void removeValueInNative(String key) {
        if (!TextUtils.isEmpty(key)) {
            File target_file = new File(Environment.getExternalStorageDirectory(), PATH + key);
            if (target_file.exists()) {
                FileUtils.delete(target_file);
            }
        }
    }

    @Override
    protected void clearAllInNative() {
        // Hands the whole bitmap directory to FileUtils.delete rather than deleting files one by
        // one.
        File target_file = new File(Environment.getExternalStorageDirectory(), PATH);
        if (target_file.exists()) {
            FileUtils.delete(target_file);
        }
    }
}
