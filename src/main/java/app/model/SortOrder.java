package app.model;

/**
 * Order of a list. Stored and chosen by ordinal, so the order of the constants is the order of the sort choices.
 */
public enum SortOrder {
    NAME_ASCENDING,
    NAME_DESCENDING,
    DATE_ASCENDING,
    DATE_DESCENDING,
    USER_TYPE,
    FILE_TYPE,
    RESULT_TYPE,
    UNSORTED
}
