/*
 * Empty final class with no members, state or behavior.
 */
package app.calendar;

public final class CalendarStyleMarker2 {
}
