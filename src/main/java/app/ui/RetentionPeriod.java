/*
 * Five retention periods; their declaration order fixes each constant's ordinal(), from NONE at 0
 * to YEAR at 4.
 */
package app.ui;

public enum RetentionPeriod {
    NONE,
    DAY,
    WEEK,
    MONTH,
    YEAR
}
