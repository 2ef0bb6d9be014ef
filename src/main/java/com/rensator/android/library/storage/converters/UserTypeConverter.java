package com.rensator.android.library.storage.converters;

import java.util.Locale;

import app.model.UserType;

/**
 * Stores a UserType as its lower-case name (COWORKER as "coworker"), the form queries compare with.
 */
public class UserTypeConverter {

    public String convertToDatabaseValue(final UserType entityProperty) {
        return entityProperty == null ? null : entityProperty.name().toLowerCase(Locale.ROOT);
    }
}
