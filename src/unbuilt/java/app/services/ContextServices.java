/*
 * Builds an EventDispatcher for the context in store and an EventSender over that same dispatcher
 * in storeAdapter. clear drops both references, and the no-argument constructor leaves them null.
 */
package app.services;

import TR.ixtero.EventDispatcher;
import TR.obvara.EventSender;

import android.content.Context;

public class ContextServices {
    public Object store;
    public Object storeAdapter;

    public ContextServices(Context context) {
        this.store = new EventDispatcher(context);
        this.storeAdapter = new EventSender((EventDispatcher) this.store);
    }

    public void clear() {
        this.storeAdapter = null;
        this.store = null;
    }

    public ContextServices() {
    }
}
