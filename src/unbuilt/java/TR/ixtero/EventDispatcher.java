/*
 * Queues event requests on a single-threaded executor so callers on any thread return at once, and
 * Task2 later hands each request back to executeAsync on that background thread. The constructor
 * empties any cached event request list and registers itself as the executor's listener, which
 * Task2 needs in order to find it.
 */
package TR.ixtero;

import TR.model.Request2;
import TR.calnovan.CacheStore;
import TR.calnovan.Logger;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This class supports dispatching Event Requests.
 * Requests may be filed from any thread and are sent on a background thread.
 */
public class EventDispatcher extends BaseDispatcher implements RequestExecutor.Listener {

    public final RequestExecutor executor;

    public EventDispatcher(Context context) {
        executor = new RequestExecutor();

        // Flush all saved event requests
        ArrayList requests = CacheStore.get("TR Event Requests Key", ArrayList.class);
        if (requests != null) {
            requests.clear();
        }
        // When nothing was cached, null is written back under the key.
        CacheStore.put("TR Event Requests Key", requests);

        executor.listener = this;
        this.context = context;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onEvent(Request2 request) { }

    @Override
    public int getTimeout() {
        return (int) TimeUnit.SECONDS.toMillis(1);
    }

    public void sendRequest(Request2 request) {

        ExecutorService service = executor.executor;
        // A shut-down executor would reject the task, so the request is dropped with a warning
        // instead.
        if (service != null && !service.isShutdown()) {
            executor.executor.submit(new Task2(executor, request));
        } else {
            Logger.warn("Executor is going down, stop sending requests - " + request.name, (String) null);
        }
    }
}
