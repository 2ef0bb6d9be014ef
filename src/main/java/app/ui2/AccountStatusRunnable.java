/*
 * Carries an action bar, account and mode from construction to run(); the presence lookup happens
 * only when run() executes, so the icon shows the session's state at that moment.
 */
package app.ui2;

import com.rensator.android.library.model.Account;
import com.rensator.messenger.components.CustomActionBar;

import app.model.StatusType;

/**
 * Mode 0 sets the action bar's current account; any other mode
 * refreshes the status icon for the account.
 */
public final class AccountStatusRunnable implements Runnable {

	public final int mode;
	public final CustomActionBar actionBar;
	public final Account account;

	public AccountStatusRunnable(CustomActionBar actionBar, Account account, int mode) {
		this.mode = mode;
		this.actionBar = actionBar;
		this.account = account;
	}

	@Override
	public void run() {
		switch(mode) {
			case 0:
				actionBar.setCurrentAccount(account);
				break;
			default:
				// Without a status view or a session the refresh is skipped and the icon stays as
				// it was.
				if(actionBar.statusView != null && actionBar.session != null) {
					StatusType statusType = actionBar.session.getPresence(account.getJid());
					actionBar.statusView.setStatusType(statusType);
				}
				break;
		}
	}
}
