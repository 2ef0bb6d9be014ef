/*
 * Handles a dialog button press by kind. Kinds 0 and 1 start a background thread with the account
 * taken from payload, and differ only in the boolean they pass along. Any other kind opens a web
 * page in WebActivity from a LoginActivity. The payload type depends on kind: an Account for 0 and
 * 1, and a URL String otherwise.
 */
package app.ui;

import t1.BaseActivity;
import android.content.DialogInterface;
import android.content.Intent;

import com.rensator.android.library.model.Account;
import com.rensator.messenger.LoginActivity;
import com.rensator.messenger.WebActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener
{
    public final int kind;
    public final BaseActivity owner;
    public final Object payload;

    public DialogClickHandler(final BaseActivity owner, final Object payload, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    public void onClick(final DialogInterface dialogInterface, final int n) {
        final int kind = this.kind;
        final BaseActivity owner = this.owner;
        final Object payload = this.payload;
        switch (kind) {
            case 0: {
                final Account account = (Account)payload;
                owner.getClass();
                // The work runs on a new thread, so the click handler returns at once.
                new Thread(new androidx.lifecycle.c0_2(owner, account, true, 2)).start();
                break;
            }
            case 1: {
                final Account account2 = (Account)payload;
                owner.getClass();
                new Thread(new androidx.lifecycle.c0_2(owner, account2, false, 2)).start();
                break;
            }
            default: {
                // In this branch owner must be a LoginActivity, or the cast throws.
                final LoginActivity loginActivity = (LoginActivity)owner;
                final Intent intent = new Intent(loginActivity, WebActivity.class);
                intent.putExtra(loginActivity.getResources().getString(ResourceKeys.key_request_type), 37);
                intent.putExtra(loginActivity.getResources().getString(ResourceKeys.key_web_url), (String)payload);
                // The value 37 serves as both the request type extra and the request code, so the
                // result comes back through onActivityResult with code 37.
                loginActivity.startActivityForResult(intent, 37);
                break;
            }
        }
    }
}
