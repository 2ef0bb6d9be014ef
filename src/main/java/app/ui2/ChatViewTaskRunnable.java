/*
 * Runs one of fifteen chat-view tasks, chosen by the id fixed at construction. Ids 0 and 1 block
 * for 100 ms with Thread.sleep and then post a follow-up ChatViewRunnable to the view's thread. Id
 * 2 gathers and sorts the chat's disclaimers and returns them through runOnUiThread; ids 3 and 12
 * start new threads that run such work. The remaining ids act directly on views, input panels,
 * search or the chat.
 */
package app.ui2;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

import app.chat.ui.SortComparator;
import app.dispatch.TaskRunnable;
import app.media.MediaUtils;
import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.ChatDisclaimer;
import com.rensator.android.library.model.DisclaimerData;
import com.rensator.messenger.components.ChatView;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.EmblemView;
import theme.ThemeColor;
import errors.AccountException;
import colors.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChatViewTaskRunnable implements Runnable {
    public final int taskId;
    public final ChatView chatView;

    public ChatViewTaskRunnable(ChatView cv, int i) {
        this.taskId = i;
        this.chatView = cv;
    }

    @Override
    public final void run() {
        int i = this.taskId;
        ChatView chatView = this.chatView;
        switch (i) {
            case 0:
                // An interrupt only shortens the wait; the follow-up is posted either way.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException unused) {
                }
                chatView.post(new ChatViewRunnable(this, 7));
                return;
            case 1:
                try {
                    Thread.sleep(100);
                } catch (InterruptedException unused2) {
                }
                chatView.post(new ChatViewRunnable(this, 8));
                return;
            case 2:
                // Without an ApiClient connection, or without a chat, nothing is loaded or handed
                // on.
                if (chatView.connection != null) {
                    Chat chat = chatView.chat;
                    ArrayList arrayList = null;
                    if (chat != null) {
                        List<ChatDisclaimer> disclaimers = chat.getDisclaimers();
                        ArrayList arrayList2 = new ArrayList();
                        // Duplicates are dropped with contains, which compares using equals.
                        // Disclaimers whose lookup throws AccountException or returns null are
                        // skipped.
                        for (ChatDisclaimer chatDisclaimer : disclaimers) {
                            DisclaimerData disclaimerData = null;
                            try {
                                disclaimerData = chatDisclaimer.getDisclaimer();
                            } catch (AccountException unused3) {
                            }
                            if (disclaimerData != null && !arrayList2.contains(disclaimerData)) {
                                arrayList2.add(disclaimerData);
                            }
                        }
                        arrayList = arrayList2;
                    }
                    if (arrayList != null) {
                        try {
                            // If the chat's account cannot be resolved, the list is handed on
                            // unsorted.
                            Collections.sort(arrayList, new SortComparator(chatView.chat.getAccount().getCompanyId(), 1));
                        } catch (AccountException unused4) {
                        }
                        // The list goes to the UI thread inside TaskRunnable 29. With no activity
                        // the result is discarded.
                        Activity activity = chatView.activity;
                        if (activity != null) {
                            activity.runOnUiThread(new TaskRunnable(29, this, arrayList));
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 3:
                new Thread(new ChatViewRunnable(this, 9)).start();
                return;
            case 4:
                // loadingDone acts as a gate. It is cleared before refreshing, so repeated runs
                // request at most one refresh until it is set true again. It is cleared even when
                // the connection or chat is null.
                if (chatView.loadingDone) {
                    chatView.loadingDone = false;
                    ApiClient apiClient = chatView.connection;
                    if (apiClient != null) {
                        Chat chat2 = chatView.chat;
                        if (chat2 != null) {
                            apiClient.refreshChat(chat2);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 5:
                // Reopens the soft keyboard only when the special-input or emoji panel is open
                // while the keyboard is hidden.
                if ((chatView.getSpecialInputPanelOpen() || chatView.getEmojiPanelOpen()) && !chatView.keyboardVisible) {
                    chatView.setSoftInputVisible(true);
                    return;
                }
                return;
            case 6:
                // Search is cleared first, so text under three characters leaves no filter. For
                // example, "ab" clears the filter, while "abc" sets it and runs
                // searchMessages(true).
                chatView.messagesAdapter.setSearchString(null);
                // The text comes from the action bar search field when the activity has search
                // enabled, otherwise from the title search field.
                String stringText = chatView.activity.isSearchEnabled() ? chatView.chatActionBar.getSearchText() : chatView.chatTitleSearchText.getStringText();
                if (stringText.length() >= 3) {
                    chatView.messagesAdapter.setSearchString(stringText);
                    chatView.searchMessages(true);
                    return;
                }
                return;
            case 7:
                // Resizes each panel that is showing to the full screen width and
                // minKeyboardHeight; hidden panels are left alone.
                PopupWindow popupWindow = chatView.specialInputPanel;
                if (popupWindow != null && popupWindow.isShowing()) {
                    // From API 24 the five-argument update is used with force set to true; below
                    // that, the width-and-height overload is used.
                    if (Build.VERSION.SDK_INT >= 24) {
                        chatView.specialInputPanel.update(0, 0, chatView.getResources().getDisplayMetrics().widthPixels, chatView.minKeyboardHeight, true);
                    } else {
                        chatView.specialInputPanel.update(chatView.getResources().getDisplayMetrics().widthPixels, chatView.minKeyboardHeight);
                    }
                }
                PopupWindow popupWindow2 = chatView.emojiInputPanel;
                if (popupWindow2 != null && popupWindow2.isShowing()) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        chatView.emojiInputPanel.update(0, 0, chatView.getResources().getDisplayMetrics().widthPixels, chatView.minKeyboardHeight, true);
                        return;
                    } else {
                        chatView.emojiInputPanel.update(chatView.getResources().getDisplayMetrics().widthPixels, chatView.minKeyboardHeight);
                        return;
                    }
                }
                return;
            case 8:
                EmblemView emblemView = chatView.addMemberEmblem;
                // The add-member emblem gets the BUTTON theme colour. The invite actions text gets
                // BUTTON plus BUTTON_ACTIVE. Either view is skipped when absent.
                ThemeColor themeColor = ThemeColor.BUTTON;
                if (emblemView != null) {
                    emblemView.setEmblemColor(ColorUtils.getThemeColor(themeColor));
                }
                CustomTextView customTextView = chatView.chatInfoBarInviteActions;
                if (customTextView != null) {
                    ColorUtils.setTextColors(customTextView, themeColor, ThemeColor.BUTTON_ACTIVE);
                    return;
                }
                return;
            case 9:
                ArrayList arrayList3 = ChatView.weakViews;
                chatView.updateChatUi();
                return;
            case 10:
                // A refresh is requested only when a chat is loaded.
                if (chatView.chat != null) {
                    chatView.refreshChat();
                    return;
                }
                return;
            case 11:
                chatView.clearChat();
                return;
            case 12:
                ArrayList arrayList4 = ChatView.weakViews;
                chatView.getClass();
                // Starts task 2, the disclaimer loading, on a new thread so the loading stays off
                // the caller's thread.
                new Thread(new ChatViewTaskRunnable(chatView, 2)).start();
                return;
            case 13:
                View view = chatView.chatTitleVideoCall;
                if (view != null) {
                    view.setVisibility(View.GONE);
                    return;
                }
                return;
            default:
                // The video-call title button is visible only when all of these hold: a chat
                // exists, it is not closed, conferences are allowed for it, and
                // MediaUtils.isUnsupportedDevice returns true. Otherwise it is set to GONE.
                View view2 = chatView.chatTitleVideoCall;
                if (view2 != null) {
                    Chat chat3 = chatView.chat;
                    if (chat3 == null || chat3.isClosed() || !chatView.accountSettings.isConferenceAllowed(chatView.chat) || !MediaUtils.isUnsupportedDevice(chatView.activity)) {
                        chatView.chatTitleVideoCall.setVisibility(View.GONE);
                        return;
                    } else {
                        chatView.chatTitleVideoCall.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                return;
        }
    }
}
