/*
 * Builds the grid-cell form of AttachmentBubble by inflating the grid layout and binding the
 * inherited thumbnail, nameView, detailView and overlay fields.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.ImageView;

import app.ui.DimenIds;
import app.ui.IdRes;
import app.ui.LayoutIds;

public final class AttachmentGridView
		extends AttachmentBubble
{

	public AttachmentGridView(final Context context)
	{
		super(context);

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Without an inflater the constructor returns early, and the inherited view fields stay
		// unassigned.
		if(inflater == null)
		{
			return;
		}

		inflater.inflate(LayoutIds.attachment_grid_view, this);

		final Resources resources = context.getResources();

		// A loaded image fills the cell, centre-cropped with no padding. The fallback image is
		// centred inside the cell with half the default padding.
		int padding = resources.getDimensionPixelSize(DimenIds.half_default_padding);

		thumbnail = findViewById(IdRes.attachment_view_image);
		thumbnail.setLoadedScale(ImageView.ScaleType.CENTER_CROP);
		thumbnail.setLoadedPadding(0);
		thumbnail.setFallbackScale(ImageView.ScaleType.CENTER_INSIDE);
		thumbnail.setFallbackPadding(padding);

		nameView = findViewById(IdRes.attachment_view_name);

		detailView = findViewById(IdRes.attachment_view_type);

		overlay = findViewById(IdRes.attachment_view_overlay);
	}
}
