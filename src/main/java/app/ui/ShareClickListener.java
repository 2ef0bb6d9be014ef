/*
 * Click handler for ShareActivity. Action 0 opens the accounts screen for result 36. Any other
 * action opens NewActivity for result 10, with request type 10 and the current search text, but
 * only when the account features allow inviting users or creating threads.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.rensator.messenger.AccountsActivity;
import com.rensator.messenger.NewActivity;
import com.rensator.messenger.ShareActivity;

import app.emoji.AccountFeatures;

public final class ShareClickListener implements View.OnClickListener {

    public final int action;

    public final ShareActivity activity;

    public ShareClickListener(ShareActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        ShareActivity shareActivity = this.activity;
        switch (action) {
            case 0:
                shareActivity.startActivityForResult(new Intent(shareActivity, AccountsActivity.class), 36);
                return;
            default:
                AccountFeatures accountFeatures = AccountFeatures.getInstance(shareActivity);
                // If neither permission is granted, the click is ignored without any feedback.
                if (accountFeatures.canInviteUsers() || accountFeatures.canCreateThread()) {
                    Intent intent = new Intent(shareActivity, NewActivity.class);
                    intent.putExtra(shareActivity.getResources().getString(ResourceKeys.key_request_type), 10);
                    String searchText = shareActivity.searchText;
                    // Null or empty search text is not sent, so NewActivity gets this extra only
                    // when the text is non-empty.
                    if (searchText != null && !searchText.isEmpty()) {
                        intent.putExtra(shareActivity.getResources().getString(ResourceKeys.key_search_text), shareActivity.searchText);
                    }
                    shareActivity.startActivityForResult(intent, 10);
                    return;
                }
                return;
        }
    }
}
