/*
 * Loads one typeface when called, by passing the stored name, context, request and style to
 * FontLoader.getFont, so the load can run as a Callable on another thread.
 */
package app.tasks2;

import android.content.Context;

import app.dispatch.FontRequestSpec;

import java.util.concurrent.Callable;

public final class FontLoadTask implements Callable {

    public final Context context;
    public final FontRequestSpec request;
    public final String name;
    public final int style;

    /**
     * Each index value leads to the same getFont call in loadFont and call, so index does not
     * change the result.
     */
    public final int index;

    public FontLoadTask(String name, Context context, FontRequestSpec request, int style, int index)
    {
        this.index = index;
        this.name = name;
        this.context = context;
        this.request = request;
        this.style = style;
    }

    public final TypefaceResult loadFont()
    {
        TypefaceResult typeface;
        switch (index)
        {
            case 0:
            {

                typeface = FontLoader.getFont(name, context, request, style);
                return typeface;
            }
            default:
            {

                typeface = FontLoader.getFont(name, context, request, style);
                return typeface;
            }
        }
    }

    /**
     * Returns the TypefaceResult from loadFont, typed as Object to fit the raw Callable interface.
     */
    @Override
    public final Object call()
    {
        switch (index)
        {
            case 0:
            {

                TypefaceResult typeface = loadFont();
                return typeface;
            }
            default:
            {

                TypefaceResult typeface = loadFont();


                return typeface;
            }
        }
    }
}
