/*
 * Builds one attachment row by inflating its layout into this view and binding the thumbnail,
 * name, type, size, toggle and overlay children to fields inherited from AttachmentBubble. The
 * thumbnail crops loaded images to fill its bounds and fits fallback images inside them, both
 * without padding.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.rensator.android.library.components.WebImageView;
import com.rensator.messenger.components.AttachmentOverlay;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.ToggleCheck;

import app.ui.IdRes;
import app.ui.LayoutIds;

public final class AttachmentListView extends AttachmentBubble {

    public AttachmentListView(Context context) {
        super(context);
        final LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If the inflater service is unavailable, nothing is inflated and none of the inherited
        // view fields are assigned here.
        if (layoutInflater != null) {
            layoutInflater.inflate(LayoutIds.attachment_list_view, this);
            this.thumbnail = (WebImageView)this.findViewById(IdRes.attachment_view_image);
            this.thumbnail.setLoadedScale(ImageView.ScaleType.CENTER_CROP);
            this.thumbnail.setLoadedPadding(0);
            this.thumbnail.setFallbackScale(ImageView.ScaleType.CENTER_INSIDE);
            this.thumbnail.setFallbackPadding(0);
            final CustomTextView textView = (CustomTextView)this.findViewById(IdRes.attachment_view_name);
            this.nameView = textView;
            // Only the name view is given a style here; the other text views keep whatever the
            // layout sets.
            textView.setStyle(1);
            this.detailView = (CustomTextView)this.findViewById(IdRes.attachment_view_type);
            this.sizeView = (CustomTextView)this.findViewById(IdRes.attachment_view_size);
            this.checkBox = (ToggleCheck)this.findViewById(IdRes.attachment_view_toggle);
            this.overlay = (AttachmentOverlay)this.findViewById(IdRes.attachment_view_overlay);
        }
    }
}
