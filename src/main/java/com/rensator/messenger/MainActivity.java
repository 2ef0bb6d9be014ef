/*
 * Hosts the main chat list and chat view, routes launch intents and decides how the back key is
 * used. onCreate builds the action bar, main view and chat view and restores their state. On a
 * fresh start it sends share intents to ShareActivity, passes other intents with extras to
 * onNewIntent and shows the update notice. onNewIntent applies window flags, switches accounts and
 * opens chats named in the extras. A ChatStatusMessage listener is registered in onCreate and
 * removed in onDestroy, where the static isVisible flag is also cleared.
 */
package com.rensator.messenger;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.components.ChatView;
import com.rensator.messenger.components.CustomActionBar;
import com.rensator.messenger.components.MainView;

import theme.ThemeColor;

import app.emoji.MessageBus;

import app.store.DatabaseManager;

import colors.ColorUtils;

import t1.BaseActivity;
import app.ui.ChatActionRunnable2;
import app.ui.ChatBaseActivity;
import app.ui.ChatRunnable;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;
import app.ui.UiActionTask;

import app.device.NotificationHelper;

public class MainActivity extends ChatBaseActivity implements ChatStatusMessage.ChatStatusListener {

    public NotificationHelper dataManager;

    public CustomActionBar actionBar;

    @Override
    public final CustomActionBar provideActionBar() {
        return actionBar;
    }

    @Override
    public final boolean isSearchEnabled() {
        return false;
    }

    /**
     * Set true in onCreate and false in onDestroy; because it is static, it reflects whichever
     * instance was last created or destroyed.
     */
    public static boolean isVisible;

    @Override
    public final int getThemeColorIndex() {
        return ColorUtils.getColor(ThemeColor.TOP);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class has already called finish, setup is skipped, including the bus
        // listener.
        if(isFinishing()) return;

        if(dataManager == null) {
            dataManager = NotificationHelper.getInstance(this);
        }

        isVisible = true;

        setContentView(LayoutIds.activity_main);

        final View rootLayout = (RelativeLayout) findViewById(IdRes.main_layout);

        actionBar = (CustomActionBar) findViewById(IdRes.action_bar);
        actionBar.setMode(0);

        mainView = (MainView) rootLayout.findViewById(IdRes.main_view);
        mainView.restoreState(savedInstanceState);

        //Restore chat view
        chatView = (ChatView) rootLayout.findViewById(IdRes.chat_view);
        if(chatView != null) {
            chatView.restoreState(savedInstanceState);
        }

        // Intent handling runs only on a fresh start, so recreating the activity, for example
        // after a rotation, does not reopen shares or chats.
        if(savedInstanceState == null) {
            final Intent intent = getIntent();

            if(intent != null) {
                final String action = intent.getAction();
                final String type = intent.getType();
                final Bundle extras = intent.getExtras();

                // A share is forwarded only when it has both a MIME type and extras; otherwise any
                // intent with extras goes to onNewIntent.
                if ((Intent.ACTION_SEND.equals(action) ||
                        Intent.ACTION_SEND_MULTIPLE.equals(action)) &&
                        type != null && extras != null) {
                    final Intent shareIntent = new Intent(this, ShareActivity.class);
                    shareIntent.setAction(action);
                    shareIntent.setType(type);
                    shareIntent.putExtras(extras);
                    startActivity(shareIntent);

                } else {
                    if(extras != null) {
                        onNewIntent(intent);
                    }
                }
            }

            checkStartupState();
        }

        MessageBus.getInstance().addListener(this, ChatStatusMessage.getType());
    }

    /**
     * Shows the server's "need to update" notice on a fresh start. The logout, forced-PIN, consent
     * and notification-permission checks run in ChatBaseActivity.onResume.
     */
    public final void checkStartupState() {
        showNeedToUpdateMessages();
    }

    @Override
    public final void onDestroy() {
        MessageBus.getInstance().removeListener(this, ChatStatusMessage.getType());
        isVisible = false;
        super.onDestroy();
    }

