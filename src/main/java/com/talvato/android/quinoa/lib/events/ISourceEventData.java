package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.components.AppContext;

/**
 * Where an event comes from: the app context written with it, and a name for traces.
 */
public interface ISourceEventData {
    AppContext getAppContext();

    String getName();
}
