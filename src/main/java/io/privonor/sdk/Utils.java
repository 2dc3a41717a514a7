/*
 * Holds the SDK facade's helpers that check connectivity, record the user's acceptances, parse
 * server times and persist campaign data, most of them through SharedPreferencesProvider. An
 * acceptance saves its flag, reports an event through the Tracker and then tells the listener, so
 * the listener runs after the flag is saved. The nested Offerwall groups the offerwall's file,
 * parameter and campaign-record helpers and keeps no state of its own.
 */
package io.privonor.sdk;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the SDK facade: connectivity, stored acceptances, campaigns and offerwall files.
 */
public final class Utils {
    /**
     * Both hasAcceptedUsagePermission and acceptUsagePermission go through this one key, so the
     * read sees what the accept wrote.
     */
    static final String USAGE_PERMISSION = "usage_permission";

    /**
     * One shared instance; it has no fields, and each method works only from the context and
     * arguments it is given.
     */
    public static final Offerwall offerwall = new Offerwall();

    private Utils() {
    }

    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both end up as null, so either case
        // reports no connection.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasAcceptedUsagePermission(Context context) {
        // Reads back the flag that accept stores under USAGE_PERMISSION.
        return SharedPreferencesProvider.get(context, USAGE_PERMISSION, false);
    }

    public static void acceptUsagePermission(Context context, PrivonorParams params,
                                             PrivonorInitialisationListener listener) {
        accept(context, USAGE_PERMISSION, "usage_permission_accepted", params, listener);
    }

    public static void acceptTos(Context context, PrivonorParams params, PrivonorInitialisationListener listener) {
        accept(context, "i", "agb_accepted", params, listener);
    }

    private static void accept(Context context, String key, String event, PrivonorParams params,
                               PrivonorInitialisationListener listener) {
        // The flag is saved before tracking and before the listener runs, so a listener that
        // checks the acceptance already sees true.
        SharedPreferencesProvider.edit().put(key, true).save(context);
        Tracker.getInstance(context).trackEvent(context, event, "user", null, null, params, true);
        if (listener != null) {
            listener.onInitialisationSuccess();
        }
    }

    /**
     * Parses the server's ISO 8601 times (UTC); null for null or unparsable text.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        // A new formatter on each call keeps this non-thread-safe class from being shared between
        // threads; the pattern has no zone field, so the zone is fixed to UTC below.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // parse(String) reads from the start and needs only a leading match, so a trailing "Z"
            // or fraction is ignored rather than rejected.
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static void saveCampaigns(Context context, JSONArray campaigns) {
        // Stores the whole array as JSON text under "campaigns", a key apart from
        // "campaign_records".
        SharedPreferencesProvider.edit().put("campaigns", campaigns.toString()).save(context);
    }

    public static final class Offerwall {

        /**
         * The files of the downloaded offerwall.
         */
        public List<File> getContentFiles(Context context) {
            File[] files = new File(getOfferwallDirectory(context)).listFiles();
            // listFiles gives null when the directory is absent or unreadable, which becomes an
            // empty list; otherwise the result is a fixed-size view of the array.
            return files == null ? new ArrayList<>() : Arrays.asList(files);
        }

        public String getOfferwallDirectory(Context context) {
            // The files directory plus the fixed sub-path, which getContentFiles lists.
            return new File(context.getFilesDir(), "privonor/offerwall").getPath();
        }

        public PrivonorParams buildParams(String network, String channel) {
            return new PrivonorParams.Builder().setUaNetwork(network).setUaChannel(channel).build();
        }

        public void storeParams(Context context, PrivonorParams params) {
            // All three values go into one edit and are saved together.
            SharedPreferencesProvider.edit().put("ua_network", params.uaNetwork)
                    .put("ua_channel", params.uaChannel).put("placement", params.placement).save(context);
        }

        public String getProcessName() {
            // Application.getProcessName exists only from API level 28.
            return Application.getProcessName();
        }

        public void saveCampaignRecords(Context context, List<CampaignRecord> records) throws JSONException {
            JSONArray array = new JSONArray();
            for (CampaignRecord record : records) {
                // org.json leaves out a key whose value is null, so a record with a null field is
                // stored without that key.
                array.put(new JSONObject().put("package", record.packageName)
                        .put("creative_set", record.creativeSetUuid).put("offered_at", record.offeredAt));
            }
            SharedPreferencesProvider.edit().put("campaign_records", array.toString()).save(context);
        }
    }
}
