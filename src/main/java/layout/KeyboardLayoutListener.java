package layout;

import android.view.ViewTreeObserver;

import com.rensator.messenger.components.ChatView;

import app.media.MediaUtils;

/**
 * Watches the chat layout for the soft keyboard. The keyboard counts as shown when the content
 * height exceeds the chat layout's height by at least the view's minimum keyboard height. When it
 * goes away, the emoji and special input panels that stood in its place are closed.
 */
public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ChatView view;
    public final int mode;

    public KeyboardLayoutListener(final ChatView view, final int mode) {
        this.view = view;
        this.mode = mode;
    }

    @Override
    public final void onGlobalLayout() {
        final ChatView view = this.view;
        if (view.chatLayout == null || view.activity == null) {
            return;
        }
        final boolean shown = MediaUtils.getContentHeight(view.activity) - view.chatLayout.getHeight() >= view.minKeyboardHeight;
        // Acts only on a change, so the panels are not touched on every layout pass.
        if (shown == view.keyboardVisible) {
            return;
        }
        view.keyboardVisible = shown;
        if (!shown) {
            if (view.emojiInputPanel != null && view.emojiInputPanel.isShowing()) {
                view.emojiInputPanel.dismiss();
            }
            if (view.specialInputPanel != null && view.specialInputPanel.isShowing()) {
                view.specialInputPanel.dismiss();
            }
            view.setSoftInputVisible(false);
        }
    }
}
