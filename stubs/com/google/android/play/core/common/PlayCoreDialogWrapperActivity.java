// Stands in for Play core's PlayCoreDialogWrapperActivity, which shows the Play review dialog. A plain
// stand-in: no Play Store here, so it shows no dialog; the activity reports to the "result_receiver"
// it was given (result code 0, as when the dialog is dismissed) and closes.
package com.google.android.play.core.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

public class PlayCoreDialogWrapperActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
        if (receiver != null) {
            receiver.send(0, new Bundle());
        }
        finish();
    }
}
