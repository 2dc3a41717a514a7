package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * A sensor component whose reading can be asked for, such as a wifi scan.
 */
public interface IControlTriggerableComponentSourceEventProducers {
    void trigger(QuinoaContext quinoaContext);
}
