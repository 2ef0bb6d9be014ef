/*
 * Holds the shared state for font loading: a cache of built Typefaces by key, a single-thread
 * executor, and a lock that guards a map of callbacks waiting on each pending key, which
 * CallbackNotifier drains. getFont returns a cached typeface when there is one. Otherwise it
 * fetches font info, reduces the outcome to one status code, and builds and caches a typeface only
 * when that code is 0.
 */
package app.tasks2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import app.dispatch.FontRequestSpec;
import app.messaging.FontFetcher;

import collections.LookupMap;
import collections.LruCachedSet;

import typefaces.TypefaceFactory;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class FontLoader {

    public static final LruCachedSet cache = new LruCachedSet(16);
    public static final Object lock;
    public static final LookupMap pendingCallbacks;

    public static final ThreadPoolExecutor executor;

    static
    {
        FontThreadFactory threadFactory = new FontThreadFactory();

        // Zero core threads, a maximum of one thread and an unbounded queue mean tasks run one at
        // a time in submission order. The thread exits after 10000 ms without work.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 10000, TimeUnit.MILLISECONDS, new LinkedBlockingDeque(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        executor = threadPoolExecutor;
        lock = new Object();
        LookupMap map = new LookupMap();
        pendingCallbacks = map;
    }


    /**
     * Returns a TypefaceResult that holds either a typeface or a status code. The code is -1 when
     * fetching throws NameNotFoundException, -2 when the fetch status is 1, and -3 for any other
     * fetch status. A fetch with no fonts gives 1, a failing font gives the code worked out below,
     * and -3 is returned when fonts were fetched but no typeface could be built.
     */
    public static TypefaceResult getFont(String key, Context context, FontRequestSpec request, int style)
    {
        TypefaceResult sapTypeface = null;

        Typeface typeface = null;

        FontFamilyResult ringBuffer = null;
        // The cache is looked up by key alone, so a hit is returned whatever style is passed.
        typeface = (Typeface)  cache.get( key);
        if( typeface != null){
            sapTypeface = new TypefaceResult(typeface);

        } else {

            try {
                ringBuffer = FontFetcher.fetchFonts(context, request);
            } catch (PackageManager.NameNotFoundException e ) {
                sapTypeface = new TypefaceResult(-1);
                return sapTypeface;
            }

            // 1: no fonts returned, -2 and -3: fetch failed, positive: first failing font's result
            int code ;
            code = 1;
            switch (ringBuffer.statusCode) {


                case 0: {

                    FontInfo[] contents = (FontInfo[]) ringBuffer.fonts;
                    if (contents != null && contents.length != 0) {
                        code = 0;
                        int length = contents.length;
                        // The first non-zero font result decides the code. For example, results
                        // [0, 0, 5] give 5, and [0, -1, 7] give -3 because the negative result
                        // comes first.
                        for (int index = 0; index < length; ++index) {
                            FontInfo font = contents[index];
                            int result = font.resultCode;

                            if (result != 0) {
                                if (result < 0) {
                                    code = -3;
                                } else {
                                    code = result;
                                }
                                break;
                            }
                        }
                    }
                    break;
                }

                case 1: {

                    code = -2;
                    break;
                }

                default:
                    code = -3;
            }
            if (code == 0) {

                FontInfo[] contents = (FontInfo[]) ringBuffer.fonts;
                Typeface man = TypefaceFactory.IMPL.createFromFonts(context, contents, style);


                // Only a built typeface is cached; a null one falls through to the -3 result
                // below.
                if (man != null) {
                    cache.put(key, man);
                    TypefaceResult sapTypeface2 = new TypefaceResult(man);
                    return sapTypeface2;
                }
            } else {

                sapTypeface = new TypefaceResult(code);
                return sapTypeface;
            }

            return new TypefaceResult(-3);
        }




        return sapTypeface;
    }

}
