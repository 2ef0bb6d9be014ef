/*
 * Builds an image attachment bubble by inflating its layout into itself, then wiring the inherited
 * thumbnail and overlay fields to the inflated views.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import app.ui.IdRes;
import app.ui.LayoutIds;
import com.rensator.android.library.components.WebImageView;
import com.rensator.messenger.components.AttachmentOverlay;

public final class AttachmentImageView extends AttachmentBubble {
    public AttachmentImageView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater service nothing is inflated, and thumbnail and overlay are left as
        // the superclass set them.
        if (layoutInflater != null) {
            layoutInflater.inflate(LayoutIds.attachment_image_view, this);
            WebImageView webImageView = (WebImageView) findViewById(IdRes.attachment_view_image);
            this.thumbnail = webImageView;
            // Loaded images are cropped to fill the view; the fallback image is scaled down to fit
            // inside it.
            webImageView.setLoadedScale(ImageView.ScaleType.CENTER_CROP);
            this.thumbnail.setFallbackScale(ImageView.ScaleType.CENTER_INSIDE);
            this.overlay = (AttachmentOverlay) findViewById(IdRes.attachment_view_overlay);
        }
    }
}
