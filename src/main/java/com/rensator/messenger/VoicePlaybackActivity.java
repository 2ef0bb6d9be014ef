/*
 * Plays one audio attachment on a themed screen. onCreate takes the attachment id from saved state
 * or the intent extras, loads the record from DatabaseManager and passes it to the AudioAttachment
 * view. It finishes at once if the id is -1 or no record is found. onSaveInstanceState writes the
 * id back so recreation reloads the same attachment, and volume keys drive the media stream until
 * onDestroy.
 */
package com.rensator.messenger;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.rensator.android.library.model.Attachment;
import com.rensator.messenger.components.ActionButton;
import com.rensator.messenger.components.AudioAttachment;
import com.rensator.messenger.components.CustomTextView;

import app.store.DatabaseManager;
import theme.ThemeColor;
import t1.BaseActivity;
import app.ui.FinishClickListener;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;
import colors.ColorUtils;

public class VoicePlaybackActivity extends BaseActivity
{
	public long attachmentId;

	@Override
	public final int getThemeColorIndex()
	{
		return ColorUtils.getColor(ThemeColor.MAIN);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_voice_playback);

		// Bundle.getLong without a default returns 0 for a missing key, so only an explicit -1
		// finishes here; any other value goes on to the database lookup.
		attachmentId = -1;

		if(savedInstanceState != null)
		{
			attachmentId = savedInstanceState.getLong(getResources().getString(ResourceKeys.key_attachment_id));
		}
		else
		{
			Intent intent = getIntent();
			if(intent != null)
			{
				Bundle bundle = intent.getExtras();
				if(bundle != null)
				{
					attachmentId = bundle.getLong(getResources().getString(ResourceKeys.key_attachment_id));
				}
			}
		}

		if(attachmentId == -1)
		{
			finish();
			return;
		}

		Attachment attachment = DatabaseManager.getInstance().getAttachment(attachmentId);

		if(attachment == null)
		{
			finish();
			return;
		}

		LinearLayout layout = (LinearLayout) findViewById(IdRes.voice_playback_layout);
		layout.setBackgroundColor(ColorUtils.getColor(ThemeColor.MAIN));

		CustomTextView labelView = (CustomTextView) findViewById(IdRes.voice_playback_label);
		labelView.setText(attachment.getName());

		AudioAttachment audioFileView = (AudioAttachment) findViewById(IdRes.voice_playback_attachment_item);
		audioFileView.setAttachment(attachment);

		ActionButton finishButton = (ActionButton) findViewById(IdRes.voice_playback_close_button);
		finishButton.setTheme(ThemeColor.MAIN, ThemeColor.MAIN_ACTIVE);
		finishButton.setOnClickListener(new FinishClickListener(this, 7));

		// Volume keys adjust media volume while this screen is open; onDestroy resets this.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
	}

	@Override
	public final void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);

		bundle.putLong(getResources().getString(ResourceKeys.key_attachment_id), attachmentId);
	}

	@Override
	public final void onStop()
	{
		super.onStop();
		if(isFinishing()){/*ignore*/}
	}
}
