/*
 * Draws the central control of a voice recorder and its timer for each RecordState. A microphone,
 * with a progress ring while recording, shows when ready to record or recording; the block icon
 * with a ring shows while playing; any other state shows a play icon in a circle. The elapsed time
 * or a hint line is drawn beneath. Callers drive the view with setState and setMilliseconds, which
 * set the sweep angle and the text and then invalidate. Each size change drops the draw
 * rectangles, and onDraw rebuilds them from the new size.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.support.util.DateFormatter;
import app.media.MediaUtils;
import app.text.TextUtil;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.ui2.RecordState;
import view.Recyclable;

public class VoiceRecordButton extends View implements Recyclable {

    public Bitmap micBitmap;
    public Bitmap playBitmap;
    public Rect playSrc;
    public Rect playDest;
    public Bitmap blockBitmap;
    public Rect blockSrc;
    public Rect blockDest;

    public int ringOnColor;
    public int ringOffColor;
    public int ringWidth;

    public RectF recordingRing;
    public RectF playingRing;

    public int textColor;

    public Paint paint;

    /**
     * Recording limit in seconds, 10 * 60, so the ring is full at 600,000 ms.
     */
    public int maxSeconds;
    /**
     * Length for the playback sweep; setMilliseconds divides by it outside RECORDING, so it needs
     * a positive value first.
     */
    public long maxMilliseconds;
    public String elapsedText;
    public String hintText;
    public long milliseconds;
    /**
     * Degrees of ring shown as progress, measured clockwise from twelve o'clock.
     */
    public float sweepAngle;
    public RecordState state;

    public VoiceRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        micBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_microphone_white);
        playBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_play_white);
        blockBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_block_white);
        playSrc = new Rect(0, 0, playBitmap.getWidth(), playBitmap.getHeight());
        blockSrc = new Rect(0, 0, blockBitmap.getWidth(), blockBitmap.getHeight());
        ringOffColor = TextUtil.getColorCompat(context.getResources(), ColorResources.voice_record_button_ring_off);
        ringOnColor = TextUtil.getColorCompat(context.getResources(), ColorResources.voice_record_button_ring_on);
        textColor = TextUtil.getColorCompat(context.getResources(), ColorResources.label_white);
        ringWidth = context.getResources().getDimensionPixelSize(DimenIds.voice_record_button_ring_width);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setTypeface(DateFormatter.getLatoTypeface(context));
        float textSize = context.getResources().getDimension(DimenIds.voice_record_activity_time_text_size);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        milliseconds = 0L;
        maxMilliseconds = 0L;
        maxSeconds = 10 * 60;
        sweepAngle = 0L;
        elapsedText = "";
        hintText = "";
        this.state = RecordState.READY_TO_RECORD;
    }

    @Override
    public final void recycle() {
        micBitmap = null;
        playBitmap = null;
        blockBitmap = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cleared so that onDraw rebuilds every rectangle from the new size.
        recordingRing = null;
        playingRing = null;
        blockDest = null;
        playDest = null;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Lazily create the draw bounds
        if (recordingRing == null) {
            // Inset by ringWidth on every side, so the stroke, which is centred on this edge,
            // stays inside the view.
            recordingRing = new RectF(ringWidth, ringWidth, getWidth() - ringWidth, getHeight() - ringWidth);
        }
        int centerX = getWidth() / 2;
        if(blockDest == null) {
            // Icon boxes are squares a tenth of the width on each side (the width is used for
            // both) and sit around a third of the height. E.g. at 320 x 480: left 144, top 136,
            // block box 144..176 by 136..168; the play box is shifted right by width / 80 = 4,
            // giving 148..180.
            int left = centerX - getWidth() / 20;
            int top = getHeight() / 3 - getHeight() / 20;
            blockDest = new Rect(left, top, left + getWidth() / 10, top + getWidth() / 10);
        }
        if(playDest == null) {
            int left = centerX - getWidth() / 20;
            int top = getHeight() / 3 - getHeight() / 20;
            int offset = getWidth() / 80;
            playDest = new Rect(left + offset, top, left + getWidth() / 10 + offset, top + getWidth() / 10);
        }
        if(playingRing == null) {
            // The playing ring's radius is width / 8 + width / 64 around (centerX, height / 3); at
            // width 320 that is 40 + 5 = 45, spanning 115..205 on each axis.
            int left = getWidth() / 8;
            int ringOffset =  getWidth() / 64;
            playingRing = new RectF(centerX - (left + ringOffset), getHeight() / 3 - (left + ringOffset), centerX + (left + ringOffset), getHeight() / 3 + (left + ringOffset));
        }

        if((state == RecordState.READY_TO_RECORD) || (state == RecordState.RECORDING)) {
            // Draw mic
            int x = centerX - micBitmap.getWidth() / 2;
            int y = getHeight() / 3 - micBitmap.getHeight() / 2;
            canvas.drawBitmap(micBitmap, x, y, paint);

            if (state == RecordState.RECORDING) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(ringWidth);
                paint.setColor(ringOffColor);
                // The off part covers the rest of the circle from where progress ends; the on part
                // starts at -90, twelve o'clock, and sweeps clockwise, so together they close the
                // ring.
                canvas.drawArc(recordingRing, sweepAngle - 90, 360 - sweepAngle, false, paint);
                paint.setColor(ringOnColor);
                canvas.drawArc(recordingRing, -90, sweepAngle, false, paint);
            }
        } else {
            // PLAYING gets the block icon with a progress ring width / 32 thick; every other state
            // here gets the play icon in a hairline circle (stroke width 0) of the on colour.
            paint.setColor(ringOnColor);
            if (state == RecordState.PLAYING) {
                canvas.drawBitmap(blockBitmap, blockSrc, blockDest, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(getWidth() / 32);
                paint.setColor(ringOnColor);
                canvas.drawArc(playingRing, -90, sweepAngle, false, paint);
                paint.setColor(ringOffColor);
                canvas.drawArc(playingRing, sweepAngle - 90, 360 - sweepAngle, false, paint);
            }
            else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(0);
                canvas.drawCircle(centerX, getHeight() / 3, getWidth() / 8, paint);
                canvas.drawBitmap(playBitmap, playSrc, playDest, paint);
            }
        }

        // Draw time
        if((state == RecordState.PLAYING) || (state == RecordState.RECORDING)) {
            paint.setColor(textColor);
            paint.setStyle(Paint.Style.FILL);
            // The elapsed time and the hint share a baseline three quarters of the way down, e.g.
            // y 360 at height 480.
            canvas.drawText(elapsedText, getWidth() / 2, getHeight() - getHeight() / 4, paint);
        }

        if(state == RecordState.READY_TO_PLAY) {
            paint.setColor(textColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(hintText, getWidth() / 2, getHeight() - getHeight() / 4, paint);
        }
    }

    public long getMilliseconds() {
        return milliseconds;
    }

    public RecordState getState() {
        return state;
    }

    public void setMilliseconds(long milliseconds) {
        this.milliseconds = milliseconds;
        // The text is always refreshed; the angle uses the recording limit while RECORDING and
        // maxMilliseconds otherwise. E.g. 150,000 ms while recording gives 150000 / 600000 * 360 =
        // 90 degrees.
        this.elapsedText = MediaUtils.formatDuration(milliseconds);
        if(state == RecordState.RECORDING)
            this.sweepAngle = (milliseconds / (maxSeconds * 1000.0f)) * 360;
        else
            this.sweepAngle = ((float) milliseconds / (float) maxMilliseconds) * 360;
        invalidate();
    }

    public void setState(RecordState state) {
        // A new state restarts the ring at 0 but keeps milliseconds and the elapsed text until the
        // next setMilliseconds.
        this.state = state;
        this.sweepAngle = 0;
        invalidate();
    }
}
