package compat.throwable;

/**
 * The Android SDK level, read once by reflection so that this also loads off Android; null when
 * it cannot be read.
 */
public final class SdkVersionHolder {

    public static final Integer sdkVersion;

    static {
        Integer version = null;
        try {
            Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            if (value instanceof Integer && (Integer) value > 0) {
                version = (Integer) value;
            }
        } catch (Throwable ignored) {
            // not on Android: the level stays unknown
        }
        sdkVersion = version;
    }

    private SdkVersionHolder() {
    }
}
