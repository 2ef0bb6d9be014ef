package com.rensator.messenger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensator.android.library.model.Account;

import app.store.DatabaseManager;
import app.ui.AccountsClickListener;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;
import app.ui2.AccountView;
import colors.ColorUtils;
import t1.BaseActivity;
import theme.ThemeColor;

/**
 * Lets the user pick one of the accounts stored on this device, for the main screen's account
 * switch and for sharing (request 36). Tapping a row returns its id under key_account_id; back
 * closes without a result. A long press on a row removes that account from the device.
 */
public class AccountsActivity extends BaseActivity {

    public LinearLayout accountsLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_accounts);

        findViewById(IdRes.accounts_title).setBackgroundColor(ColorUtils.getColor(ThemeColor.MAIN));
        View backButton = findViewById(IdRes.accounts_back_button);
        ColorUtils.applyThemeColor(backButton, ThemeColor.MAIN, ThemeColor.MAIN_ACTIVE);
        backButton.setOnClickListener(new AccountsClickListener(this, 0));
        accountsLayout = findViewById(IdRes.accounts_layout);

        showAccounts();
    }

    /**
     * One row per stored account, in id order.
     */
    public final void showAccounts() {
        accountsLayout.removeAllViews();
        for (Account account : DatabaseManager.getInstance().getAccounts()) {
            AccountView accountView = new AccountView(this);
            accountView.setAccount(account);
            accountView.setOnClickListener(new AccountsClickListener(this, 1));
            accountView.setOnLongClickListener(view -> removeAccount(account));
            accountsLayout.addView(accountView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The login screen checks the account's password (request type 35), asks to confirm and has
     * the server forget the account; the app then restarts with the accounts that are left.
     */
    public final boolean removeAccount(Account account) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(getResources().getString(ResourceKeys.key_request_type), 35);
        intent.putExtra(getResources().getString(ResourceKeys.key_account_id), account.getId());
        intent.putExtra(getResources().getString(ResourceKeys.key_email_address), account.getEmail());
        startActivity(intent);
        return true;
    }

    @Override
    public final int getThemeColorIndex() {
        return ColorUtils.getColor(ThemeColor.MAIN);
    }
}
