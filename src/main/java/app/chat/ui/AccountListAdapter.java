/*
 * Supplies ListView rows for a list of accounts: callers fill the public accounts list and set
 * itemClickListener, and getView builds one AccountView per account. A recycled view is reused
 * only when it already shows an equal account; otherwise a new view is created. As a result,
 * itemClickListener reaches only views created after it was set.
 */
package app.chat.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.ui2.AccountView;

import com.rensator.android.library.model.Account;

import java.util.ArrayList;

/// Adapter for the accounts list

public final class AccountListAdapter
  extends BaseAdapter {

  public View.OnClickListener itemClickListener;

  public final Context context;

  public final ArrayList<Account> accounts;

  public AccountListAdapter(final Context context) {
    this.context = context;
    this.accounts = new ArrayList<>();
  }

  public @Override int getCount() {
    return accounts.size();
  }

  public @Override Object getItem(final int position) {
    return accounts.get(position);
  }

  /**
   * Every row reports id 0, so rows cannot be told apart by id.
   */
  public @Override long getItemId(final int position) {
    return 0;
  }

  public @Override View getView(final int position, View convertView, final ViewGroup parent) {
    // Out-of-range positions get an empty placeholder view instead of throwing.
    if (position < 0 || position >= accounts.size()) {
      convertView = new View(context);
      convertView.setId(View.generateViewId());
      return convertView;
    }
    final Account account = accounts.get(position);
    if (convertView instanceof AccountView) {
      final AccountView accountView = (AccountView) convertView;
      final Account viewAccount = accountView.getAccount();
      if (account.equals(viewAccount)) {
        return convertView;
      }
    }
    final AccountView accountView = new AccountView(context);
    accountView.setAccount(account);

    if (itemClickListener != null) {

      accountView.setOnClickListener(itemClickListener);
    }
    accountView.setId(View.generateViewId());
    convertView = accountView;
    return convertView;
  }

}
