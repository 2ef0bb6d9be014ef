/*
 * A process-wide singleton that handles push token registration and one-shot location lookups.
 * registerPush holds a shared partial wake lock while the Firebase token is fetched.
 * updatePushToken stores the token encrypted and starts a DispatchTask thread only when the last
 * registration is 12 hours old or the token changed. Every other path in updatePushToken releases
 * the lock. requestLocation tries the cached fixes first. If there is none and GPS is on, it
 * queues the callback, posts a five-minute timeout and listens for GPS updates. onLocationChanged
 * and onProviderDisabled then empty that queue.
 */
package app.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.R;
import com.rensator.android.library.messages.ExceptionMessage;
import com.rensator.messenger.components.ChatView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

import app.connection.ServiceErrorListener;
import app.connection.ServiceStateListener;

import app.emoji.AppPreferences;
import app.emoji.MessageBus;

import app.media.CipherHelper;
import app.media.MediaUtils;

import app.services.AvailabilityChecker;
import results.ConnectionStatus;
import app.services.PushTokenListener;
import app.services.ServiceConstants;

import app.tracking.Tracker;

import app.ui2.BackgroundTaskRunner;
import app.ui2.DispatchTask;
import app.ui2.LocationFinder;

import app.dialog.DialogUtils;

public final class LocationPushManager implements ServiceStateListener, ServiceErrorListener, LocationListener {
    /**
     * Assigned only by getInstance; constructing directly does not replace it.
     */
    public static LocationPushManager instance;

    /**
     * Static, so all instances share one lock; it is created on the first acquire request.
     */
    public static PowerManager.WakeLock wakeLock;
    public final Context context;
    public final ApiClient client;
    public final AppPreferences store;
    /**
     * Time of the last registration in milliseconds since the epoch. At 0, the 12-hour check in
     * updatePushToken always passes.
     */
    public long lastRegisterTime;
    public LocationManager locationManager;
    /**
     * Holds LocationFinder callbacks waiting for a live GPS fix.
     */
    public ArrayList pendingCallbacks = new ArrayList();
    public Tracker tracker;
    /**
     * Created once and reused; it is posted with a five-minute delay and removed on the next
     * location update.
     */
    public BackgroundTaskRunner timeoutTask;
    /**
     * Bound to the main looper, so the timeout task runs on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());


    public LocationPushManager(final Context context) {
        this.context = context;
        this.client = ApiClient.getInstance(this.context);
        this.store = AppPreferences.getInstance(this.context);
        if (AvailabilityChecker.instance.check(this.context, ServiceConstants.REQUIRED_VERSION) == 0) {
            // The result is not used.
        }
        lastRegisterTime = 0L;
    }

    public static LocationPushManager getInstance(final Context context) {
        if (instance == null) {
            instance = new LocationPushManager(context);
        }
        return instance;
    }

    /**
     * Requests the push token while holding the wake lock.
     */
    public synchronized void registerPush() {
        // On these devices no token is requested and the wake lock is not touched.
        if (MediaUtils.isAscomDevice()) {
            return;
        }
        // The lock is taken before the asynchronous request so the device stays awake until the
        // token arrives; its 10-minute timeout limits how long it can stay held.
        setWakeLockHeld(true);
        FirebaseMessaging.getInstance().getToken().b(new PushTokenListener(this));
    }

    public void requestLocation(final LocationFinder callback) {
        if (locationManager == null) {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
        }

        // Without a location service the callback's own fallback is used at once.
        if (locationManager == null) {
            callback.requestLocation();
            return;
        }

        Location location = null;

        // Sources are tried in order: passive, then network, then GPS, each only when the earlier
        // one gave no fix. A SecurityException from a missing permission is posted to the bus, and
        // the callback falls back.
        if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            try {
                location = locationManager
                        .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            } catch (SecurityException e) {
                MessageBus.getInstance().post(new ExceptionMessage(e));
                callback.requestLocation();
                return;
            }
        }

        if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            try {
                location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (SecurityException e) {
                MessageBus.getInstance().post(new ExceptionMessage(e));
                callback.requestLocation();
                return;
            }
        }

        if (location == null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            try {
                location = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (SecurityException e) {
                MessageBus.getInstance().post(new ExceptionMessage(e));
                callback.requestLocation();
                return;
            }
        }

        if (location == null) {
            if (locationManager == null) {
                locationManager = (LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);
            }
            if (locationManager == null) {
                callback.requestLocation();
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                final ChatView chatView = callback.view;
                DialogUtils.showMessage(chatView.activity,
                        R.string.location_request_message, false,
                        chatView.keyboardVisible);

                pendingCallbacks.add(callback);
                // The delay is 5 × 60 × 1000 = 300000 ms.
                handler.postDelayed(timeoutTask == null ? (timeoutTask = new BackgroundTaskRunner(
                        this, 4)) : timeoutTask, 5 * 60 * 1000L);
                try {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            0, 0, this);
                } catch (SecurityException e) {
                    MessageBus.getInstance().post(new ExceptionMessage(e));
                    // The callback is removed so a later update cannot reach it after it has
                    // already fallen back.
                    pendingCallbacks.remove(callback);
                    callback.requestLocation();
                }

            } else {
                callback.requestLocation();
            }
            return;
        }

