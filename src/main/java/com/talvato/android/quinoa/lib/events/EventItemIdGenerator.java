/*
 * Gives a new random UUID string as an item id on each call.
 */
package com.talvato.android.quinoa.lib.events;

import java.util.UUID;

public class EventItemIdGenerator {
    public String generate() {
        return UUID.randomUUID().toString();
    }
}
