package com.talvato.android.quinoa.lib.placedetermination.visitevent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.visit.DetectType;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to manage access within the visit events table
 */
public class VisitEventsManager {

  /**
   * Every public method opens the helper, works on it, then calls closeConnection unconditionally.
   * That close also runs when the open returned false.
   */
  private static final Tracer TRACER = new Tracer("VisitEventsManager");

  private VisitEventsDatabaseHelper databaseHelper;

  public VisitEventsManager(Context context) {
    databaseHelper = VisitEventsDatabaseHelper.getInstance(context);
  }

  /**
   * Add a new visit event
   * @param visitEvent the visit event to add
   */
  public void addVisitEvent(VisitEvent visitEvent) {
    // A failed open skips the insert silently; no error reaches the caller.
    TRACER.trace("Inserting visit event: " + visitEvent);

    ContentValues values = toContentValues(visitEvent);
    if (databaseHelper.openForReading()) {
      databaseHelper.insert(values);
    }
    databaseHelper.closeConnection();
  }

  /**
   * Update an existing visit event
   * @param visitEvent the visit event to update
   * @return true if the visit event was updated
   */
  public boolean updateVisitEvent(VisitEvent visitEvent) {
    ContentValues updateValues = toContentValues(visitEvent);

    // COLUMNS[11] is the correlation id column, per toContentValues. Every row sharing that id is
    // overwritten, and details must be non-null.
    String whereClause = VisitEventsTable.COLUMNS[11] + " = ?";
    String[] whereArgs = new String[]{visitEvent.getDetails().getCorrelationId()};
    long rowsAffected = databaseHelper.openForReading()
        ? databaseHelper.update(updateValues, whereClause, whereArgs)
        : 0l;

    // close the database connection once this method is finished
    databaseHelper.closeConnection();

    // False both when the database could not be opened and when no row had that correlation id.
    return rowsAffected > 0l;
  }

  /**
   * Get the list of all the available visit events
   * @return list of available visit events
   */
  public List<VisitEvent> getAllVisitEvents() {
    List<VisitEvent> list = new ArrayList<>();
    if (databaseHelper.openForReading()) {
      Cursor cursor = databaseHelper.query(null, null, null, null, null);
      addToList(list, cursor);
    }
    databaseHelper.closeConnection();
    return list;
  }

  /**
   * Get the list of all the real (non-verification) visit events, oldest first
   * @return list of available visit events
   */
  public List<VisitEvent> getRealVisitEvents() {
    // COLUMNS[12] holds the detect type. In SQL a NULL compared with != is not true, so rows with
    // no detect type are excluded too.
    String selection = VisitEventsTable.COLUMNS[12] + " != ?";
    String[] selectionArgs = new String[] {"verification"};
    String sortOrder = VisitEventsTable.COLUMNS[3] + " ASC";
    List<VisitEvent> list = new ArrayList<>();

    if (databaseHelper.openForReading()) {
      Cursor cursor = databaseHelper.query(selection, selectionArgs, null, sortOrder, null);
      addToList(list, cursor);
    }
    databaseHelper.closeConnection();
    return list;
  }

  /**
   * Get the list of all the available visits within a given number of days
   * @param days the number of days to test for available visits
   * @return list of available visits within the given number of days
   */
  public List<VisitEvent> getVisitEventsWithinNumberOfDays(int days) {
    // No sort order is given, so rows come back in whatever order the database returns.
    String selection = VisitEventsTable.COLUMNS[3] + " >= ? AND " +
        VisitEventsTable.COLUMNS[12] + " IN (?, ?)";
    // The window starts at the current time minus the given number of days. Only rows at or after
    // that instant match.
    long startTime = System.currentTimeMillis() - TimeConstants.DAY.numMs(days);
    String[] selectionArgs = new String[] {String.valueOf(startTime), DetectType.LOCATION.description()};
    List<VisitEvent> list = new ArrayList<>();
    if (databaseHelper.openForReading()) {
      Cursor cursor = databaseHelper.query(selection, selectionArgs, null, null, null);
      addToList(list, cursor);
    }
    databaseHelper.closeConnection();

    TRACER.trace("Loaded last visit events: " + list.size());
    return list;
  }

  /**
   * Get the list of all the available visits within a given number of hours
   * @param hours the number of hours to test for available visits
   * @return list of available visits within the given number of hours
   */
  public List<VisitEvent> getVisitEventsWithinNumberOfHours(int hours) {
    String selection = VisitEventsTable.COLUMNS[3] + " >= ? AND " +
                       VisitEventsTable.COLUMNS[12] + " != ?";
    // With hours = 0 the window starts now, so only events stamped at or after this call are
    // returned.
    long startTime = System.currentTimeMillis() - TimeConstants.HOUR.numMs(hours);
    String[] selectionArgs = new String[] {String.valueOf(startTime), "verification"};
    String sortOrder = VisitEventsTable.COLUMNS[3] + " ASC";
    List<VisitEvent> list = new ArrayList<>();

    if (databaseHelper.openForReading()) {
      Cursor cursor = databaseHelper.query(selection, selectionArgs, null, sortOrder, null);
      addToList(list, cursor);
    }
    databaseHelper.closeConnection();

    TRACER.trace("Loaded visit events within " + hours + " hours: " + list.size());
    return list;
  }

