/*
 * Wraps the SDK's private preferences file. load reads a chosen set of typed keys into a
 * Preferences snapshot, and the get methods read single values directly. edit returns an Editor
 * that gathers values and writes them all in one apply.
 */
package io.privonor.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's stored state, in the preferences file that SdkConfig names.
 */
public final class SharedPreferencesProvider {
    private SharedPreferencesProvider() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SdkConfig.PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Reads the given keys at once, each as its type ("int", "boolean", else string).
     */
    public static Preferences load(Context context, Key... keys) {
        SharedPreferences prefs = prefs(context);
        Preferences result = new Preferences();
        for (Key key : keys) {
            // Absent keys are skipped, so Preferences.get returns the caller's default for them
            // rather than 0, false or null.
            if (!prefs.contains(key.name)) {
                continue;
            }
            // The type must match how the value was written: SharedPreferences throws
            // ClassCastException when, say, a string key is read with getInt.
            if ("int".equals(key.type)) {
                result.values.put(key.name, prefs.getInt(key.name, 0));
            } else if ("boolean".equals(key.type)) {
                result.values.put(key.name, prefs.getBoolean(key.name, false));
            } else {
                result.values.put(key.name, prefs.getString(key.name, null));
            }
        }
        return result;
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static String get(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static Editor edit() {
        return new Editor();
    }

    public static class Key {
        public final String name;
        public final String type;

        public Key(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    public static class Preferences {
        final Map<String, Object> values = new HashMap<>();

        public boolean get(String key, boolean defaultValue) {
            Object value = values.get(key);
            // A value loaded as another type counts as absent: a key loaded as int and asked for
            // here gives the default.
            return value instanceof Boolean ? (Boolean) value : defaultValue;
        }

        public int get(String key, int defaultValue) {
            Object value = values.get(key);
            return value instanceof Integer ? (Integer) value : defaultValue;
        }
    }

    /**
     * Collects values (String, Boolean or Integer; null removes the key) and writes them together.
     */
    public static class Editor {
        /**
         * A later put of the same key replaces the earlier value before anything is written.
         */
        private final Map<String, Object> values = new HashMap<>();

        public Editor put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        /**
         * All collected changes go into one editor and a single apply, which updates memory at
         * once and writes the file in the background.
         */
        public void save(Context context) {
            SharedPreferences.Editor editor = prefs(context).edit();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Boolean) {
                    editor.putBoolean(entry.getKey(), (Boolean) value);
                } else if (value instanceof Integer) {
                    editor.putInt(entry.getKey(), (Integer) value);
                } else if (value == null) {
                    editor.remove(entry.getKey());
                } else {
                    // Any other type is stored as its text: a Long 5 becomes the string "5" and
                    // reads back only as a string.
                    editor.putString(entry.getKey(), value.toString());
                }
            }
            editor.apply();
        }
    }
}
