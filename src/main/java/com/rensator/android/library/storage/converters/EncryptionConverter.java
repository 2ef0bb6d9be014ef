package com.rensator.android.library.storage.converters;

import app.media.CipherHelper;

/**
 * Stores a String property encrypted with the app's default key and IV. The same text always
 * gives the same stored value, so queries can match on CipherHelper.encryptDefault of a value.
 */
public class EncryptionConverter {

    public String convertToDatabaseValue(final String entityProperty) {
        return entityProperty == null ? null : CipherHelper.encryptDefault(entityProperty);
    }
}
