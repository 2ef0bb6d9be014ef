package com.rensator.android.library.storage.converters;

import java.util.Locale;

import app.types.ChecksumStatus;

/**
 * Stores a ChecksumStatus as its lower-case name (NO_CHECKSUM as "no_checksum"), the form queries compare with.
 */
public class ChecksumStatusConverter {

    public String convertToDatabaseValue(final ChecksumStatus entityProperty) {
        return entityProperty == null ? null : entityProperty.name().toLowerCase(Locale.ROOT);
    }
}
