package app.tasks2;

import android.net.Uri;

/**
 * One font file a font provider offers for a query: where to open it, which face of a
 * collection it is, its weight and slant, and the provider's result code (0 usable).
 */
public final class FontInfo {

    public final Uri uri;
    public final int ttcIndex;
    public final int weight;
    public final boolean italic;
    public final int resultCode;

    public FontInfo(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
        this.uri = uri;
        this.ttcIndex = ttcIndex;
        this.weight = weight;
        this.italic = italic;
        this.resultCode = resultCode;
    }
}
