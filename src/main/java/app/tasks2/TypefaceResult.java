package app.tasks2;

import android.graphics.Typeface;

/**
 * The outcome of loading a font: the typeface with status 0, or no typeface and the failure
 * status (-1 provider package not found, -2 provider failure, -3 no usable font, or the first
 * failing font's own code).
 */
public final class TypefaceResult {

    public final Typeface value;
    public final int status;

    public TypefaceResult(Typeface value) {
        this.value = value;
        this.status = 0;
    }

    public TypefaceResult(int status) {
        this.value = null;
        this.status = status;
    }
}
