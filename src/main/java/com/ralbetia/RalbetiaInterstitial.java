/*
 * Requests one interstitial ad from the server and keeps the result in static fields that show and
 * isAvailable read later. load builds the query from its arguments and sends it to the
 * /adpick/media.json endpoint. Its callback rejects the response on several checks; only when an
 * ad is available does it store adId, reset shown, set expiry and report Complete. Each outcome
 * goes first to Ralbetia.a and then to the listener, which may be null. show launches
 * RalbetiaActivity with the stored source and adId, isAvailable compares expiry with the current
 * time, and clear wipes the stored ad.
 */
package com.ralbetia;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class RalbetiaInterstitial {

    /**
     * Stored only on a successful load and kept through later failed loads until clear() resets
     * it, so show can still use it.
     */
    static String adId;
    static Boolean shown;
    /**
     * Absolute time after which isAvailable returns false; null means no ad has been loaded or
     * clear() has run.
     */
    static Date expiry;


    public interface Listener {
        void onFinished(Ralbetia.Status status);
    }

    /**
     * Set at the start of every load, before the request is sent, so show sees the latest source
     * even when that load fails.
     */
    private static String source;

    public static void load(String source, String action, Map<String, String> userMap, final Listener myListener) {
        b.a();
        RalbetiaInterstitial.source = source;
        // Query order is src, device_platform, format, the optional action, sdk_version, then
        // whatever CommonParams.add appends, then the userMap entries. User keys are added rather
        // than merged, so a key that is already present is sent twice.
        List<NameValuePair> tempParams = new ArrayList<NameValuePair>();
        tempParams.add(new BasicNameValuePair("src", source));
        tempParams.add(new BasicNameValuePair("device_platform", b.m()));
        tempParams.add(new BasicNameValuePair("format", "interstitial"));
        if (action != null)
            tempParams.add(new BasicNameValuePair("action", action));

        tempParams.add(new BasicNameValuePair("sdk_version", "2.8"));
        CommonParams.add(tempParams);
        if (userMap != null) {
            for (Map.Entry<String, String> entry : userMap.entrySet()) {
                tempParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }

        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("sdk_version", "2.8"));
        final String tag = "checkInterstitial: " + source;
        new HttpGet(tag).get(HttpGet.buildUrl(RalbetiaConstants.SERVER + "/adpick" + "/media.json", tempParams), headers, new b.e() {
            @Override
            public void onResponse(b.f responseData) {
                b.a();
                // When b.p() returns true the response is not read at all and Error is reported.
                boolean remoteOff = b.p();
                if (remoteOff) {
                    String Logg = "Currently the Ralbetia servers are not accepting requests. Please try again later";
                    if (BuildConfig.DEBUG)
                        Log.i(RalbetiaConstants.TAG, tag + "\n" + Logg);

                    Ralbetia.a(Ralbetia.Status.Error);
                    if (myListener != null)
                        myListener.onFinished(Ralbetia.Status.Error);
                    return;
                }

                Boolean hasClients = null;
                Context context = RalbetiaActivity.w;
                // If no context is available the USB check is skipped, and a null result from
                // hasClients also lets the load continue.
                if (context != null) {
                    hasClients = AndUtil.hasClients(context);

                    if (hasClients != null && hasClients) {
                        String sn = "There are devices connected to your laptop by USB. Please connect using Wi-Fi and try again.";
                        if (BuildConfig.DEBUG)
                            Log.i(RalbetiaConstants.TAG, tag + "\n" + sn);

                        Ralbetia.a(Ralbetia.Status.Error);
                        if (myListener != null)
                            myListener.onFinished(Ralbetia.Status.Error);
                        return;
                    }
                }

                JSONObject jsonObject = responseData.o;

                // Both a transport error and an Error status end here; the server's "message"
                // field, when JSON came back, is logged in debug builds only.
                if (responseData.hasError() || responseData.s.equals(Ralbetia.Status.Error)) {
                    String linker = null;

                    if (jsonObject != null) {
                        linker = jsonObject.optString("message");
                    }

                    if (BuildConfig.DEBUG)
                        Log.i(RalbetiaConstants.TAG, tag + "\nFail - " + linker);
                    Ralbetia.a(Ralbetia.Status.Error);
                    if (myListener != null)
                        myListener.onFinished(Ralbetia.Status.Error);
                    return;
                }

                try {
                    if (jsonObject == null)
                        throw new IllegalArgumentException("obj is null");
                    // Only the exact string "Y" counts as available; a missing key defaults to "N"
                    // and takes the not-available branch.
                    String iSurveyReward = jsonObject.optString(RalbetiaConstants.KEY_AVAILABLE, "N");
                    // Copies responseData.h.f into the JSON under KEY_EXPIRY, so the expiry read a
                    // few steps later uses that value.
                    jsonObject.put(RalbetiaConstants.KEY_EXPIRY, responseData.h.f);
                    if (iSurveyReward != null && iSurveyReward.equals("Y")) {
                        RalbetiaInterstitial.adId = jsonObject.optString(RalbetiaConstants.KEY_AD_ID);
                        RalbetiaInterstitial.shown = false;
                        RalbetiaInterstitial.expiry = new Date();
                        String expiryTime = jsonObject.optString(RalbetiaConstants.KEY_EXPIRY);
                        // Expiry is now plus the parsed duration. If getMilliDate yields null, the
                        // default is 60*60*1000 = 3,600,000 ms, so an ad loaded at time T stays
                        // available until T plus one hour.
                        Long milliExpiry = ((expiryTime != null) ? AndUtil.getMilliDate(expiryTime) : null);
                        milliExpiry = milliExpiry != null ? milliExpiry : (60L * 60L * 1000L);
                        RalbetiaInterstitial.expiry.setTime(RalbetiaInterstitial.expiry.getTime() + milliExpiry);
                        if (BuildConfig.DEBUG)
                            Log.i(RalbetiaConstants.TAG, tag + "\n" + "Success");

                        Ralbetia.a(Ralbetia.Status.Complete);
                        if (myListener != null)
                            myListener.onFinished(Ralbetia.Status.Complete);
                    } else {
                        String sn = "Interstitial is not available.";
                        if (BuildConfig.DEBUG)
                            Log.i(RalbetiaConstants.TAG, tag + "\n" + sn);
                        Ralbetia.a(Ralbetia.Status.Error);
                        if (myListener != null)
                            myListener.onFinished(Ralbetia.Status.Error);
                    }

                } catch (Exception e) {
                    // Catches the null JSON thrown above and any exception from put or date
                    // parsing, and reports Error the same way as the other failures.
                    if (BuildConfig.DEBUG)
                        Log.i(RalbetiaConstants.TAG, tag + "\n" + "An error occured.");
                    Ralbetia.a(Ralbetia.Status.Error);
                    if (myListener != null)
                        myListener.onFinished(Ralbetia.Status.Error);
                }

            }
        });
    }

    public static void show(Activity activity) {
        // Both source and adId must be set, otherwise only NotAvailable is reported and no
        // activity is launched; expiry and shown are not checked here.
        if (source != null && adId != null) {
            RalbetiaActivity.launch(activity, source, true, adId);
        } else {
            Ralbetia.a(Ralbetia.Status.NotAvailable);
        }

    }

    public static Boolean isAvailable() {
        if (RalbetiaInterstitial.expiry != null) {
            final Date now = new Date();

            // True only while the current time is before expiry and the ad is not marked shown.
            if (now.before(RalbetiaInterstitial.expiry) && !RalbetiaInterstitial.shown)
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * After this, isAvailable returns false and show reports NotAvailable until the next
     * successful load; source is left as it was.
     */
    public static void clear() {
        expiry = null;
        shown = false;
        adId = null;
    }

}
