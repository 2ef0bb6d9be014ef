package com.rensator.android.library.storage.converters;

import java.util.Locale;

import app.model.VerificationType;

/**
 * Stores a VerificationType as its lower-case name (USER as "user"), the form queries compare with.
 */
public class VerificationTypeConverter {

    public String convertToDatabaseValue(final VerificationType entityProperty) {
        return entityProperty == null ? null : entityProperty.name().toLowerCase(Locale.ROOT);
    }
}
