package com.talvato.android.quinoa.lib.visit;

import android.content.Intent;

import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * Carries a visit in an intent's extras.
 */
public class VisitIntentMarshaller {
    static final String EXTRA_VISIT = "extra_visit";

    private final QuinoaContext quinoaContext;

    public VisitIntentMarshaller(QuinoaContext quinoaContext) {
        this.quinoaContext = quinoaContext;
    }

    public void put(Intent intent, Visit visit) {
        intent.putExtra(EXTRA_VISIT, visit);
    }

    /** @return the intent's visit, or null when it carries none */
    public Visit extract(Intent intent) {
        intent.setExtrasClassLoader(quinoaContext.getContext().getClassLoader());
        return intent.getParcelableExtra(EXTRA_VISIT);
    }
}
