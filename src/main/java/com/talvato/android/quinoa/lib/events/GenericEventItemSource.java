/*
 * Keeps a given app context and name in final fields and returns both unchanged through the
 * ISourceEventData getters, for sources that need no logic of their own.
 */
package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.components.AppContext;

/**
 * A source with a given app context and name.
 */
public class GenericEventItemSource implements ISourceEventData {
    private final AppContext appContext;
    private final String name;

    public GenericEventItemSource(AppContext appContext, String name) {
        this.appContext = appContext;
        this.name = name;
    }

    @Override
    public AppContext getAppContext() {
        return appContext;
    }

    @Override
    public String getName() {
        return name;
    }
}
