/*
 * Records a voice clip from the microphone into an .m4a file, then offers playback, recording
 * again or using it. onCreate wires the layout, the record button and two action buttons to
 * VoiceRecordClickListener variants, calls resetState, restores a finished recording, and requests
 * the recording permission. onEvent creates the output file once permission is granted, and
 * finishes if permission is refused or the file cannot be made. startRecording and stopRecording
 * open and close the shared recorder; stopRecording moves to playback controls or back to the
 * start state. Back deletes an unsaved recording, and onStop while finishing stops any open
 * recorder or player.
 */
package com.rensator.messenger;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rensator.android.library.messages.PermissionMessage;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.ActionButton;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.VoiceRecordButton;

import java.io.File;

import app.support.util.DateFormatter;
import app.dialog.DialogUtils;
import app.emoji.MessageBus;
import types.PermissionRequestType;
import app.media.MediaUtils;
import theme.ThemeColor;
import t1.BaseActivity;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;
import app.ui.VoiceRecordClickListener;
import app.ui.VoiceRecordTimerTask;
import colors.ColorUtils;
import app.ui2.RecordState;

public class VoiceRecordActivity extends BaseActivity implements PermissionMessage.PermissionListener
{
	public static final int DEFAULT_STATE = 0;

	/**
	 * Wall-clock start time, set in startRecording after the recorder has started.
	 */
	public long recordStartTime;
	/**
	 * True after a recording stops successfully or is restored, and cleared by resetState;
	 * together with isSaved it decides whether the file is deleted.
	 */
	public boolean hasRecording;
	public boolean isSaved;

	public VoiceRecordButton recordButton;
	public CustomTextView instructionText;
	public LinearLayout buttonsLayout;

	public MediaPlayer player;
	public MediaRecorder recorder;

	public String outputPath;

	@Override
	public final int getThemeColorIndex()
	{
		return ColorUtils.getColor(ThemeColor.MAIN);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_voice_record);

		RelativeLayout layout = (RelativeLayout) findViewById(IdRes.voice_record_layout);

		// Locks the screen to the orientation in use at creation, so turning the device does not
		// switch layouts.
		if(MediaUtils.isLandscape(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		layout.setBackgroundColor(ColorUtils.getColor(ThemeColor.MAIN));
		layout.setOnClickListener(new VoiceRecordClickListener(this, 0));

		recordButton = (VoiceRecordButton) findViewById(IdRes.voice_record_button);
		recordButton.setOnClickListener(new VoiceRecordClickListener(this, 1));

		instructionText = (CustomTextView) findViewById(IdRes.voice_record_instruction_text);
		instructionText.setLight(true);

		buttonsLayout = (LinearLayout) findViewById(IdRes.voice_record_buttons_layout);

		ActionButton againButton = (ActionButton) findViewById(IdRes.voice_record_again_button);
		againButton.setTheme(ThemeColor.MAIN, ThemeColor.MAIN_ACTIVE);
		againButton.setOnClickListener(new VoiceRecordClickListener(this, 2));

		ActionButton useButton = (ActionButton) findViewById(IdRes.voice_record_use_button);
		useButton.setTheme(ThemeColor.MAIN, ThemeColor.MAIN_ACTIVE);
		useButton.setOnClickListener(new VoiceRecordClickListener(this, 3));

		// resetState runs first, so a restored path below can replace the start state with
		// playback controls.
		resetState();

		if(savedInstanceState != null)
		{
			// A path is saved only when hasRecording is true, so a non-null path here means a
			// finished recording; its length comes back through the button's milliseconds.
			outputPath = savedInstanceState.getString(getResources().getString(ResourceKeys.key_attachment_path));
			if(outputPath != null)
			{
				long milliseconds = savedInstanceState.getLong(getResources().getString(ResourceKeys.key_milliseconds), 0);

				recordButton.setMilliseconds(milliseconds);

				showPlaybackControls();
			}
		}

		// The permission result arrives on the MessageBus and is handled by onEvent; the listener
		// is removed in onDestroy.
		MessageBus.getInstance().addListener(this, PermissionMessage.getType());

		DateFormatter.requestPermission(this, PermissionRequestType.VOICE_RECORDER);
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

		MessageBus.getInstance().removeListener(this, PermissionMessage.getType());
	}

	@Override
	public void onEvent(PermissionMessage message)
	{
		if(message.getPermissionRequestType() == PermissionRequestType.VOICE_RECORDER)
		{
			if(message.isGranted())
			{
				// A path restored from saved state is kept, so a grant after recreation does not
				// replace the existing file.
				if(outputPath == null)
				{
					File file = MediaUtils.createMediaFile(".m4a");

					if(file != null)
						outputPath = file.getAbsolutePath();
					else
					{
						DialogUtils.showMessage(this, StringResourceIds.hash_d64c84e93f194409c9225a04432d0916);

						finish();
					}
				}
			}
			else
			{
				DialogUtils.showMessage(this, StringResourceIds.hash_b296ad8bb422f48a4e69c5ba4d6d3720, false, true);

				finish();
			}
		}
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// Back deletes the file and finishes only for an unsaved finished recording; every other
		// case gets the default back handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(!isSaved && hasRecording && outputPath != null)
			{
				File file = new File(outputPath);
				file.delete();
			}
			else
				return super.onKeyDown(keyCode, event);

			finish();

			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);

		if(hasRecording && outputPath != null)
		{
			bundle.putString(getResources().getString(ResourceKeys.key_attachment_path), outputPath);
		}

		if(recordButton != null)
			bundle.putLong(getResources().getString(ResourceKeys.key_milliseconds), recordButton.getMilliseconds());
	}

