package com.rensator.android.library.storage.converters;

import java.util.Locale;

import app.types.ChatMemberType;

/**
 * Stores a ChatMemberType as its lower-case name (OWNER as "owner"), the form queries compare with.
 */
public class ChatMemberTypeConverter {

    public String convertToDatabaseValue(final ChatMemberType entityProperty) {
        return entityProperty == null ? null : entityProperty.name().toLowerCase(Locale.ROOT);
    }
}
