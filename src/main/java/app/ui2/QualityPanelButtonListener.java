package app.ui2;

import android.view.View;

/**
 * The button under a quality panel. Under the photo (upload) panel it moves on to the video panel
 * when there is one; otherwise it confirms both choices and closes the popup, whose dismiss
 * listener then starts the compression.
 */
public final class QualityPanelButtonListener implements View.OnClickListener {
    public final boolean upload;

    public QualityPanelButtonListener(final boolean upload) {
        this.upload = upload;
    }

    @Override
    public final void onClick(final View view) {
        if (this.upload && PanelPopup.downloadLayout != null && PanelPopup.downloadLayout.getVisibility() != View.VISIBLE) {
            if (PanelPopup.uploadLayout != null) {
                PanelPopup.uploadLayout.setVisibility(View.GONE);
            }
            PanelPopup.downloadLayout.setVisibility(View.VISIBLE);
            return;
        }
        final PanelPopup popup = PanelPopup.qualityPopup;
        if (popup != null) {
            popup.confirmed = true;
            popup.dismiss();
        }
    }
}
