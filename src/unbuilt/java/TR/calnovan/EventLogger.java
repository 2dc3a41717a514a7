/*
 * Sends impression and click tracking events through the interstitial tracker held by the SDK's
 * config loader, and wraps Android logging. Both tracking methods stamp the event with the current
 * time in whole seconds. The verbose and warn helpers print only when that level is enabled for
 * the tag, while log always prints whatever is non-null.
 */
package TR.calnovan;

import TR.core.AppState;
import TR.api.TrackingEvent;
import TR.model.Placement2;
import TR.evtelin.InterstitialImpressionTracker;

import TR.services.ConfigLoader;

import android.util.Log;

public class EventLogger {
    public static void logImpression(Placement2 placement, String identifier) {
        // Needs AppState.Sdk.contextHolder and its configLoader to be set up beforehand, and
        // depends on the loader and its tracker being of the cast types.
        InterstitialImpressionTracker tracker = (InterstitialImpressionTracker) ((ConfigLoader) AppState.Sdk.contextHolder.configLoader).tracker;
        // The timestamp is in seconds since the epoch, e.g. 12345 ms becomes 12. Converting to a
        // string and parsing it back leaves the value unchanged.
        tracker.trackInterstitialImpression(new TrackingEvent("impression", identifier, 0, (Integer) null, Long.valueOf(Long.parseLong(String.valueOf(System.currentTimeMillis() / 1000)))));
    }

    public static void logClick(Placement2 placement, String identifier) {
        InterstitialImpressionTracker tracker = (InterstitialImpressionTracker) ((ConfigLoader) AppState.Sdk.contextHolder.configLoader).tracker;
        tracker.trackInterstitialImpression(new TrackingEvent("click", identifier, 0, (Integer) null, Long.valueOf(Long.parseLong(String.valueOf(System.currentTimeMillis() / 1000)))));
    }

    public static void logVerbose(String tag, String message) {
        // 2 is Log.VERBOSE.
        if (Log.isLoggable(tag, 2)) {
            Log.v(tag, message);
        }
    }

    public static void logWarn(String tag, String message) {
        // 5 is Log.WARN.
        if (Log.isLoggable(tag, 5)) {
            Log.w(tag, message);
        }
    }

    public static void log(int priority, String tag, String message, Throwable throwable) {
        // The message and the stack trace are printed as separate entries at the same priority.
        // Either may be null, and if both are null nothing is printed.
        if (message != null) {
            Log.println(priority, tag, message);
        }
        if (throwable != null) {
            Log.println(priority, tag, Log.getStackTraceString(throwable));
        }
    }
}
