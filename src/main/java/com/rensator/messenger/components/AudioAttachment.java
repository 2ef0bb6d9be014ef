/*
 * Audio message bubble that plays an attachment URL through a MediaPlayer and shows current and
 * remaining time on a timeline. The static play method reuses a player from the shared maps if it
 * is still playing the same URL. Otherwise it creates, prepares and starts a new player, requests
 * audio focus and posts a progress runnable. stopPlayback is the common reset path: focus loss,
 * completion, detaching from a finishing activity and failed starts all end there. It returns the
 * UI to the start, gives up audio focus and releases the player.
 */
package com.rensator.messenger.components;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.controllers.AttachmentController;
import com.rensator.android.library.model.Attachment;

import app.tasks.BackgroundTask;

import app.listeners.ClickActionListener;

import app.dispatch.TaskRunnable;

import app.emoji.PlaybackCompletionHandler;

import app.media.MediaUtils;

import app.ui.DrawableIds;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.NotificationHelper;

import app.ui2.AttachmentBubble;

import theme.ThemeColor;

import colors.ColorUtils;

import app.dialog.DialogUtils;

import media.MediaTimeLineCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AudioAttachment extends AttachmentBubble implements MediaTimeLineCallback, MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

	/**
	 * Shared by every bubble: maps a URL to its MediaPlayer, so bubbles with the same URL share
	 * one player while it plays; play drops and replaces entries that are stopped or in error.
	 */
	public static HashMap playersByUrl;
	public static HashMap attachmentsByPlayer;

	public Context context2;

	public BackgroundTask playingRunnable;
	public String url;
	public long duration;

	/**
	 * Stored by setAttachment so play can ask whether the attachment is encrypted.
	 */
	public Attachment attachment2;

	public MediaTimeLine timeLine;
	public CustomTextView currentTimeView;
	public CustomTextView remainingTimeView;
	public MediaPlayer player;

	private AudioFocusRequest audioFocusRequest;

	public AudioAttachment(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AudioAttachment(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Creates the progress task on first use and reuses that same instance on every later start.
	 */
	private Runnable getPlayingRunnable() {
		if (this.playingRunnable == null) {
			this.playingRunnable = new BackgroundTask(this, 28);
		}
		return this.playingRunnable;
	}

	/**
	 * Without a URL, an encrypted attachment goes to decryptAttachment instead of playing; an
	 * unencrypted one without a URL is ignored.
	 */
	public static void play(AudioAttachment view) {
		if ((view.url == null || view.url.isEmpty()) && AttachmentController.isEncrypted(view.context2, view.attachment2)) {
			view.decryptAttachment(false);
			return;
		}
		if (view.url == null || view.url.isEmpty()) {
			return;
		}
		MediaPlayer player = null;
		String url = view.url;
		if (url != null && !url.isEmpty()) {
			if (playersByUrl == null) {
				playersByUrl = new HashMap<>();
			}
			player = (MediaPlayer) playersByUrl.get(url);
			if (player != null) {
				boolean isPlaying = false;
				// isPlaying throws IllegalStateException for a player in the error or released
				// state; that counts as not playing, so the entry is discarded below.
				try {
					isPlaying = player.isPlaying();
				} catch (IllegalStateException ex) {
				}
				if (!isPlaying) {
					playersByUrl.remove(url);
					if (attachmentsByPlayer != null) {
						attachmentsByPlayer.remove(player);
					}
					player = null;
				}
			}
			if (player == null) {
				player = new MediaPlayer();
				// If the source cannot be set, the new player is released and nothing is stored,
				// so view.player stays null and nothing more happens.
				try {
					player.setDataSource(url);
				} catch (IOException ex) {
					player.release();
					player = null;
				}
				if (player != null) {
					player.setOnCompletionListener(new PlaybackCompletionHandler(url, 1));
					playersByUrl.put(url, player);
				}
			}

			if (player != null) {
				if (attachmentsByPlayer == null) {
					attachmentsByPlayer = new HashMap<>();
				}
				List list = (List) attachmentsByPlayer.get(player);
				if (list == null) {
					list = new ArrayList();
					attachmentsByPlayer.put(player, list);
				}
				// The contains check stops repeated presses from adding the same bubble twice.
				if (!list.contains(view)) {
					list.add(view);
				}
			}
		}
		view.player = player;
		if (player != null) {
			try {
				// A shared player that is already playing is not prepared again; the bubble only
				// attaches to it and gets the stop icon and the progress runnable.
				if (!player.isPlaying()) {
					view.player.prepare();
					view.player.start();

					AudioManager audioManager = (AudioManager) view.context2.getSystemService(Context.AUDIO_SERVICE);
					// Without an audio service the method ends here, after playback has started,
					// so the icon swap and progress runnable below are skipped.
					if (audioManager == null) {
						return;
					}

					int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					// Warns below a quarter of the music stream range: volume 3 of 15 gives 0.2
					// and shows the message, 4 of 15 gives about 0.27 and does not.
					float percentage = ((float) currentVolume) / ((float) maxVolume);
					if (percentage < 0.25) {
						DialogUtils.showMessage(view.context2, StringResourceIds.low_volume_warning);
					}

					// On API 26 and later the focus request is stored so stopPlayback can abandon
					// that exact request; older versions register this view as the focus listener.
					if (Build.VERSION.SDK_INT >= 26) {
						NotificationHelper.noOp();
						AudioFocusRequest.Builder audioFocusRequestBuilder = org.apache.commons.text.lookup.f_2.g();
						org.apache.commons.text.lookup.f_2.w(audioFocusRequestBuilder, view);
						org.apache.commons.text.lookup.f_2.u(audioFocusRequestBuilder);
						AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
						audioAttributesBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
						audioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
						audioAttributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
						org.apache.commons.text.lookup.f_2.v(audioFocusRequestBuilder, audioAttributesBuilder.build());
						view.audioFocusRequest = audioFocusRequestBuilder.build();
						org.apache.commons.text.lookup.f_2.x(audioManager, view.audioFocusRequest);
					} else {
						audioManager.requestAudioFocus(view, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
					}
				}
			} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException ex) {
				// Any failure in prepare, start or the focus request resets the bubble and
				// releases the player.
				view.stopPlayback();
				return;
			}
			view.iconView.setImageResource(DrawableIds.icon_block_white);
			view.post(view.getPlayingRunnable());
		}
	}

	@Override
	public final void clearPathText() {
		// Besides the base reset, this forgets the URL and duration; the null checks cover a
		// bubble whose layout was never inflated.
		super.clearPathText();
		this.duration = 0;
		this.url = null;

		TextView currentTimeTextView = this.currentTimeView;
		if (currentTimeTextView != null) {
			currentTimeTextView.setText("");
		}
		TextView remainingTimeTextView = this.remainingTimeView;
		if (remainingTimeTextView != null) {
			remainingTimeTextView.setText("");
		}
	}

	@Override
	public final void loadPreview(String url) {
		super.loadPreview(url);
		this.url = url;

		// The work for this URL runs on a new thread, so the caller is not blocked.
		new Thread(new TaskRunnable(25, this, url)).start();
	}

	/**
	 * If no inflater is available the method returns before finding any child view, so those
	 * fields stay null.
	 */
	public final void initView(Context context) {
		this.context2 = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater == null) {
			return;
		}
		inflater.inflate(LayoutIds.attachment_audio_view, this);

		setBackgroundColor(ColorUtils.getColor(ThemeColor.MAIN));
		this.overlay = (AttachmentOverlay) findViewById(IdRes.attachment_view_overlay);
		this.iconView = (ImageView) findViewById(IdRes.attachment_view_play_image);
		this.iconView.setOnClickListener(new ClickActionListener(this, 2));

		this.duration = 0;
		this.pathView = (CustomTextView) findViewById(app.ui.IdRes.attachment_view_duration);
		this.currentTimeView = (CustomTextView) findViewById(app.ui.IdRes.attachment_view_current_time);
		this.remainingTimeView = (CustomTextView) findViewById(app.ui.IdRes.attachment_view_remaining_time);
		this.timeLine = (MediaTimeLine) findViewById(app.ui.IdRes.attachment_view_timeline);
		this.timeLine.setCallback(this);
	}

	public final void stopPlayback() {
		this.timeLine.setIndicatorPos(0.0f);
		this.currentTimeView.setText("0:00");
		// Remaining time shows the full length with a leading minus when the duration is known,
		// and "0:00" otherwise.
		long currentDuration = this.duration;
		if (currentDuration > 0) {
			this.remainingTimeView.setText("-" + MediaUtils.formatDuration(currentDuration));
		} else {
			this.remainingTimeView.setText("0:00");
		}
		this.iconView.setImageResource(DrawableIds.icon_play_white);
		AudioManager audioManager = (AudioManager) this.context2.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			// Focus is given back the same way play requested it: through the stored request on
			// API 26 and later, through this listener before.
			if (Build.VERSION.SDK_INT >= 26) {
				if (this.audioFocusRequest != null) {
					audioManager.abandonAudioFocusRequest(this.audioFocusRequest);
					this.audioFocusRequest = null;
				}
			} else {
				audioManager.abandonAudioFocus(this);
			}
		}
		MediaPlayer mediaPlayer = this.player;
		if (mediaPlayer == null) {
			return;
		}
		// stop runs only while playing, but release runs either way; an IllegalStateException is
		// swallowed so the field is still cleared.
		try {
			if (mediaPlayer.isPlaying()) {
				this.player.stop();
			}
			this.player.release();
		} catch (IllegalStateException e) {
		}
		this.player = null;
	}

	@Override
	public final void onAudioFocusChange(int i) {
		// These are AudioManager's three focus-loss codes (loss, transient loss, transient loss
		// that may duck); any of them stops playback, and focus gains are ignored.
		if (i == -1 || i == -2 || i == -3) {
			stopPlayback();
		}
	}

	@Override
	public final void onCompletion(MediaPlayer mediaPlayer) {
		stopPlayback();
	}

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Context context = this.context2;
		// Detaching while the activity keeps running leaves playback going; it stops when the
		// context is a finishing activity or is not an activity.
		if ((context instanceof Activity) && !((Activity) context).isFinishing()) {
			return;
		}
		stopPlayback();
	}

	@Override
	public void setAttachment(Attachment attachment) {
		this.attachment2 = attachment;
		super.setAttachment(attachment);
	}
}
