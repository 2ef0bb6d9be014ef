/*
 * Reports whether a Bluetooth headset profile is connected. The system BluetoothManager and its
 * adapter are looked up on first use and cached in static fields, so every instance shares them.
 * The constructor also creates one shared Handler. The static block parses a fixed set of UUID
 * strings when the class loads and keeps none of them.
 */
package app.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import java.util.UUID;

public final class BluetoothStatus {
    /**
     * Created by the first constructor call and bound to that thread's Looper; new Handler()
     * throws if the thread has no Looper.
     */
    public static Handler handler;
    public static BluetoothStatus instance;
    /**
     * Stays null until isHeadsetConnected first runs, and again after any lookup that returned
     * null.
     */
    public static BluetoothManager manager = null;
    public static BluetoothAdapter adapter = null;
    public final Context context;

    static {
        // The parsed UUIDs are not kept.
        UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
        // UUID.fromString throws IllegalArgumentException on a malformed string, which would make
        // class initialisation fail.
        UUID.fromString("00001803-0000-1000-8000-00805f9b34fb");
        UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
        UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
        UUID.fromString("fffffff0-00f7-4000-b000-000000000000");
        UUID.fromString("f2fea014-bb42-43f7-ae61-ba414c2943b4");
        UUID.fromString("00002a01-0000-1000-8000-00805f9b34fb");
        UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
        UUID.fromString("00002a07-0000-1000-8000-00805f9b34fb");
        UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
        UUID.fromString("fffffff1-00f7-4000-b000-000000000000");
        UUID.fromString("fffffff2-00f7-4000-b000-000000000000");
        UUID.fromString("fffffff3-00f7-4000-b000-000000000000");
        UUID.fromString("fffffff4-00f7-4000-b000-000000000000");
        UUID.fromString("fffffff5-00f7-4000-b000-000000000000");
        UUID.fromString("1d4a7fc5-c68b-436f-86fb-ff5ad6f384fe");
        UUID.fromString("cb44f169-1246-4cb4-83eb-3fa5228554ec");
        UUID.fromString("990bb9e8-e540-489d-b61b-b009bddab5ee");
        UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");
        UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        UUID.fromString("00002904-0000-1000-8000-00805f9b34fb");
        UUID.fromString("00002908-0000-1000-8000-00805f9b34fb");
    }

    public BluetoothStatus(final Context context) {
        this.context = context;
        // Later instances reuse the handler from the first, whatever thread they are built on.
        if (handler == null) {
            handler = new Handler();
        }
    }

    public final boolean isHeadsetConnected() {
        if (manager == null) {
            manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            // When the service is unavailable the field stays null, so the next call tries the
            // lookup again.
            if (manager == null) {
                return false;
            }
        }

        if (adapter == null) {
            adapter = manager.getAdapter();
            // A device with no Bluetooth adapter returns false here on every call.
            if (adapter == null) {
                return false;
            }
        }

        final int connectionState = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);

        // Only STATE_CONNECTED counts; connecting, disconnecting and disconnected all give false.
        return BluetoothProfile.STATE_CONNECTED == connectionState;
    }
}
