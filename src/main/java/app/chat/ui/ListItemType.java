/*
 * Names two row kinds for list items; the enum carries no data or behaviour.
 */
package app.chat.ui;

public enum ListItemType {
	PROGRESS_BAR,
	DIVIDER
}
