/*
 * A frequent event kept light: its time is a plain long, and its details go out as CSV fields
 * rather than JSON.
 */
package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.helpers.CsvWriter;

public interface IHaveHighFrequencyEventData {
    EventTypes getEventType();

    long getEventTime();

    void writeDetails(CsvWriter csvWriter, EventVisitDataPart visitData);
}
