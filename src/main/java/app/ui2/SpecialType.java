/*
 * Kinds of non-date marker a DateMarkerView can show, each with its own text.
 */
package app.ui2;

public enum SpecialType {
    BEGINNING, UNREAD, NO_RESULTS
}
