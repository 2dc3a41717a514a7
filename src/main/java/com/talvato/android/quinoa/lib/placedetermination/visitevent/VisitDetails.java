/*
 * Holds the location and timing payload of one visit, nested inside VisitEvent under its "details"
 * key. Six fields carry Gson serialized names. The four marked @Exclude hold the correlation ID,
 * detect type, label and note, which VisitEventsManager still writes to and reads from table
 * columns. The constructor sets every field, and setters change only the correlation ID, label and
 * note afterward. equals and hashCode cover all ten fields.
 */
package com.talvato.android.quinoa.lib.placedetermination.visitevent;

import com.google.gson.annotations.SerializedName;
import com.talvato.android.quinoa.lib.helpers.gson.Exclude;

import java.io.Serializable;

public class VisitDetails implements Serializable {
  /**
   * Coordinates are boxed so that a missing value can be null. When VisitEventsManager reads a row
   * back, a stored 0.0 also becomes null.
   */
  @SerializedName("latitude")
  private Double latitude;
  @SerializedName("longitude")
  private Double longitude;
  @SerializedName("accuracy")
  private String accuracy;
  @SerializedName("type")
  private String type;
  /**
   * Kept as text, so equals compares the strings exactly.
   */
  @SerializedName("arrival")
  private String  arrivalTime;
  @SerializedName("departure")
  private String departureTime;
  /**
   * VisitEventsManager matches rows on this value in updateVisitEvent and
   * getVisitEventByCorrelationId, so changing it through setCorrelationId changes which stored row
   * an update reaches.
   */
  @Exclude
  private String correlationId;
  @Exclude
  private String detectType;
  @Exclude
  private String label;
  @Exclude
  private String userNote;

  public VisitDetails(Double latitude, Double longitude, String accuracy, String type, String arrivalTime, String departureTime,
                      String correlationId, String detectType, String label, String userNote) {
    this.latitude = latitude;
    this.longitude = longitude;
    this.accuracy = accuracy;
    this.type = type;
    this.arrivalTime = arrivalTime;
    this.departureTime = departureTime;
    this.correlationId = correlationId;
    this.detectType = detectType;
    this.label = label;
    this.userNote = userNote;
  }

  public Double getLatitude() {
    return latitude;
  }

  public Double getLongitude() {
    return longitude;
  }

  public String getAccuracy() {
    return accuracy;
  }

  public String getType() {
    return type;
  }

  public String getArrivalTime() {
    return arrivalTime;
  }

  public String getDepartureTime() {
    return departureTime;
  }

  public String getCorrelationId() {
    return correlationId;
  }

  /**
   * Changing this, the label or the note alters hashCode, so do not mutate an instance while it
   * sits in a hash-based set or is used as a map key.
   */
  public void setCorrelationId(String correlationId) {
    this.correlationId = correlationId;
  }

  public String getDetectType() {
    return detectType;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getUserNote() {
    return userNote;
  }

  public void setUserNote(String userNote) {
    this.userNote = userNote;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    VisitDetails that = (VisitDetails) o;

    // Each field is compared null-safely: two nulls match, and a null never matches a non-null.
    // Double.equals makes 0.0 and -0.0 unequal.
    if (latitude != null ? !latitude.equals(that.latitude) : that.latitude != null) return false;
    if (longitude != null ? !longitude.equals(that.longitude) : that.longitude != null) return false;
    if (accuracy != null ? !accuracy.equals(that.accuracy) : that.accuracy != null) return false;
    if (type != null ? !type.equals(that.type) : that.type != null) return false;
    if (arrivalTime != null ? !arrivalTime.equals(that.arrivalTime) : that.arrivalTime != null) return false;
    if (departureTime != null ? !departureTime.equals(that.departureTime) : that.departureTime != null) return false;
    if (correlationId != null ? !correlationId.equals(that.correlationId) : that.correlationId != null) return false;
    if (detectType != null ? !detectType.equals(that.detectType) : that.detectType != null) return false;
    if (label != null ? !label.equals(that.label) : that.label != null) return false;
    return userNote != null ? userNote.equals(that.userNote) : that.userNote == null;
  }

  @Override
  public int hashCode() {
    // Folds the fields in the same order as equals, multiplying by 31 and adding 0 for null. For
    // example, with only label "a" (hash 97) set, the result is 97 * 31 = 3007.
    int result = latitude != null ? latitude.hashCode() : 0;
    result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
    result = 31 * result + (accuracy != null ? accuracy.hashCode() : 0);
    result = 31 * result + (type != null ? type.hashCode() : 0);
    result = 31 * result + (arrivalTime != null ? arrivalTime.hashCode() : 0);
    result = 31 * result + (departureTime != null ? departureTime.hashCode() : 0);
    result = 31 * result + (correlationId != null ? correlationId.hashCode() : 0);
    result = 31 * result + (detectType != null ? detectType.hashCode() : 0);
    result = 31 * result + (label != null ? label.hashCode() : 0);
    result = 31 * result + (userNote != null ? userNote.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Includes the @Exclude fields, and VisitEventsManager traces this text on each insert.
    return "VisitDetails{" +
        "latitude=" + latitude +
        ", longitude=" + longitude +
        ", accuracy='" + accuracy + '\'' +
        ", type='" + type + '\'' +
        ", arrivalTime='" + arrivalTime + '\'' +
        ", departureTime='" + departureTime + '\'' +
        ", correlationId='" + correlationId + '\'' +
        ", detectType='" + detectType + '\'' +
        ", label='" + label + '\'' +
        ", userNote='" + userNote + '\'' +
        '}';
  }
}
