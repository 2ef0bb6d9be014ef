/*
 * A video attachment bubble that inflates its own layout and binds the inherited thumbnail, text,
 * icon and overlay fields to the layout's image, duration, play icon and overlay, plus a shade
 * view colored from resources. loadPreview runs the base preview load and then sets the shade's
 * visibility.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.ui.ColorResources;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.text.TextUtil;
import com.rensator.messenger.components.ShadeView;

public final class AttachmentVideoView extends AttachmentBubble {
    public ShadeView shadeView;

    public AttachmentVideoView(final Context context) {
        super(context);

        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater none of the views are bound here; loadPreview checks the shade for
        // null before using it.
        if (layoutInflater != null) {
            layoutInflater.inflate(LayoutIds.attachment_video_view, this);

            this.thumbnail = this.findViewById(IdRes.attachment_view_image);
            // A loaded image fills and crops the frame, while the fallback image is centered and
            // never scaled up.
            this.thumbnail.setLoadedScale(ImageView.ScaleType.CENTER_CROP);
            this.thumbnail.setFallbackScale(ImageView.ScaleType.CENTER_INSIDE);

            this.pathView = this.findViewById(IdRes.attachment_view_duration);
            this.iconView = this.findViewById(IdRes.attachment_view_play_image);

            this.overlay = this.findViewById(IdRes.attachment_view_overlay);

            this.shadeView = this.findViewById(IdRes.attachment_view_video_shade);
            this.shadeView.setColor(TextUtil.getColorCompat(context.getResources(), ColorResources.video_thumbnail_shade));
        }
    }

    @Override
    public final void loadPreview(final String path) {
        super.loadPreview(path);

        // The shade is shown only when there is duration text, and hidden otherwise so a
        // reused view does not keep it visible.
        if (this.shadeView != null) {
            this.shadeView.setVisibility(this.pathView != null && !this.pathView.getStringText().isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
