/*
 * Hosts a single chat view under a custom action bar, opening the chat named in the launch extras
 * on first creation and restoring the view's own state otherwise. Back presses go first to the
 * chat view, then close the most recently opened popup, and only then reach the base behaviour.
 */
package com.rensator.messenger;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.rensator.messenger.components.CustomActionBar;

import java.util.ArrayList;

import app.ui.AnimationResIds;
import app.ui.ChatBaseActivity;
import app.ui.FinishClickListener;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;

import theme.ThemeColor;

import colors.ColorUtils;

public class ChatActivity extends ChatBaseActivity {

    public CustomActionBar actionBar;

    @Override
    public final int getThemeColorIndex() {
        return ColorUtils.getColor(ThemeColor.TOP);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_chat);

        actionBar = findViewById(IdRes.action_bar);
        actionBar.setMode(1);
        actionBar.setOnBackClickListener(new FinishClickListener(this, 1));

        chatView = findViewById(IdRes.chat_view);
        // Called even when savedInstanceState is null; the chat is opened from extras only on a
        // fresh start, because a recreated view restores its own chat.
        chatView.restoreState(savedInstanceState);

        if (savedInstanceState == null) {
            final BaseBundle args = getSavedExtras();
            final long chatId = args.getLong(getResources().getString(ResourceKeys.key_chat_id), -1);
            final String searchText = args.getString(getResources().getString(ResourceKeys.key_search_text));
            final long messageId = args.getLong(getResources().getString(ResourceKeys.key_message_id), -1);

            // Without a chat id nothing is opened; a message id of -1 and a null search text are
            // passed on as they are.
            if (chatId != -1) {
                chatView.openChat(chatId, messageId, searchText);
            }

        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The flag is cleared before askForRating so the call happens once per time the flag is
        // set.
        if (pinRequired) {
            pinRequired = false;
            askForRating(true);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // The launch intent's chat is opened by onCreate once the chat view is there; before that
        // the base would start yet another ChatActivity for it.
        if (chatView != null) {
            super.onNewIntent(intent);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate, which reads this same bundle back.
        chatView.saveState(outState);
    }

    @Override
    public final void finish() {
        super.finish();
        // Called after super.finish so the closing animation replaces the default one.
        overridePendingTransition(AnimationResIds.left_in, AnimationResIds.right_out);
    }

    @Override
    public final CustomActionBar provideActionBar() {
        return actionBar;
    }

    @Override
    public final boolean isSearchEnabled() {
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The chat view gets the first chance to consume back, e.g. to close something it
            // shows itself.
            if (chatView.handleBackPress()) {
                return true;
            }

            boolean dismissEventHandled = false;
            // Only the newest popup is dismissed per back press and removed from the list, so
            // repeated presses close popups in reverse order of opening.
            if (popupWindows.size() > 0) {
                final ArrayList list = popupWindows;
                final PopupWindow window = (PopupWindow) list.get(list.size() - 1);
                window.dismiss();
                popupWindows.remove(window);
                dismissEventHandled = true;
            }
            if (dismissEventHandled) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
