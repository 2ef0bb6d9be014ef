package com.rensator.messenger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.xmpp.XmppConnection;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.security.Security;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import app.config.AppConfig;
import app.emoji.AppPreferences;
import app.emoji.CallManager;
import app.emoji.MessageBus;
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
        // AES as Android serves it, for the app's keys (see AndroidAesProvider)
        if (Security.getProvider("AndroidAes") == null) Security.insertProviderAt(new AndroidAesProvider(), 1);
        if (first) {
            first = false;
            return;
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
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        GallaLio.instance = null;
        AppConfig.instance = null;
        AppPreferences.instance = null;
        MessageBus.instance = null;
        DatabaseManager.instance = null;
        ApiClient.instance = null;
        CallManager.instance = null;
        t1.BaseActivity.activeActivities = null;
        MainActivity.isVisible = false;
        com.rensator.messenger.components.ChatView.weakViews = null;
        app.media.TaskExecutor.stopped = false;
        app.device.NotificationHelper.instance = null;
        app.device.LocationPushManager.instance = null;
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
