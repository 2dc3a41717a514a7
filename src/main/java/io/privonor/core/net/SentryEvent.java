/*
 * Builds one event from a level, optional breadcrumbs, an optional message and an optional
 * throwable, and turns it into a JSON object. The constructor gathers user and device context from
 * the client context at once, so both reflect the moment of creation. The exception chain is
 * captured at the same time. The JSON gets identity, timing and platform keys first, then each
 * optional part only when it is present.
 */
package io.privonor.core.net;

import io.privonor.sdk.Sentry;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SentryEvent implements JsonObjectConvertible {
    public final String platform;
    public LogLevel level;
    public User user;
    /**
     * Random for each event, and written without dashes as 32 lowercase hex characters.
     */
    public final UUID eventId = UUID.randomUUID();
    /**
     * Whole seconds since the epoch, truncated.
     */
    public final long timestamp = System.currentTimeMillis() / 1000;
    public final SdkInfo sdk = new SdkInfo();
    public Map<String, String> tags = new HashMap<>();
    public String logger;
    public String release;
    public Map<String, String> tagMap;
    public String serverName;
    public String environment;
    public EventBatch breadcrumbs;
    public DeviceInfoBatch contexts;
    public ExceptionInfo exception;
    public Message message;

    /**
     * The context must not be null, since User reads storage from it. A null breadcrumbs
     * collection or throwable leaves that field null and its key out of the JSON.
     */
    public SentryEvent(ClientContext context, LogLevel level, Collection<Breadcrumb> breadcrumbs, Message message, Throwable throwable) {
        this.platform = "java";
        this.level = level;
        // The logger name is the canonical name of the Sentry class, whichever class raised the
        // event.
        this.logger = Sentry.class.getCanonicalName();
        this.release = "2.0.7";
        // tagMap is the same map as tags, so tags that callers add later are sent.
        this.tagMap = this.tags;
        this.serverName = "https://prod.privonor.zone";
        this.environment = "production";
        if (breadcrumbs != null) {
            this.breadcrumbs = new EventBatch(breadcrumbs);
        }
        this.user = new User(context);
        this.contexts = new DeviceInfoBatch(context);
        if (throwable != null) {
            this.exception = new ExceptionInfo(throwable);
        }
        this.message = message;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        // For example, a UUID of 123e4567-e89b-12d3-a456-426614174000 is written as
        // 123e4567e89b12d3a456426614174000.
        JSONObject event = new JSONObject().put("event_id", this.eventId.toString().replace("-", "")).put("timestamp", this.timestamp).put("platform", this.platform);
        LogLevel logLevel = this.level;
        if (logLevel != null) {
            // The level is written in its toString form; a level set to null after construction
            // leaves the key out.
            event.put("level", logLevel.toString());
        }
        String logger = this.logger;
        if (logger != null && !SentryReporter.isNullOrEmpty(logger)) {
            event.put("logger", this.logger);
        }
        if (!SentryReporter.isNullOrEmpty((String) null)) {
            event.put("transaction", null);
        }
        String serverName = this.serverName;
        if (serverName != null && !SentryReporter.isNullOrEmpty(serverName)) {
            event.put("server_name", this.serverName);
        }
        String release = this.release;
        if (release != null && !SentryReporter.isNullOrEmpty(release)) {
            event.put("release", this.release);
        }
        if (!SentryReporter.isNullOrEmpty((String) null)) {
            event.put("dist", null);
        }
        Map<String, String> tagMap = this.tagMap;
        // Tags are written only when the shared map holds entries, so an empty map adds no key.
        if (tagMap != null && !tagMap.isEmpty()) {
            event.put("tags", SentryReporter.mapToJson(this.tagMap));
        }
        String environment = this.environment;
        if (environment != null && !SentryReporter.isNullOrEmpty(environment)) {
            event.put("environment", this.environment);
        }
        if (!SentryReporter.isNullOrEmpty((Map<String, String>) null)) {
            event.put("modules", SentryReporter.mapToJson(null));
        }
        if (!SentryReporter.isNullOrEmpty((Map<String, String>) null)) {
            event.put("extra", SentryReporter.mapToJson(null));
        }
        SdkInfo sdkInfo = this.sdk;
        // sdk is final and set at construction, so this branch always writes SdkInfo's constant
        // name and version.
        if (sdkInfo != null) {
            event.put("sdk", sdkInfo.toJsonObject());
        }
        ExceptionInfo exceptionInfo = this.exception;
        if (exceptionInfo != null) {
            event.put("exception", exceptionInfo.toJsonObject());
        }
        EventBatch eventBatch = this.breadcrumbs;
        // A batch with no events is left out rather than sent as an empty breadcrumbs object.
        if (eventBatch != null && !eventBatch.events.isEmpty()) {
            event.put("breadcrumbs", this.breadcrumbs.toJsonObject());
        }
        Message message = this.message;
        if (message != null) {
            event.put("message", message.toJsonObject());
        }
        User user = this.user;
        if (user != null) {
            event.put("user", user.toJsonObject());
        }
        DeviceInfoBatch deviceInfoBatch = this.contexts;
        if (deviceInfoBatch != null) {
            event.put("contexts", deviceInfoBatch.toJsonObject());
        }
        return event;
    }
}
