/*
 * Closes the special input panel and the emoji panel, whichever is open, when the watched view
 * gains focus; losing focus does nothing.
 */
package app.ui2;

import android.view.View;

import com.rensator.messenger.components.ChatView;

public final class ChatFocusListener implements View.OnFocusChangeListener {
    public final ChatView chatView;

    public ChatFocusListener(final ChatView chatView) {
        this.chatView = chatView;
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        if (hasFocus) {
            if (this.chatView.getSpecialInputPanelOpen()) {
                this.chatView.specialInputPanel.dismiss();
            }
            if (this.chatView.getEmojiPanelOpen()) {
                this.chatView.emojiInputPanel.dismiss();
            }
        }
    }
}
