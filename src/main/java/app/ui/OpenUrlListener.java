package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rensator.android.library.StringResourceIds;

import app.dialog.DialogUtils;

/**
 * Dialog button that opens url in the browser. Without an app for the link, a message is shown
 * instead.
 */
public final class OpenUrlListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final String url;
    public final int kind;

    public OpenUrlListener(Activity activity, String url, int kind) {
        this.activity = activity;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DialogUtils.showMessage(activity, StringResourceIds.web_page_load_failed);
        }
    }
}
