/*
 * Draws a status dot: a filled circle in the colour of the current status, with an optional ring
 * on top. setStatusType maps the status to a colour and either applies it at once or, with
 * transitions on, records the previous colour and a start time. It then posts a
 * BackgroundTaskRunner built with this view. onSizeChanged and setPadding keep the circle centred
 * in the padded area, and onDraw reads the shared colour, radius and stroke fields.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.model.StatusType;

import app.ui.ChatBaseActivity;
import app.ui.ColorResources;

import app.text.TextUtil;

import app.ui2.BackgroundTaskRunner;

public class StatusView extends View {
    public Context context;

    public Paint paint;

    public StatusType statusType;

    public float radius;
    public float strokeWidth;

    public int centerX;
    public int centerY;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public int contentWidth;

    public int fromColor;
    public int statusColor;
    public int currentColor;
    public int strokeColor;
    public int strokeAlpha;

    public boolean useTransition;
    public long transitionStartTime;

    public BackgroundTaskRunner transitionRunnable;

    /**
     * The radius given here is used directly. The inflation constructor starts at 0, and onDraw
     * paints nothing until setRadius gives a positive value.
     */
    public StatusView(ChatBaseActivity context, float radius) {
        super(context);
        init(context, radius);
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, 0f);
    }

    private Runnable getTransitionRunnable() {
        if (transitionRunnable == null) {
            transitionRunnable = new BackgroundTaskRunner(this, 2);
        }
        return transitionRunnable;
    }

    public final void init(Context context, float radius) {
        this.context = context;

        statusType = null;

        fromColor = 0;
        statusColor = 0;
        // The starting offline colour is non-zero, so a first setStatusType call with transitions
        // on takes the transition path, starting from this colour.
        currentColor = TextUtil.getColorCompat(context.getResources(), ColorResources.avatar_status_offline);
        // strokeWidth, strokeColor and strokeAlpha all start at zero, so the ring is skipped until
        // all three are set.
        strokeColor = 0;

        strokeAlpha = 0;

        this.radius = radius;
        strokeWidth = 0;

        centerX = 0;
        centerY = 0;
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        useTransition = false;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        invalidate();
    }

    public StatusType getStatusType() {
        return statusType;
    }

    public void setUseTransition(boolean useTransition) {
        this.useTransition = useTransition;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setStatusType(StatusType statusType) {
        this.statusType = statusType;
        // ONLINE, BUSY and AWAY each get their own colour, and any other value, including null,
        // falls back to the offline colour.
        if(statusType == StatusType.ONLINE) {
            statusColor = TextUtil.getColorCompat(context.getResources(), ColorResources.avatar_status_online);
        } else if(statusType == StatusType.BUSY) {
            statusColor = TextUtil.getColorCompat(context.getResources(), ColorResources.avatar_status_busy);
        } else if(statusType == StatusType.AWAY) {
            statusColor = TextUtil.getColorCompat(context.getResources(), ColorResources.avatar_status_away);
        } else {
            statusColor = TextUtil.getColorCompat(context.getResources(), ColorResources.avatar_status_offline);
        }

        // A pending transition task is removed before the new one is posted, so only one is queued
        // at a time. fromColor takes the colour currently shown.
        if(useTransition && currentColor != 0) {
            fromColor = currentColor;
            if(transitionRunnable != null) {
                removeCallbacks(transitionRunnable);
            }
            transitionStartTime = System.currentTimeMillis();
            post(getTransitionRunnable());
        } else {
            currentColor = statusColor;
            invalidate();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if(paint != null && radius > 0f) {

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(currentColor);
            // Alpha is reset to opaque because the ring pass below changes it on the shared paint.
            paint.setAlpha(255);
            canvas.drawCircle(centerX, centerY, radius, paint);

            if(strokeWidth > 0 && strokeColor != 0 && strokeAlpha != 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(this.strokeWidth);
                paint.setColor(this.strokeColor);
                paint.setAlpha(strokeAlpha);

                // Shrinking the ring radius by half the stroke keeps its outer edge on the circle.
                // Radius 10 with stroke 2 draws at 9 and covers 8 to 10.
                canvas.drawCircle(centerX, centerY, this.radius - (this.strokeWidth / 2f), paint);
            }
        }

        super.onDraw(canvas);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The centre uses integer halves. Width 30 with padding 3 on each side gives content 24
        // and centerX 3 + 12 = 15.
        contentWidth = w - paddingLeft - paddingRight;
        int contentHeight = h - paddingTop - paddingBottom;

        if(paint != null) {
            centerX = paddingLeft + contentWidth / 2;
            centerY = paddingTop + contentHeight / 2;
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;

        contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        if(paint != null) {
            centerX = paddingLeft + contentWidth / 2;
            centerY = paddingTop + contentHeight / 2;
        }

        super.setPadding(left, top, right, bottom);
    }
}
