// The app's own R8 API outline that the shrinker placed in google-http-client's package (not that
// library's code): the Android O service start, written from its caller (BootBroadcastReceiver).
package com.google.api.client.util.store;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class a_2 {
    public static ComponentName o(Context context, Intent intent) {
        return context.startForegroundService(intent);
    }
}
