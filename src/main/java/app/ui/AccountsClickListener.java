/*
 * Click handler for the accounts picker screen. Kind 0 closes the activity without setting a
 * result. Every other kind returns the clicked account's id to the caller under the key_account_id
 * extra with RESULT_OK, then closes the activity.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.rensator.android.library.model.Account;
import com.rensator.messenger.AccountsActivity;

import app.ui2.AccountView;

public final class AccountsClickListener implements View.OnClickListener {

    public final int kind; public final AccountsActivity activity;

    public AccountsClickListener(AccountsActivity itemView, int kind) {
        this.kind = kind; this.activity = itemView;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                activity.finish();
                break;
            }
            default: {
                // A click from a view that is not an AccountView, or from one whose account is
                // null, does nothing and leaves the activity open.
                if (v instanceof AccountView) {
                    Account account = ((AccountView) v).getAccount();

                    if (account != null) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(activity.getResources().
                                getString(ResourceKeys.key_account_id), account.getId());
                        activity.setResult(Activity.RESULT_OK, returnIntent);
                        activity.finish();
                    }
                }
            }
        }
    }
}
