package b;

import android.app.Activity;

/**
 * The activity a posted login step runs against, with the one value it passes on (the request
 * code for the OTP screen).
 */
public final class ActivityHolder {

    public final Activity activity;
    public final int value;

    public ActivityHolder(Activity activity, int value) {
        this.activity = activity;
        this.value = value;
    }
}
