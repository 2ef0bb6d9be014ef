/*
 * Names three kinds of list row that carry no data: progress bar, divider and placeholder.
 */
package app.chat.ui;

public enum ChatRowType {
    PROGRESS_BAR,
    DIVIDER,
    PLACEHOLDER
}
