/*
 * Waits on the message bus for the result of a call-permission request and answers the pending
 * WebView permission request. If permission is granted, it grants the resources the page asked
 * for; if denied, it shows a message and closes the web activity.
 */
package app.ui;

import android.webkit.PermissionRequest;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.PermissionMessage;
import app.emoji.MessageBus;
import types.PermissionRequestType;
import app.dialog.DialogUtils;

public final class PermissionGrantListener implements PermissionMessage.PermissionListener {
    
    public final WebPermissionChromeClient client;
    public final PermissionRequest request;
    
    public PermissionGrantListener(final WebPermissionChromeClient client, final PermissionRequest request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void onEvent(final PermissionMessage message) {
        // Events for other permission types are ignored, and the listener stays registered.
        if (message.getPermissionRequestType() != PermissionRequestType.START_CALL) {
            return;
        }
        if (message.isGranted()) {
            // Passing the request's own resource list grants exactly what the page asked for, no
            // more.
            this.request.grant(this.request.getResources());
        }
        else {
            DialogUtils.showMessage(this.client.activity, StringResourceIds.call_permission_denied, false, true);
            this.client.activity.finish();
        }
        // Removing itself after the first START_CALL result means later permission messages no
        // longer reach this request.
        MessageBus.getInstance().removeListener(this, PermissionMessage.getType());
    }
}
