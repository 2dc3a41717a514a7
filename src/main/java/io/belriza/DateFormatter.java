/*
 * Formats dates as UTC ISO-8601-style text with milliseconds and parses either the millisecond or
 * the whole-second form. Every public method is synchronized on the instance, so calls through
 * them run one at a time over the two shared SimpleDateFormat objects.
 */
package io.belriza;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

// SimpleDateFormat is not thread-safe, but this class is
public class DateFormatter {
    public final SimpleDateFormat secondsFormat;
    public final SimpleDateFormat millisFormat;

    public DateFormatter() {
        secondsFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        secondsFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        millisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        millisFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public synchronized String format(Date date) {
        return millisFormat.format(date);
    }

    /**
     * Tries the millisecond pattern first and falls back to the whole-second pattern when that
     * throws. A string with no fractional part before Z fails the first pattern and is read by the
     * second, whose ParseException reaches the caller.
     */
    public synchronized Date parse(String s) throws ParseException {
        Date parsed = null;
        try {
            parsed = millisFormat.parse(s);
        } catch (ParseException ignored) {
        }

        if (parsed == null) {
            parsed = secondsFormat.parse(s);
        }

        if (parsed == null) {
            throw new ParseException("failed to parse date '" + s + "'", 0);
        }
        return parsed;
    }

    public synchronized String formatSeconds(Date now) {
        return secondsFormat.format(now);
    }
}
