/*
 * Drives an account switch on the main view, with the work chosen by mode. Mode 0 clears the API
 * client's connected flag, records the account id in preferences and reconnects. On success it
 * stores the account on the view and posts MainViewUpdater in mode 0 (after one second) and mode
 * 1; on failure it posts mode 2, and in both cases it clears the view's accountThread. Mode 1 ends
 * the switching state and may show the newsletter dialog. Any other mode reapplies the view's
 * saved UI state for the current account: action bar, search row, coworker buttons, list filters,
 * search text, selected pane and, on large landscape screens, the open chat.
 */
package app.ui2;

import android.view.View;

import app.chat.ui.ChatListAdapter;
import app.media.MediaUtils;
import prefs.Preferences;
import app.store.DatabaseManager;
import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.components.MainView;

public final class AccountUpdateTask implements Runnable {
    public final int mode;
    public final MainView view;
    public final Account account;

    public AccountUpdateTask(final MainView view, final Account account, final int mode) {
        this.mode = mode;
        this.view = view;
        this.account = account;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                final ApiClient sessionManager = this.view.sessionManager;
                final boolean success;
                // A null account skips the connection attempt and is treated as a failed switch,
                // so only MainViewUpdater mode 2 is posted.
                if (this.account == null) {
                    success = false;
                } else {
                    // The flag is written while holding the client's monitor, so code
                    // synchronizing on the same client sees it cleared before connect runs.
                    synchronized (sessionManager) {
                        sessionManager.connected = false;
                    }
                    // remember the chosen account as the last used one
                    sessionManager.preferences.putLong(this.account.getId(), ".account_last_used");
                    // The boolean result alone picks which updater tasks are posted below.
                    success = sessionManager.connect(true);
                }
                if (success) {
                    this.view.currentAccount = this.account;
                    this.view.accountId = this.account.getId();
                    // The adapter keeps its own copy of the account id, so it is updated together
                    // with the view's.
                    this.view.chatListAdapter.accountId = this.view.accountId;
                    this.view.postDelayed(new MainViewUpdater(this, 0), 1000L);
                    this.view.post(new MainViewUpdater(this, 1));
                } else {
                    this.view.post(new MainViewUpdater(this, 2));
                }
                // Cleared on both outcomes, after the updaters have been posted.
                this.view.accountThread = null;
                break;
            case 1:
                Preferences.setSwitchingAccount(this.view.activityContext, false);

                // Unlike mode 0 there is no null check here, so this mode needs a non-null
                // account. searchActive is set before the dialog opens, so the dialog is not shown
                // again while that flag stays true.
                if (!this.view.searchActive && this.account.isCanSubscribeNewsletter() && this.account.isNewsletterPopup()) {
                    this.view.searchActive = true;
                    this.view.activityContext.showNewsletterDialog(this.account);
                }
                break;
            default:
                if (this.view.actionBar != null) {
                    this.view.actionBar.refreshStatus(false);
                    this.view.actionBar.updateUnreadVisibility();
                    this.view.actionBar.updateCompanySwitch();
                    this.view.actionBar.setCurrentAccount(this.account);
                }
                if (this.view.searchLayout != null) {
                    // This reads the view's currentAccount, not this task's account, and that
                    // field must already be set.
                    if (this.view.currentAccount.getCompanyActive()) {
                        this.view.searchLayout.setVisibility(View.VISIBLE);
                    } else {
                        this.view.searchLayout.setVisibility(View.GONE);
                    }
                }
                if (this.view.coworkersButton != null && this.view.privatesButton != null) {
                    if (this.view.accountFeatures.canUseCoworkers()) {
                        this.view.coworkersButton.setVisibility(View.VISIBLE);
                        this.view.privatesButton.setVisibility(View.VISIBLE);
                    } else {
                        this.view.coworkersButton.setVisibility(View.GONE);
                        this.view.privatesButton.setVisibility(View.GONE);
                        // With the coworker buttons hidden, a selection of pane 1 or 3 falls back
                        // to pane 0.
                        if (this.view.selectedLeftPane == 1 || this.view.selectedLeftPane == 3) {
                            this.view.selectLeftPane(0, true);
                        }
                    }
                }
                this.view.updateAddButton();
                if (this.view.leftPaneType == 0) {
                    if (this.view.sortOrder != null) {
                        this.view.chatListAdapter.setSortOrder(this.view.sortOrder);
                    }
                    if (this.view.chatFilter != 0) {
                        this.view.chatListAdapter.setStatusFilter(this.view.chatFilter);
                    }
                    // A sortIndex of 0 leaves the adapter's type filter as it is; refilter runs
                    // only when the value changes, so index 2 over a current filter of 2 does
                    // nothing.
                    if (this.view.sortIndex != 0) {
                        final ChatListAdapter adapter = this.view.chatListAdapter;
                        if (adapter.chatTypeFilter != this.view.sortIndex) {
                            adapter.chatTypeFilter = this.view.sortIndex;
                            adapter.refilter();
                        }
                    }
                    if (!this.view.searchText.isEmpty()) {
                        this.view.chatListAdapter.setSearchText(this.view.searchText);
                    }
                    if (!this.view.searchText.isEmpty()) {
                        this.view.setSearchFieldFocused(true);
                        // The saved text is taken and searchText emptied before the text is
                        // written back into the field; the cursor is then placed at its end.
                        final String search = this.view.searchText;
                        this.view.searchText = "";
                        this.view.searchField.setText(search);
                        this.view.searchField.setSelection(this.view.searchField.getStringText().length());
                    } else if (this.view.selectedLeftPane != -1) {
                        // The saved pane is taken and reset to -1 before being reapplied, so it is
                        // restored once; when mainLayout is null it is dropped without any
                        // selection.
                        final int pane = this.view.selectedLeftPane;
                        this.view.selectedLeftPane = -1;
                        if (this.view.mainLayout != null) {
                            this.view.selectLeftPane(pane, false);
                        }
                    } else {
                        // With no search text and no saved pane, pane 0 is selected.
                        this.view.selectLeftPane(0, true);
                    }
                    if (this.view.chatListAdapter.hasChats()) {
                        // A chat is opened automatically only when the screen is both landscape
                        // and large.
                        final boolean largeScreen = MediaUtils.isLandscape(this.view.activityContext) && MediaUtils.isLargeScreen(this.view.activityContext);
                        // A selectedChatId of -1 means none is remembered; otherwise that chat is
                        // loaded from the database and shown.
                        if (this.view.selectedChatId != -1L && largeScreen) {
                            final Chat chat = DatabaseManager.getInstance().getChat(this.view.selectedChatId);
                            if (chat != null) {
                                this.view.updateChat(chat);
                            }
                        } else if (!this.view.chatListAdapter.isEmpty() && (this.view.activityContext.chatView == null || this.view.activityContext.chatView.chat == null) && largeScreen) {
                            // With no remembered chat and no chat open in the chat view, the first
                            // listed chat is highlighted and opened.
                            final Chat chat = this.view.chatListAdapter.getFirstChat();
                            if (chat != null) {
                                this.view.chatListAdapter.setHighlightedChat(chat);
                                this.view.activityContext.openChat(chat.getId(), false, false, null, -1L);
                            }
                        }
                    }
                } else if (this.view.leftPaneType == 2 && this.view.attachmentList != null && this.view.attachmentList.loaded) {
                    // For leftPaneType 2, the attachment list is reloaded only when it exists and
                    // has already loaded.
                    this.view.attachmentList.reloadAttachments();
                }
                break;
        }
    }
}
