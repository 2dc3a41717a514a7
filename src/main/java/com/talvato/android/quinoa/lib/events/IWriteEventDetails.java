/*
 * Something that writes its own details into a JSON stream.
 */
package com.talvato.android.quinoa.lib.events;

import com.google.gson.stream.JsonWriter;

public interface IWriteEventDetails {
    void writeDetails(JsonWriter writer);
}
