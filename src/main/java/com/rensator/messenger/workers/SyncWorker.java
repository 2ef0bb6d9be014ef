/*
 * Schedules and runs a background job that registers push and connects the ApiClient while a login
 * token exists. scheduleSync builds a work request tagged with the class's simple name, with
 * network constraints and a one-hour delay value, and hands it to the application's work manager;
 * doWork runs each time the job fires. Both methods check AppPreferences.hasToken first. Without a
 * token, they build a b_2 from the same name and 1, pass it to the work manager's l.e, and skip
 * the work.
 */
package com.rensator.messenger.workers;

import android.content.Context;
import android.os.Build;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.rensator.android.library.ApiClient;
import com.rensator.messenger.RensatorApplication;

import app.device.LocationPushManager;
import app.emoji.AppPreferences;
import app.media.MediaUtils;
import app.media.TaskExecutor;

import f1.b_2;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.text.d_2;
import app.text.u_2;
import app.text.v_2;
import app.text.z_2;

import v0.a0_2;

import w7.t_2;

import y6.h_2;
import y6.l_2;

public class SyncWorker extends Worker {

    /**
     * Kept so doWork reads preferences, network state and the ApiClient for this same context.
     */
    public final Context context;

    public SyncWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    public static void scheduleSync(Context context) {
        a0_2 workManager = RensatorApplication.instance.workManager;
        // Without the application's work manager nothing can be scheduled, so the call does
        // nothing.
        if(workManager == null) return;

        if(!AppPreferences.getInstance(context).hasToken()) {
            b_2 runnable = new b_2(workManager, SyncWorker.class.getSimpleName(), 1);
            workManager.l.e(runnable);
            return;
        }

        // Constraint values are passed to d_2 in this order: networkType 2, no battery, storage,
        // charging or idle requirement, and -1 for both content-trigger delays.
        int networkType = 2;
        boolean requiresBatteryNotLow = false;
        boolean requiresStorageNotLow = false;
        boolean requiresCharging = false;
        boolean requiresDeviceIdle = false;
        long contentTriggerUpdateDelayMillis = -1;
        long contentTriggerMaxDelayMillis = -1;
        LinkedHashSet triggers = new LinkedHashSet<>();
        // contentUriTriggers starts as l_2.a and is replaced only when triggers holds entries on
        // API 24 or later.
        Set contentUriTriggers = l_2.a;
        if (Build.VERSION.SDK_INT >= 24) {
            // Copy the triggers into an immutable set
            int size = triggers.size();
            if (size == 1) {
                contentUriTriggers = Collections.singleton(
                        triggers instanceof List ? ((List) triggers).get(0) : triggers.iterator().next());
            } else if (size != 0) {
                LinkedHashSet copy = new LinkedHashSet<>(t_2.D(triggers.size()));
                h_2.a0(triggers, copy);
                contentUriTriggers = copy;
            }
        }
        d_2 workConstraints = new d_2(
                networkType,
                requiresBatteryNotLow,
                requiresStorageNotLow,
                requiresCharging,
                requiresDeviceIdle,
                contentTriggerUpdateDelayMillis,
                contentTriggerMaxDelayMillis,
                contentUriTriggers
        );

        TimeUnit timeUnit = TimeUnit.HOURS;
        z_2 builder = new u_2(timeUnit);
        builder.b.j = workConstraints;
        // One hour is 3,600,000 ms; this is the value the following overflow check tests.
        builder.b.g = TimeUnit.HOURS.toMillis(1);
        long now = System.currentTimeMillis();
        // Long.MAX_VALUE minus now is the most that can be added to the current time without
        // overflowing. With the delay at 3,600,000 ms, the check passes unless now is within an
        // hour of Long.MAX_VALUE.
        long maxScheduleDelayMillis = Long.MAX_VALUE - now;
        boolean scheduleDelayWithinLimit = maxScheduleDelayMillis > builder.b.g;
        if(!scheduleDelayWithinLimit) {
            throw new IllegalArgumentException(
                    "The given initial delay is too large and will cause an overflow!".toString()
            );
        }

        // The same simple name tags the request, names the continuation and is given to b_2, which
        // ties these calls to one piece of work.
        builder.c.add(SyncWorker.class.getSimpleName());

        v_2 request = (v_2) builder.a();

        // Built from the work manager, the class's simple name, 1 and a list holding only this
        // request; s() is then called on it.
        v0.u_2 continuation = new v0.u_2(
                workManager,
                SyncWorker.class.getSimpleName(),
                1,
                Collections.singletonList(request)
        );
        continuation.s();
    }

    @Override
    public final ListenableWorker.Result doWork() {
        Context context = this.context;
        AppPreferences prefs = AppPreferences.getInstance(context);
        // Same token check as scheduleSync; Success is reported so this run is not retried.
        if(!prefs.hasToken()) {
            a0_2 workManager = a0_2.d0(context);
            b_2 runnable = new b_2(workManager, SyncWorker.class.getSimpleName(), 1);
            workManager.l.e(runnable);
            return new ListenableWorker.Result.Success(Data.EMPTY);
        }

        // Retry tells WorkManager to run the job again later under its backoff policy instead of
        // failing it.
        if(!MediaUtils.isNetworkAvailable(context)) return new ListenableWorker.Result.Retry();

        LocationPushManager.getInstance(context).registerPush();

        ApiClient client = ApiClient.getInstance(context);
        // Connects only when not already connected and not on the main thread; the connect result
        // is not checked, and Success is returned either way.
        if(!client.connected) {
            if(!TaskExecutor.isMainThread())
                client.connect(MediaUtils.isAscomDevice());
        }

        return new ListenableWorker.Result.Success(Data.EMPTY);
    }
}
