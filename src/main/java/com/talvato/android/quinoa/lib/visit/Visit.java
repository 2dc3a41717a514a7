/*
 * Holds a single detected visit as an immutable-looking value that can be passed through an
 * Android Parcel. It has an id, optional coordinates with accuracy, three timestamps, correlation
 * ids and a detect type. Which constructor is called fixes the visit type: one with a departure
 * time gives DEPARTURE, and one without gives ARRIVAL and stores the epoch-zero sentinel as its
 * departure. getLocation turns the coordinates into a Location only when all three are present,
 * and picks its time by checking that sentinel. Parcel writing and reading must keep the same
 * field order, and equals and hashCode cover every field.
 */
package com.talvato.android.quinoa.lib.visit;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.Date;

public class Visit implements Parcelable {

    /**
     * Epoch-zero marker for "no departure". A departure that really is 0 ms is treated as absent
     * by getLocation. A parcel round trip keeps the marker, since 0 is written and read back as an
     * equal Date.
     */
    static final Date EMPTY_DATE = new Date(0);

    /**
     * All three timestamps are milliseconds since the epoch, each wrapped in a new Date; the type
     * is fixed to DEPARTURE.
     */
    public Visit(long id, Double latitude, Double longitude, Float accuracy, long arrivalDate, long departureDate, long eventDate, String correlationId, String parentCorrelationId, DetectType detectType) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.arrivalDate = new Date(arrivalDate);
        this.departureDate = new Date(departureDate);
        this.eventDate = new Date(eventDate);
        this.visitType = VisitType.DEPARTURE;
        this.correlationId = correlationId;
        this.parentCorrelationId = parentCorrelationId;
        this.detectType = detectType;
    }

    /**
     * Arrival form: there is no departure argument, so departureDate is set to EMPTY_DATE and the
     * type is fixed to ARRIVAL.
     */
    public Visit(long id, Double latitude, Double longitude, Float accuracy, long arrivalDate, long eventDate, String correlationId, String parentCorrelationId, DetectType detectType) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.arrivalDate = new Date(arrivalDate);
        this.departureDate = EMPTY_DATE;
        this.eventDate = new Date(eventDate);
        this.visitType = VisitType.ARRIVAL;
        this.correlationId = correlationId;
        this.parentCorrelationId = parentCorrelationId;
        this.detectType = detectType;
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field in one without the
     * other shifts every later read. The enum values are read by name, so valueOf throws if a name
     * is unknown or null.
     */
    public Visit(Parcel parcel) {
        this.id = parcel.readLong();
        // Boxed values go through readSerializable so that a null coordinate or accuracy survives
        // the trip.
        this.latitude = (Double) parcel.readSerializable();
        this.longitude = (Double) parcel.readSerializable();
        this.accuracy = (Float) parcel.readSerializable();
        this.arrivalDate = new Date(parcel.readLong());
        this.departureDate = new Date(parcel.readLong());
        this.eventDate = new Date(parcel.readLong());
        this.visitType = VisitType.valueOf(parcel.readString());
        this.correlationId = parcel.readString();
        this.parentCorrelationId = parcel.readString();
        this.detectType = DetectType.valueOf(parcel.readString());
    }

    public long getId() {
        return id;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public Date getArrivalDate() {
        return arrivalDate;
    }

    public Date getDepartureDate() {
        return departureDate;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public VisitType getVisitType() {
        return visitType;
    }

    public void setVisitType(VisitType visitType) {
        this.visitType = visitType;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public String getParentCorrelationId() {
        return parentCorrelationId;
    }

    public DetectType getDetectType() {
        return detectType;
    }

    /**
     * A Location needs all three values, so one missing value is enough to make getLocation return
     * null.
     */
    public boolean hasLocationData() {
        return latitude != null && longitude != null && accuracy != null;
    }

    @Nullable
    public Location getLocation() {
        if (hasLocationData()) {
            Location location = new Location("visit");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(accuracy);

            // Example: departure 5000 ms and arrival 2000 ms give a time of 5000. An arrival-only
            // visit holds departure 0, so its time is 2000.
            if (!departureDate.equals(EMPTY_DATE)) {
                location.setTime(departureDate.getTime());
            } else {
                location.setTime(arrivalDate.getTime());
            }
            return location;
        } else {
            return null;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Dates are flattened to their millisecond values here; constructor Visit(Parcel) wraps
        // them back into new Date objects.
        parcel.writeLong(id);
        parcel.writeSerializable(latitude);
        parcel.writeSerializable(longitude);
        parcel.writeSerializable(accuracy);
        parcel.writeLong(arrivalDate.getTime());
        parcel.writeLong(departureDate.getTime());
        parcel.writeLong(eventDate.getTime());
        // Enums are written by name; writing throws NullPointerException if visitType or
        // detectType is null.
        parcel.writeString(visitType.name());
        parcel.writeString(correlationId);
        parcel.writeString(parentCorrelationId);
        parcel.writeString(detectType.name());
    }

    public static final Creator<Visit> CREATOR = new Creator<Visit>() {
        public Visit createFromParcel(Parcel parcel) {
            return new Visit(parcel);
        }

        public Visit[] newArray(int size) {
            return new Visit[size];
        }
    };

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves. Then each field is
        // mixed in with factor 31, in the same order that equals compares them, and null fields
        // add 0.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (accuracy != null ? accuracy.hashCode() : 0);
        result = 31 * result + (arrivalDate != null ? arrivalDate.hashCode() : 0);
        result = 31 * result + (departureDate != null ? departureDate.hashCode() : 0);
        result = 31 * result + (eventDate != null ? eventDate.hashCode() : 0);
        result = 31 * result + (visitType != null ? visitType.hashCode() : 0);
        result = 31 * result + (correlationId != null ? correlationId.hashCode() : 0);
        result = 31 * result + (parentCorrelationId != null ? parentCorrelationId.hashCode() : 0);
        result = 31 * result + (detectType != null ? detectType.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison, so an instance of any subclass is never equal to a plain Visit.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Visit visit = (Visit) o;

        if (id != visit.id) {
            return false;
        }
        if (latitude != null ? !latitude.equals(visit.latitude) : visit.latitude != null) {
            return false;
        }
        if (longitude != null ? !longitude.equals(visit.longitude) : visit.longitude != null) {
            return false;
        }
        if (accuracy != null ? !accuracy.equals(visit.accuracy) : visit.accuracy != null) {
            return false;
        }
        if (arrivalDate != null ? !arrivalDate.equals(visit.arrivalDate) : visit.arrivalDate != null) {
            return false;
        }
        if (departureDate != null ? !departureDate.equals(visit.departureDate) : visit.departureDate != null) {
            return false;
        }
        if (eventDate != null ? !eventDate.equals(visit.eventDate) : visit.eventDate != null) {
            return false;
        }
        // Enum constants are singletons, so identity comparison is enough for both enum fields.
        if (visitType != visit.visitType) {
            return false;
        }
        if (correlationId != null ? !correlationId.equals(visit.correlationId) : visit.correlationId != null) {
            return false;
        }
        if (parentCorrelationId != null ? !parentCorrelationId.equals(visit.parentCorrelationId) : visit.parentCorrelationId != null) {
            return false;
        }
        return detectType == visit.detectType;

    }

    @Override
    public String toString() {
        return "Visit{" +
                "id=" + id +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", accuracy=" + accuracy +
                ", arrivalDate=" + arrivalDate +
                ", departureDate=" + departureDate +
                ", eventDate=" + eventDate +
                ", visitType=" + visitType +
                ", correlationId='" + correlationId + '\'' +
                ", parentCorrelationId='" + parentCorrelationId + '\'' +
                ", detectType=" + detectType +
                '}';
    }

    private final long id;
    private final Double latitude;
    private final Double longitude;
    private final Float accuracy;
    private final Date arrivalDate;
    private final Date departureDate;
    private final Date eventDate;
    /**
     * The only mutable field; changing it through setVisitType changes equals and hashCode, so a
     * Visit should not be changed while stored in a hash-based collection.
     */
    private VisitType visitType;
    private final String correlationId;
    private final String parentCorrelationId;
    private final DetectType detectType;
}
