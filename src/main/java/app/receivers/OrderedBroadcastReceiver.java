/*
 * Records in a static flag that a broadcast arrived and, when delivery is ordered, sets the result
 * code to RESULT_OK for the sender.
 */
package app.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class OrderedBroadcastReceiver extends BroadcastReceiver {
    public static boolean received = false;

    @Override
    public final void onReceive(Context context, Intent intent) {
        received = true;
        if(isOrderedBroadcast())
            setResultCode(Activity.RESULT_OK);
    }
}
