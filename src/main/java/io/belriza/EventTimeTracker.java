/*
 * Measures how long paired start and finish or fail events took, persisting open timers as
 * colon-separated strings in private SharedPreferences. The constructor registers rules that map
 * each start event to a key-only rule and each exit event to a rule listing the starts it closes.
 * measureDuration looks the event up and either writes a new entry on a start or parses, stops and
 * removes the matching entry on an exit. The app start and stop hooks rewrite every stored entry
 * through processEntries, resuming or pausing its running time and pruning old or unreadable
 * entries.
 */
package io.belriza;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Tracks the time between start events and finish or fail events that share the same grouping dimensions.</p>
 * <p>Entries are kept in shared preferences, so tracking survives app restarts. Each entry stores its start time,
 * the accumulated duration and the time since which it has been running (0 while the app is stopped).
 * Entries started more than 30 days ago are dropped when the app starts or stops.</p>
 */
public class EventTimeTracker implements AppLifecycleListener {
    /**
     * Thirty days in milliseconds (86,400,000 per day), the age beyond which processEntries drops
     * an entry.
     */
    private static final long THRESHOLD_MILLIS = 86_400_000L * 30L;
    /**
     * Maps each registered start or exit event to its rule; the start events of one registration
     * share one rule and its exit events share another.
     */
    public final Map<EventDetails, EventRule> rules = new HashMap<>();
    public final SharedPreferences prefs;
    public final Clock clock2;

    public interface Clock {
        long currentTimeMillis();
    }

