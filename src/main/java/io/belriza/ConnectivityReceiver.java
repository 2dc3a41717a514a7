/*
 * Listens for system connectivity broadcasts and passes them on to registered callbacks. The
 * constructor registers the receiver with the given context straight away. Callbacks added through
 * registerOnReconnected then run on every connectivity broadcast that arrives while an active
 * network is reported, not only on the first one.
 */
package io.belriza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class ConnectivityReceiver extends BroadcastReceiver implements ReconnectionNotifier {

    /**
     * Callbacks to run on connectivity changes; the registry object itself is also the lock that
     * guards its entries map.
     */
    public final RunnableRegistry<Runnable> listeners = new RunnableRegistry<>();
    public final Context context;

    public ConnectivityReceiver(Context context) {
        this.context = context;
        this.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no default network is up, so listeners are skipped for that
        // broadcast.
        if (networkInfo != null) {
            ArrayList<Runnable> runnables;
            // copy under the registry lock so listeners can run without holding it
            synchronized (listeners) {
                runnables = new ArrayList<>(listeners.entries.values());
            }
            for (Runnable runnable: runnables) {
                runnable.run();
            }
        }
    }

    @Override
    public Subscription registerOnReconnected(Runnable runnable) {
        return listeners.add(runnable);
    }
}
