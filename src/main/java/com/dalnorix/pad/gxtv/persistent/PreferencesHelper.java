/*
 * Stores app settings in a private SharedPreferences file named parameter_config through one
 * lazily created shared instance. When the file is first opened empty, it is seeded with
 * first_boot set to the string true. Writes store sets as string sets and every other value as its
 * String.valueOf text, so the typed getters read that string and parse it. Writing a null value or
 * using an empty key removes the key instead of storing anything.
 */
package com.dalnorix.pad.gxtv.persistent;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalnorix.pad.gxtv.App;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PreferencesHelper implements IPersistent {
    private static final String CONFIG_NAME = "parameter_config";
    private static PreferencesHelper helper = null;
    private SharedPreferences preferences = null;

    /**
     * Seeding only when the file holds no entries keeps later runs from overwriting first_boot.
     */
    private PreferencesHelper(Context context) {
        preferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        if (preferences.getAll().isEmpty()) {
            onCreate();
        }
    }

    /**
     * Synchronized so that concurrent first callers build only one instance; App.instance must be
     * set before the first call.
     */
    public static synchronized PreferencesHelper getInstance() {
        if (helper == null) {
            helper = new PreferencesHelper(App.instance);
        }
        return helper;
    }

    private void onCreate() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("first_boot", String.valueOf(true));

        editor.apply();
    }

    /**
     * An empty key, or a key with no stored string, yields an empty string.
     */
    public String getValue(String key) {
        return TextUtils.isEmpty(key) ? "" : this.preferences.getString(key, "");
    }

    public String getString(String key) {
        return String.valueOf(this.getValue(key));
    }

    public Set<String> getStringSet(String key) {
        return preferences.getStringSet(key, new LinkedHashSet<>());
    }

    // Reads a single string whose entries are separated by "<>", skipping empty ones.
    public List<String> getStringList(String key) {
        String[] strs = preferences.getString(key, "").split("<>");
        List<String> list = new ArrayList<>();
        for (String str : strs) {
            if (!"".equals(str)) {
                list.add(str);
            }
        }
        return list;
    }

    /**
     * Only text equal to true, ignoring case, gives true; a missing key reads as an empty string
     * and gives false.
     */
    public boolean getBoolean(String key) {
        return Boolean.valueOf(this.getString(key));
    }

    /**
     * A missing key reads as an empty string, which fails to parse and returns default_value; a
     * stored "42" gives 42.
     */
    public int getInteger(String key, int default_value) {
        try {
            return Integer.valueOf(this.getString(key));
        } catch (NumberFormatException e) {
            return default_value;
        }
    }

    public boolean setValue(String key, Object value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            SharedPreferences.Editor editor = this.preferences.edit();
            if (value instanceof Set) {
                editor.putStringSet(key, (Set<String>) value);
            } else {
                editor.putString(key, String.valueOf(value));
            }
            editor.apply();
            return true;
        } else {
            this.remove(key);
            return false;
        }
    }

    /**
     * Returns true even when the key was not present.
     */
    public boolean remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        } else {
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.remove(key);
            editor.apply();
            return true;
        }
    }
}
