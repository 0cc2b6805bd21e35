/*
 * Gives CacheStrategy its string storage. Strings get a twelfth of the heap in memory and are kept
 * on disk as files under NATIVE_CACHE_PATH plus "data/", named by the hashed key. The text is
 * turned to bytes with the platform default charset both when it is weighed and when it is
 * written.
 */
package com.dalnorix.pad.gxtv.cache;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import org.obdezo.agility.util.FileUtils;

public class StringCache extends CacheStrategy<String> {
    public static final String PATH = NATIVE_CACHE_PATH + "data/";

    @Override
    protected int getMemoryCacheSize() {
        int maxMemory = (int) Runtime.getRuntime().maxMemory() / 1024;
        // For example, a 65536 KB heap gives 5461 KB to strings.
        return maxMemory / 12;
    }

    @Override
    protected int sizeOf(String id, String value) {
        // KB by integer division. For example, 3000 bytes counts as 2.
        return value.getBytes().length / 1024;
    }

    @Override
    protected String getValueFromNative(String key) {
        // Starts as the empty string, so a missing file or an empty read returns "" rather than
        // null.
        String value = "";
        if (!TextUtils.isEmpty(key)) {
            File target_file = new File(Environment.getExternalStorageDirectory(), PATH + key);
            if (target_file.exists()) {
                value = FileUtils.loadString(target_file.getAbsolutePath());
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
            }
        }
        return value;
    }

    @Override
    protected void putValueToNative(String key, String value) {
        // Empty strings are never written to disk. The memory copy is still set by
        // CacheStrategy.setValue.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            File target_file = new File(Environment.getExternalStorageDirectory(), PATH + key);
            if (target_file.exists()) {
                FileUtils.delete(target_file);
            }

            try {
                // Any exception is only printed. The old file was already deleted above, so a
                // failed save leaves no file for the key.
                FileUtils.save(target_file.getAbsolutePath(), value.getBytes());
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
        // Hands the whole data directory to FileUtils.delete.
        File target_file = new File(Environment.getExternalStorageDirectory(), PATH);
        if (target_file.exists()) {
            FileUtils.delete(target_file);
        }
    }
}
