/*
 * Drives the web activity's WebView. It shows progress while pages load, routes loaded,
 * intercepted and overridden URLs through WebActivity.handleUrlLoading, and reports load failures.
 * When a SAML identity provider is set, it also works with ADFS sign-in pages and finishes the
 * activity on SAML errors.
 */
package app.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.WebActivity;
import app.media.CipherHelper;
import app.dialog.DialogUtils;

public final class WebActivityClient extends WebViewClient {
    /**
     * Set by onLoadResource and cleared when a page starts or finishes; the error handlers fall
     * back to it when a request carries no URL.
     */
    public String lastUrl;
    public final WebActivity activity;

    public WebActivityClient(final WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoadResource(final WebView view, final String url) {
        super.onLoadResource(view, url);
        this.lastUrl = url;
        // ADFS pages are recognised by host prefix or path, and on each resource load the username
        // typed so far is passed to the SAML_JAVASCRIPT bridge.
        if (this.activity.samlIdentityProvider != null && (url.startsWith("https://adfs.") || url.contains("/adfs/"))) {
            this.activity.webView.loadUrl("javascript:window.SAML_JAVASCRIPT.interceptUsername(document.getElementById('userNameInput').value);");
        }
        // The boolean result is ignored here; only the override and intercept callbacks act on it.
        WebActivity.handleUrlLoading(this.activity, url);
    }

    @Override
    public final void onPageFinished(final WebView webView, final String url) {
        super.onPageFinished(webView, url);
        this.lastUrl = null;
        if (this.activity.webView != null) {
            this.activity.webView.setVisibility(View.VISIBLE);
        }
        if (this.activity.samlIdentityProvider != null) {
            if (url == null) {
                this.activity.getClass();
            } else if (this.activity.samlIdentityProvider != null && (url.startsWith("https://adfs.") || url.contains("/adfs/"))) {
                // The stored username is decrypted from preferences; an empty result leaves the
                // page's input field untouched.
                final String s = CipherHelper.decryptDefault(this.activity.prefs.getString(".saml_user_last_used", ""));
                if (!s.isEmpty()) {
                    // Backslashes are escaped before single quotes so the added escape characters
                    // are not doubled; for example a'b becomes a\'b inside the quoted JavaScript
                    // string.
                    this.activity.webView.loadUrl("javascript:var unused = document.getElementById('userNameInput').value='" + s.replace("\\", "\\\\").replace("'", "\\'") + "';");
                }
            }
            // Progress stays visible when the URL contains either SAML response path or the
            // success prefix; for a null URL or any other page it is hidden.
            if (url == null || (!url.contains("msrv/auth/samlPostResponse") && !url.contains("/msrv/auth/samlArtifactResponse/?") && !url.contains(this.activity.getSuccessUrlPrefix()))) {
                this.activity.setProgressVisible(false);
            }
        }
        else {
            this.activity.setProgressVisible(false);
        }
    }

    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        final int defaultRequestType = WebActivity.DEFAULT_REQUEST_TYPE;
        // Every page start shows progress and forgets the last resource URL.
        this.activity.setProgressVisible(true);
        this.lastUrl = null;
    }

    @Override
    public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Failures for URLs that WebActivity treats as resource URLs are ignored.
        if (WebActivity.isResourceUrl(this.activity, failingUrl)) {
            return;
        }
        // In SAML mode any reported failure ends the activity after the message; outside SAML mode
        // only the message is shown.
        if (this.activity.samlIdentityProvider != null) {
            DialogUtils.showMessage(this.activity, StringResourceIds.saml_login_failed, false, true);
            this.activity.finish();
        }
        else {
            DialogUtils.showMessage(this.activity, StringResourceIds.web_page_load_failed, false, true);
        }

    }

    @Override
    public final void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // A 401 status is ignored entirely, both in and out of SAML mode.
        if (errorResponse.getStatusCode() == 401) {
            return;
        }
        final Uri url = request.getUrl();
        // When the request has no URL, the last resource URL is checked instead.
        final String s = (url != null) ? url.toString() : this.lastUrl;
        if (WebActivity.isResourceUrl(this.activity, s)) {
            return;
        }
        // Outside SAML mode, HTTP errors are not reported at all.
        if (this.activity.samlIdentityProvider != null) {
            DialogUtils.showMessage(this.activity, StringResourceIds.saml_login_failed, false, true);
            this.activity.finish();
        }
    }

    @Override
    public final void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        // The message and finish come before super, whose default behaviour cancels the load;
        // outside SAML mode only super runs.
        if (this.activity.samlIdentityProvider != null) {
            DialogUtils.showMessage(this.activity, StringResourceIds.saml_ssl_error, false, true);
            this.activity.finish();
        }
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
        final String string = request.getUrl().toString();
        // A URL that handleUrlLoading claims gets the activity's empty response instead of network
        // content.
        if (WebActivity.handleUrlLoading(this.activity, string)) {
            return WebActivity.emptyResponse(this.activity);
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // A handled URL is replaced by about:blank, and returning true stops the WebView from
        // loading it; false lets the load proceed normally.
        if (WebActivity.handleUrlLoading(this.activity, url)) {
            this.activity.webView.loadUrl("about:blank");
            return true;
        }
        return false;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
        // The deprecated String overload applies the same interception rule.
        if (WebActivity.handleUrlLoading(this.activity, url)) {
            return WebActivity.emptyResponse(this.activity);
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public final void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Main-frame failures are already passed to the legacy overload by the base class.
        if (request.isForMainFrame()) {
            return;
        }
        final Uri url = request.getUrl();
        // Same fallback to lastUrl as in the HTTP-error handler.
        final String s = (url != null) ? url.toString() : this.lastUrl;
        if (WebActivity.isResourceUrl(this.activity, s)) {
            return;
        }
        // In SAML mode a failed subresource ends the activity; otherwise a load-failure message is
        // shown.
        if (this.activity.samlIdentityProvider != null) {
            DialogUtils.showMessage(this.activity, StringResourceIds.saml_login_failed, false, true);
            this.activity.finish();
        }
        else {
            DialogUtils.showMessage(this.activity, StringResourceIds.web_page_load_failed, false, true);
        }

    }
}
