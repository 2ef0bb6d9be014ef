// Stands in for androidx lifecycle's ProcessLifecycleOwner, fields as the app reads them: a started
// and b resumed activity counts, c pause sent, d stop sent, f the registry. init(..) follows the
// application's activities; the app's own delayed task (BackgroundTask kind 3) or this stand-in's
// sends pause and stop 700 ms after the last activity pauses, as the real owner does.
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class ProcessLifecycleOwner implements o_2 {
    public static final long TIMEOUT_MS = 700;
    private static final ProcessLifecycleOwner instance = new ProcessLifecycleOwner();

    public int a;
    public int b;
    public boolean c = true;
    public boolean d = true;
    public final r_2 f = new r_2(this);
    private Handler handler;
    private final Runnable delayedPauseRunnable = () -> {
        if (b == 0) {
            c = true;
            f.h(h_2.ON_PAUSE);
        }
        if (a == 0 && c) {
            f.h(h_2.ON_STOP);
            d = true;
        }
    };

    public static ProcessLifecycleOwner get() {
        return instance;
    }

    public static void init(Context context) {
        instance.attach(context);
    }

    void attach(Context context) {
        handler = new Handler(Looper.getMainLooper());
        f.h(h_2.ON_CREATE);
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Only start, resume, pause and stop count for the process.
            }

            @Override
            public void onActivityStarted(Activity activity) {
                a++;
                if (a == 1 && d) {
                    f.h(h_2.ON_START);
                    d = false;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                b++;
                if (b == 1) {
                    if (c) {
                        f.h(h_2.ON_RESUME);
                        c = false;
                    } else {
                        handler.removeCallbacks(delayedPauseRunnable);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                b--;
                if (b == 0) {
                    handler.postDelayed(delayedPauseRunnable, TIMEOUT_MS);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                a--;
                if (a == 0 && c) {
                    f.h(h_2.ON_STOP);
                    d = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                // Saved state does not change the process lifecycle.
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Destroying an activity does not change the process lifecycle.
            }
        });
    }
}
