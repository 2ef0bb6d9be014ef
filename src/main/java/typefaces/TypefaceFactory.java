package typefaces;

import android.content.Context;
import android.graphics.Typeface;

import app.tasks2.FontInfo;
import collections.LruCachedSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds typefaces from provider fonts; CACHE keeps loaded fonts by key. A font is read by copying
 * it to a temporary file in the cache folder, which is deleted once the typeface is built.
 */
public final class TypefaceFactory {

    public static final TypefaceFactory IMPL = new TypefaceFactory();
    public static final LruCachedSet<String, Typeface> CACHE = new LruCachedSet<>(16);

    /**
     * Takes the font nearest to the style: weight 700 for bold and 400 otherwise, a slant mismatch
     * counting less than one weight step. Null without fonts or when the font cannot be read.
     */
    public Typeface createFromFonts(Context context, FontInfo[] fonts, int style) {
        if (fonts == null || fonts.length == 0) {
            return null;
        }
        int wantedWeight = (style & Typeface.BOLD) != 0 ? 700 : 400;
        boolean wantedItalic = (style & Typeface.ITALIC) != 0;
        FontInfo best = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontInfo font : fonts) {
            int score = Math.abs(font.weight - wantedWeight) * 2 + (font.italic == wantedItalic ? 0 : 1);
            if (score < bestScore) {
                best = font;
                bestScore = score;
            }
        }
        try {
            return createFromStream(context, context.getContentResolver().openInputStream(best.uri));
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    public static Typeface createFromStream(Context context, InputStream input) {
        if (input == null) {
            return null;
        }
        File file = null;
        try {
            file = File.createTempFile("font", ".ttf", context.getCacheDir());
            try (FileOutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            }
            return Typeface.createFromFile(file);
        } catch (IOException | RuntimeException e) {
            // An unreadable or broken font file gives no typeface.
            return null;
        } finally {
            try {
                input.close();
            } catch (IOException ignored) {
            }
            if (file != null) {
                file.delete();
            }
        }
    }
}
