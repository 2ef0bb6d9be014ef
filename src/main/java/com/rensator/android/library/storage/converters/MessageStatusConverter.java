package com.rensator.android.library.storage.converters;

import java.util.Locale;

import app.model.MessageStatus;

/**
 * Stores a MessageStatus as its lower-case name (QUEUEING as "queueing"), the form queries compare with.
 */
public class MessageStatusConverter {

    public String convertToDatabaseValue(final MessageStatus entityProperty) {
        return entityProperty == null ? null : entityProperty.name().toLowerCase(Locale.ROOT);
    }
}
