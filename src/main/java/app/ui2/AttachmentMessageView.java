/*
 * Inflates the attachment message layout into this bubble and binds the inherited thumbnail, name,
 * detail, size and overlay fields to the inflated children, so the parent class can fill them in
 * later.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;

import com.rensator.android.library.components.WebImageView;
import com.rensator.messenger.components.AttachmentOverlay;
import com.rensator.messenger.components.CustomTextView;

import app.ui.IdRes;
import app.ui.LayoutIds;

public final class AttachmentMessageView extends AttachmentBubble {

    public AttachmentMessageView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is returned, nothing is inflated and every inherited view field keeps its
        // previous value, so later code must not assume they are set.
        if (inflater != null) {
            inflater.inflate(LayoutIds.attachment_message_view, this);

            thumbnail = (WebImageView)findViewById(IdRes.attachment_view_image);

            nameView = (CustomTextView) findViewById(IdRes.attachment_view_name);
            nameView.setStyle(1);

            detailView = (CustomTextView) findViewById(IdRes.attachment_view_type);
            sizeView = (CustomTextView)findViewById(IdRes.attachment_view_size);

            overlay = (AttachmentOverlay)findViewById(IdRes.attachment_view_overlay);
        }
    }
}
