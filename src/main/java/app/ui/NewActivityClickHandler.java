/*
 * Handles the buttons of the new-item screen by kind. Kind 0 closes the screen, kinds 1 to 3 start
 * an invite of that same type through NewActivity.startInvite, and any other kind opens
 * NewChatActivity.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.rensator.messenger.NewActivity;
import com.rensator.messenger.NewChatActivity;

public final class NewActivityClickHandler implements View.OnClickListener
{
    public final int kind;
    public final NewActivity activity;

    public NewActivityClickHandler(final NewActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public void onClick(final View v) {
        final int kind = this.kind;
        final NewActivity activity = this.activity;
        switch (kind) {
            case 0: {
                activity.finish();
                break;
            }
            case 1: {
                NewActivity.startInvite(activity, 1);
                break;
            }
            case 2: {
                NewActivity.startInvite(activity, 2);
                break;
            }
            case 3: {
                NewActivity.startInvite(activity, 3);
                break;
            }
            default: {
                // Started for a result with request code 22, so the outcome of the new chat
                // returns to this activity.
                activity.startActivityForResult(new Intent(activity, NewChatActivity.class), 22);
                break;
            }
        }
    }
}
