package com.rensator.android.library.storage.converters;

import java.util.Locale;

import types.MessageType;

/**
 * Stores a MessageType as its lower-case name (STANDARD as "standard"), the form queries compare with.
 */
public class MessageTypeConverter {

    public String convertToDatabaseValue(final MessageType entityProperty) {
        return entityProperty == null ? null : entityProperty.name().toLowerCase(Locale.ROOT);
    }
}
