/*
 * Layout modes for showing items: grid or list.
 */
package app.ui;

public enum ViewMode {
    GRID,
    LIST
}
