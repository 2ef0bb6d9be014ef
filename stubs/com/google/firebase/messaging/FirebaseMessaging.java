// Stands in for Firebase Cloud Messaging's FirebaseMessaging, members as the app calls them (b context,
// h auto-init, i sync flag, a() blockingGetToken, g(..) setSyncScheduledOrRunning, i(..)
// syncWithDelaySecondsInternal). A plain push stand-in: it issues the token itself (random, kept in
// the app's preferences so it stays the same across starts) and tells the app's token service of a new one
// (com.google.firebase.messaging.NEW_TOKEN); no Google server is reached.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    // Whether tokens are fetched without being asked; the manifest meta-data may turn it off.
    public static final class AutoInit {
        private final Context context;

        AutoInit(Context context) {
            this.context = context;
        }

        public boolean d() {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.containsKey("firebase_messaging_auto_init_enabled")) {
                    return info.metaData.getBoolean("firebase_messaging_auto_init_enabled");
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            return true;
        }
    }

    public final Context b;
    public final AutoInit h;
    public boolean i;
    private final ScheduledExecutorService syncExecutor = Executors.newSingleThreadScheduledExecutor();

    FirebaseMessaging(Context context) {
        this.b = context;
        this.h = new AutoInit(context);
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(m4.g_2.getInstance().context);
        }
        return instance;
    }

    public Task<String> getToken() {
        return Task.call(this::a);
    }

    // Issues the token once and returns the same one afterwards.
    public String a() throws IOException {
        SharedPreferences prefs = b.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        synchronized (FirebaseMessaging.class) {
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + ":" + b.getPackageName();
                if (!prefs.edit().putString("token", token).commit()) {
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
                // as Firebase does, the app's messaging service is told of each token it issues
                try {
                    b.startService(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).setPackage(b.getPackageName()).putExtra("token", token));
                } catch (IllegalStateException | SecurityException e) {
                    // not allowed in the background: the app asks for the token when it starts
                }
            }
            return token;
        }
    }

    public synchronized void g(boolean running) {
        this.i = running;
    }

    // Fetches the token again after the delay, then clears the sync flag.
    public synchronized void i(long delaySeconds) {
        this.i = true;
        syncExecutor.schedule(() -> {
            try {
                a();
            } catch (IOException ignored) {
                // The next sync request tries again.
            }
            g(false);
        }, delaySeconds, TimeUnit.SECONDS);
    }
}
