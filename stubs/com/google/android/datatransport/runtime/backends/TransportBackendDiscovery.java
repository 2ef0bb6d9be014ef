// Stands in for Google datatransport's TransportBackendDiscovery, the service whose manifest
// meta-data names the transport backends (the app only reads that meta-data through its class).
package com.google.android.datatransport.runtime.backends;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TransportBackendDiscovery extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Discovery is by meta-data only; nothing binds to it.
        return null;
    }
}
