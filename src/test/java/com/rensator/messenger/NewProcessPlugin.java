package com.rensator.messenger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.xmpp.XmppConnection;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import app.config.AppConfig;
import app.emoji.AccountFeatures;
import app.emoji.AppPreferences;
import app.emoji.CallManager;
import app.emoji.MessageBus;
import app.media.TaskExecutor;
import app.media.MediaUtils;
import app.store.DatabaseManager;
import gallalio.GallaLio;

/**
 * Robolectric creates the manifest's Application for every test in one JVM, whereas Android runs
 * RensatorApplication.onCreate once per process: the process-wide singletons that onCreate sets
 * up are cleared before each test, as a new process has them. Registered in META-INF/services.
 */
public class NewProcessPlugin implements TestEnvironmentLifecyclePlugin {
    /** Before the first test nothing is set up yet (and Picasso cannot load before the main looper). */
    private static boolean first = true;

    private static boolean signingIn() {
        if (ApiClient.instance != null && ApiClient.instance.syncing) return true;
        if (XmppConnection.connections == null) return false;
        for (Object connection : new ArrayList<>(XmppConnection.connections.values())) {
            int state = ((XmppConnection) connection).state;
            if (state == 3 || state == 4) return true;
        }
        return false;
    }

    @Override
    public void onSetupApplicationState() {
        if (first) {
            first = false;
            return;
        }
        // The plain threads the last test's app started (a sync, a connect) end first: a new process
        // has none, and one still running would build the singletons below again with its context.
        long deadline = System.currentTimeMillis() + 10000;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            try {
                // (a pool's worker of its own class, such as Picasso's, waits for work and never ends)
                if (thread.getClass() == Thread.class && thread.getName().startsWith("Thread-")) thread.join(Math.max(1, deadline - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // The earlier process ends once its sync and XMPP sign-in are over: a thread of the earlier
        // test still at them would re-create a singleton below from the earlier Application.
        for (int i = 0; i < 200 && signingIn(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            // the push and work manager stand-ins keep the Application they were made with
            for (Class<?> type : new Class<?>[] {m4.g_2.class, com.google.firebase.messaging.FirebaseMessaging.class, v0.a0_2.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            // the service's looper thread, made once a process, ends with it
            Field serviceLooper = com.rensator.android.library.RensatorService.class.getDeclaredField("sServiceLooper");
            serviceLooper.setAccessible(true);
            if (serviceLooper.get(null) != null) ((android.os.Looper) serviceLooper.get(null)).quit();
            serviceLooper.set(null, null);
            // the FileProvider's folders, read once a process, are the earlier test's
            Field providerFolders = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            providerFolders.setAccessible(true);
            ((java.util.Map<?, ?>) providerFolders.get(null)).clear();
            Field webRtc = owt.base.ContextInitialization.class.getDeclaredField("initialized");
            webRtc.setAccessible(true);
            webRtc.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the process's XMPP connections end with it
        if (XmppConnection.connections != null) {
            for (Object connection : new java.util.ArrayList<Object>(XmppConnection.connections.values())) {
                ((XmppConnection) connection).close(true);
            }
        }
        XmppConnection.connections = null;
        GallaLio.instance = null;
        AppConfig.instance = null;
        AppPreferences.instance = null;
        MessageBus.instance = null;
        DatabaseManager.instance = null;
        ApiClient.instance = null;
        CallManager.instance = null;
        AccountFeatures.instance = null;
        app.device.LocationPushManager.instance = null;
        t1.BaseActivity.errorHandling = false;
        PinActivity.isVisible = false;
        PinActivity.requirePinAgain = false;
        PinActivity.lastAuthTime = 0L;
        XmppConnection.connections = null;
        // a new process has no sync threads yet (those of the last test may still wait on its looper)
        synchronized (TaskExecutor.queue) {
            TaskExecutor.queue.clear();
            TaskExecutor.callbacks.clear();
            TaskExecutor.threadCount = 0;
            TaskExecutor.activeCount = 0;
            TaskExecutor.stopped = false;
        }
        MediaUtils.unsupportedDevice = null;
        MediaUtils.pictureInPictureSupported = null;
        t1.BaseActivity.activeActivities = null;
        app.support.util.DateFormatter.pendingDialogs = null; // the last test's dialogs went with its windows
        MainActivity.isVisible = false;
        com.rensator.messenger.components.ChatView.weakViews = null;
        app.device.NotificationHelper.instance = null;
        com.rensator.messenger.services.ChatService.stopConnectionIntent = null;
        com.rensator.messenger.services.PushService.preferences = null;
        com.rensator.messenger.services.PushService.rensatorClient = null;
        com.rensator.messenger.services.PushService.notificationHelper = null;
        com.rensator.messenger.receivers.DeleteNotificationReceiver.notificationHelper = null;
        com.rensator.android.library.controllers.LifespanController.messageStore = null;
        com.rensator.android.library.controllers.LifespanController.lastMessageId = -1;
        com.rensator.android.library.controllers.LifespanController.listeners.clear();
    }
}
