/*
 * Runs deferred actions on the PIN screen, chosen by kind: kind 0 offers fingerprint entry, kind 1
 * clears the entered PIN, and any other kind shows the fingerprint popup without any check.
 */
package app.ui;

import com.rensator.messenger.PinActivity;

import app.support.util.DateFormatter;
import types.PermissionRequestType;

public final class PinActionRunnable implements Runnable {
    public final int kind;
    public final PinActivity activity;

    public PinActionRunnable(PinActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        PinActivity activity = this.activity;
        switch (kind) {
            case 0:
                // This acts only while the screen is resumed. The popup shows when
                // fingerprintGranted is set; otherwise a FINGERPRINT permission request is made
                // instead.
                if (activity.isResumed) {
                    if (PinActivity.fingerprintGranted) {
                        PinActivity.showFingerprintPopup(activity);
                    }
                    else {
                        DateFormatter.requestPermission(activity, PermissionRequestType.FINGERPRINT);
                    }
                }
                return;
            case 1:
                // The stored code is emptied first, then the attempts message is updated and the
                // entry view's length is reset to 0.
                activity.pinCode = "";
                activity.updateAttemptsMessage();
                activity.pinEntryView.setEnteredLength(0);
                return;
            default:
                PinActivity.showFingerprintPopup(activity);
                return;
        }
    }
}
