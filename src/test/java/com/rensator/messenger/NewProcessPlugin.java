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

    @Override
    public void onSetupApplicationState() {
        if (first) {
            first = false;
            return;
        }
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the last process's XMPP sessions end with it
        if (XmppConnection.connections != null) {
            for (Object connection : new ArrayList<>(XmppConnection.connections.values())) ((XmppConnection) connection).close(true);
        }
        GallaLio.instance = null;
        AppConfig.instance = null;
        AppPreferences.instance = null;
        MessageBus.instance = null;
        DatabaseManager.instance = null;
        ApiClient.instance = null;
        CallManager.instance = null;
        AccountFeatures.instance = null;
    }
}
