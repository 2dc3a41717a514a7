package TR.ixtero;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class manages a single threaded executor for submitting network requests off the ui thread
 */

public class RequestExecutor {

    public Listener listener;

    public RequestExecutor() {
        ExecutorService current = this.executor;
        if (current != null && !current.isShutdown()) {
            executor.shutdown();
            executor = null;
        }
        executor = Executors.newSingleThreadExecutor();
    }

    public interface Listener {
    }
    public ExecutorService executor;
}
