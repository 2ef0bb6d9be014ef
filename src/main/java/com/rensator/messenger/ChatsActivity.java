/*
 * Shows a list of chats in a ChatListAdapter with option buttons turned off, and an image
 * placeholder that updatePlaceholder shows with text or hides. onCreate sets up the list,
 * registers for account events and calls loadAccount at once if a current account exists;
 * otherwise a CURRENT AccountStatusMessage calls it later. loadAccount either reads chats for ids
 * given in the extras on the calling thread or starts a background load. onSaveInstanceState saves
 * the shown chat ids, so a recreated screen takes the direct read path instead of loading again.
 */
package com.rensator.messenger;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.components.CustomListView;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.ListPlaceholder;

import app.chat.ui.ChatListAdapter;
import app.config.AppConfig;
import theme.ThemeColor;
import util.StringUtils;
import app.emoji.MessageBus;
import app.store.DatabaseManager;
import app.text.TextUtil;
import t1.BaseActivity;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.ui.FinishClickListener;
import app.ui.IdRes;
import app.ui.ResourceKeys;
import app.ui.LayoutIds;
import app.ui.ListItemClickListener;
import app.ui.RunnableTask;
import app.ui.UiActionTask;
import colors.ColorUtils;

import io.objectbox.exception.DbException;

import java.util.ArrayList;

public class ChatsActivity extends BaseActivity{

    public ChatListAdapter chatsAdapter;
    public ListPlaceholder placeholder;

    /**
     * Last account passed to loadAccount; its id is also copied into the adapter.
     */
    public Account account;
    public long selectedUserId;
    public long[] chatIds;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_chats);

        Bundle args = getSavedExtras();
        // -1 when the extra is absent, which makes loadAccount finish the screen.
        this.selectedUserId = args.getLong(getResources().getString(ResourceKeys.key_selected_users), -1);
        // Null on a first open, which turns on the loading indicator and the background load; set
        // after onSaveInstanceState has recorded the shown chats.
        this.chatIds = args.getLongArray(getResources().getString(ResourceKeys.key_chat_ids));

        ImageView backButton = (ImageView) findViewById(IdRes.chats_activity_back_button);
        ColorUtils.applyThemeColor(backButton, ThemeColor.MAIN, ThemeColor.MAIN_ACTIVE);
        backButton.setOnClickListener(new FinishClickListener(this, 2));

        CustomTextView activityLabel = (CustomTextView) findViewById(IdRes.chats_activity_label);

        activityLabel.setBackgroundColor(ColorUtils.getColor(ThemeColor.MAIN));

        activityLabel.setText(AppConfig.getInstance().chatsTitle);

        final int winWidth = getResources().getDisplayMetrics().widthPixels;
        final int maxWidth = getResources().getDimensionPixelSize(DimenIds.list_max_width);
        // The list is capped at the maximum list width; for example, a 1080-pixel screen with a
        // 720-pixel maximum gives a 720-pixel list.
        final int width = Math.min(maxWidth, winWidth);

        CustomListView list = (CustomListView) findViewById(IdRes.chats_activity_list);
        list.setBackgroundColor(TextUtil.getColorCompat(this.getResources(), ColorResources.activity_background));

        list.setHorizontalFadingEdgeEnabled(false);
        list.setVerticalFadingEdgeEnabled(false);

        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list.setCacheColorHint(TextUtil.getColorCompat(this.getResources(), ColorResources.list_background));
        RelativeLayout.LayoutParams listLayoutParams = (RelativeLayout.LayoutParams) list.getLayoutParams();
        listLayoutParams.width = width;

        this.placeholder = (ListPlaceholder) findViewById(IdRes.chats_activity_placeholder);
        this.placeholder.setImage(DrawableIds.placeholder_conversation);
        this.placeholder.setButton(-1);

        // Set the chat list
        this.chatsAdapter = new ChatListAdapter(this, false);
        // Option buttons are forced off, and the list is refreshed only if they were on.
        if (this.chatsAdapter.showOptionButtons) {
            this.chatsAdapter.showOptionButtons = false;
            this.chatsAdapter.notifyDataSetChanged();
        }
        list.setAdapter(this.chatsAdapter);

        list.setOnItemClickListener(new ListItemClickListener(this, 0));

        if(this.chatIds == null) {
            this.chatsAdapter.setLoadingIndicator(true);
        }

        MessageBus.getInstance().addListener(this, AccountStatusMessage.getType());

        // With no current account yet, loading waits for the AccountStatusMessage listener
        // registered above.
        final Account currentAccount = this.libraryController.getCurrentAccount();
        if(currentAccount != null) {
            loadAccount(currentAccount);
        }
    }

    @Override
    public final void onDestroy() {
        MessageBus.getInstance().removeListener(this, AccountStatusMessage.getType());
        super.onDestroy();
    }

    @Override
    public final int getThemeColorIndex() {
        return ColorUtils.getColor(ThemeColor.MAIN);
    }

    @Override
    public void onEvent(AccountStatusMessage event) {
        if(event.getEventType() == AccountStatusMessage.EventType.CURRENT) {
            loadAccount(event.getAccount());
        }
    }

    /**
     * A missing selected user closes the screen, also when this is called from an account event.
     * Known ids are read on the calling thread, and a DbException is replaced by the result of
     * StringUtils.emptyListOnError before posting to the UI. Otherwise task 10 runs on a new thread.
     */
    public final void loadAccount(Account account) {
        this.account = account;
        if(this.selectedUserId == -1) {
            finish();
            return;
        }
        this.chatsAdapter.accountId = account.getId();
        if (this.chatIds != null) {
            DatabaseManager db = DatabaseManager.getInstance();
            Object chats;
            try {
                chats = db.getChatBox().getChats(this.chatIds);
            } catch (DbException e) {
                chats = StringUtils.emptyListOnError(db, e);
            }
            runOnUiThread(new RunnableTask(11, this, chats));
            return;
        }
        new Thread(new UiActionTask(this, 10)).start();
    }

    /**
     * Saving chat ids lets a recreated screen read them directly instead of showing the loading
     * indicator again.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(getResources().getString(ResourceKeys.key_selected_users), this.selectedUserId);
        if(this.chatIds != null) {
            outState.putLongArray(getResources().getString(ResourceKeys.key_chat_ids), this.chatIds);
        } else {
            // When no ids were passed in, the ids come from the adapter and are also cached in
            // chatIds; for example, chats 5, 9 and 12 give [5, 9, 12]. An empty list saves
            // nothing, so the next start loads again.
            ArrayList<Chat> allChats = this.chatsAdapter.getAllChats();
            if(!allChats.isEmpty()) {
                this.chatIds = new long[allChats.size()];
                int index = 0;
                for (Chat chat : allChats) {
                    this.chatIds[index] = chat.getId();
                    index++;
                }
                outState.putLongArray(getResources().getString(ResourceKeys.key_chat_ids), this.chatIds);
            }
        }
    }

    /**
     * A textId of -1 hides the placeholder; any other value sets it as the text and shows it.
     */
    public static void updatePlaceholder(ChatsActivity activity, int textId) {
        if(textId != -1) {
            activity.placeholder.setText(textId);
            activity.placeholder.setVisibility(View.VISIBLE);
        } else {
            activity.placeholder.setVisibility(View.GONE);
        }
    }
}
