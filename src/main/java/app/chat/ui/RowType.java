/*
 * Distinguishes three row kinds: divider, blank marker and blank thumbnail.
 */
package app.chat.ui;

public enum RowType {
  DIVIDER,
  BLANK_MARKER,
  BLANK_THUMBNAIL
}
