/*
 * Runnable queued by EventDispatcher that, on the executor thread, casts the owner's listener to
 * EventDispatcher and passes it the request, doing nothing without a listener.
 */
package TR.ixtero;

import TR.model.Request2;

public class Task2 implements Runnable {

    public final RequestExecutor owner;

    public final Request2 request;

    public Task2(RequestExecutor owner, Request2 request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void run() {
        RequestExecutor.Listener listener = owner.listener;
        if (listener != null) {
            ((EventDispatcher) listener).executeAsync(request);
        }
    }
}
