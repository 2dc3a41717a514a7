/*
 * Wraps one visit in an envelope of identifiers, event type and timing, with the VisitDetails
 * payload nested under "details". The constructor sets the event fields and details, while the app
 * and user identifiers are attached afterward through setters. VisitEventsManager stores and
 * restores only the constructor fields, so events loaded from its table have null app and user
 * identifiers until they are set again. equals and hashCode include the nested details, so two
 * events differ whenever any detail field differs.
 */
package com.talvato.android.quinoa.lib.placedetermination.visitevent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VisitEvent implements Serializable {
  @SerializedName("app_id")
  private String appId;
  @SerializedName("user_id")
  private String userId;
  @SerializedName("event_id")
  private String eventId;
  @SerializedName("event_type")
  private int eventType;
  /**
   * VisitEventsManager filters and sorts on this value against System.currentTimeMillis(), so it
   * is used as epoch milliseconds.
   */
  @SerializedName("event_time")
  private long eventTime;
  @SerializedName("seconds_from_gmt")
  private long secondsFromGmt;
  @SerializedName("details")
  private VisitDetails details;

  public VisitEvent(String eventId, int eventType, long eventTime, long secondsFromGmt, VisitDetails details) {
    this.eventId = eventId;
    this.eventType = eventType;
    this.eventTime = eventTime;
    this.secondsFromGmt = secondsFromGmt;
    this.details = details;
  }

  public String getEventId() {
    return eventId;
  }

  public int getEventType() {
    return eventType;
  }

  public long getEventTime() {
    return eventTime;
  }

  public long getSecondsFromGmt() {
    return secondsFromGmt;
  }

  public VisitDetails getDetails() {
    return details;
  }

  public String getUserId() {
    return userId;
  }

  /**
   * Setting this or the app ID changes hashCode, so do not set either while the event is held in a
   * hash-based collection.
   */
  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    VisitEvent that = (VisitEvent) o;

    if (eventType != that.eventType) return false;
    if (eventTime != that.eventTime) return false;
    if (secondsFromGmt != that.secondsFromGmt) return false;
    if (eventId != null ? !eventId.equals(that.eventId) : that.eventId != null) return false;
    if (details != null ? !details.equals(that.details) : that.details != null) return false;
    if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
    return appId != null ? appId.equals(that.appId) : that.appId == null;
  }

  @Override
  public int hashCode() {
    int result = eventId != null ? eventId.hashCode() : 0;
    result = 31 * result + eventType;
    // Folds the 64-bit value into an int by XORing its high and low halves, as Long.hashCode does.
    // For example, 1 and 2^32 both fold to 1.
    result = 31 * result + (int) (eventTime ^ (eventTime >>> 32));
    result = 31 * result + (int) (secondsFromGmt ^ (secondsFromGmt >>> 32));
    result = 31 * result + (details != null ? details.hashCode() : 0);
    result = 31 * result + (userId != null ? userId.hashCode() : 0);
    result = 31 * result + (appId != null ? appId.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "VisitEvent{" +
        "eventId='" + eventId + '\'' +
        ", eventType=" + eventType +
        ", eventTime=" + eventTime +
        ", secondsFromGmt=" + secondsFromGmt +
        ", details=" + details +
        ", userId='" + userId + '\'' +
        ", appId='" + appId + '\'' +
        '}';
  }
}
