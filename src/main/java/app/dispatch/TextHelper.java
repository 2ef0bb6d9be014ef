package app.dispatch;

import android.graphics.Typeface;

/**
 * appcompat's AppCompatTextHelper, reduced to its font loading: a font requested from resources
 * arrives later (BackgroundWorkHelper.postTypeface) and is applied in the text style the view had
 * asked for, while asyncFontPending is still set. The app makes no helper of its own.
 */
public final class TextHelper {
    public int style;
    public boolean asyncFontPending;
    public Typeface fontTypeface;
}