        // A cached fix is delivered straight away, and the callback's boolean result is ignored
        // here.
        callback.onLocation(location);
    }

    /**
     * Stores a changed push token and sends it to the server for the logged in user
     * when the last registration is at least 12 hours old.
     */
    public synchronized void updatePushToken(final String token) {
        // A null or empty token does not register and only releases the lock.
        if (token != null && !token.isEmpty()) {
            // The stored token is decrypted before comparing. A different token is saved
            // encrypted, and the time is reset so the interval check below passes.
            if (!token.equals(CipherHelper.decryptDefault(store.getStringSetting(".push_token",
                    "")))) {
                store.putStringSetting(".push_token", CipherHelper.encryptDefault(token));
                lastRegisterTime = 0L; // Token needs refresh
            }
            // For example, a registration 3 hours ago gives 10800000 ms, which is less than
            // 43200000 ms, so the method returns. After a reset the interval is the full current
            // time and passes.
            long registerInterval = System.currentTimeMillis() - lastRegisterTime;
            if (registerInterval < 12 * 60 * 60 * 1000L) {
                // Less than 12 hours since the last registration
                setWakeLockHeld(false);
                return;
            }
            // Without a stored login token there is no user to register for.
            if (!store.hasToken()) {
                setWakeLockHeld(false);
                return;
            }

            // The lock stays held on this path while the dispatch thread runs.
            new Thread(new DispatchTask(7, this, token)).start();
        }
        else {
            setWakeLockHeld(false);
        }
    }

    /**
     * Acquires or releases the shared partial wake lock.
     *
     * @param lock Is true, the lock is acquired; is false, it is released.
     */
    public synchronized void setWakeLockHeld(final boolean lock) {
        if (lock) {
            if (wakeLock == null) {
                final Context context = this.context;
                if (context != null) {
                    final PowerManager pm = (PowerManager) context
                            .getSystemService(Context.POWER_SERVICE);
                    if (pm != null) {
                        // A partial lock keeps the CPU running while the screen may turn off.
                        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "b");
                    }
                }
            }
            // The isHeld check means repeated requests acquire only once. One release then frees
            // the lock.
            if (wakeLock != null && !wakeLock.isHeld()) {
                // Acquired with a 600000 ms (10-minute) timeout, after which it is released
                // automatically.
                wakeLock.acquire(10 * 60 * 1000L);
            }
        } else {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        // The timeout is cancelled on any update, even one whose location is null.
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        if (location == null || pendingCallbacks == null) {
            return;
        }
        final ArrayList completedCallbacks = new ArrayList<>();

        for (final Object pendingCallback : pendingCallbacks) {
            final LocationFinder callback = (LocationFinder) pendingCallback;
            // A callback that returns true is finished. One that returns false stays queued for
            // the next update.
            if (callback.onLocation(location)) {
                completedCallbacks.add(callback);
            }
        }

        if (!completedCallbacks.isEmpty()) {
            pendingCallbacks.removeAll(completedCallbacks);
        }

        // Updates stop only when no callbacks remain; otherwise GPS keeps reporting.
        if (pendingCallbacks.isEmpty()) {
            try {
                locationManager.removeUpdates(this);
            } catch (SecurityException e) {
                MessageBus.getInstance().post(new ExceptionMessage(e));
            }
        }
    }

    @Override
    public void onStatusChanged(final String s, final int status, final Bundle bundle) {
        // No status leads to any action; the default branch's result is discarded.
        switch (status) {
            case LocationProvider.AVAILABLE:
            case LocationProvider.OUT_OF_SERVICE:
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                break;
            default:
                String.valueOf(status);
        }
    }

    @Override
    public void onProviderEnabled(final String s) {
    }

    @Override
    public void onProviderDisabled(final String s) {
        try {
            // Updates are stopped first, so no fix arrives after the queue is cleared below.
            locationManager.removeUpdates(this);
        } catch (SecurityException e) {
            MessageBus.getInstance().post(new ExceptionMessage(e));
        }
        if (pendingCallbacks == null) {
            return;
        }

        // Each waiting callback falls back to its own lookup path.
        for (final Object pendingCallback : pendingCallbacks) {
            final LocationFinder callback = (LocationFinder) pendingCallback;
            callback.requestLocation();
        }
        pendingCallbacks.clear();
    }

    /**
     * These service listener callbacks do nothing here.
     */
    @Override
    public void onConnectionError(final ConnectionStatus status) {
    }

    @Override
    public void onSuspended(final int exceptionHash) {
    }

    @Override
    public void onConnected() {
    }
}
