/*
 * Wraps Android SharedPreferences files in one cached object per file name, with typed get and put
 * methods. A blank name, including the empty string that getDefault passes, maps to the "carayPre"
 * file. Every write opens its own editor and either applies it in the background or, when save is
 * true, commits it synchronously, so several puts are written one at a time rather than as a
 * batch.
 */
package cn.quavatro.carat.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.util.SimpleArrayMap;

import com.quavatro.ingkee.base.utils.DebugUtils;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class SharedPrefs {
    /**
     * Filled by getInstance and never emptied, so each name yields the same wrapper for the life
     * of the process.
     */
    private static SimpleArrayMap<String, SharedPrefs> instances = new SimpleArrayMap<>();

    private SharedPreferences preferences;

    public static SharedPrefs getDefault() {
        return getInstance("");
    }

    /**
     * Checks the cache first and opens the preferences file only on a miss; "  " and null both
     * resolve to "carayPre".
     */
    public static SharedPrefs getInstance(String name) {
        if (isBlank(name)) {
            name = "carayPre";
        }
        SharedPrefs prefs = instances.get(name);
        if (prefs == null) {
            prefs = new SharedPrefs(name);
            instances.put(name, prefs);
        }
        return prefs;
    }

    private SharedPrefs(String name) {
        // Uses the application context from DebugUtils, so an instance is not tied to any
        // Activity; MODE_PRIVATE keeps the file to this app.
        preferences = DebugUtils.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(@NonNull String key, @NonNull String value) {
        putString(key, value, false);
    }

    /**
     * commit writes to disk before returning, so it blocks the calling thread; apply updates
     * memory at once and writes later. The boolean result of commit is discarded.
     */
    public void putString(@NonNull String key, @NonNull String value, boolean save) {
        if (save) {
            preferences.edit().putString(key, value).commit();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    /**
     * A missing key reads as the empty string.
     */
    public String getString(@NonNull String key) {
        return getString(key, "");
    }

    public String getString(@NonNull String key, @NonNull String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putInt(@NonNull String key, int value) {
        putInt(key, value, false);
    }

    public void putInt(@NonNull String key, int value, boolean save) {
        if (save) {
            preferences.edit().putInt(key, value).commit();
        } else {
            preferences.edit().putInt(key, value).apply();
        }
    }

    /**
     * A missing key reads as -1, which cannot be told apart from a stored -1; use contains when
     * that matters. getLong and getFloat follow the same rule.
     */
    public int getInt(@NonNull String key) {
        return getInt(key, -1);
    }

    public int getInt(@NonNull String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putLong(@NonNull String key, long value) {
        putLong(key, value, false);
    }

    public void putLong(@NonNull String key, long value, boolean save) {
        if (save) {
            preferences.edit().putLong(key, value).commit();
        } else {
            preferences.edit().putLong(key, value).apply();
        }
    }

    public long getLong(@NonNull String key) {
        return getLong(key, -1);
    }

    public long getLong(@NonNull String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putFloat(@NonNull String key, float value) {
        putFloat(key, value, false);
    }

    public void putFloat(@NonNull String key, float value, boolean save) {
        if (save) {
            preferences.edit().putFloat(key, value).commit();
        } else {
            preferences.edit().putFloat(key, value).apply();
        }
    }

    public float getFloat(@NonNull String key) {
        return getFloat(key, -1f);
    }

    public float getFloat(@NonNull String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public void putBoolean(@NonNull String key, boolean value) {
        putBoolean(key, value, false);
    }

    public void putBoolean(@NonNull String key, boolean value, boolean save) {
        if (save) {
            preferences.edit().putBoolean(key, value).commit();
        } else {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public boolean getBoolean(@NonNull String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putStringSet(@NonNull String key, @NonNull Set<String> values) {
        putStringSet(key, values, false);
    }

    public void putStringSet(@NonNull String key, @NonNull Set<String> values, boolean save) {
        if (save) {
            preferences.edit().putStringSet(key, values).commit();
        } else {
            preferences.edit().putStringSet(key, values).apply();
        }
    }

    /**
     * A missing key gives an immutable empty set; as with any set SharedPreferences returns,
     * callers should not modify it.
     */
    public Set<String> getStringSet(@NonNull String key) {
        return getStringSet(key, Collections.<String>emptySet());
    }

    public Set<String> getStringSet(@NonNull String key, @NonNull Set<String> defaultValues) {
        return preferences.getStringSet(key, defaultValues);
    }

    /**
     * Every key in this one file, mapped to its stored value of whatever type.
     */
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public boolean contains(@NonNull String key) {
        return preferences.contains(key);
    }

    public void remove(@NonNull String key) {
        remove(key, false);
    }

    public void remove(@NonNull String key, boolean save) {
        if (save) {
            preferences.edit().remove(key).commit();
        } else {
            preferences.edit().remove(key).apply();
        }
    }

    public void clear() {
        clear(false);
    }

    /**
     * Removes every key in this file only; files under other names are untouched.
     */
    public void clear(boolean save) {
        if (save) {
            preferences.edit().clear().commit();
        } else {
            preferences.edit().clear().apply();
        }
    }

    /**
     * True for null, empty or whitespace-only text such as " \t"; the first non-whitespace
     * character ends the scan with false.
     */
    private static boolean isBlank(String cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
