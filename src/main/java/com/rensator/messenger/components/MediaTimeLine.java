/*
 * Draws a horizontal seek bar: a line inset by the indicator size at both ends and a filled circle
 * placed along it by a fraction from 0 to 1. A touch maps its x coordinate to that fraction. When
 * a callback is set, the touch also seeks the callback's audio player to the same fraction of its
 * duration. Padding and track size are cached in fields that setPadding and onSizeChanged keep
 * current and onDraw reads.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.ui.ColorResources;
import app.ui.DimenIds;

import app.text.TextUtil;

import media.MediaTimeLineCallback;

public class MediaTimeLine extends View {
    public Paint paint;
    public int lineWidth;
    public int indicatorSize;
    public int ringColor;
    public int indicatorColor;
    public float indicatorPos;

    public int paddingLeft, paddingRight, paddingTop, paddingBottom;
    public int trackWidth, trackHeight;

    public MediaTimeLineCallback callback;

    public MediaTimeLine(Context context, AttributeSet attrs) {
        super(context, attrs);

        lineWidth = context.getResources().getDimensionPixelSize(DimenIds.media_time_line_line_width);
        indicatorSize = context.getResources().getDimensionPixelSize(DimenIds.media_time_line_indicator_size);
        indicatorPos = 0.0f;
        indicatorColor = TextUtil.getColorCompat(context.getResources(), ColorResources.media_timeline_indicator);
        ringColor = TextUtil.getColorCompat(context.getResources(), ColorResources.voice_record_button_ring_off);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        trackWidth = 0;
        trackHeight = 0;

        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int half = trackHeight/2;
        paint.setStrokeWidth(lineWidth);
        paint.setColor(ringColor);
        // The line runs from indicatorSize to trackWidth - indicatorSize, so a circle at either
        // end stays within the track.
        canvas.drawLine(indicatorSize + paddingLeft, half + paddingTop, trackWidth - indicatorSize + paddingLeft, half + paddingTop, paint);

        paint.setColor(indicatorColor);
        // Example: with trackWidth 200, indicatorSize 10, no padding and position 0.5, the centre
        // lands at 10 + 180 * 0.5 = 100.
        canvas.drawCircle(paddingLeft + indicatorSize + (trackWidth - 2 * indicatorSize) * indicatorPos, half + paddingTop, indicatorSize, paint);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        trackWidth = width - paddingLeft - paddingRight;
        trackHeight = height - paddingTop - paddingBottom;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // A touch within indicatorSize of either edge snaps to 0 or 1. Between them, for width 220
        // and size 10, x 110 gives (110 - 10) / 200 = 0.5.
        if(event.getX() < indicatorSize) {
            indicatorPos = 0.0f;
        }
        else if(event.getX() > getWidth() - indicatorSize) {
            indicatorPos = 1.0f;
        }
        else {
            final int range = getWidth() - 2 * indicatorSize;
            indicatorPos = (event.getX() - indicatorSize)/range;
        }

        if(callback != null) {
            // Seek the attachment's player to the touched position, or reset the indicator without a player
            AudioAttachment attachment = (AudioAttachment) callback;
            MediaPlayer mediaPlayer = attachment.player;
            if(mediaPlayer != null) {
                // The fraction is scaled by the attachment's duration and truncated to an int for
                // seekTo.
                mediaPlayer.seekTo((int) (attachment.duration * indicatorPos));
            } else {
                attachment.timeLine.setIndicatorPos(0.0f);
            }
        }

        invalidate();

        // Returning true consumes every touch event, including moves, so dragging keeps updating
        // the position.
        return true;
    }

    public void setCallback(MediaTimeLineCallback callback) {
        this.callback = callback;
    }

    /**
     * Clamps the value to 0..1, so 1.3 becomes 1.0 and -0.2 becomes 0.0, then redraws.
     */
    public void setIndicatorPos(final float pos) {

        float newPos = pos;
        if(newPos < 0.0f) {
            newPos = 0.0f;
        } else if(newPos > 1.0f) {
            newPos = 1.0f;
        }
        indicatorPos = newPos;
        invalidate();
    }

    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);

        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        trackWidth = getWidth() - paddingLeft - paddingRight;
        trackHeight = getHeight() - paddingTop - paddingBottom;
    }
}
