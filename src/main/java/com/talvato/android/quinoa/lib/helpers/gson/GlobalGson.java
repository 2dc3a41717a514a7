/*
 * A single Gson built once when the class loads. Its exclusion strategy skips every field carrying
 * Exclude, both when writing and when reading JSON, and skips no class.
 */
package com.talvato.android.quinoa.lib.helpers.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The SDK's shared Gson, which leaves out fields marked {@link Exclude}.
 */
public final class GlobalGson {
    public static final Gson INSTANCE = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Exclude is retained at run time, so this reflective check can see it.
                    return f.getAnnotation(Exclude.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    private GlobalGson() {
    }
}
