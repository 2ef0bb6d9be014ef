package compat.throwable;

import java.lang.reflect.InvocationTargetException;

import checks.ColorUtils;
import platform.PlatformSupport;

public class ThrowableSuppressionCompat extends PlatformSupport {

    @Override
    public final void addSuppressedCompat(final Throwable cause, final Throwable e) throws IllegalAccessException, InvocationTargetException {
        ColorUtils.checkNotNull(cause, "cause");
        // Throwable.addSuppressed is used directly unless the SDK level is known to be below 19
        if (!(SdkVersionHolder.sdkVersion != null && SdkVersionHolder.sdkVersion < 19)) {
            cause.addSuppressed(e);
        } else {
            super.addSuppressedCompat(cause, e);
        }
    }
}
