package assets;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import callbacks.ResultCallback;
import suppliers.LazyValue;

/**
 * Play core's asset pack state updates, as DispatchTask kind 21 applies one to the session store:
 * when it changed a session, the new state goes to the listeners on the main thread (DeferredTask
 * kind 24) and the service is refreshed. The app makes no manager of its own.
 */
public final class PackStateManager {
    public PackDatabase database;
    public LazyValue dialogProvider;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final List<ResultCallback> listeners = new ArrayList<>();
}
