/*
 * Copies a package-to-URL map when constructed. On execute, it resolves the icon directory on the
 * calling thread and queues a single task on the disk executor. That task downloads each icon in
 * turn into the directory, using the package name as the file name.
 */
package io.privonor.sdk;

import android.content.Context;

import io.privonor.core.net.HttpClient;
import io.privonor.core.net.RequestParams;
import io.privonor.core.net.ThreadPools;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the partner app icons (package name to URL) on the disk thread into
 * files/privonor/icons/&lt;package&gt;.
 */
public class IconDownloadTask {
    private final String name;
    private final Map<String, String> iconUrls;

    public IconDownloadTask(String name, Map<String, String> iconUrls) {
        this.name = name;
        // The copy means later changes to the caller's map do not affect a download that is
        // already queued.
        this.iconUrls = new HashMap<>(iconUrls);
    }

    public static File getIconDirectory(Context context) {
        return new File(context.getFilesDir(), "privonor/icons");
    }

    public void execute(Context context) {
        // The path is resolved before queuing, so the background task needs only this string and
        // not the Context.
        final String dir = getIconDirectory(context).getPath();
        ThreadPools.diskIoExecutor.execute(() -> {
            for (Map.Entry<String, String> icon : iconUrls.entrySet()) {
                // Each download has its own catch, so a failing URL is logged under name and the
                // loop moves on to the next icon.
                try {
                    HttpClient.download(new RequestParams("GET", icon.getValue(), null, null), dir, icon.getKey(), null);
                } catch (Exception e) {
                    Logger.log(name + ": could not download " + icon.getValue());
                }
            }
        });
    }
}
