package com.rensator.messenger.receivers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.rensator.android.library.messages.BluetoothMessage;
import com.rensator.android.library.messages.CallStatusMessage;
import com.rensator.messenger.services.AppRun;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.NotificationHelper;
import app.emoji.MessageBus;

/** What the system tells the app through the manifest's receivers. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The channels keep the names of the language they were made in until the language changes. */
    @Test
    public void localeChangeRenamesTheChannels() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("conversation_channel_20", "Unterhaltungen", NotificationManager.IMPORTANCE_HIGH));
        NotificationHelper.getInstance(app);
        assertEquals("Unterhaltungen", manager.getNotificationChannel("conversation_channel_20").getName());

        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        AppRun.idle();
        assertEquals("Conversations", manager.getNotificationChannel("conversation_channel_20").getName());
        assertEquals("General", manager.getNotificationChannel("general_channel_20").getName());
    }

    @Test
    public void bluetoothSwitchedOnIsAnnounced() {
        List<BluetoothMessage.EventType> seen = new ArrayList<>();
        BluetoothMessage.BluetoothListener listener = message -> seen.add(message.getEventType());
        MessageBus.getInstance().addListener(listener, BluetoothMessage.getType());

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        AppRun.idle();
        assertEquals(Collections.singletonList(BluetoothMessage.EventType.BLUETOOTH_ENABLED), seen);
    }

    /** A phone call that is answered holds the app's own calls; its ringing alone does not. */
    @Test
    public void answeredPhoneCallIsAnnounced() {
        List<CallStatusMessage.EventType> seen = new ArrayList<>();
        CallStatusMessage.CallStatusListener listener = message -> seen.add(message.getEventType());
        MessageBus.getInstance().addListener(listener, CallStatusMessage.getType());

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_RINGING));
        AppRun.idle();
        assertEquals(Collections.emptyList(), seen);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_OFFHOOK));
        AppRun.idle();
        assertEquals(Collections.singletonList(CallStatusMessage.EventType.STARTED_PHONE_CALL), seen);
    }
}
