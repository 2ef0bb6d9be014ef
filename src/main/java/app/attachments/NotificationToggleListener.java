package app.attachments;

import android.app.Activity;
import android.content.DialogInterface;

import com.rensator.messenger.CallActivity;

import app.emoji.CallManager;

public final class NotificationToggleListener
implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int action;

    public NotificationToggleListener(CallActivity activity, int n) {
        this.action = n;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // Action 0 falls through and records audio only. Every other action records audio and
        // video. The button index is ignored.
        switch (this.action) {
            default: {
                CallManager.getInstance(this.activity).muteRemoteStream(false);
                return;
            }
            case 0: 
        }
        CallManager.getInstance(this.activity).muteRemoteStream(true);
    }
}
