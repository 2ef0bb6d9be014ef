/*
 * An attachment overlay that inflates its layout into itself, keeps references to its children and
 * shows one of several states chosen by setMode. The states are a download bubble whose text
 * setDownloadSize fills with the formatted file size, three progress states that each show an
 * indeterminate circle with their own label, or nothing at all. setProgress forwards a value to
 * the circle.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rensator.android.library.components.ProgressCircle;
import com.rensator.android.library.StringResourceIds;

import app.media.MediaUtils;

import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.ui.IdRes;
import app.ui.LayoutIds;

import app.ui2.AttachmentState;

public class AttachmentOverlay extends RelativeLayout {

	public BubbleLayout bubble;
	public ImageView bubbleImage;
    public CustomTextView bubbleText;
    public ProgressCircle progressCircle;
	public CustomTextView progressText;
	public AttachmentState mode;

	public AttachmentOverlay(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Children are looked up only when the inflater service exists; otherwise the fields stay
		// null and mode stays unset.
		if (inflater != null) {
			inflater.inflate(LayoutIds.attachment_overlay_horizontal, this);
			bubble = (BubbleLayout) findViewById(IdRes.attachment_overlay_bubble);
			bubbleImage = (ImageView) findViewById(IdRes.attachment_overlay_bubble_image);
			bubbleText = (CustomTextView) findViewById(IdRes.attachment_overlay_bubble_text);
			progressText = (CustomTextView) findViewById(IdRes.attachment_overlay_progress_text);
			progressCircle = (ProgressCircle) findViewById(IdRes.attachment_overlay_progress_circle);
			// The circle is capped at a size read from resources.
			progressCircle.setMaximumSize(context.getResources()
                    .getDimensionPixelSize(DimenIds.attachment_overlay_progress_max_size));
			// mode starts null, so this call is not skipped and hides everything through the
			// default branch.
			setMode(AttachmentState.EMPTY);
		}
	}

	public AttachmentState getMode() {
		return mode;
	}

	public void setDownloadSize(long fileSize) {
		String sizeString = MediaUtils.formatSize(fileSize);
        bubbleText.setText(sizeString);
	}

	public void setMode(AttachmentState mode2) {
		// Setting the current mode again returns at once without touching any view.
		if (mode == mode2)
			return;
		mode = mode2;
		// Only the bubble state shows the bubble; its size text keeps whatever setDownloadSize
		// last set.
		if (mode2 == AttachmentState.DOWNLOAD_BUBBLE) {
			bubble.setVisibility(View.VISIBLE);
            bubbleText.setVisibility(View.VISIBLE);
            bubbleImage.setImageResource(DrawableIds.icon_download_white);
            progressCircle.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
		} else if (mode2 == AttachmentState.DOWNLOADING_PROGRESS) {
			bubble.setVisibility(View.GONE);
            progressCircle.setVisibility(View.VISIBLE);
            progressCircle.setIndeterminate(true);
			progressText.setText(StringResourceIds.hash_73c8f9685f99fd2b7de0873da59adf31);
			progressText.setVisibility(View.VISIBLE);
		} else if (mode2 == AttachmentState.UPLOADING_PROGRESS) {
			bubble.setVisibility(View.GONE);
            progressCircle.setVisibility(View.VISIBLE);
            progressCircle.setIndeterminate(true);
			progressText.setText(StringResourceIds.hash_9f963a1e712001e316616b03f182c6f5);
			progressText.setVisibility(View.VISIBLE);
		} else if (mode2 == AttachmentState.DECRYPTING_PROGRESS) {
			bubble.setVisibility(View.GONE);
            progressCircle.setVisibility(View.VISIBLE);
            progressCircle.setIndeterminate(true);
			progressText.setText(StringResourceIds.hash_86d381d268875bd2e706bf94b49c78af);
			progressText.setVisibility(View.VISIBLE);
		} else {
			bubble.setVisibility(View.GONE);
            progressCircle.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
		}
	}

	public void setProgress(float progress) {
		progressCircle.setProgress(progress);
	}
}
