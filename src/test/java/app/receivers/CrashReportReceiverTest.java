package app.receivers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rensator.android.library.messages.ExceptionMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.emoji.MessageBus;
import crash.CrashReport;
import errors.ErrorInfo;

/**
 * A pin validation failure broadcast on the local bus, as the application registers for it,
 * reaches the screens as an ExceptionMessage with code 10.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportReceiverTest {

    private static final String ACTION = "com.datatheorem.android.gallalio.reporting.BackgroundReporter:REPORT_VALIDATION_EVENT";

    @Test
    public void pinFailureReportPostsExceptionCode10() {
        List<Exception> received = new ArrayList<>();
        ExceptionMessage.ExceptionListener listener = message -> received.add(message.getException());
        MessageBus.getInstance().addListener(listener, ExceptionMessage.getType());
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());

        CrashReport report = new CrashReport("app", "1.0", "localhost", false, true, "localhost", 8443,
                new Date(), Arrays.asList("-----BEGIN CERTIFICATE-----"), Collections.emptyList(),
                Collections.singleton("pin-sha256=\"AAAA\""), "PIN_VALIDATION_FAILED");
        manager.sendBroadcastSync(new Intent(ACTION).putExtra("Report", report));

        assertEquals(1, received.size());
        assertEquals(10, ((ErrorInfo) received.get(0)).code);
        MessageBus.getInstance().removeListener(listener, ExceptionMessage.getType());
    }
}
