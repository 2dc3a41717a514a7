package com.talvato.android.quinoa.lib.preferences;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the files of {@link MultiProcessSharedPreferences} in the process it runs in. Registered in the
 * manifest with the authority "&lt;package&gt;.quinoa.preferences".
 */
public class MultiProcessSharedPreferencesProvider extends ContentProvider {
    static final String AUTHORITY_SUFFIX = ".quinoa.preferences";
    static final String METHOD_GET_ALL = "getAll";
    static final String METHOD_EDIT = "edit";
    static final String KEY_VALUES = "values";
    static final String KEY_REMOVALS = "removals";
    static final String KEY_CLEAR = "clear";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized Bundle call(String method, String name, Bundle extras) {
        SharedPreferences preferences = getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        Bundle result = new Bundle();
        if (METHOD_GET_ALL.equals(method)) {
            result.putSerializable(KEY_VALUES, new HashMap<>(preferences.getAll()));
        } else if (METHOD_EDIT.equals(method)) {
            SharedPreferences.Editor editor = preferences.edit();
            if (extras.getBoolean(KEY_CLEAR)) {
                editor.clear();
            }
            List<String> removals = extras.getStringArrayList(KEY_REMOVALS);
            for (String key : removals) {
                editor.remove(key);
            }
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) extras.getSerializable(KEY_VALUES)).entrySet()) {
                Object value = entry.getValue();
                if (value instanceof String) {
                    editor.putString(entry.getKey(), (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(entry.getKey(), (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(entry.getKey(), (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(entry.getKey(), (Float) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(entry.getKey(), (Boolean) value);
                } else if (value instanceof Set) {
                    editor.putStringSet(entry.getKey(), (Set<String>) value);
                }
            }
            editor.commit();
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
