package com.rensator.android.library.storage.converters;

import java.util.Locale;

import app.model.ChatType;

/**
 * Stores a ChatType as its lower-case name (GROUP as "group"), the form queries compare with.
 */
public class ChatTypeConverter {

    public String convertToDatabaseValue(final ChatType entityProperty) {
        return entityProperty == null ? null : entityProperty.name().toLowerCase(Locale.ROOT);
    }
}
