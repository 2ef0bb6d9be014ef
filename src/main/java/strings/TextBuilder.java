package strings;

import enums.EnumUtils;

import org.bouncycastle.bcpg.sig.KeyFlags;

/**
 * Starts of string building: a builder holding two values, or three values joined as text.
 */
public final class TextBuilder {

    private TextBuilder() {
    }

    /**
     * A builder that holds first and then second, for the caller to append to.
     */
    public static StringBuilder concatBuilder(Object first, Object second) {
        return new StringBuilder(String.valueOf(first)).append(second);
    }

    public static String concat(Object first, Object second, Object third) {
        return concatBuilder(first, second).append(third).toString();
    }

    /**
     * The screen request types passed under key_request_type, in order, as EnumUtils values (1 to
     * 38); an intent passes the ordinal, the highest in use being 37.
     */
    public static int[] typeValues() {
        return EnumUtils.values(38);
    }

    /**
     * The key flag bit of an OpenPGP key flag kind, in the order certify, sign, encrypt
     * communications, encrypt storage, split, authenticate, shared (BouncyCastle's KeyFlags).
     */
    public static int keyFlag(int kind) {
        return KEY_FLAGS[kind];
    }

    private static final int[] KEY_FLAGS = {KeyFlags.CERTIFY_OTHER, KeyFlags.SIGN_DATA, KeyFlags.ENCRYPT_COMMS,
            KeyFlags.ENCRYPT_STORAGE, KeyFlags.SPLIT, KeyFlags.AUTHENTICATION, KeyFlags.SHARED};
}
