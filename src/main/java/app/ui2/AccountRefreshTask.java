/*
 * Refreshes the chat list only if the run still matches its request. It returns early unless the
 * chat list adapter exists, the current account's id equals accountId, and selectedLeftPane still
 * equals requestId.
 */
package app.ui2;

import com.rensator.android.library.model.Account;

public final class AccountRefreshTask implements Runnable {
    public final int requestId;
    public final long accountId;
    public final MainViewTask owner;

    public AccountRefreshTask(MainViewTask mainViewRunnable, long accountId2, int requestId) {
        this.owner = mainViewRunnable;
        this.accountId = accountId2;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        if (this.owner.mainView.chatListAdapter == null) {
            return;
        }
        Account account = this.owner.mainView.sessionManager.getCurrentAccount();
        if (account != null) {
            if (account.getId() != this.accountId) {
                return;
            }
        } else {
            return;
        }
        // A pane that is no longer selected gets no refresh; after the re-sort, the placeholder
        // appears only when there are no chats and no sync is running, and hasNoChats is passed to
        // it.
        if (this.owner.mainView.selectedLeftPane == this.requestId) {
            this.owner.mainView.chatListAdapter.sortAndRefresh();
            if (!this.owner.mainView.chatListAdapter.hasChats() && !this.owner.mainView.sessionManager.isSyncing()) {
                this.owner.mainView.showPlaceholder(this.owner.mainView.chatListAdapter.hasNoChats());
            }
        }
    }
}
