/*
 * Base Android service that keeps an ApiClient connection in step with the device's network state.
 * onCreate makes a partial wake lock and the process-wide looper thread, fetches the shared
 * ApiClient and AppPreferences, and registers a connectivity receiver. onDestroy unregisters that
 * receiver and disconnects the client. The receiver remembers the last network state it saw,
 * reconnects on a background thread when that state changes and a token is stored, and disconnects
 * when no network info is available.
 */
package com.rensator.android.library;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import app.emoji.AppPreferences;
import app.media.MediaUtils;

public abstract class RensatorService extends Service {

    private static final String TAG = RensatorService.class.getSimpleName();

    /**
     * Static and replaced on each onCreate; it stays null if the PowerManager lookup fails, and
     * then acquire and release do nothing.
     */
    private static PowerManager.WakeLock sWakeLock;
    /**
     * Volatile so that a looper set in onCreate is seen by other threads calling getServiceLooper.
     */
    private static volatile Looper sServiceLooper;

    protected ApiClient rensatorClient;

    private final IBinder mBinder = new LocalBinder();

    private static final String SERVICE_THREAD_NAME = TAG + ".Thread";

    AppPreferences mPreferences;

    @SuppressWarnings("WeakerAccess")
    public class LocalBinder extends Binder {
    }

    /**
     * Acquires only when the lock is not already held, with a 600000 ms (10 minute) timeout, so
     * the lock frees itself even if releaseWakeLock is never called.
     */
    public static synchronized void acquireWakeLock() {
        if (sWakeLock != null && !sWakeLock.isHeld()) {
            sWakeLock.acquire(10*60*1000L);
        }
    }

    public static synchronized void releaseWakeLock() {
        if (sWakeLock != null && sWakeLock.isHeld()) {
            sWakeLock.release();
        }
    }

    /**
     * Null until the first onCreate in the process.
     */
    public static Looper getServiceLooper() {
        return sServiceLooper;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
        if (pm != null) sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + " WakeLock");

        // One looper thread per process: the connections kept in XmppConnection.connections keep
        // their handlers on it when the service is made again, so it is made once and not quit.
        if (sServiceLooper == null) {
            HandlerThread thread = new HandlerThread(SERVICE_THREAD_NAME);
            thread.start();

            sServiceLooper = thread.getLooper();
        }

        // Kept in a field so the receiver threads and onDestroy read the same client.
        rensatorClient = ApiClient.getInstance(RensatorService.this);
        mPreferences = AppPreferences.getInstance(this);

        registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {

        if (rensatorClient != null) {
            // The disconnect runs off the main thread and holds the client's monitor, the same
            // lock the receiver's disconnect takes.
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            synchronized (rensatorClient) {
                                rensatorClient.disconnect(false);
                            }
                        }
                    }
            ).start();
        }

        unregisterReceiver(mConnReceiver);

        super.onDestroy();
    }

    private final BroadcastReceiver mConnReceiver = new BroadcastReceiver() {

        public boolean available = false;
        public boolean connected = false;
        // -1 means no network has been seen yet, so the first non-null NetworkInfo with a real
        // type counts as a change.
        public int     networkType = -1;
        public int     networkSubtype = -1;

        public void onReceive(Context context, Intent intent) {

            final NetworkInfo network = MediaUtils.getNetworkInfo(context);
            if (network != null) {
                final boolean wasAvailable = available;
                final boolean wasConnected = connected;
                final int previousType = networkType;
                final int previousSubtype = networkSubtype;

                available = network.isAvailable();
                connected = network.isConnected();
                networkType = network.getType();
                networkSubtype = network.getSubtype();

                // Example: a switch from Wi-Fi to mobile data can keep connected true but changes
                // networkType, so it still triggers a reconnect.
                final boolean isChanged = available != wasAvailable ||
                                          connected != wasConnected ||
                                          networkType != previousType ||
                                          networkSubtype != previousSubtype;
                if (isChanged) {
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The reconnect is skipped before onCreate has set the
                                    // preferences and while no token is stored.
                                    if (mPreferences == null) return;

                                    if (!mPreferences.hasToken()) return;

                                    ApiClient client = rensatorClient;
                                    if (client == null) return;

                                    client.connect(client.connectOptions);
                                }
                            }
                    ).start();
                }
            }
            else {
                // With no network info the state resets, so the next network that appears is
                // treated as a change; the disconnect below runs on every such broadcast, not only
                // when the state changes.
                available = false;
                connected = false;
                networkType = -1;
                networkSubtype = -1;

                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                ApiClient client = rensatorClient;
                                if (client != null) {
                                    synchronized ( client ) {
                                        client.disconnect(false);
                                    }
                                }
                            }
                        }
                ).start();
            }
        }
    };
}
