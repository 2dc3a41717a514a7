// Stand-in for Google Play services' gcm GcmNetworkManager (not served): keeps the scheduled tasks and,
// when a task's time comes, starts its GcmTaskService with the tag, as a device with Play services would.
package com.google.android.gms.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Tasks exist only in this process's memory and run on a timer alone, so required network,
 * charging and persistence are ignored, unlike Play services, which waits for those conditions and
 * keeps persisted tasks across reboots.
 */
public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    private static GcmNetworkManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Task> tasks = new HashMap<>();

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GcmNetworkManager(context.getApplicationContext());
        }
        return instance;
    }

    private static String key(String tag, String serviceName) {
        return serviceName + "/" + tag;
    }

    public synchronized void schedule(Task task) {
        String key = key(task.getTag(), task.getServiceName());
        if (tasks.containsKey(key) && !task.updateCurrent) {
            return;
        }
        tasks.put(key, task);
        handler.postDelayed(() -> fire(key, task), task.firstDelaySecs() * 1000L);
    }

    private synchronized void fire(String key, Task task) {
        if (tasks.get(key) != task) {
            return;
        }
        if (task.periodSecs() > 0) {
            handler.postDelayed(() -> fire(key, task), task.periodSecs() * 1000L);
        } else {
            tasks.remove(key);
        }
        Intent intent = new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK)
                .setComponent(new ComponentName(context, task.getServiceName()))
                .putExtra(GcmTaskService.EXTRA_TAG, task.getTag())
                .putExtra(GcmTaskService.EXTRA_EXTRAS, task.getExtras());
        context.startService(intent);
    }

    public synchronized void cancelAllTasks(Class<? extends GcmTaskService> service) {
        tasks.values().removeIf(task -> task.getServiceName().equals(service.getName()));
    }
}
