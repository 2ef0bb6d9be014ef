/*
 * Handles taps on a ChatView by mapping an integer code, fixed at construction, to one chat
 * action. Most branches fetch the view's activity or chat and do nothing when it is null, or when
 * the chat id is -1. Code 3 brings up text entry: it closes any open emoji or special-input panel,
 * focuses the message field, and shows the keyboard if it is not already visible. Code 4 reads the
 * user from the tapped Avatar, and every code above 10 opens the chat popup.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import t1.BaseActivity;
import app.ui.ChatBaseActivity;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.Avatar;
import com.rensator.messenger.components.ChatView;

public final class ChatViewClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; values above 10 fall through to the chat popup.
     */
    public final int action;
    public final ChatView chatView;

    public ChatViewClickListener(ChatView view, int i) {
        this.action = i;
        this.chatView = view;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        ChatView chatView = this.chatView;
        switch (action) {
            case 0:
                // A chatId of -1 opens nothing. This branch does not check the activity for null.
                if (chatView.chatId != -1) {
                    chatView.activity.openWhiteboard(chatView.chatId);
                    return;
                }
                return;
            case 1:
                ChatBaseActivity activity = chatView.activity;
                if (activity != null) {
                    activity.openAttachmentPicker(11);
                    return;
                }
                return;
            case 2:
                if (chatView.chatId != -1) {
                    chatView.activity.openWhiteboard(chatView.chatId);
                    return;
                }
                return;
            case 3:
                // Both panels are closed before the input takes focus, so the keyboard is not
                // raised on top of an open panel.
                if (chatView.getEmojiPanelOpen()) {
                    chatView.toggleEmojiPanel();
                }
                if (chatView.getSpecialInputPanelOpen()) {
                    chatView.toggleSpecialInputPanel();
                }
                if (!chatView.messageInput.hasFocus()) {
                    chatView.messageInput.requestFocus();
                }
                // Relies on the view's keyboardVisible flag; when it is true, no toggle is sent,
                // because toggling would hide an already visible keyboard.
                if (!chatView.keyboardVisible) {
                    InputMethodManager inputMethodManager = (InputMethodManager) chatView.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.toggleSoftInput(1, 1);
                        return;
                    }
                    return;
                }
                return;
            case 4:
                // Only a tapped Avatar with a user opens a profile; a tap on any other view type
                // is ignored.
                if (view instanceof Avatar) {
                    UserInfo userInfo = ((Avatar) view).getUser();
                    if (userInfo != null) {
                        BaseActivity activity2 = chatView.activity;
                        if (activity2 != null) {
                            activity2.openProfile(chatView.chat, userInfo);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 5:
                ChatBaseActivity activity3 = chatView.activity;
                if (activity3 != null) {
                    Chat chat = chatView.chat;
                    if (chat != null) {
                        // Settings and chat opening need both an activity and a chat; if either is
                        // null the tap is dropped.
                        activity3.openChatSettings(chat.getId(), 1);
                        return;
                    }
                    return;
                }
                return;
            case 6:
                ChatBaseActivity activity4 = chatView.activity;
                if (activity4 != null) {
                    Chat chat2 = chatView.chat;
                    if (chat2 != null) {
                        activity4.openChat(chat2.getId(), true, true, null, -1);
                        return;
                    }
                    return;
                }
                return;
            case 7:
                // Delegates to the static helper with the listener's own chatView.
                ChatView.checkAttachmentsAndSend(this.chatView);
                return;
            case 8:
                chatView.toggleSpecialInputPanel();
                return;
            case 9:
                chatView.toggleEmojiPanel();
                return;
            case 10:
                Chat chat3 = chatView.chat;
                if (chat3 != null) {
                    // This branch and the default check only the chat for null, not the activity.
                    chatView.activity.openQrCode(chat3);
                    return;
                }
                return;
            default:
                Chat chat4 = chatView.chat;
                if (chat4 != null) {
                    chatView.activity.showChatPopup(chat4);
                    return;
                }
                return;
        }
    }
}
