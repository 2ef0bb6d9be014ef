package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.xmpp.XmppConnection;
import com.rensator.messenger.services.ChatService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.config.AppConfig;
import app.media.TaskExecutor;
import app.store.DatabaseManager;
import backend.Backend;

/**
 * The program's start: the launcher intent of the manifest opens RootActivity in the Application
 * that the manifest names, ChatService starts and binds, and the screen reached is saved as
 * target/start-*.png. `mvn test -Dtest=StartTest` is the start command of the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0);
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
    }

    /** Launches as the launcher would and returns the activity that RootActivity hands on to. */
    static Activity launch(String shot) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatService service = Robolectric.setupService(ChatService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                service.onBind(new Intent(app, ChatService.class)));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity root = Robolectric.buildActivity(RootActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // a signed-in start stores its accounts from the sync, off the main thread
        ApiClient client = ApiClient.getInstance(app);
        for (int i = 0; i < 200 && !(screen instanceof LoginActivity) && client.getCurrentAccount() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        save(screen, shot);
        return screen;
    }

    @After
    public void end() {
        closeApp();
    }

    /**
     * Ends the app's background work and XMPP sessions, as the end of its process would, so that no
     * later test meets them (nor singletons they would make again from this test's Application).
     */
    static void closeApp() {
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 50 && client.isSyncing(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        TaskExecutor.stopAll();
        for (Account account : DatabaseManager.getInstance().getAccounts()) {
            XmppConnection connection = client.getXmppConnection(account, false);
            if (connection != null) connection.close(true);
        }
    }

    static void save(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void freshStartEndsOnLogin() throws Exception {
        assertEquals(LoginActivity.class, launch("start-fresh").getClass());
    }

    @Test
    public void startWithStoredAccountEndsOnMain() throws Exception {
        backend.addUser("alice", "secret-1", "Alice", "Smith");
        assertTrue(ApiClient.getInstance(RuntimeEnvironment.getApplication()).login("alice", "secret-1"));
        assertEquals(MainActivity.class, launch("start-account").getClass());
    }

    /** Without network the stored account connects as it stands, for the reconnect to sync later. */
    @Test
    public void storedAccountConnectsWithoutNetwork() throws Exception {
        backend.addUser("alice", "secret-1", "Alice", "Smith");
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(client.login("alice", "secret-1"));
        assertEquals(MainActivity.class, launch("start-offline").getClass());
        ChatsTest.setNetwork(false);
        assertTrue(client.connect(true));
    }
}
