/*
 * Reacts to a popup closing over a chat view. Id 0 handles the lifespan popup: it applies the
 * lifespan chosen there, removes the popup from the activity's popupWindows and clears the view's
 * reference. Any other id handles the progress panel: it releases the orientation lock and clears
 * that reference.
 */
package app.ui2;

import android.widget.PopupWindow;

import app.ui.ChatBaseActivity;
import com.rensator.messenger.components.ChatView;

public final class ChatViewDismissListener implements PopupWindow.OnDismissListener {
    public final int dismissTaskId;
    public final ChatView dismissChatView;

    public ChatViewDismissListener(ChatView chatView, int i) {
        this.dismissTaskId = i;
        this.dismissChatView = chatView;
    }

    @Override
    public final void onDismiss() {
        int i = this.dismissTaskId;
        ChatView chatView = this.dismissChatView;
        switch (i) {
            case 0:
                LifespanPopup lifespanPopup = chatView.mediaPanel;
                lifespanPopup.getClass();
                // This reads LifespanPopup's static state. LifespanPopup.dismiss computes
                // lifespanMillis before calling super.dismiss, and that call is what fires this
                // listener.
                if (LifespanPopup.lifespanChanged) {
                    chatView.mediaPanel.getClass();
                    chatView.setLifespan(LifespanPopup.lifespanMillis);
                }
                ChatBaseActivity chatBaseActivity = chatView.activity;
                LifespanPopup lifespanPopup2 = chatView.mediaPanel;
                if (lifespanPopup2 != null) {
                    chatBaseActivity.popupWindows.remove(lifespanPopup2);
                } else {
                    chatBaseActivity.getClass();
                }
                chatView.mediaPanel = null;
                return;
            default:
                // -1 is SCREEN_ORIENTATION_UNSPECIFIED, which hands orientation back to the system
                // after the progress panel closes.
                chatView.activity.setRequestedOrientation(-1);
                chatView.progressPanel = null;
                return;
        }
    }
}
