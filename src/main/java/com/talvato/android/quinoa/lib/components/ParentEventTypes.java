package com.talvato.android.quinoa.lib.components;

/**
 * What an event belongs to: a visit, or the SDK itself.
 */
public enum ParentEventTypes {
    GENERAL(0), VISIT(1);

    private final int id;

    ParentEventTypes(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
