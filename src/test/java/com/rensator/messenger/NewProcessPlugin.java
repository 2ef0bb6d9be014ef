package com.rensator.messenger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.controllers.LifespanController;
import com.rensator.android.library.xmpp.XmppConnection;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.ArrayList;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import app.config.AppConfig;
import app.emoji.AppPreferences;
import app.emoji.CallManager;
import app.emoji.MessageBus;
import app.media.CipherHelper;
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
        // Android's cipher providers take the app's AES key, which is named by its transformation;
        // the JDK's SunJCE refuses it. BouncyCastle takes it: it is registered, and the app's cached
        // cipher (which the JDK would tie to SunJCE before its first init) comes from it.
        if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider());
        try {
            CipherHelper.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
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
        GallaLio.instance = null;
        AppConfig.instance = null;
        AppPreferences.instance = null;
        MessageBus.instance = null;
        DatabaseManager.instance = null;
        ApiClient.instance = null;
        CallManager.instance = null;
        // the XMPP connections of the last test's process close, as the process ends
        if (XmppConnection.connections != null) {
            for (Object connection : new ArrayList<Object>(XmppConnection.connections.values())) ((XmppConnection) connection).close(false);
            XmppConnection.connections = null;
        }
        LifespanController.messageStore = null;
        LifespanController.listeners.clear();
        LifespanController.lastMessageId = -1;
    }
}
