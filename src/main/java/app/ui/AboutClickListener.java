/*
 * Handles taps for two unrelated cases, chosen by constructor. Type 0 opens a URL from the about
 * screen, either inside the app's WebActivity or through an external VIEW intent, and shows a
 * message if no app can take the link. Type 1 marks a quality radio button as chosen: it switches
 * off the button held in PanelPopup's static upload or download slot, then stores the new button
 * and its ChatTarget there. Those static slots are shared by every type 1 listener, so at most one
 * button per direction stays on.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.dialog.DialogUtils;
import app.model.ChatTarget;
import app.ui2.PanelPopup;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.AboutActivity;
import com.rensator.messenger.WebActivity;
import com.rensator.messenger.components.CustomRadioButton;

public final class AboutClickListener implements android.view.View.OnClickListener {
    /**
     * In type 0, true means in-app viewing instead of an external intent; in type 1, true means
     * the upload slot instead of the download slot.
     */
    public final boolean flag;
    /**
     * Typed as Object so both roles fit: type 0 stores the URL string here and type 1 the radio
     * button, and each cast in onClick relies on type matching what the constructor stored.
     */
    public final java.lang.Object data;
    public final java.lang.Object target;
    public final int type;

    public AboutClickListener(AboutActivity activity, boolean openInApp, java.lang.String url) {
        this.type = 0;
        this.target = activity;
        this.flag = openInApp;
        this.data = url;
    }

    public AboutClickListener(ChatTarget quality, CustomRadioButton button, boolean upload) {
        this.type = 1;
        this.flag = upload;
        this.data = button;
        this.target = quality;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                if (this.flag) {
                    Intent intent = new Intent(((AboutActivity) this.target), WebActivity.class);
                    // The extra's key comes from a string resource, so WebActivity must look up
                    // the same resource key to find the URL.
                    intent.putExtra(((AboutActivity) this.target).getResources().getString(ResourceKeys.key_web_url), ((java.lang.String) this.data));
                    ((AboutActivity) this.target).startActivity(intent);
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(((String) this.data)));

                    try {
                        ((AboutActivity) this.target).startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Reached when no installed app accepts the VIEW intent for this URL.
                        DialogUtils.showMessage(((AboutActivity) this.target), StringResourceIds.linkOpenFailed);
                    }
                }
                break;
            // Any type other than 0 lands here, not just 1.
            default:
                if (this.flag) {
                    // Null before the first pick; after that, the previous button is switched off
                    // before the new one takes its place.
                    if (PanelPopup.uploadRadioButton != null) {
                        PanelPopup.uploadRadioButton.setOn(false);
                    }

                    PanelPopup.uploadRadioButton = ((CustomRadioButton) this.data);
                    PanelPopup.uploadRadioButton.setOn(true);
                    PanelPopup.uploadQuality = ((ChatTarget) this.target);
                } else {
                    if (PanelPopup.downloadRadioButton != null) {
                        PanelPopup.downloadRadioButton.setOn(false);
                    }

                    PanelPopup.downloadRadioButton = ((CustomRadioButton) this.data);
                    PanelPopup.downloadRadioButton.setOn(true);
                    PanelPopup.downloadQuality = ((ChatTarget) this.target);
                }
        }

    }
}
