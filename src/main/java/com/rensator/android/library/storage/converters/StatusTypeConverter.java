package com.rensator.android.library.storage.converters;

import java.util.Locale;

import app.model.StatusType;

/**
 * Stores a StatusType as its lower-case name (ONLINE as "online"), the form queries compare with.
 */
public class StatusTypeConverter {

    public String convertToDatabaseValue(final StatusType entityProperty) {
        return entityProperty == null ? null : entityProperty.name().toLowerCase(Locale.ROOT);
    }
}