    @Override
    public void onEvent(final ChatStatusMessage chatStatusReceivedMessage) {

        final Chat chat = chatStatusReceivedMessage.getChat();

        if (chat == null) return;

        // Only KICKED events that carry a chat are acted on, and the runnable runs on the UI
        // thread.
        if(chatStatusReceivedMessage.getEventType() == ChatStatusMessage.EventType.KICKED) {
            runOnUiThread(new ChatRunnable(this, chat, 1));
        }
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // Back is offered in order to the chat view, the newest popup and the main view's search
        // field. If none of them uses it, the task is moved to the background instead of finishing
        // this activity.
        if(keyCode == KeyEvent.KEYCODE_BACK) {

            // First check if back press is handled by chat view
            if(chatView != null) {
                if(chatView.handleBackPress()) {
                    return true;
                }
            }

            // Second check if there is still a popup about
            if(popupWindows.size() > 0) {
                // The last popup added is on top, so it is dismissed and removed from the list
                // first.
                PopupWindow popupWindow = (PopupWindow) popupWindows.get(popupWindows.size() - 1);
                popupWindow.dismiss();
                popupWindows.remove(popupWindow);
                return true;
            }

            // Check if back press is handled by main view
            if(mainView != null) {
                boolean handled = false;
                // With search text present, the field loses focus and the key is used. With empty
                // search, only a focused field is unfocused; otherwise the key is passed on.
                if(mainView.isSearchEmpty()) {
                    if(mainView.isSearchFieldFocused()) {
                        mainView.setSearchFieldFocused(false);
                        handled = true;
                    }
                } else {
                    mainView.setSearchFieldFocused(false);
                    handled = true;
                }

                if(handled) {
                    return true;
                }
            }

            // A NullPointerException from moveTaskToBack is ignored and, like a false return, lets
            // the base class handle the key.
            try {
                if (moveTaskToBack(true)) {
                    return true;
                }
            } catch (NullPointerException ignore) {}

        } else if(keyCode == KeyEvent.KEYCODE_MENU) {

            // The menu and search keys do their work and still pass the event on to super.
            invalidateOptionsMenu();

        } else if(keyCode == KeyEvent.KEYCODE_SEARCH) {
            if(mainView != null) {
                mainView.setSearchFieldFocused(true);
            }
            onSearchRequested();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        if(isFinishing()) return;

        if(dataManager == null) {
            dataManager = NotificationHelper.getInstance(this);
        }

        final Bundle extras = intent.getExtras();
        if(extras == null) return;

        // Each window flag changes only when its key is present, so absent keys keep the current
        // setting.
        if(extras.containsKey(getResources().getString(ResourceKeys.key_keep_screen_awake))) {
            setKeepScreenAwake(
                    extras.getBoolean(getResources().getString(ResourceKeys.key_keep_screen_awake), false)
            );
        }

        if(extras.containsKey(getResources().getString(ResourceKeys.key_turn_screen_on))) {
            setTurnScreenOn(
                    extras.getBoolean(getResources().getString(ResourceKeys.key_turn_screen_on), false)
            );
        }

        if(extras.containsKey(getResources().getString(ResourceKeys.key_show_when_locked))) {
            setShowWhenLocked(
                    extras.getBoolean(getResources().getString(ResourceKeys.key_show_when_locked), false)
            );
        }

        // -1 in either id means it was not supplied.
        final long accountId =
                extras.getLong(getResources().getString(ResourceKeys.key_account_id), -1);

        final long chatId =
                extras.getLong(getResources().getString(ResourceKeys.key_chat_id), -1);

        // Check if we need to switch accounts
        if(accountId != -1) {
            final Account currentAccount = libraryController.getCurrentAccount();

            boolean switchAccounts;

            // Example: with current account 4, an extra account of 7 switches to 7 if it is in the
            // database, while an extra account of 4 changes nothing here.
            if (currentAccount == null) {
                switchAccounts = true;
            } else {
                switchAccounts = currentAccount.getId() != accountId;
            }

            if (switchAccounts) {
                final Account account = DatabaseManager.getInstance().getAccount(accountId);

                if (mainView != null && account != null) {
                    mainView.switchAccount(account, chatId);
                }
            }
        }

        // A chat id opens that chat when it is stored locally, and ChatActionRunnable2 is posted
        // for the id even when the chat is not found.
        if(chatId != -1) {
            final Chat chat = DatabaseManager.getInstance().getChat(chatId);
            if(chat != null) {
                if (mainView != null) {
                    runOnUiThread(new ChatRunnable(this, chat, 0));
                }
            }
            runOnUiThread(new ChatActionRunnable2(0, chatId, this));

        } else if(accountId != -1){
            dataManager.cancelAllNotifications();
            runOnUiThread(new UiActionTask(this, 19));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Both static flags are cleared before checkPinLock, so later resumes skip this check
        // until something sets them again.
        if(BaseActivity.pinRequired || BaseActivity.launchedFromRoot) {
            BaseActivity.pinRequired = false;
            BaseActivity.launchedFromRoot = false;
            checkPinLock(true);
        }
        scheduleUpdate(true);
    }
}
