package com.rensator.messenger;

import static com.rensator.messenger.SignInGatesTest.await;
import static com.rensator.messenger.SignInGatesTest.startedFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensator.android.library.ApiClient;
import com.rensator.messenger.util.SamlJavascriptInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import app.config.AppConfig;
import app.emoji.AppPreferences;
import app.media.CipherHelper;
import app.store.DatabaseManager;
import app.ui.ResourceKeys;
import app.ui2.IdentityProviderBaseView;
import backend.Backend;

/**
 * Single sign-on from the login screen: a typed domain or a provider row opens IdpActivity, which
 * starts the login at the backend and shows the provider's sign-in page (the backend
 * replacement's own) in WebActivity; the page's redirect hands the login code back through both
 * screens to the login screen, which trades it for tokens and opens the main screen. The test
 * plays the web view's engine: it loads the page the app asks for, signs in on it as the user
 * would, runs the app's page scripts against SAML_JAVASCRIPT and hands the redirect to the app's
 * WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleSignOnTest {
    static Backend backend;
    static String bobJid, carolJid, danJid;
    LoginActivity login;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0);
        backend.addIdentityProvider("idp-a", "Alpha Corp", false, false);
        bobJid = backend.addUser("bob@example.test", "secret-2", "Bob", "Brown");
        carolJid = backend.addUser("carol@example.test", "secret-3", "Carol", "White");
        danJid = backend.addUser("dan@example.test", "secret-8", "Dan", "Stone");
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
    }

    @Before
    public void openLogin() throws Exception {
        login = (LoginActivity) StartTest.launch("login");
    }

    final Map<Activity, Integer> requestCodes = new HashMap<>();

    /** Opens the next activity of the given type that was started for a result, and returns it. */
    private <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        ShadowActivity.IntentForResult started = startedFor(from, type);
        T activity = Robolectric.buildActivity(type, started.intent).setup().get();
        requestCodes.put(activity, started.requestCode);
        return activity;
    }

    /** Hands a finished screen's result to the screen that started it. */
    private void returnResult(Activity to, Activity finished) {
        shadowOf(to).callOnActivityResult(requestCodes.get(finished), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The user signs in on the provider's page that the web activity shows. */
    private void signInOnProviderPage(WebActivity web, String user, String password) throws Exception {
        WebView view = web.webView;
        ShadowWebView engine = shadowOf(view);
        WebViewClient client = engine.getWebViewClient();
        String page = engine.getLastLoadedUrl();
        client.onPageStarted(view, page, null);
        String html = new String(fetch(page), StandardCharsets.UTF_8);
        client.onPageFinished(view, page);
        assertEquals(View.VISIBLE, view.getVisibility());

        String action = backend.baseUrl().replace("/msrv/", "") + between(html, "action=\"", "\"");
        String samlLoginId = between(html, "name=\"samlLoginId\" value=\"", "\"");
        // Submitting loads the form's address; on an AD FS page the app first reads the user name
        // field through its script interface.
        client.onLoadResource(view, action);
        if (engine.getLastLoadedUrl().startsWith("javascript:window.SAML_JAVASCRIPT.interceptUsername(document.getElementById('userNameInput').value)")) {
            ((SamlJavascriptInterface) engine.getJavascriptInterface("SAML_JAVASCRIPT")).interceptUsername(user);
        }
        String location = submit(action, samlLoginId, user, password);
        if (!client.shouldOverrideUrlLoading(view, location)) fail("the app let the web view load " + location);
    }

    /** Submits the provider's sign-in form; returns the address the provider sends the browser on to. */
    private static String submit(String action, String samlLoginId, String user, String password) throws Exception {
        HttpsURLConnection post = open(action);
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("samlLoginId=" + samlLoginId + "&username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    private static void fail(String message) {
        throw new AssertionError(message);
    }

    private static String between(String text, String start, String end) {
        int from = text.indexOf(start) + start.length();
        return text.substring(from, text.indexOf(end, from));
    }

    private static HttpsURLConnection open(String url) throws Exception {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        try (InputStream in = new FileInputStream("stubs/backend/test_ca.pem")) {
            trust.setCertificateEntry("test-ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, factory.getTrustManagers(), null);
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setSSLSocketFactory(ssl.getSocketFactory());
        return connection;
    }

    private static byte[] fetch(String url) throws Exception {
        HttpsURLConnection get = open(url);
        assertEquals(200, get.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        get.getInputStream().transferTo(body);
        return body.toByteArray();
    }

    /** From the provider page back to the login screen, which then opens the main screen. */
    private void signInThroughProvider(IdpActivity idp, String user, String password) throws Exception {
        WebActivity web = next(idp, WebActivity.class);
        signInOnProviderPage(web, user, password);
        assertTrue(web.isFinishing());
        returnResult(idp, web);
        assertTrue(idp.isFinishing());
        returnResult(login, idp);
        await(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void typedDomainSignsInThroughTheProviderPage() throws Exception {
        login.alternativeSignInLabel.performClick();
        login.samlEdit.setText("Alpha Corp");
        login.samlOpenButton.performClick();

        IdpActivity idp = next(login, IdpActivity.class);
        assertEquals("idp-a", idp.samlIdentityProvider);
        signInThroughProvider(idp, "bob@example.test", "secret-2");

        assertTrue(ApiClient.getInstance(login).preferences.hasToken());
        assertNotNull(DatabaseManager.getInstance().findAccountByJid(bobJid));
        AppPreferences prefs = AppPreferences.getInstance(login);
        assertEquals("bob@example.test", CipherHelper.decryptDefault(prefs.getString(".saml_user_last_used", "")));
        assertEquals("Alpha Corp", CipherHelper.decryptDefault(prefs.getString(".saml_domain_last_used", "")));
    }

    @Test
    public void passwordLoginThatMustBeLinkedChoosesAProviderRow() throws Exception {
        backend.requireIdentityProvider(carolJid, true);
        login.emailEdit.setText("carol@example.test");
        login.passwordEdit.setText("secret-3");
        login.loginButton.performClick();
        await(() -> login.pendingDialog != null && login.pendingDialog.isShowing());

        // The choice lists the backend's providers; the user taps the one row.
        View row = findProviderRow(login.pendingDialog.contentView);
        assertNotNull(row);
        row.performClick();
        IdpActivity idp = next(login, IdpActivity.class);
        assertEquals(28, idp.requestType);
        signInThroughProvider(idp, "carol@example.test", "secret-3");

        assertNotNull(DatabaseManager.getInstance().findAccountByJid(carolJid));
    }

    @Test
    public void passwordLoginOfAProviderAccountGoesToItsOnlyProvider() throws Exception {
        backend.requireIdentityProvider(danJid, false);
        login.emailEdit.setText("dan@example.test");
        login.passwordEdit.setText("secret-8");
        login.loginButton.performClick();

        IdpActivity idp = next(login, IdpActivity.class);
        assertEquals("idp-a", idp.samlIdentityProvider);
        assertEquals(27, idp.requestType);
        signInThroughProvider(idp, "dan@example.test", "secret-8");
    }

    /**
     * A provider whose sign-in runs in the device's browser: the app opens the server's
     * saml/redirect address, which sends the browser on to the provider's page; the sign-in there
     * returns through the app's link, which the manifest hands to IdpActivity (delivered on the
     * redirect host, where a device's server is), and the login screen opens the main screen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void browserSignInReturnsThroughTheAppLinkToTheMainScreen() throws Exception {
        // the class's provider, for this test only, signs in in the browser
        backend.addIdentityProvider("idp-a", "Alpha Corp", true, false);
        // the consent screen, which the main screen opens first, is not this test's job
        AppPreferences.getInstance(login).putBoolean(".report_asked_consent", true);
        try {
            login.alternativeSignInLabel.performClick();
            login.samlEdit.setText("Alpha Corp");
            login.samlOpenButton.performClick();
            IdpActivity idp = next(login, IdpActivity.class);
            Intent[] browser = new Intent[1];
            await(() -> {
                for (Intent next; browser[0] == null && (next = shadowOf(idp).getNextStartedActivity()) != null; ) {
                    if (Intent.ACTION_VIEW.equals(next.getAction())) browser[0] = next;
                }
                return browser[0] != null;
            });

            HttpsURLConnection redirect = open(browser[0].getDataString());
            redirect.setInstanceFollowRedirects(false);
            assertEquals(302, redirect.getResponseCode());
            String page = redirect.getHeaderField("Location");
            String html = new String(fetch(page), StandardCharsets.UTF_8);
            String back = submit(backend.baseUrl().replace("/msrv/", "") + between(html, "action=\"", "\""),
                    between(html, "name=\"samlLoginId\" value=\"", "\""), "bob@example.test", "secret-2");
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(back).buildUpon().encodedAuthority(idp.getString(ResourceKeys.app_redirect_url)).build())
                    .addCategory(Intent.CATEGORY_BROWSABLE);
            assertEquals(IdpActivity.class.getName(), idp.getPackageManager().resolveActivity(link, 0).activityInfo.name);
            idp.onNewIntent(link);
            assertTrue(idp.isFinishing());
            returnResult(login, idp);
            await(() -> login.isFinishing());
            Intent main = shadowOf(login).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            // the start's sync is over
            Screens.await(() -> ApiClient.getInstance(screen).getCurrentAccount() == null || ApiClient.getInstance(screen).isSyncing() ? null : true);
            StartTest.save(screen, "sso-browser-main");
        } finally {
            backend.addIdentityProvider("idp-a", "Alpha Corp", false, false);
        }
    }

    private static View findProviderRow(View view) {
        if (view instanceof IdentityProviderBaseView) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findProviderRow(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
