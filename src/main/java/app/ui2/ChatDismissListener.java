/*
 * Writes a chat's notification and mute choices, left in static fields of EmojiSettingsPopup, to
 * per-chat preference keys built from AppPreferences.getChatKey. It then posts a chat-updated
 * ChatStatusMessage on MessageBus so that anything listening can refresh. The ChatView passed at
 * construction supplies the chat, the activity and the cached preferences object.
 */
package app.ui2;

import android.widget.PopupWindow;

import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.messenger.components.ChatView;

import app.emoji.AppPreferences;
import app.emoji.MessageBus;

/**
 * Runs when the notification popup closes. The popup's choices are saved only if
 * EmojiSettingsPopup.changed is set, but the location panel reference is always released.
 */
public final class ChatDismissListener implements PopupWindow.OnDismissListener {

    /**
     * The chat whose preferences, activity popup list and location panel this listener reads and
     * clears.
     */
    public final ChatView chatView;

    public ChatDismissListener(final ChatView chatView) {
        this.chatView = chatView;
    }

    @Override
    public final void onDismiss() {
        final ChatView view = chatView;
        // The three static values are read together here, so whatever the popup last stored is
        // what gets saved.
        if (EmojiSettingsPopup.changed) {
            final boolean applied = EmojiSettingsPopup.applied;
            final boolean visible = EmojiSettingsPopup.visible;
            // The preferences object is created once and then cached on the ChatView for later
            // dismissals.
            if (view.draftPreferences == null) {
                view.draftPreferences = AppPreferences.getInstance(view.activity);
            }
            final String chatKey = AppPreferences.getChatKey(view.chat);
            // An empty chat key skips both writes, but the update event below is still posted.
            if (!chatKey.isEmpty()) {
                view.draftPreferences.putBooleanSetting(".notifications_for_chat_" + chatKey, applied);
                if (!visible) {
                    // The stored value is an absolute deadline: with muteUntil 3600000 and a
                    // current time T, the key gets T + 3600000. Note the value comes before the
                    // key in this call.
                    view.draftPreferences.putLongSetting(System.currentTimeMillis() + EmojiSettingsPopup.muteUntil, ".mute_chat_" + chatKey);
                }
                else {
                    // Storing 0 clears any earlier mute deadline for this chat.
                    view.draftPreferences.putLongSetting(0L, ".mute_chat_" + chatKey);
                }
            }
            MessageBus.getInstance().post(new ChatStatusMessage(view.chat, ChatStatusMessage.EventType.UPDATED));
        }
        // The panel is taken out of the activity's popup list before the reference is dropped, so
        // the activity stops tracking it.
        if (view.locationPanel != null) {
            view.activity.popupWindows.remove(view.locationPanel);
        }
        view.locationPanel = null;
    }
}
