/*
 * Holds a process-wide in-memory bitmap cache and string cache. Objects are stored in the string
 * cache as Gson JSON: setObject serializes into it and getObject parses back into the requested
 * class. Writes are synchronized; reads are not.
 */
package com.dalnorix.pad.gxtv.module;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.dalnorix.pad.gxtv.App;
import com.dalnorix.pad.gxtv.cache.BitmapCache;
import com.dalnorix.pad.gxtv.cache.StringCache;

/**
 * 缓存池管理类
 */
public final class CacheManager {

    private static CacheManager manager = null;
    private BitmapCache bitmapCache = new BitmapCache();
    private StringCache pageCache = new StringCache();


    public static CacheManager getInstance() {
        if (manager == null) {
            manager = new CacheManager(App.instance);
        }
        return manager;
    }

    /**
     * 构造函数
     * 私有的
     * 使用单例模式
     *
     * @param context 上下文
     */
    private CacheManager(Context context) {

    }

    public String getString(String key) {
        return pageCache == null ? "" : pageCache.getValue(key);
    }

    public synchronized void setString(String key, String value) {
        if (pageCache != null) {
            pageCache.setValue(key, value);
        }
    }

    /**
     * A null class gives null. A parse exception is printed and also gives null.
     */
    public <T> T getObject(String key, Class<T> clazz) {
        if (clazz == null) {
            return null;
        } else {
            T value = null;
            String raw_data = getString(key);
            try {
                value = new Gson().fromJson(raw_data, clazz);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return value;
        }
    }

    public synchronized <T> void setObject(String key, T value) {
        // A null value is ignored, so the existing entry stays; this method cannot clear an entry.
        if (value != null) {
            String raw_data = new Gson().toJson(value);
            if (raw_data != null) {
                setString(key, raw_data);
            }
        }
    }

    public Bitmap getBitmap(String key) {
        return bitmapCache == null ? null : bitmapCache.getValue(key);
    }

    public synchronized void setBitmap(String key, Bitmap bitmap) {
        if (bitmapCache != null) {
            bitmapCache.setValue(key, bitmap);
        }
    }
}
