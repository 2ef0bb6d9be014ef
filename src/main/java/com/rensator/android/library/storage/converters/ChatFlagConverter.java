package com.rensator.android.library.storage.converters;

import java.util.Locale;

import app.model.ChatFlag;

/**
 * Stores a ChatFlag as its lower-case name (NONE as "none"), the form queries compare with.
 */
public class ChatFlagConverter {

    public String convertToDatabaseValue(final ChatFlag entityProperty) {
        return entityProperty == null ? null : entityProperty.name().toLowerCase(Locale.ROOT);
    }
}
