/*
 * A two-level cache for any value type: an LruCache in memory sits in front of storage that
 * subclasses supply through the abstract hooks. Each public method first hashes the caller's key
 * with MD5Utils, so memory and storage only ever see the hashed key. Reads try memory, then
 * storage, and copy a storage hit into memory. Writes and removals update memory first, then
 * storage, and clearAll empties both. Empty keys and null values are ignored.
 */
package com.dalnorix.pad.gxtv.cache;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import org.obdezo.agility.util.MD5Utils;

abstract class CacheStrategy<T> {
    private LruCache<String, T> memoryCache;
    public static final String NATIVE_CACHE_PATH = "/.HiTV/cache/";

    public CacheStrategy() {
        // getMemoryCacheSize runs here, inside the superclass constructor, before subclass fields
        // are set, so overrides must not depend on instance fields. Its result and sizeOf must use
        // the same unit.
        this.memoryCache = new LruCache<String, T>(getMemoryCacheSize()) {
            @Override
            protected int sizeOf(String id, T value) {
                // Hands weighing to the subclass so the LruCache budget is counted in the
                // subclass's unit.
                return CacheStrategy.this.sizeOf(id, value);
            }
        };
    }

    private String convertKey(String origin) {
        return MD5Utils.getMD5String(origin);
    }

    public final T getValue(String orginKey) {
        T value = null;
        if (!TextUtils.isEmpty(orginKey)) {
            String key = convertKey(orginKey);

            value = getValueFromMemory(key);
            // A null result here means a memory miss. Null is finally returned for an empty key or
            // when neither level has the entry.
            if (value == null) {
                value = getValueFromNative(key);
                // Only non-null storage hits are copied into memory, so the next read of the same
                // key is served from the LruCache.
                if (value != null) {
                    putValueToMemory(key, value);
                }
            }
        }
        return value;
    }

    public final void setValue(String id, T value) {
        if (!TextUtils.isEmpty(id) && value != null) {
            id = convertKey(id);
            // Memory is written before storage, so the value can be read from memory even if the
            // storage write fails.
            putValueToMemory(id, value);
            putValueToNative(id, value);
        }
    }

    public final void remove(String id) {
        if (!TextUtils.isEmpty(id)) {
            id = convertKey(id);
            removeValueInMemory(id);
            removeValueInNative(id);
        }
    }

    public final void clearAll() {
        clearAllInMemory();
        clearAllInNative();
    }

    protected abstract int getMemoryCacheSize();

    protected abstract int sizeOf(String id, T value);

    protected abstract T getValueFromNative(String key);

    protected abstract void putValueToNative(String key, T value);

    protected abstract void removeValueInNative(String key);

    protected abstract void clearAllInNative();

    protected final T getValueFromMemory(String key) {
        return memoryCache != null ? memoryCache.get(key) : null;
    }

    protected final void putValueToMemory(String key, T value) {
        if (memoryCache != null) {
            memoryCache.put(key, value);
        }
    }

    protected final void removeValueInMemory(String key) {
        if (memoryCache != null) {
            memoryCache.remove(key);
        }
    }

    protected final void clearAllInMemory() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }
}
