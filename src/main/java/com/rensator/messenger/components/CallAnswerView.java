/*
 * Draws and drives an incoming-call answer control on a plain View. In drag mode a single circle
 * rests at baseY and is dragged up to acceptY or down to declineY, with hint texts above and below
 * it; releasing on a highlighted end either opens the call screen or declines the call. In simple
 * mode separate decline and accept circles sit left and right and are touched directly.
 * onSizeChanged and setPadding feed updateLayout, which fixes the positions and the static rects
 * that onTouchEvent, updateDragState and onDraw read. Visual changes are handed to lazily created
 * runnables posted on the view.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.CallNotifyActivity;

import app.support.util.DateFormatter;

import types.CallListener;

import app.tasks.AuthErrorRunnable;

import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DrawableIds;

import app.text.TextUtil;

import app.ui2.CallAnswerAnimator;
import widgets.AnswerListener;

import prefs.Preferences;

public class CallAnswerView extends View {

	public Context context;

	public Paint paint;
	public AnswerListener answerListener;

	public String topText;
	public String bottomText;

	/**
	 * touchY and dragY start at -1, which onTouchEvent and updateDragState treat as no touch or
	 * drag; touchOffset holds the gap between the finger and the circle centre.
	 */
	public float touchY;
	public float touchOffset;
	public float baseY;
	public float acceptY, declineY;
	public float dragY;

	public int paddingLeft;
	public int paddingTop;
	public int paddingRight;
	public int paddingBottom;

	public int contentWidth;
	public int contentHeight;

	public CallListener callType;

	public float neutralRadius;
	public float activeRadius;
	public float acceptRadius;
	public float declineRadius;
	public float maxRadius;

	public int circleColor;
	public int acceptColor;
	public int declineColor;
	public int labelColor;

	public boolean acceptHighlighted;
	public boolean declineHighlighted;

	public float centerX;
	public float acceptX, declineX;

	public float iconSize;

	public float maxWidth;
	public float maxHeight;

	public CallAnswerAnimator positionAnimation;
	public CallAnswerAnimator circleAnimation;
	public CallAnswerAnimator acceptAnimation, declineAnimation;
	public CallAnswerAnimator colorAnimation;
	public AuthErrorRunnable textAnimation;

	public float descriptionTextSize;
	public int textAlpha;

	/**
	 * Static, so every instance shares these rects; they stay null until the first updateLayout,
	 * and onDraw draws nothing before then.
	 */
	public static RectF mainRect;
	public static RectF acceptRect, declineRect;

	/**
	 * Icon bitmaps and their full-size source rects are cached statically across instances by the
	 * getters below.
	 */
	public static Bitmap voiceBitmap;
	public static Rect voiceSourceRect;
	public static Bitmap videoBitmap;
	public static Rect videoSourceRect;
	public static Bitmap declineBitmap;
	public static Rect declineSourceRect;

	public boolean simpleMode;

	public CallAnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(paint != null)
			return;
		this.context = context;

		Resources resources = context.getResources();

		this.topText = resources.getString(StringResourceIds.click_to_cancel);
		this.bottomText = resources.getString(StringResourceIds.drag_up_to_answer);

		this.contentWidth = 0;
		this.contentHeight = 0;

		this.paddingLeft = getPaddingLeft();
		this.paddingTop = getPaddingTop();
		this.paddingRight = getPaddingRight();
		this.paddingBottom = getPaddingBottom();

		this.centerX = 0;
		this.baseY = 0;

		this.touchY = -1;
		this.touchOffset = 0;
		this.dragY = -1;
		this.acceptY = -1;
		this.declineY = -1;

		this.neutralRadius = resources.getDimension(DimenIds.call_answer_view_neutral_circle_radius);
		this.maxRadius = resources.getDimension(DimenIds.call_answer_view_max_circle_radius);
		this.iconSize = resources.getDimension(DimenIds.call_answer_view_icon_size);

		this.maxWidth = resources.getDimension(DimenIds.call_answer_view_max_width);
		this.maxHeight = resources.getDimension(DimenIds.call_answer_view_max_height);

		this.labelColor = TextUtil.getColorCompat(resources, ColorResources.label_white);
		this.acceptColor = TextUtil.getColorCompat(resources, ColorResources.call_answer_view_accept);
		this.declineColor = TextUtil.getColorCompat(resources, ColorResources.call_answer_view_decline);

		// All three radii start at the neutral size and the circle starts in the accept colour;
		// updateDragState compares circleColor against exactly these two colours to decide when to
		// post the colour runnable.
		this.activeRadius = this.neutralRadius;
		this.acceptRadius = this.neutralRadius;
		this.declineRadius = this.neutralRadius;
		this.circleColor = this.acceptColor;

		this.textAlpha = 0xff;

		this.acceptHighlighted = false;
		this.declineHighlighted = false;

		this.simpleMode = false;

		this.paint = new Paint(
			Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG
			| Paint.DITHER_FLAG
			| Paint.LINEAR_TEXT_FLAG
		);

		Typeface mediumTypeface = DateFormatter.getLatoTypeface(context);
		this.paint.setTypeface(mediumTypeface);

		this.descriptionTextSize = resources.getDimension(DimenIds.description_text_size);
		this.paint.setTextSize(this.descriptionTextSize);

		this.paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Each runnable is created once and reused, so removeCallbacks with the same instance cancels
	 * a pending copy before it is posted again; the instances differ only in the integer arguments
	 * passed in.
	 */
	private Runnable getCircleAnimationRunnable() {
		if(this.circleAnimation == null)
			this.circleAnimation = new CallAnswerAnimator(this, 1, 0);
		return this.circleAnimation;
	}

	private Runnable getAcceptAnimationRunnable() {
		if(this.acceptAnimation == null)
			this.acceptAnimation = new CallAnswerAnimator(this, 2, 0);
		return this.acceptAnimation;
	}

	private Runnable getDeclineAnimationRunnable() {
		if(this.declineAnimation == null)
			this.declineAnimation = new CallAnswerAnimator(this, 3, 0);
		return this.declineAnimation;
	}

	private Runnable getPositionAnimationRunnable() {
		if(this.positionAnimation == null)
			this.positionAnimation = new CallAnswerAnimator(this, 0);
		return this.positionAnimation;
	}

	private Runnable getColorAnimationRunnable() {
		if(this.colorAnimation == null)
			this.colorAnimation = new CallAnswerAnimator(this, 4);
		return this.colorAnimation;
	}

	private Runnable getTextAnimationRunnable() {
		if(this.textAnimation == null)
			this.textAnimation = new AuthErrorRunnable(this);
		return this.textAnimation;
	}

	/**
	 * Decoded once into a static shared by all instances, and decoded again if the bitmap was
	 * recycled.
	 */
	private Bitmap getVoiceBitmap() {
		if(voiceBitmap == null || voiceBitmap.isRecycled())
			voiceBitmap = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.icon_voice_call_white);
		return voiceBitmap;
	}

	private Rect getVoiceSourceRect() {
		// The source rect covers the whole bitmap and is built only on first use; it is not
		// rebuilt when the bitmap is decoded again.
		if(voiceSourceRect == null) {
			Bitmap bitmap = getVoiceBitmap();
			voiceSourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
		return voiceSourceRect;
	}

	private Bitmap getVideoBitmap() {
		if(videoBitmap == null || videoBitmap.isRecycled())
			videoBitmap = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.icon_video_call_white);
		return videoBitmap;
	}

	private Rect getVideoSourceRect() {
		if(videoSourceRect == null) {
			Bitmap bitmap = getVideoBitmap();
			videoSourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
		return videoSourceRect;
	}

	private Bitmap getDeclineBitmap() {
		if(declineBitmap == null || declineBitmap.isRecycled())
			declineBitmap = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.call_decline_white);
		return declineBitmap;
	}

	private Rect getDeclineSourceRect() {
		if(declineSourceRect == null) {
			Bitmap bitmap = getDeclineBitmap();
			declineSourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
		return declineSourceRect;
	}

	/**
	 * Called on touch-down and every move in drag mode. It posts the text runnable when the rest
	 * or drag state disagrees with textAlpha, and posts the colour runnable when the side of baseY
	 * disagrees with circleColor. It then moves mainRect to follow dragY.
	 */
	public final void updateDragState() {
		// Fade the hint texts back in when resting, out once dragging starts
		if(dragY == -1 || dragY == baseY) {
			if(textAlpha == 0) {
				removeCallbacks(getTextAnimationRunnable());
				post(getTextAnimationRunnable());
			}
		}
		else if(acceptY > 0) {
			float acceptDiff = Math.abs(baseY - acceptY);
			float touchDiff = Math.abs(baseY - dragY);
			if(textAlpha == 0xff) {
				removeCallbacks(getTextAnimationRunnable());
				post(getTextAnimationRunnable());
			}
		}
		// A circle below baseY (larger y) belongs to the decline side; anything at or above baseY,
		// including -1, counts as the accept side.
		if(dragY > baseY) {
			if(circleColor == this.acceptColor) {
				removeCallbacks(getColorAnimationRunnable());
				post(getColorAnimationRunnable());
			}
		}
		else {
			if(circleColor == this.declineColor) {
				removeCallbacks(getColorAnimationRunnable());
				post(getColorAnimationRunnable());
			}
		}

		float iconRadius = this.iconSize / 2f;
		// mainRect is a square iconSize wide centred on the circle, and must already exist from
		// updateLayout.
		if(this.dragY > 0)
			mainRect.set(this.centerX - iconRadius, this.dragY - iconRadius, this.centerX + iconRadius, this.dragY + iconRadius);
		else
			mainRect.set(this.centerX - iconRadius, this.baseY - iconRadius, this.centerX + iconRadius, this.baseY + iconRadius);
	}

	/**
	 * Recomputes all positions from the content size, centerX, simpleMode and the max dimensions;
	 * it runs only from onSizeChanged and setPadding.
	 */
	public final void updateLayout() {
		// paint is set near the end of the constructor, so a null paint means construction has not
		// finished.
		if(paint == null)
			return;

		float iconRadius = this.iconSize / 2f;
		// width and height are half of the content size, capped at half of maxWidth and maxHeight.
		float width = contentWidth > this.maxWidth ? this.maxWidth / 2f : ((float) contentWidth) / 2f;
		float height = contentHeight > this.maxHeight ? this.maxHeight / 2f : ((float) contentHeight) / 2f;

		// Example: contentHeight 800 with maxHeight 600 gives height 300, so baseY is paddingTop +
		// 500. With maxRadius 50, drag mode then puts acceptY at paddingTop + 250 and declineY at
		// paddingTop + 750.
		baseY = this.paddingTop + ((float) contentHeight) - height;

		// Simple mode places both buttons on the base row, each maxRadius inside the capped
		// half-width from centerX. Drag mode stacks them on the centre line, accept above and
		// decline below, each maxRadius inside the capped half-height.
		if(this.simpleMode) {
			this.declineX = this.centerX - width + this.maxRadius;
			this.declineY = baseY;
			this.acceptX = this.centerX + width - this.maxRadius;
			this.acceptY = baseY;
		}
		else {
			this.declineX = this.centerX;
			this.declineY = baseY + height - this.maxRadius;
			this.acceptX = this.centerX;
			this.acceptY = baseY - height + this.maxRadius;
		}

		// The rects are static and reused, so only the first layout of any instance allocates
		// them.
		if(mainRect == null)
			mainRect = new RectF();
		mainRect.set(this.centerX - iconRadius, this.baseY - iconRadius, this.centerX + iconRadius, this.baseY + iconRadius);

		if(declineRect == null)
			declineRect = new RectF();
		declineRect.set(this.declineX - iconRadius, this.declineY - iconRadius, this.declineX + iconRadius, this.declineY + iconRadius);

		if(acceptRect == null)
			acceptRect = new RectF();
		acceptRect.set(this.acceptX - iconRadius, this.acceptY - iconRadius, this.acceptX + iconRadius, this.baseY + iconRadius);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until updateLayout has created the static rects.
		if(paint == null || mainRect == null || acceptRect == null || declineRect == null)
			return;

		// Simple mode draws the two fixed buttons at full alpha and their current radii, and skips
		// the hint texts and the drag circle.
		if(this.simpleMode) {
			this.paint.setAlpha(0xff);

			this.paint.setColor(this.declineColor);
			canvas.drawCircle(declineRect.centerX(), declineRect.centerY(), declineRadius, paint);
			canvas.drawBitmap(getDeclineBitmap(), getDeclineSourceRect(), declineRect, paint);

			this.paint.setColor(this.acceptColor);
			canvas.drawCircle(acceptRect.centerX(), acceptRect.centerY(), acceptRadius, paint);

			// The voice icon is used only for VOICE; any other call type, including null, shows
			// the video icon.
			if(this.callType == CallListener.VOICE)
				canvas.drawBitmap(getVoiceBitmap(), getVoiceSourceRect(), acceptRect, paint);
			else
				canvas.drawBitmap(getVideoBitmap(), getVideoSourceRect(), acceptRect, paint);

			return;
		}

		if(this.textAlpha > 0) {
			paint.setColor(this.labelColor);
			paint.setAlpha(this.textAlpha);
			// Adding a third of the text size lowers the baseline so each label sits roughly
			// centred on its y.
			float centerY = this.baseY + descriptionTextSize / 3f;
			canvas.drawText(this.topText, this.centerX, centerY - 2f * this.neutralRadius, this.paint);
			canvas.drawText(this.bottomText, this.centerX, centerY + 2f * this.neutralRadius, this.paint);
		}

		this.paint.setColor(this.circleColor);
		// setColor carries the colour's own alpha, so full alpha is forced afterwards to keep the
		// circle opaque.
		this.paint.setAlpha(0xff);
		// While dragging, the circle follows dragY at activeRadius; otherwise it rests at baseY at
		// the neutral size.
		if(this.dragY > -1)
			canvas.drawCircle(this.centerX, this.dragY, this.activeRadius, paint);
		else
			canvas.drawCircle(this.centerX, this.baseY, this.neutralRadius, paint);
		// Below baseY the icon switches to the decline icon, matching the decline side.
		if(this.dragY > this.baseY)
			canvas.drawBitmap(getDeclineBitmap(), getDeclineSourceRect(), mainRect, paint);
		else {
			if (this.callType == CallListener.VOICE)
				canvas.drawBitmap(getVoiceBitmap(), getVoiceSourceRect(), mainRect, paint);
			else
				canvas.drawBitmap(getVideoBitmap(), getVideoSourceRect(), mainRect, paint);
		}
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.contentWidth = w - paddingLeft - paddingRight;
		this.contentHeight = h - paddingTop - paddingBottom;
		this.centerX = paddingLeft + ((float) this.contentWidth) / 2f;
		updateLayout();
	}

	@Override
	public final void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		this.paddingLeft = left;
		this.paddingTop = top;
		this.paddingRight = right;
		this.paddingBottom = bottom;
		if(getWidth() > 0 && getHeight() > 0) {
			this.contentWidth = getWidth() - paddingLeft - paddingRight;
			this.contentHeight = getHeight() - paddingTop - paddingBottom;
			this.centerX = paddingLeft + ((float) this.contentWidth) / 2f;
			updateLayout();
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Simple mode hit-tests each button within two neutral radii of its centre on every event.
		// It posts the matching runnable only when a highlight flips and acts on ACTION_UP.
		// Returning true for every event keeps the whole gesture arriving here.
		if(this.simpleMode) {
			boolean acceptNewState = Preferences.distance(acceptX, acceptY, event.getX(), event.getY()) < 2f*this.neutralRadius;
			boolean declineNewState = Preferences.distance(declineX, declineY, event.getX(), event.getY()) < 2f*this.neutralRadius;
			if(acceptHighlighted != acceptNewState) {
				removeCallbacks(getAcceptAnimationRunnable());
				post(getAcceptAnimationRunnable());
			}
			if(declineHighlighted != declineNewState) {
				removeCallbacks(getDeclineAnimationRunnable());
				post(getDeclineAnimationRunnable());
			}
			acceptHighlighted = acceptNewState;
			declineHighlighted = declineNewState;
			if(event.getAction() == MotionEvent.ACTION_UP) {
				if(this.acceptHighlighted) {
					// answerListener is cast and used without a null check on this path, so
					// setAnswerListener must be called before simple mode handles a release.
					CallNotifyActivity activity = (CallNotifyActivity) this.answerListener;
					activity.openCallScreen();
				}
				else if(this.declineHighlighted) {
					CallNotifyActivity activity = (CallNotifyActivity) this.answerListener;
					activity.stopAlerts();
					CallNotifyActivity.sendInBackground(activity, activity.chat, activity.roomId);
					activity.finish();
				}
			}
			return true;
		}
		else if(event.getAction() == MotionEvent.ACTION_DOWN) {
			// A drag starts only when none is recorded and the touch lands within two neutral
			// radii of the resting circle.
			if(dragY == -1 && Preferences.distance(centerX, baseY, event.getX(), event.getY()) < this.neutralRadius * 2f) {
				this.touchY = event.getY();
				// The offset makes dragY start exactly at baseY, so the circle does not jump to
				// the finger. Example: baseY 500 and a touch at 520 give offset -20; moving to 400
				// then puts dragY at 380.
				this.touchOffset = this.baseY - touchY;
				this.dragY = touchY + touchOffset;
				updateDragState();
				invalidate();
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			if(touchY > -1) {
				this.dragY = event.getY() + touchOffset;
				// The clamps keep dragY between acceptY and declineY; while those still hold their
				// -1 starting values, the checks are skipped.
				if(this.acceptY > 0) {
					if(dragY < acceptY)
						dragY = acceptY;
					// An end is highlighted once the circle is within half a neutral radius of it,
					// e.g. 20 px for a 40 px radius; both ends share one circle runnable.
					boolean acceptNewState = Preferences.distance(centerX, dragY, centerX, acceptY) < this.neutralRadius / 2f;
					if(acceptNewState != this.acceptHighlighted) {
						this.acceptHighlighted = acceptNewState;
						removeCallbacks(getCircleAnimationRunnable());
						post(getCircleAnimationRunnable());
					}
				}
				if(this.declineY > 0) {
					if(dragY > declineY)
						dragY = declineY;
					boolean declineNewState = Preferences.distance(centerX, dragY, centerX, declineY) < this.neutralRadius / 2f;
					if(declineNewState != this.declineHighlighted) {
						this.declineHighlighted = declineNewState;
						removeCallbacks(getCircleAnimationRunnable());
						post(getCircleAnimationRunnable());
					}
				}
				updateDragState();
				invalidate();
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_UP
		|| event.getAction() == MotionEvent.ACTION_CANCEL
		|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			// Only a real ACTION_UP acts on a highlighted end; CANCEL and OUTSIDE fall through to
			// the reset below.
			if(event.getAction() == MotionEvent.ACTION_UP && this.acceptHighlighted && this.answerListener != null) {
				CallNotifyActivity activity = (CallNotifyActivity) this.answerListener;
				activity.openCallScreen();
				return true;
			}
			if(event.getAction() == MotionEvent.ACTION_UP && this.declineHighlighted && this.answerListener != null) {
				CallNotifyActivity activity = (CallNotifyActivity) this.answerListener;
				activity.stopAlerts();
				CallNotifyActivity.sendInBackground(activity, activity.chat, activity.roomId);
				activity.finish();
				return true;
			}
			// The touch is released and the position runnable is posted; dragY itself is left
			// unchanged here.
			if(touchY != -1) {
				this.touchY = -1;
				this.touchOffset = 0;
				removeCallbacks(getPositionAnimationRunnable());
				post(getPositionAnimationRunnable());
			}
		}
		return true;
	}

	public void setCallType(CallListener callType) {
		this.callType = callType;
		invalidate();
	}

	/**
	 * This is not followed by a re-layout or invalidate, and updateLayout reads the flag, so it
	 * must be set before the view is sized.
	 */
	public void setSimpleMode(boolean simpleMode) {
		this.simpleMode = simpleMode;
	}

	public void setAnswerListener(AnswerListener answerListener) {
		this.answerListener = answerListener;
	}
}
