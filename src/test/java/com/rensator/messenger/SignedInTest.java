package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import app.config.AppConfig;
import app.ui.ChatBaseActivity;
import app.ui2.PanelPopup;
import backend.Backend;
import gallalio.GallaLio;

/**
 * What the screen tests share: the backend replacement the app is pointed at, a start from the
 * launcher signed in, the main screen's menu, the screens it opens.
 */
public abstract class SignedInTest {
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

    /** The app's connections end with the test, as with its process. */
    @After
    public void disconnect() {
        if (ApiClient.instance != null) ApiClient.instance.disconnect(false);
    }

    /** Alice's account at the backend replacement, signed in; returns her jid. */
    static String signIn() throws Exception {
        String jid = backend.addUser("alice", "secret-1", "Alice", "Smith");
        login();
        return jid;
    }

    static void login() throws Exception {
        assertTrue(ApiClient.getInstance(RuntimeEnvironment.getApplication()).login("alice", "secret-1"));
    }

    /** Starts from the launcher and picks the menu item with this title on the main screen. */
    static Activity openFromMainMenu(int title, String shot) throws Exception {
        return openFromMenu((ChatBaseActivity) StartTest.launch("start-account"), title, shot);
    }

    /** Picks the menu item with this title in the screen's action bar. */
    static Activity openFromMenu(ChatBaseActivity main, int title, String shot) throws Exception {
        main.provideActionBar().menuButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.isVisible() && item.getTitle().toString().equals(main.getString(title))) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
            }
        }
        return next(main, shot);
    }

    /** The screen the activity started last, created and shown. */
    static Activity next(Activity from, String shot) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (shot != null) StartTest.save(screen, shot);
        return screen;
    }

    /** The latest start of this screen, passing over others (the consent screen the main screen asks for). */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null; intent = shadowOf(from).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) return intent;
        }
        return null;
    }

    /** Taps the row with this text in the open choice panel, then its button. */
    static void choose(String text) {
        View row = find(PanelPopup.settingsPanelLayout, text);
        row.performClick();
        find(PanelPopup.settingsPanelLayout, RuntimeEnvironment.getApplication().getString(StringResourceIds.picker_panel_button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * What a WebView does with the address it was given last: tells its client the page started,
     * fetches it over HTTPS trusting what the app trusts, and tells the client it finished.
     * Returns the page.
     */
    static String loadPage(WebView webView) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new TrustManager[] {GallaLio.getTrustManager(connection.getURL().getHost())}, null);
        connection.setSSLSocketFactory(ssl.getSocketFactory());
        assertEquals(200, connection.getResponseCode());
        String page;
        try (InputStream in = connection.getInputStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        client.onPageFinished(webView, url);
        return page;
    }

    /** The first non-null answer within 10 s, running what the main thread was handed meanwhile. */
    static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if (value != null) return value;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