	@Override
	public final void onStop()
	{
		super.onStop();
		// When finishing with an open recorder, a successful stopRecording sets hasRecording
		// through showPlaybackControls, so the unsaved file is then deleted. A failed stop deletes
		// the file and resets state itself.
		if(isFinishing())
		{
			if(recorder != null)
			{
				stopRecording();

				if(!isSaved && hasRecording)
				{
					if(outputPath != null)
					{
						File file = new File(outputPath);
						file.delete();
					}
				}
			}

			if(player != null)
				stopPlayback();
		}
	}

	/**
	 * Returns at once if a recorder already exists. The setters run in the order MediaRecorder
	 * requires: source, format, encoder settings, output file, prepare, start. Any exception
	 * releases the half-built recorder and leaves the UI unchanged.
	 */
	public static void startRecording(final VoiceRecordActivity activity)
	{
		if(activity.recorder != null)
			return;

		try
		{
			activity.recorder = new MediaRecorder();
			activity.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			activity.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			activity.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			activity.recorder.setAudioSamplingRate(44100);
			activity.recorder.setAudioEncodingBitRate(96000);
			activity.recorder.setAudioChannels(2);
			activity.recorder.setOutputFile(activity.outputPath);
			activity.recorder.prepare();
			activity.recorder.start();
		}
		catch(Exception e)
		{
			if(activity.recorder != null)
				activity.recorder.release();
			activity.recorder = null;
			return;
		}

		activity.instructionText.setText(activity.getResources().getString(StringResourceIds.hash_1f68018602f01efa6fdd3170567d1831));
		activity.recordButton.setState(RecordState.RECORDING);

		// The start time and the timer task begin only after start has succeeded.
		activity.recordStartTime = System.currentTimeMillis();
		activity.recordButton.post(new VoiceRecordTimerTask(activity, 1));
	}

	public final void showPlaybackControls()
	{
		instructionText.setText("");

		hasRecording = true;

		// The recorded length becomes the playback maximum and the hint text; for example, 12500
		// ms is shown through MediaUtils.formatDuration.
		recordButton.maxMilliseconds = recordButton.milliseconds;

		recordButton.hintText = MediaUtils.formatDuration(recordButton.maxMilliseconds);

		recordButton.setState(RecordState.READY_TO_PLAY);

		buttonsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns to the first-record state without changing outputPath, so recording again writes to
	 * the same path.
	 */
	public final void resetState()
	{
		instructionText.setText(getResources().getString(StringResourceIds.hash_d5244c6487c35cd009f1613b40fec870));

		hasRecording = false;
		isSaved = false;

		recordButton.sweepAngle = 0F;
		recordButton.state = RecordState.READY_TO_RECORD;
		recordButton.invalidate();

		buttonsLayout.setVisibility(View.INVISIBLE);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * MediaRecorder.stop throws a RuntimeException when no valid data was recorded, such as a stop
	 * right after start. In that case the recorder is reset and released, the partial file deleted
	 * and the screen reset instead of offering playback.
	 */
	public final void stopRecording()
	{
		if(recorder == null)
			return;

		try
		{
			recorder.stop();
		}
		catch(RuntimeException stopException)
		{
			recorder.reset();
			recorder.release();
			recorder = null;

			if(outputPath != null)
			{
				File file = new File(outputPath);
				file.delete();
			}

			resetState();

			return;
		}

		recorder.release();
		recorder = null;

		showPlaybackControls();
	}

	public final void stopPlayback()
	{
		if(player == null)
			return;

		// stop is called only while the player is playing; release always follows, and the button
		// returns to READY_TO_PLAY.
		if(player.isPlaying())
			player.stop();
		player.release();
		player = null;

		recordButton.setState(RecordState.READY_TO_PLAY);
	}
}
