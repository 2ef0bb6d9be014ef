/*
 * Turns a web page's permission request into an app-level call-permission prompt. It registers a
 * PermissionGrantListener for the pending request on the message bus, then asks for START_CALL
 * permission; the listener later grants or refuses the request.
 */
package app.ui;

import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import com.rensator.android.library.messages.PermissionMessage;
import com.rensator.messenger.WebActivity;
import app.support.util.DateFormatter;
import app.emoji.MessageBus;
import types.PermissionRequestType;

public final class WebPermissionChromeClient extends WebChromeClient {

    public final WebActivity activity;

    public WebPermissionChromeClient(final WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }
    
    @Override
    public final void onPermissionRequest(final PermissionRequest request) {
        // The listener is registered before the prompt starts, so a result posted right away is
        // not missed.
        MessageBus.getInstance().addListener(new PermissionGrantListener(this, request), PermissionMessage.getType());
        DateFormatter.requestPermission(this.activity, PermissionRequestType.START_CALL);
    }
    
}
