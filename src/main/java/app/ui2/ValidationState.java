/*
 * Holds one of three states: NONE, VALID or INVALID.
 */
package app.ui2;

public enum ValidationState {
    NONE,
    VALID,
    INVALID
}
