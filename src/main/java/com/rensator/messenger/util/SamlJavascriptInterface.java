/*
 * Receives strings from page JavaScript through two @JavascriptInterface methods. One stores a
 * typed username in the activity's preferences; the other pulls the SAMLResponse form value out of
 * page HTML and hands it to the activity to start the login. Both cast the callback to
 * WebActivity, so it must be one.
 */
package com.rensator.messenger.util;

import android.webkit.JavascriptInterface;

import com.rensator.messenger.WebActivity;

import attachments.WebActivityCallback;

import app.media.CipherHelper;

import app.ui.WebActionTask;

public class SamlJavascriptInterface {

    private static final String TAG = SamlJavascriptInterface.class.getSimpleName();

    private WebActivityCallback callback;

    public SamlJavascriptInterface(WebActivityCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void interceptUsername(String username) {
        // Null or empty names are ignored, so any value stored earlier is kept.
        if(username == null) return;
        if(username.isEmpty()) return;

        ((WebActivity) callback).prefs.putStringSetting(".saml_user_last_used", CipherHelper.encryptDefault(username));
    }

    @JavascriptInterface
    public void process(final String html) {
        if(html == null) return;
        if(html.isEmpty()) return;
        final String ident = "name=\"SAMLResponse\" value=\"";
        int indexOf = html.indexOf(ident);
        String conditionIdent = ident;
        // Some pages put type="hidden" between name and value, so this second pattern is tried
        // when the first is absent.
        if (indexOf == -1) {
            conditionIdent = "name=\"SAMLResponse\" type=\"hidden\" value=\"";
            indexOf = html.indexOf(conditionIdent);
        }
        if (indexOf == -1) return;
        // For html containing name="SAMLResponse" value="abc", the value starts just after the
        // matched pattern and ends at the next quote, giving abc.
        int end = html.indexOf("\"", indexOf + conditionIdent.length());
        if (end == -1) return;
        String responseValue = html.substring(indexOf + conditionIdent.length(), end);

        WebActivity webActivity = ((WebActivity) callback);
        // Only the first extracted response is used; later calls return while samlResponse is set.
        if(webActivity.samlResponse != null) return;
        webActivity.samlResponse = responseValue;
        webActivity.runOnUiThread(new WebActionTask(webActivity, 0));
        webActivity.startSamlLogin(true);
    }
}
