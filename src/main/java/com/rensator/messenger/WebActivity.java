/*
 * Hosts a WebView that either shows a page from a passed URL or runs a SAML sign-in, and finishes
 * with a result once a known redirect URL is seen. onCreate copies the extras into public fields,
 * configures the view, and then restores saved state, loads webUrl, or removes cookies before a
 * SAML load. onSaveInstanceState writes the same fields back under the same keys onCreate reads.
 * The static helpers take the activity as an argument and read and write its public fields, such
 * as samlArtifact, webView and progressCircle, ending either by setting a result and finishing or
 * by starting a background thread.
 */
package com.rensator.messenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import attachments.WebActivityCallback;
import app.task.TaskRunner;
import t1.BaseActivity;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;
import app.ui.UiActionTask2;
import app.ui.WebActivityClient;
import app.ui.WebPermissionChromeClient;
import app.ui.WebValueCallback;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.components.ProgressCircle;
import com.rensator.messenger.util.SamlJavascriptInterface;

import app.config.AppConfig;

import app.text.TextUtil;

import app.dialog.DialogUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class WebActivity extends BaseActivity implements WebActivityCallback {

    public static final int DEFAULT_REQUEST_TYPE = 0;

    /**
     * Always true, so the SAML path in onCreate removes cookies instead of loading a page
     * directly.
     */
    public final boolean clearCookiesOnLoad = true;
    /**
     * Built lazily by getSuccessUrlPrefix.
     */
    public String loginSuccessUrlPrefix;
    /**
     * Filled lazily by handleUrlLoading the first time its last branch runs.
     */
    public String resetPasswordSuccessUrl;

    public WebView webView;
    public ProgressCircle progressCircle;

    public String samlIdentityProvider, samlLoginId, samlLocation, samlContents, samlResponse, samlArtifact;
    public String webUrl;

    /**
     * Holds -1 when the extra is absent; onSaveInstanceState skips writing it in that case.
     */
    public int requestType;

    @Override
    public final int getThemeColorIndex() {
        return TextUtil.getColorCompat(getResources(), ColorResources.activity_background);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_web);

        // Each key read here is the same one onSaveInstanceState writes, so the fields survive
        // recreation.
        final Bundle extras = getSavedExtras();
        samlIdentityProvider = extras.getString(getResources().getString(ResourceKeys.key_saml_identity_provider));
        samlLoginId = extras.getString(getResources().getString(ResourceKeys.key_saml_login_id));
        samlLocation = extras.getString(getResources().getString(ResourceKeys.key_saml_location));
        samlContents = extras.getString(getResources().getString(ResourceKeys.key_saml_contents));
        samlResponse = extras.getString(getResources().getString(ResourceKeys.key_saml_response));
        samlArtifact = extras.getString(getResources().getString(ResourceKeys.key_saml_artifact));
        webUrl = extras.getString(getResources().getString(ResourceKeys.key_web_url));
        requestType = extras.getInt(getResources().getString(ResourceKeys.key_request_type), -1);

        WebSettings webSettings;
        webView = findViewById(IdRes.web_web_view);
        webSettings = webView.getSettings();
        if(webSettings != null)
            webSettings.setJavaScriptEnabled(true);

        WebActivityClient webActivityClient = new WebActivityClient(this);
        webView.setWebViewClient(webActivityClient);

        // Only when webUrl equals the looked-up link string does the page get the permission
        // chrome client and DOM storage; otherwise a set identity provider gets the JavaScript
        // bridge instead, and the two setups never both apply.
        if(TextUtil.lookupString(this, ".video_link_").equals(webUrl)){
            webView.setWebChromeClient(new WebPermissionChromeClient(this));
            webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
        }
        else if(samlIdentityProvider != null) {
            // Pages in the SAML flow can call into SamlJavascriptInterface through the name
            // SAML_JAVASCRIPT.
            webView.addJavascriptInterface(new SamlJavascriptInterface(this), "SAML_JAVASCRIPT");
            webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
        }

        webView.setVisibility(View.GONE);

        progressCircle = findViewById(IdRes.web_progress_circle);
        progressCircle.setMaximumSize(getResources().getDimensionPixelSize(DimenIds.progress_panel_progress_size));
        progressCircle.setDrawOffColor(false);
        progressCircle.setIndeterminate(true);

        // After recreation the WebView restores its own page and history, so none of the loading
        // or validation steps below run again.
        if(savedInstanceState != null){
            webView.restoreState(savedInstanceState);
            return;
        }
        // A plain web URL skips every SAML check below.
        if(webUrl != null){
            webView.loadUrl(webUrl);
            return;
        }
        // With no location and no inline HTML there is nothing to load, so a message is shown and
        // the activity closes; for example, samlLocation null and samlContents empty both count as
        // missing.
        if((samlLocation == null || samlLocation.isEmpty()) &&
                (samlContents == null || samlContents.isEmpty())) {
            DialogUtils.showMessage(this, StringResourceIds.hash_359f16e0960adee8f22f91624a78961e, false, true);
            finish();
            return;
        }

        // Google OAuth pages get a desktop Firefox user agent instead of the WebView default.
        if(samlLocation != null && samlLocation.startsWith("https://accounts.google.com/o/oauth2/")){
            webView.getSettings().setUserAgentString("Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:59.0) Gecko/20100101 Firefox/59.0");
        }

        // A disabled SAML setting or a null or empty identity provider closes the activity without
        // any message, after the user agent was already set.
        if(!AppConfig.getInstance().samlEnabled) {
            finish();
            return;
        }

        if(samlIdentityProvider == null){
            finish();
            return;
        }
        if(samlIdentityProvider.isEmpty()){
            finish();
            return;
        }

        setProgressVisible(true);

        CookieManager cookieManager = CookieManager.getInstance();
        // Because clearCookiesOnLoad is true, only the else branch runs here: all cookies are
        // removed and a WebValueCallback built with this activity receives the outcome.
        if(!clearCookiesOnLoad) {
            if (samlLocation != null && !samlLocation.isEmpty())
                webView.loadUrl(samlLocation);
            else
                webView.loadDataWithBaseURL(null, samlContents, "text/html", "UTF-8", null);
        }
        else
            cookieManager.removeAllCookies(new WebValueCallback(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only non-null values are written, so absent extras stay absent after recreation.
        if(samlIdentityProvider != null)
            outState.putString(getResources().getString(ResourceKeys.key_saml_identity_provider), samlIdentityProvider);
        if(samlLoginId != null)
            outState.putString(getResources().getString(ResourceKeys.key_saml_login_id), samlLoginId);
        if(samlLocation != null)
            outState.putString(getResources().getString(ResourceKeys.key_saml_location), samlLocation);
        if(samlContents != null)
            outState.putString(getResources().getString(ResourceKeys.key_saml_contents), samlContents);
        if(samlResponse != null)
            outState.putString(getResources().getString(ResourceKeys.key_saml_response), samlResponse);
        if(samlArtifact != null)
            outState.putString(getResources().getString(ResourceKeys.key_saml_artifact), samlArtifact);

        if(webUrl != null)
            outState.putString(getResources().getString(ResourceKeys.key_web_url), webUrl);
        if(requestType != -1)
            outState.putInt(getResources().getString(ResourceKeys.key_request_type), requestType);

        // The WebView state goes into the same bundle that onCreate later passes to restoreState.
        if(webView != null)
            webView.saveState(outState);
    }

    public static boolean isResourceUrl(WebActivity webActivity, String url){
        if(url != null && !url.isEmpty()) {
            return (url.contains(".ico") ||
                    url.contains(".jpg") ||
                    url.contains(".gif") ||
                    url.contains(".png") ||
                    url.contains(".svg") ||
                    url.contains(".ttf") ||
                    url.contains(".woff") ||
                    url.contains(".js") ||
                    url.contains(".css"));
        }
        return false;
    }

    /**
     * Returns true when one of the branches handled the URL, false otherwise. Nothing is checked
     * unless an identity provider is set or requestType is 37, and the branches are tried in
     * order, so the first matching substring wins.
     */
    public static boolean handleUrlLoading(WebActivity webActivity, String url){

        if(webActivity.samlIdentityProvider != null || webActivity.requestType == 37) {
            // This response URL only brings up the progress circle; the sleep blocks the calling
            // thread after the UI update has been posted.
            if (url.contains("msrv/auth/samlPostResponse")) {
                webActivity.runOnUiThread(() ->
                        webActivity.progressCircle.setVisibility(View.VISIBLE));
                // Short pause after posting to the UI thread
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) { /* Ignore */ }
                return true;
            }
            else if (url.contains("/msrv/auth/samlArtifactResponse/?")) {
                // An absent SAMLart yields an empty string, so stopLoading is skipped but
                // startSamlLogin still runs with the empty artifact stored on the activity.
                final String samlArtifact = getQueryParameter(url, "SAMLart");
                webActivity.samlArtifact = samlArtifact;
                if(samlArtifact != null && !samlArtifact.isEmpty()) {
                    webActivity.webView.stopLoading();
                }
                webActivity.runOnUiThread(() -> webActivity.progressCircle.setVisibility(View.VISIBLE));
                webActivity.startSamlLogin(false);
                return true;
            }
            else if (url.contains("/msrv/auth/validateLogin?")) {
                // state is looked up anchored to ? or &, while code and session_state use the
                // plain first-occurrence search.
                final String state = getWholeQueryParameter(url, "state");
                final String code = getQueryParameter(url, "code");
                final String sessionState = getQueryParameter(url, "session_state");

                final String error = getQueryParameter(url, "error");

                // All three values must be non-empty before they go to a TaskRunner on a new
                // thread; otherwise a non-empty error shows a message and closes, and with neither
                // the method returns false so the page loads normally.
                if(state != null && !state.isEmpty() &&
                        code != null && !code.isEmpty() &&
                        sessionState != null && !sessionState.isEmpty()) {
                    webActivity.webView.stopLoading();
                    webActivity.runOnUiThread(() -> webActivity.progressCircle.setVisibility(View.VISIBLE));

                    final TaskRunner taskRunner = new TaskRunner(webActivity, state, code, sessionState, 8);
                    new Thread(taskRunner).start();
                }
                else if(error != null && !error.isEmpty()) {
                    webActivity.webView.stopLoading();
                    DialogUtils.showMessage(webActivity, StringResourceIds.hash_8a87df8045385426e60a0de6bef879fa, false, true);
                    webActivity.finish();
                }
                else return false;
                return true;
            }
            else if (url.contains(webActivity.getSuccessUrlPrefix())){

                final String loginCode = getQueryParameter(url, "logincode");
                if(loginCode != null && !loginCode.isEmpty()) {
                    webActivity.webView.stopLoading();
                    webActivity.runOnUiThread(() -> webActivity.progressCircle.setVisibility(View.VISIBLE));
                    webActivity.finishWithLoginCode(loginCode);
                    return true;
                }
            }
            else {
                // Built once from the redirect host resource and cached on the activity.
                if(webActivity.resetPasswordSuccessUrl == null)
                    webActivity.resetPasswordSuccessUrl = "https://" + webActivity.getResources().getString(ResourceKeys.app_redirect_url) + "/userregister/reset_password_succes";
                if(url.contains(webActivity.resetPasswordSuccessUrl)){
                    webActivity.webView.stopLoading();
                    // The result carries only a true flag under the new-password key.
                    Intent intent = new Intent();
                    intent.putExtra(webActivity.getResources().getString(ResourceKeys.key_new_password), true);
                    webActivity.setResult(Activity.RESULT_OK, intent);
                    webActivity.finish();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes the text after the first occurrence of param= up to the next & or the end of the URL,
     * then URL-decodes it. Missing parameters and decode failures both give an empty string, never
     * null. Example: for ?a=1&code=ab%20c&b=2 and code, the slice is ab%20c and the result is ab
     * c.
     */
    public static String getQueryParameter(String url, String param){
        param = param + "=";
        int startIndex = url.indexOf(param);
        if(startIndex == -1) return "";

        int endIndex = url.indexOf("&", startIndex + param.length());

        String result;
        if(endIndex != -1)
            result = url.substring(startIndex + param.length(), endIndex);
        else
            result = url.substring(startIndex + param.length());

        try {
            result = URLDecoder.decode(result, "UTF8");
        }
        catch(UnsupportedEncodingException e){
            return "";
        }
        return result;
    }

    /**
     * Anchors the name to a preceding ? or &, because a plain search for state= would hit the
     * inside of session_state=. For ?session_state=s&state=t this finds &state=, searches from
     * state=t onward, and returns t; a missing parameter returns an empty string.
     */
    private static String getWholeQueryParameter(String url, String param){
        int index = url.indexOf("?" + param + "=");
        if(index == -1) index = url.indexOf("&" + param + "=");
        if(index == -1) return "";
        return getQueryParameter(url.substring(index + 1), param);
    }

    /**
     * Returns a new zero-length text/html body in UTF-8 on each call, since each stream can be
     * read only once.
     */
    public static WebResourceResponse emptyResponse(WebActivity webActivity) {
        byte[] responseBytes = "".getBytes(StandardCharsets.UTF_8);
        if(responseBytes == null)
            responseBytes = "".getBytes();

        return new WebResourceResponse("text/html", "UTF-8",
                new ByteArrayInputStream(responseBytes));
    }

    /**
     * Cached after the first call, so later changes to the configured server URL are not seen; the
     * value is serverUrl followed by android/success/.
     */
    public final String getSuccessUrlPrefix(){
        if(loginSuccessUrlPrefix == null)
            loginSuccessUrlPrefix = AppConfig.getInstance().serverUrl + "android/success/";
        return loginSuccessUrlPrefix;
    }

    /**
     * Returns the code to the caller under the login-code key and closes the activity.
     */
    public final void finishWithLoginCode(String loginCode){
        Intent intent = new Intent();
        intent.putExtra(getResources().getString(ResourceKeys.key_login_code), loginCode);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The progress circle is shown only when the identity provider or login id is missing; either
     * way, UiActionTask2 then runs on a new thread with screenChange passed through.
     */
    public final void startSamlLogin(boolean screenChange) {
        if(samlIdentityProvider == null || samlLoginId == null)
            runOnUiThread(() -> progressCircle.setVisibility(View.VISIBLE));

        final UiActionTask2 uiActionTask = new UiActionTask2(5, this, screenChange);
        new Thread(uiActionTask).start();
    }

    /**
     * Does nothing until onCreate has found the progress circle; showing it also re-enables
     * indeterminate mode.
     */
    public final void setProgressVisible(boolean visible){
        if(progressCircle == null) return;

        if(visible){
            progressCircle.setVisibility(View.VISIBLE);
            progressCircle.setIndeterminate(true);
        }
        else progressCircle.setVisibility(View.GONE);
    }
}
