/*
 * Receives a crash broadcast, splits the report into lines, and posts an ExceptionMessage built
 * from ErrorInfo code 10 to the shared MessageBus.
 */
package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensator.android.library.messages.ExceptionMessage;

import app.emoji.MessageBus;
import crash.CrashReport;
import errors.ErrorInfo;

public final class CrashReportReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The intent must carry a CrashReport under the Report key, or the toString call below
        // throws.
        CrashReport crashReport = (CrashReport) intent.getSerializableExtra(
                "Report"
        );

        String[] lines = crashReport.toString().split("\n");
        for(String line : lines) {
        }

        MessageBus.getInstance().post(new ExceptionMessage(new ErrorInfo(
                10
        )));
    }
}
