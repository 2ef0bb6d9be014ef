/*
 * Two placeholder row kinds: a progress bar and a generic placeholder.
 */
package app.chat.ui;

public enum ListRowPlaceholder
{
    PROGRESS_BAR,
    PLACEHOLDER;

    ListRowPlaceholder() {}
}