    public static class SystemClock2 implements Clock {
        @Override
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }
    }


    public EventTimeTracker(Context context) {
        prefs = context.getSharedPreferences("belriza-event-time-tracker", Context.MODE_PRIVATE);
        clock2 = new EventTimeTracker.SystemClock2();
        // Progression levels and quests are grouped by element name and element id.
        registerRules(new EventDetails[]{UserEvent.PROGRESSION_LEVEL_START},
                new EventDetails[]{UserEvent.PROGRESSION_LEVEL_FINISH, UserEvent.PROGRESSION_LEVEL_FAIL},
                new EventParam[]{EventParam.ELEMENT_NAME, EventParam.ELEMENT_ID});
        registerRules(new EventDetails[]{UserEvent.PROGRESSION_QUEST_START},
                new EventDetails[]{UserEvent.PROGRESSION_QUEST_FINISH, UserEvent.PROGRESSION_QUEST_FAIL},
                new EventParam[]{EventParam.ELEMENT_NAME, EventParam.ELEMENT_ID});
    }

    public final void registerRules(EventDetails[] enteringEvents, EventDetails[] exitingEvents, EventParam[] groupBy) {
        // Sorts the grouping dimensions by ordinal, in place in the caller's array, so keys are
        // built in one fixed order whatever order they were listed in.
        Arrays.sort(groupBy, (o1, o2) -> o1.ordinal() - o2.ordinal());
        // A rule with null events marks a start event; the end rule carries the start events whose
        // entries it may close.
        EventRule startRule = new EventRule(groupBy);
        EventRule endRule = new EventRule(enteringEvents, groupBy);
        for (EventDetails event : enteringEvents) {
            rules.put(event, startRule);
        }
        // Registering the same event again replaces its earlier rule.
        for (EventDetails event : exitingEvents) {
            rules.put(event, endRule);
        }
    }

    public static class EventRule {
        public final EventDetails[] events;
        public final EventParam[] keys;

        public EventRule(EventParam[] keys) {
            this.events = null;
            this.keys = keys;
        }

        public EventRule(EventDetails[] events, EventParam[] keys) {
            this.events = events;
            this.keys = keys;
        }
    }

    /**
     * In-memory form of one stored timer: its key, its start time, the time accumulated while the
     * app ran, and the time it last resumed, which is 0 while paused.
     */
    public static class Entry {
        public final String key;
        public long startTime;
        public long accumulatedMillis;
        public long runningSince;

        public Entry(String key, Clock clock) {
            this.key = key;
            this.startTime = clock.currentTimeMillis();
            this.accumulatedMillis = 0L;
            this.runningSince = startTime;
        }

        public static Entry parse(String key, String text, Clock clock) {
            // Stored text is startTime:accumulatedMillis:runningSince, so "1000:250:0" means
            // started at 1000, 250 ms counted, paused. A missing part or a non-number throws, and
            // every caller catches that.
            String[] parts = text.split(":", 3);
            // The clock only seeds fields that are overwritten just below.
            Entry entry = new Entry(key, clock);
            entry.startTime = Long.parseLong(parts[0]);
            entry.accumulatedMillis = Long.parseLong(parts[1]);
            entry.runningSince = Long.parseLong(parts[2]);
            return entry;
        }

        public static void save(Entry entry, SharedPreferences.Editor editor) {
            editor.putString(entry.key, new StringBuilder()
                    .append(entry.startTime).append(":").append(entry.accumulatedMillis).append(":").append(entry.runningSince).toString());
        }

        public static void stop(Entry entry, Clock clock) {
            // Only a running entry adds time: runningSince 1000 stopped at 4000 adds 3000 ms,
            // while stopping an already paused entry leaves the total unchanged.
            if (entry.runningSince > 0L) {
                entry.accumulatedMillis += clock.currentTimeMillis() - entry.runningSince;
            }
            entry.runningSince = 0L;
        }
    }

    public interface EntryAction<T> {
        void accept(T entry, Clock clock);
    }

    public final void processEntries(EntryAction<Entry> action) {
        // Starts from a cleared editor, so only the entries re-saved below survive the apply;
        // expired, non-string and unparseable values are deleted this way.
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, ?> item : prefs.getAll().entrySet()) {
            if (!(item.getValue() instanceof String)) {
                continue;
            }
            try {
                Entry entry = Entry.parse(item.getKey(), (String) item.getValue(), clock2);
                // Entries started more than thirty days before now are skipped and therefore
                // dropped.
                if (entry.startTime < clock2.currentTimeMillis() - THRESHOLD_MILLIS) {
                    continue;
                }
                action.accept(entry, clock2);
                // Saved only after the action has updated the entry.
                Entry.save(entry, editor);
            } catch (Throwable e) {
                // unreadable entries are dropped
            }
        }
        editor.apply();
    }

    /**
     * A start event begins tracking under its grouping dimensions. A finish or fail event stops and removes the
     * matching tracked entry and returns its accumulated duration.
     *
     * @param event the event to measure.
     * @return measured duration in milliseconds or -1.0 for start events, untracked events or a missing start entry
     */
    @Override
    public double measureDuration(PublishableUserEvent event) {
        // No rule means the event is not tracked, which yields -1.
        EventRule rule = rules.get(event.getName());
        Clock clock = clock2;
        if (rule == null) {
            return -1.0;
        }
        // A start writes a fresh entry with zero accumulated time, running since now, and replaces
        // any entry already stored under the same key.
        if (rule.events == null) {
            SharedPreferences.Editor editor = prefs.edit();
            String key = buildKey(event.getName(), event.getDimensions(), rule.keys);
            long time = clock.currentTimeMillis();
            editor.putString(key, new StringBuilder().append("").append(time).append(":").append(0L).append(":").append(time).toString());
            editor.apply();
            return -1.0;
        } else {
            // Tries each start event this exit can close, in registration order, and returns the
            // first stored entry; a level finish, for example, looks up the level start key that
            // has the same element name and id.
            for (EventDetails eventDetails : rule.events) {
                String key = buildKey(eventDetails, event.getDimensions(), rule.keys);
                Entry entry = null;
                String stored = prefs.getString(key, null);
                if (stored != null) {
                    try {
                        entry = Entry.parse(key, stored, clock);
                    } catch (Throwable e) {
                        // drop entries that can't be parsed
                        prefs.edit().remove(key).apply();
                    }
                }
                if (entry != null) {
                    // Stopping adds the time since the last resume, so only time while the app was
                    // running counts toward the returned value.
                    Entry.stop(entry, clock);
                    // Removing the entry means a second finish for the same group returns -1.
                    prefs.edit().remove(key).apply();
                    return entry.accumulatedMillis;
                }
            }
            return -1.0;
        }
    }

    public final String buildKey(EventDetails event, Map<EventParam, String> dimensions, EventParam[] keys) {
        StringBuilder key = new StringBuilder();
        // The key starts with the start event's name, category, element and action, then appends
        // each grouping dimension as name and value, with missing values left empty, so start and
        // exit lookups for equal dimension values land on one key.
        key.append(event.getName()).append(':').append(event.getCategory()).append(':').append(event.getElement()).append(':').append(event.getAction());
        for (EventParam dim : keys) {
            String value = dimensions.get(dim);
            key.append(':').append(dim.toString()).append(':').append(value == null ? "" : value);
        }
        return key.toString();
    }

    @Override
    public void handleAppStart() {
        // On start, every kept entry resumes from now without changing its accumulated time, so
        // time while stopped is not counted.
        processEntries((entry, clock) -> entry.runningSince = clock.currentTimeMillis());
    }

    @Override
    public void handleAppStop() {
        // On stop, every entry folds its running time into the total and pauses.
        processEntries(Entry::stop);
    }
}
