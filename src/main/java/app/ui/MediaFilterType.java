/*
 * Lists the media categories a filter can select, from ALL to TEXT.
 */
package app.ui;

public enum MediaFilterType {
    ALL,
    IMAGES,
    VIDEOS,
    AUDIO,
    DOCUMENTS,
    PDF,
    SPREADSHEETS,
    TEXT
}
