package app.tasks2;

/**
 * What a font provider answered: statusCode 0 with the fonts it offers, or 1 when the provider
 * is not the trusted one (its package or signature does not match the request).
 */
public final class FontFamilyResult {

    public final int statusCode;
    public final FontInfo[] fonts;

    public FontFamilyResult(int statusCode, FontInfo[] fonts) {
        this.statusCode = statusCode;
        this.fonts = fonts;
    }
}
