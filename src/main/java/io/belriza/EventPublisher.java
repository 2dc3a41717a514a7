/*
 * Batches user events on a dedicated worker thread and hands them to the SdkCore for publishing.
 * run() alternates two steps. takeBatch prefers events already loaded by the EventStore and
 * otherwise blocks on the bounded pendingEvents queue. fillAndPublish keeps adding events until
 * 100 are collected, a session-end event arrives or the batch window runs out, and writes them to
 * shared preferences before sending. A separate pendingQueue is emptied on demand by
 * drainPendingEvents, and buildRequest turns a batch into the upload payload.
 */
package io.belriza;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.LocaleList;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class EventPublisher implements Runnable {

    /**
     * The first constructor carries a promise. The second keeps a given happenedAt and has no
     * promise; pollStoredEvent uses it to rebuild events from the store.
     */
    public static class PendingEvent extends EventStore.StoredEvent {
        public final Promise<PendingEvent> promise;

        public PendingEvent(int id, UUID eventId, PublishableUserEvent event, Promise<PendingEvent> promise) {
            super(id, eventId, event);
            this.promise = promise;
        }

        public PendingEvent(int id, UUID eventId, PublishableUserEvent event, Date happenedAt) {
            super(id, eventId, event, happenedAt);
            this.promise = null;
        }
    }

    /**
     * Lets an empty entry travel through pendingEvents, since ArrayBlockingQueue rejects null
     * elements. A null pending field acts as the end marker.
     */
    public static class QueuedEvent {
        public final PendingEvent pending;
        public QueuedEvent(PendingEvent pending) {
            this.pending = pending;
        }
    }

    public final BlockingQueue<QueuedEvent> pendingEvents;
    /**
     * Checked by the worker loop, and always set by run() on exit, so it also reports a worker
     * that has ended.
     */
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    public Thread thread;

    public Subscription attributionSubscription = null;
    public Subscription eventsSubscription = null;

    /**
     * Held weakly. Once the SdkCore is collected, sendEvents throws InterruptedException and the
     * worker ends, while drainPendingEvents does nothing.
     */
    public final WeakReference<SdkCore> receiverRef;
    public final Context context;
    public final EventStore eventStore;
    public final Queue<PendingEvent> pendingQueue;
    public final long batchWindowSeconds;

    public EventPublisher(SdkCore receiver, Context context, Logger logger, long batchWindowSeconds) {
        // Capacity is 128 entries; the worker thread is created here but not started.
        this.pendingEvents = new ArrayBlockingQueue<>(128);
        this.thread = new Thread(this);
        this.thread.setName("BelriZa_PublishEventsQueue_Worker");

        this.receiverRef = new WeakReference<>(receiver);
        this.context = context;
        this.eventStore = new EventStore(context, logger);
        this.pendingQueue = new ArrayDeque<>();
        this.batchWindowSeconds = batchWindowSeconds;
    }

    /**
     * Empties pendingQueue into lists of at most 100 while holding the publisher's monitor, then
     * publishes them after releasing it. For example, 250 queued events go out as 100, 100 and 50.
     * If the SdkCore is gone, the queue is left untouched.
     */
    public void drainPendingEvents() {
        SdkCore receiver = receiverRef.get();
        if (receiver != null) {
            List<List<PendingEvent>> batches;
            synchronized (this) {
                if (pendingQueue.isEmpty()) {
                    return;
                }
                batches = new ArrayList<>();
                while (!pendingQueue.isEmpty()) {
                    List<PendingEvent> batch = new ArrayList<>(100);
                    for (int i = 0; i < 100 && (!pendingQueue.isEmpty()); i++) {
                        batch.add(pendingQueue.remove());
                    }
                    batches.add(batch);
                }
            }
            for (List<PendingEvent> batch : batches) {
                receiver.publishEvents(batch);
            }
        }
    }

    /**
     * Grows a batch from initialBatch until it holds 100 events, a session-end event is seen, or
     * batchWindowSeconds have passed since the call, then publishes it and returns true. It
     * returns false without publishing when a null entry was seen or stopped is set.
     */
    public final boolean fillAndPublish(List<QueuedEvent> initialBatch) throws InterruptedException {
        List<PendingEvent> batch = new ArrayList<>(100);
        List<QueuedEvent> current = initialBatch;
        long startedAt = System.currentTimeMillis();
        long publishBefore = startedAt + (batchWindowSeconds * 1000L);
        while (!current.isEmpty()) {
            boolean sessionEnded = false;
            boolean queueClosed = false;
            for (QueuedEvent event : current) {
                // An entry without an event stops the worker
                if (event.pending == null) {
                    queueClosed = true;
                    continue;
                }
                // The end of a session is published without waiting for a full batch
                if (!sessionEnded && event.pending.event.getName().equals(UserEvent.SESSION_TRACKING_END)) {
                    sessionEnded = true;
                }
                batch.add(event.pending);
            }
            // Store the collected events in the shared preferences
            if (!batch.isEmpty()) {
                // Each pass rewrites every event gathered so far under event_ plus its id, so
                // earlier ones are written again. apply() commits in the background.
                SharedPreferences.Editor editor = context.getSharedPreferences("belriza-attribution-event-store", Context.MODE_PRIVATE).edit();
                for (PendingEvent pending : batch) {
                    String json;
                    try {
                        json = EventStore.StoredEvent.toJson(pending).toString();
                    } catch (JSONException e) {
                        eventStore.logger.error("failed to store event", e);
                        // An event that fails to serialize is only left out of storage; it stays
                        // in the batch and is still sent.
                        continue;
                    }
                    editor.putString("event_" + pending.id, json);
                }
                editor.apply();
            }
            // After a null entry, the batch has been stored but is not sent.
            if (queueClosed) {
                return false;
            }
            if (batch.size() == 100 || sessionEnded) {
                sendEvents(batch);
                return true;
            }
            current = Collections.emptyList();
            if (stopped.get()) {
                return false;
            }
            // This is the time left before the deadline. Once it is zero or negative, poll returns
            // at once, so an empty queue ends the loop and the batch is sent.
            long waitMs = publishBefore - System.currentTimeMillis();
            QueuedEvent nextEvent = pollStoredEvent();
            if (nextEvent != null) {
                List<QueuedEvent> res = new ArrayList<>();
                res.add(nextEvent);
                // fillBatch takes a target list size, so res grows to at most 100 minus the batch
                // size. With 40 batched, res holds up to 60, and the batch can reach exactly 100.
                fillBatch(res, 100 - batch.size());
                current = res;
            } else {
                nextEvent = pendingEvents.poll(waitMs, TimeUnit.MILLISECONDS);
                if (nextEvent != null) {
                    List<QueuedEvent> res = new ArrayList<>();
                    res.add(nextEvent);
                    fillBatch(res, 100 - batch.size());
                    current = res;
                }
            }
        }

        sendEvents(batch);
        return true;
    }

    /**
     * Takes the next event loaded by the EventStore while holding its lock, treating a null
     * eventQueue as empty. The event is rebuilt as a PendingEvent with no promise and its original
     * time.
     */
    public final QueuedEvent pollStoredEvent() {
        EventStore.StoredEvent stored;
        synchronized (eventStore) {
            Queue<EventStore.StoredEvent> storedEvents = eventStore.eventQueue;
            if (storedEvents == null) {
                stored = null;
            } else {
                stored = storedEvents.poll();
            }
        }
        return stored == null ? null : new QueuedEvent(new PendingEvent(stored.id, stored.eventId, stored.event, stored.happenedAt));
    }

    /**
     * Adds events without blocking until the list holds size entries, drawing on stored events
     * first and the live queue second.
     */
    public final void fillBatch(List<QueuedEvent> batch, int size) {
        while (batch.size() < size) {
            QueuedEvent newEvent = pollStoredEvent();
            if (newEvent == null) {
                break;
            }
            batch.add(newEvent);
        }
        while (batch.size() < size) {
            QueuedEvent newEvent = pendingEvents.poll();
            if (newEvent == null) {
                break;
            }
            batch.add(newEvent);
        }
    }

    /**
     * Returns at least one entry, which may be the null end marker, and at most 100 in total.
     */
    public final List<QueuedEvent> takeBatch() throws InterruptedException {
        // Stored events come first, otherwise block until a new event is queued
        QueuedEvent storedEvent = pollStoredEvent();
        List<QueuedEvent> res = storedEvent != null ? new ArrayList<>() : new ArrayList<>();
        if (storedEvent != null) {
            res.add(storedEvent);
        } else {
            QueuedEvent first = pendingEvents.take();
            if (first == null) {
                return Collections.emptyList();
            }
            res.add(first);
        }

        fillBatch(res, 100);
        return res;
    }


    /**
     * Does nothing for an empty list. A collected SdkCore is reported as InterruptedException, so
     * the worker loop ends.
     */
    public final void sendEvents(List<PendingEvent> pendingEvents) throws InterruptedException {
        if (!pendingEvents.isEmpty()) {
            SdkCore receiver = receiverRef.get();
            if (receiver == null) {
                throw new InterruptedException();
            }
            receiver.publishEvents(pendingEvents);
        }
    }

    @Override
    public void run() {
        // Any InterruptedException, including one from a lost SdkCore, ends the loop quietly. The
        // finally block marks the publisher stopped however run exits.
        try {
            while (!stopped.get()) {
                try {
                    List<QueuedEvent> initialList = takeBatch();
                    if (!fillAndPublish(initialList)) {
                        return;
                    }
                } catch (InterruptedException ignored) {
                    return;
                }
            }
        } finally {
            stopped.set(true);
        }
    }

    /**
     * Builds the upload payload for one batch from several parts: app and SDK versions, the bundle
     * version, the user identity, current device data, and one record per event in list order.
     * bundle must be a BundleVersionReceiver, or the cast throws.
     */
    public static PublishRequest buildRequest(List<PendingEvent> events, Context context, DeviceProbe probe, String advertiserId, String trackingId, String trackingProvider, UUID userId, UUID installId, VersionedBundle bundle) {
        NamedVersionJson appInfo = new NamedVersionJson(probe.getAppVersion(context));
        SdkVersion sdkInfo = new SdkVersion(PackedVersion.CURRENT);
        int bundleVersion = ((BundleVersionReceiver) bundle).getVersion();

        String androidId = probe.getAndroidId(context);
        String country = probe.getCountryIso(context);

        List<Locale> locales = new ArrayList<>();
        LocaleList cfgLocale = context.getResources().getConfiguration().getLocales();
        for(int i = 0; i < cfgLocale.size(); i++) {
            locales.add(cfgLocale.get(i));
        }
        // The language comes from the first configured locale only, lowercased. With locales
        // [de_DE, en_US] it is de; with no locales or an empty language it stays null.
        String language = null;
        if (!locales.isEmpty()) {
            String lng = locales.get(0).getLanguage();
            if (!StringUtils.isEmpty(lng)) {
                language = lng.toLowerCase(Locale.ROOT);
            }
        }
        DeviceIdentity user = new DeviceIdentity(androidId, advertiserId, trackingId, trackingProvider, country, language, userId, installId);

        NetworkType networkType = probe.getNetworkType(context);
        OsInfo osInfo = new OsInfo(Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
        DeviceInfo deviceInfo = new DeviceInfo(networkType, osInfo);

        UserEventRecord[] recordedEvents = new UserEventRecord[events.size()];
        int g = 0;
        for (PendingEvent event: events) {
            // Each record keeps the event's own id and happenedAt, plus the name's name, category,
            // element and action parts.
            recordedEvents[g++] = new UserEventRecord(event.eventId, event.event.getName().getName(), event.event.getName().getCategory(), event.event.getName().getElement(), event.event.getName().getAction(), event.event.getDimensions(), event.event.getValue(), event.event.getUnit(), event.event.getCurrency(), event.happenedAt);
        }

        return new PublishRequest(appInfo, sdkInfo, bundleVersion, user, deviceInfo, recordedEvents);
    }
}
