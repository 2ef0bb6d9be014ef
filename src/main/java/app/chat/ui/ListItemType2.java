/*
 * Two list item kinds: a progress bar and a divider.
 */
package app.chat.ui;

public enum ListItemType2
{

    PROGRESS_BAR,
    DIVIDER;
}
