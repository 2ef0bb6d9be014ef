package app.dispatch;

import android.graphics.Typeface;

/**
 * appcompat's AppCompatTextHelper, reduced to its font loading: a font requested from resources
 * arrives later (BackgroundWorkHelper.postTypeface) and is applied in the text style the view had
 * asked for, while asyncFontPending is still set.
 */
public final class TextHelper {
    public final int style;
    public boolean asyncFontPending;
    public Typeface fontTypeface;

    public TextHelper(int style, boolean asyncFontPending) {
        this.style = style;
        this.asyncFontPending = asyncFontPending;
    }
}
