/*
 * Runs UI steps for the share screen, chosen by kind. Kind 0 shows a message, cancels the pending
 * request and closes the screen. Kind 1 hides the chat list's loading indicator if it is visible.
 * Kind 2 resolves the chosen account and fills the header, the chat list and the scroll position
 * from it. Any other kind shows the progress panel, creating it on first use.
 */
package app.ui;

import android.widget.RelativeLayout;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.messenger.ShareActivity;
import com.rensator.messenger.components.CustomListView;

import java.util.ArrayList;
import java.util.Iterator;

import app.chat.ui.ChatListAdapter;
import app.dialog.DialogUtils;
import app.model.SortOrder;
import app.popup.ProgressPanel;
import app.store.DatabaseManager;
import app.text.TextUtil;

public final class ShareActionRunnable implements Runnable {
    public final int kind;
    public final ShareActivity activity;

    public ShareActionRunnable(ShareActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        boolean defaultEnabled = true;
        ShareActivity activity = this.activity;
        switch (kind) {
            case 0:
                DialogUtils.showMessage(activity, StringResourceIds.hash_6609dd239e143d00002123326c5e4aad);
                activity.cancelPendingRequest();
                activity.finish();
                return;
            case 1:
                ChatListAdapter chatListAdapter = activity.chatAdapter;
                if (chatListAdapter != null && chatListAdapter.loadingVisible) {
                    chatListAdapter.hideLoadingIndicator();
                }
                return;
            case 2:
                ArrayList arrayList = DatabaseManager.getInstance().getAccounts();
                Account account = null;
                // An accountId of -1 means none is chosen yet: the current account is used and its
                // id saved, so later runs take the lookup path. Otherwise the scan does not stop
                // early, so the last account with a matching id wins, and no match leaves the
                // screen unchanged.
                if (activity.accountId == -1) {
                    account = activity.libraryController.getCurrentAccount();
                    activity.accountId = account.getId();
                } else {
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        Account account2 = (Account) it.next();
                        if (account2.getId() == activity.accountId) {
                            account = account2;
                        }
                    }
                }

                if (account != null) {
                    activity.companyName.setText(TextUtil.getAccountName(account));
                    activity.companyDetail.setText(TextUtil.getAccountEmail(account));
                    activity.showAccountChats(account);

                    CustomListView customListView = activity.chatList;
                    if (customListView != null) {
                        int i = activity.listPosition;
                        // A saved position of -1 means there is nothing to restore. After one
                        // restore, the position and offset go back to -1 and 0, so the scroll is
                        // applied only once.
                        if (i != -1) {
                            customListView.scrollToPositionFromTop(i, activity.listOffset);
                            activity.listPosition = -1;
                            activity.listOffset = 0;
                        }
                    }
                    SortOrder sortOrder = activity.sortOrder;
                    // updateListVisibility runs only for the two name sort orders.
                    if (sortOrder == SortOrder.NAME_ASCENDING || sortOrder == SortOrder.NAME_DESCENDING) {
                        activity.updateListVisibility();
                    }

                    // Switching company only makes sense with more than one account
                    RelativeLayout linearLayout = activity.companyLayout;
                    // A size of exactly 1 is the only case that disables the header; an empty list
                    // also leaves it enabled.
                    if (arrayList.size() == 1) {
                        defaultEnabled = false;
                    }
                    linearLayout.setEnabled(defaultEnabled);
                    return;
                }
                return;
            default:
                // The panel is created once, with its dismiss handler, and reused; show() is
                // called on every run.
                if (activity.pendingRequest == null) {
                    ProgressPanel progressPanel = new ProgressPanel(activity, activity.companyLayout, StringResourceIds.hash_5f02f05c744a0f875aebb8625ae1486f, 1);
                    activity.pendingRequest = progressPanel;
                    progressPanel.setOnDismissListener(new DismissHandler(activity, 9));
                }
                activity.pendingRequest.show();
                return;
        }
    }
}
