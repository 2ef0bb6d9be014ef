/*
 * Shows a chat's whiteboard in a WhiteboardView and closes at once if the chat id is missing,
 * unknown or not a whiteboard chat. On first creation it starts a DispatchTask thread to load the
 * chat into the view; on recreation it restores the view's WebView, page URL and loaded flag from
 * the bundle instead. onSaveInstanceState writes those same values plus the chat id, and onDestroy
 * points the WebView at about:blank.
 */
package com.rensator.messenger;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.store.DatabaseManager;
import t1.BaseActivity;
import app.ui.FinishClickListener;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;
import chat.WhiteboardCallback;
import app.ui2.DispatchTask;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.WhiteboardView;

import theme.ThemeColor;

import colors.ColorUtils;

public class WhiteboardActivity extends BaseActivity implements WhiteboardCallback {

    public long chatId;
    public Chat chat;

    public WhiteboardView whiteboardView;

    @Override
    public final int getThemeColorIndex() {
        return ColorUtils.getColor(ThemeColor.MAIN);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_whiteboard);

        final Bundle extras = getSavedExtras();
        // -1 marks a missing id; the database lookup is then skipped and chat stays null, which
        // closes the activity below.
        chatId = extras.getLong(getResources().getString(ResourceKeys.key_chat_id), -1L);

        final RelativeLayout layout = findViewById(IdRes.whiteboard_activity_layout);

        final ImageView backButton = layout.findViewById(IdRes.whiteboard_back_button);
        ColorUtils.applyThemeColor(backButton, ThemeColor.MAIN, ThemeColor.MAIN_ACTIVE);
        // The back button finishes the activity through FinishClickListener.
        backButton.setOnClickListener(new FinishClickListener(this, 8));
        final CustomTextView label = layout.findViewById(IdRes.whiteboard_activity_label);
        label.setBackgroundColor(ColorUtils.getColor(ThemeColor.MAIN));
        whiteboardView = layout.findViewById(IdRes.whiteboard_whiteboard_view);
        whiteboardView.setCallback(this);

        if(chatId != -1L) chat = DatabaseManager.getInstance().getChat(chatId);
        // The view's callback is set before this check, so it is already wired even when the
        // activity closes here.
        if(chat == null || !chat.isWhiteboard()) {
            finish();
            return;
        }
        // The label reads as the resource string, a colon and a space, then the chat subject.
        label.setText(new StringBuilder(getResources().getString(StringResourceIds.hash_a709f53fbab6855ced85d9d508fce3aa)).append(": ").append(chat.getSubject()).toString());
        if(savedInstanceState == null) {
            // Only start loading when the chat is not already loaded
            if(whiteboardView.webView != null && (!whiteboardView.active || whiteboardView.chatId != chat.getId())) {
                // Resetting finished and the view's chatId before starting the thread lets the
                // task run for this chat.
                whiteboardView.finished = false;
                whiteboardView.chatId = chat.getId();
                // The load runs on a new thread, so onCreate returns before the whiteboard content
                // is ready.
                new Thread(new DispatchTask(6, whiteboardView, chat)).start();
            }
        }
        else {
            final WebView webView = whiteboardView.webView;
            if(webView != null)
                webView.restoreState(savedInstanceState);
            // A missing loaded key reads as false, which leaves the progress and web visibility as
            // the view set them.
            whiteboardView.pageUrl = savedInstanceState.getString(whiteboardView.getResources().getString(ResourceKeys.key_web_url));
            whiteboardView.active = savedInstanceState.getBoolean(whiteboardView.getResources().getString(ResourceKeys.key_loaded));
            // Only a view that had already loaded is shown straight away, with its progress
            // hidden.
            if(whiteboardView.active) {
                whiteboardView.setProgressVisible(false);
                whiteboardView.setWebVisible(true);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The chat id is written even when it is -1, so a recreated activity finds the same chat
        // or closes again.
        outState.putLong(getResources().getString(ResourceKeys.key_chat_id), chatId);
        if(whiteboardView != null) {
            final WebView webView = whiteboardView.webView;
            if(webView != null)
                webView.saveState(outState);
            if(whiteboardView.pageUrl != null)
                outState.putString(whiteboardView.getResources().getString(ResourceKeys.key_web_url), whiteboardView.pageUrl);
            outState.putBoolean(whiteboardView.getResources().getString(ResourceKeys.key_loaded), whiteboardView.active);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Loading about:blank replaces whatever page the WebView still holds once the activity is
        // destroyed.
        if(whiteboardView != null && whiteboardView.webView != null)
            whiteboardView.webView.loadUrl("about:blank");
    }

}
