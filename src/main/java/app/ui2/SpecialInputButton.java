/*
 * Shows an icon and label for an AttachType. The constructor inflates the layout, tints the icon
 * with the main theme colour, makes the view clickable and subscribes to ThemeUpdateMessage on
 * MessageBus. Each theme update is posted back onto this view as a ViewUpdateTask.
 * setSpecialInputType chooses the icon and label, and the subscription is dropped on detach only
 * when the hosting Activity is finishing.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.ThemeUpdateMessage;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.MaskedImageView;

import colors.ColorUtils;
import app.emoji.MessageBus;
import theme.ThemeColor;
import app.ui.AttachType;
import app.ui.DrawableIds;
import app.ui.IdRes;
import app.ui.LayoutIds;

public final class SpecialInputButton
		extends LinearLayout
		implements ThemeUpdateMessage.ThemeUpdateListener
{

	public Context context;

	public MaskedImageView iconView;
	public CustomTextView labelView;

	/**
	 * Stays null until setSpecialInputType is called.
	 */
	public AttachType specialInputType;

	public SpecialInputButton(final Context context)
	{
		super(context);

		this.context = context;

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(inflater != null)
		{
			inflater.inflate(LayoutIds.special_input_button, this);

			iconView = findViewById(IdRes.special_input_image);
			iconView.setMaskColor(ColorUtils.getThemeColor(ThemeColor.MAIN));

			this.setClickable(true);

			// Subscription happens only when inflation ran; onDetachedFromWindow holds the
			// matching removal.
			MessageBus.getInstance().addListener(this, ThemeUpdateMessage.getType());
		}
	}

	public AttachType getSpecialInputType()
	{
		return specialInputType;
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		// A detach while the Activity is still alive keeps the subscription. Removal needs the
		// context to be an Activity that is finishing.
		if(context instanceof Activity)
		{
			final Activity activity = (Activity) context;
			if(activity.isFinishing())
			{
				MessageBus.getInstance().removeListener(this, ThemeUpdateMessage.getType());
			}
		}
	}

	@Override
	public void onEvent(final ThemeUpdateMessage message)
	{
		// View.post runs the update task on the UI thread, whichever thread delivered the event.
		this.post(new ViewUpdateTask(this, 29));
	}

	public void setSpecialInputType(final AttachType specialInputType)
	{
		this.specialInputType = specialInputType;

		// The label view is looked up on each call, so labelView is null until the first call.
		labelView = findViewById(IdRes.special_input_label);

		// Each listed type sets a mask drawable and a label string. A null or unlisted type
		// matches no branch and leaves the icon and label unchanged.
		if(this.specialInputType == AttachType.ATTACH_FILE)
		{
			iconView.setImageResource(DrawableIds.icon_document_mask);
			labelView.setText(context.getResources().getString(StringResourceIds.hash_3cbba5dd2040e6e1ec37b449dfd77d86));
		}
		else if(this.specialInputType == AttachType.ATTACH_LOCATION)
		{
			iconView.setImageResource(DrawableIds.icon_pin_mask);
			labelView.setText(context.getResources().getString(StringResourceIds.hash_8ddab036d457ebd2675777133ddd61d9));
		}
		else if(this.specialInputType == AttachType.ATTACH_PHOTO)
		{
			iconView.setImageResource(DrawableIds.icon_camera_mask);
			labelView.setText(context.getResources().getString(StringResourceIds.hash_9f972f13b718d885bd9df309bbbd8a2f));
		}
		else if(this.specialInputType == AttachType.ATTACH_VOICE)
		{
			iconView.setImageResource(DrawableIds.icon_microphone_mask);
			labelView.setText(context.getResources().getString(StringResourceIds.hash_532079a6f2ddc97c3027149685516b5c));
		}
		else if(this.specialInputType == AttachType.ATTACH_VIDEO)
		{
			iconView.setImageResource(DrawableIds.icon_video_record_mask);
			labelView.setText(context.getResources().getString(StringResourceIds.hash_ee0f84812c054a2fa2e31282aeac4743));
		}
		else if(this.specialInputType == AttachType.ATTACH_GALLERY)
		{
			iconView.setImageResource(DrawableIds.icon_gallery_mask);
			labelView.setText(context.getResources().getString(StringResourceIds.hash_abf635cf112517c58fd03316b4e67923));
		}
		else if(this.specialInputType == AttachType.CONFIGURE_LIFESPAN)
		{
			iconView.setImageResource(DrawableIds.icon_hourglass_mask);
			labelView.setText(context.getResources().getString(StringResourceIds.hash_ebb0afb44e1af6416af79eba485471c2));
		}
	}
}