  /**
   * Get the first visit that matches the given correlation ID if there is one
   * @param correlationId the correlation id used to associate a combined visit
   * @return the visit or null if one doesn't exist
   */
  public VisitEvent getVisitEventByCorrelationId(String correlationId) {
    // No sort order is given, so when several rows share the id, the one returned depends on
    // database order.
    String selection = VisitEventsTable.COLUMNS[11] + " = ?";
    String[] selectionArgs = new String[] {correlationId};
    List<VisitEvent> list = new ArrayList<>();

    if (databaseHelper.openForReading()) {
      Cursor cursor = databaseHelper.query(selection, selectionArgs, null, null, null);
      addToList(list, cursor);
    }
    databaseHelper.closeConnection();
    return !list.isEmpty() ? list.get(0) : null;
  }

  /**
   * Remove all visit events that didn't occur within the specified amount of days
   * @param numberOfDays the number of days of visit events to keep
   * @return the number of affected rows
   */
  public int removeVisitEventsOlderThanNumberOfDays(int numberOfDays) {
    // The comparison is strict: a row stamped exactly at the cutoff is kept. A value of 0 removes
    // everything older than now.
    String selection = VisitEventsTable.COLUMNS[3] + " < ?";
    long oldestTime = System.currentTimeMillis() - TimeConstants.DAY.numMs(numberOfDays);
    String[] selectionArgs = new String[] {String.valueOf(oldestTime)};
    int numberOfRowsDeleted = 0;
    if (databaseHelper.openForWriting()) {
      numberOfRowsDeleted = databaseHelper.delete(selection, selectionArgs);
    }
    databaseHelper.closeConnection();

    TRACER.trace("Removed old visit events: " + numberOfRowsDeleted);
    return numberOfRowsDeleted;
  }

  /**
   * Remove all visit events
   * @return the number of affected rows
   */
  public int removeAllVisitEvents() {
    int numberOfRowsDeleted = 0;
    if (databaseHelper.openForWriting()) {
      numberOfRowsDeleted = databaseHelper.delete(null, null);
    }
    databaseHelper.closeConnection();

    TRACER.trace("Removed visit events: " + numberOfRowsDeleted);
    return numberOfRowsDeleted;
  }

  /**
   * Adds the visits read from the cursor to the list and closes the cursor
   * @param list list to populate
   * @param cursor cursor to retrieve visits from
   */
  private void addToList(List<VisitEvent> list, Cursor cursor) {
    // Cursor positions 1 to 14 must line up with COLUMNS[1..14] as written in toContentValues.
    // Position 0 is never read. An empty or null cursor leaves the list unchanged.
    if (cursor != null && cursor.moveToFirst()) {
      do {
        // getDouble yields 0 for a NULL column. A stored coordinate of exactly 0.0 therefore comes
        // back as null, the same as a missing one.
        double latitudeValue = cursor.getDouble(5);
        double longitudeValue = cursor.getDouble(6);

        VisitDetails details = new VisitDetails(
                latitudeValue != 0 ? latitudeValue : null, // Boxes the value, null when nothing was stored
                longitudeValue != 0 ? longitudeValue : null, // Boxes the value, null when nothing was stored
                cursor.getString(7),
                cursor.getString(8),
                cursor.getString(9),
                cursor.getString(10),
                cursor.getString(11),
                cursor.getString(12),
                cursor.getString(13),
                cursor.getString(14));

        VisitEvent visitEvent = new VisitEvent(
            cursor.getString(1),
            cursor.getInt(2),
            cursor.getLong(3),
            cursor.getLong(4),
            details);

        list.add(visitEvent);
      } while (cursor.moveToNext());
    }

    // The cursor is closed here, on both the filled and the empty path, so callers must not touch
    // it afterwards.
    if (cursor != null && !cursor.isClosed()) {
      cursor.close();
    }
  }

  /**
   * Convert the given visit event into a format suitable for the database
   * @param visitEvent visit event to convert
   * @return content values for the given visit event
   */
  private ContentValues toContentValues(VisitEvent visitEvent){
    // details must be non-null; each of its getters is called unguarded.
    VisitDetails details = visitEvent.getDetails();

    ContentValues values = new ContentValues();
    values.put(VisitEventsTable.COLUMNS[1], visitEvent.getEventId());
    values.put(VisitEventsTable.COLUMNS[2], visitEvent.getEventType());
    values.put(VisitEventsTable.COLUMNS[3], visitEvent.getEventTime());
    values.put(VisitEventsTable.COLUMNS[4], visitEvent.getSecondsFromGmt());

    // Null values from details are stored as SQL NULL.
    values.put(VisitEventsTable.COLUMNS[5], details.getLatitude());
    values.put(VisitEventsTable.COLUMNS[6], details.getLongitude());
    values.put(VisitEventsTable.COLUMNS[7], details.getAccuracy());
    values.put(VisitEventsTable.COLUMNS[8], details.getType());
    values.put(VisitEventsTable.COLUMNS[9], details.getArrivalTime());
    values.put(VisitEventsTable.COLUMNS[10], details.getDepartureTime());
    values.put(VisitEventsTable.COLUMNS[11], details.getCorrelationId());
    values.put(VisitEventsTable.COLUMNS[12], details.getDetectType());
    values.put(VisitEventsTable.COLUMNS[13], details.getLabel());
    values.put(VisitEventsTable.COLUMNS[14], details.getUserNote());
    return values;
  }
}
