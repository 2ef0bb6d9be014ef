package com.rensator.android.library.storage.converters;

import java.util.Locale;

import types.PayloadType;

/**
 * Stores a PayloadType as its lower-case name (REQUEST as "request"), the form queries compare with.
 */
public class PayloadTypeConverter {

    public String convertToDatabaseValue(final PayloadType entityProperty) {
        return entityProperty == null ? null : entityProperty.name().toLowerCase(Locale.ROOT);
    }
}
