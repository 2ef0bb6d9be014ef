package t1;

import android.content.DialogInterface;

import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.model.Account;

import app.emoji.MessageBus;
import app.store.DatabaseManager;

/**
 * The buttons of the newsletter dialog: choice 0 subscribes the account, choice 1 declines. Either
 * answer stops the dialog from coming back, and the account is saved and posted as UPDATED so the
 * profile screen shows the new choice.
 */
public final class NewsletterClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final Account account;
    public final int choice;

    public NewsletterClickListener(BaseActivity activity, Account account, int choice) {
        this.activity = activity;
        this.account = account;
        this.choice = choice;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        account.setNewsletter(choice == 0);
        account.setNewsletterPopup(false);
        DatabaseManager.getInstance().saveAccount(account);
        MessageBus.getInstance().post(new AccountStatusMessage(account, AccountStatusMessage.EventType.UPDATED));
    }
}
