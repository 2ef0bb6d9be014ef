/*
 * Dialog click handler that starts a background thread running a BackgroundTaskRunner whose code
 * follows the action: 0 gives 9, 1 gives 10 and any other value gives 11. The MessageData
 * constructor takes the action from its caller, while the IdentityProvider constructor fixes it at
 * 2, so a listener built that way always uses code 11.
 */
package app.attachments;

import android.app.Activity;
import android.content.DialogInterface;

import com.rensator.android.library.model.BaseModel;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.android.library.model.MessageData;

import app.ui2.BackgroundTaskRunner;

public final class ProviderActionClickListener
implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int action;
    public final BaseModel model;

    public ProviderActionClickListener(MessageData messageData, Activity activity, int n) {
        this.action = n;
        this.model = messageData;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        switch (this.action) {
            case 0: {
                new Thread(new BackgroundTaskRunner(this, 9)).start();
                return;
            }
            case 1: {
                new Thread(new BackgroundTaskRunner(this, 10)).start();
                return;
            }
            default: {
                new Thread(new BackgroundTaskRunner(this, 11)).start();
                return;
            }
        }
    }

    /**
     * Only this constructor stores an IdentityProvider as the model, which ToastMessageTask casts
     * to read its title.
     */
    public ProviderActionClickListener(Activity activity, IdentityProvider identityProvider) {
        this.action = 2;
        this.activity = activity;
        this.model = identityProvider;
    }
}
