package assets;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.zzbn;

import java.util.ArrayList;
import java.util.List;

import app.tasks2.DispatchTask;
import callbacks.ResultCallback;
import suppliers.LazyValue;

/**
 * Play core's asset pack state updates: a session update is applied to the session store off the
 * main thread (DispatchTask kind 21); when it changed a session, the new state goes to the
 * listeners on the main thread (DeferredTask kind 24) and the service is refreshed.
 */
public final class PackStateManager {
    public final PackDatabase database;
    public final LazyValue dialogProvider;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final List<ResultCallback> listeners = new ArrayList<>();

    public PackStateManager(PackDatabase database, LazyValue dialogProvider) {
        this.database = database;
        this.dialogProvider = dialogProvider;
    }

    public void onSessionUpdate(Bundle bundle, zzbn state) {
        new Thread(new DispatchTask(21, state, this, bundle)).start();
    }
}
