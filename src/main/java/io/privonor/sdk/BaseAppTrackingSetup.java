package io.privonor.sdk;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tracks how long the user has used the partner apps offered to them (the stored campaign
 * records), from the usage stats, once the usage permission is accepted: one "app_activity" event
 * with the seconds in the foreground per package.
 */
public final class BaseAppTrackingSetup {
    private BaseAppTrackingSetup() {
    }

    public static void startAppActivityTracking(Context context) throws Exception {
        if (!Utils.hasAcceptedUsagePermission(context)) {
            return;
        }
        JSONArray records = new JSONArray(SharedPreferencesProvider.getString(context, "campaign_records", "[]"));
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (records.length() == 0 || manager == null) {
            return;
        }
        long since = Long.MAX_VALUE;
        for (int i = 0; i < records.length(); i++) {
            since = Math.min(since, records.getJSONObject(i).getLong("offered_at"));
        }
        Map<String, UsageStats> stats = manager.queryAndAggregateUsageStats(since, System.currentTimeMillis());
        JSONObject seconds = new JSONObject();
        for (int i = 0; i < records.length(); i++) {
            String packageName = records.getJSONObject(i).getString("package");
            UsageStats usage = stats.get(packageName);
            if (usage != null) {
                seconds.put(packageName, usage.getTotalTimeInForeground() / 1000);
            }
        }
        Tracker.getInstance(context).trackEvent(context, "app_activity", "user", seconds, null, null, true);
    }
}
