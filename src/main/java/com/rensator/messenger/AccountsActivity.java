package com.rensator.messenger;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.rensator.android.library.model.Account;

import app.store.DatabaseManager;
import app.ui.AccountsClickListener;
import app.ui.LayoutIds;
import app.ui2.AccountView;
import colors.ColorUtils;
import t1.BaseActivity;
import theme.ThemeColor;

/**
 * Lets the user pick one of the accounts stored on this device, for the main screen's account
 * switch and for sharing (request 36). Tapping a row returns its id under key_account_id; back
 * closes without a result.
 */
public class AccountsActivity extends BaseActivity {

    public LinearLayout accountsLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_accounts);

        ScrollView scrollView = new ScrollView(this);
        accountsLayout = new LinearLayout(this);
        accountsLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(accountsLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) findViewById(android.R.id.content)).addView(scrollView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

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
            accountsLayout.addView(accountView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public final int getThemeColorIndex() {
        return ColorUtils.getColor(ThemeColor.MAIN);
    }
}
