/*
 * Relative layout that draws a ring around its padded content area and fills it with the active
 * theme colour while a touch is held. onSizeChanged and setPadding refresh the content size and
 * call updateGeometry, which sets the centre and radius that onDraw uses. The constructor
 * registers for theme update messages on the bus, and each message posts a ViewUpdateTask built
 * with this view. The listener is removed when the view is detached from a finishing activity.
 */
package com.rensator.messenger.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.rensator.android.library.messages.ThemeUpdateMessage;

import app.emoji.MessageBus;

import app.ui.DimenIds;
import app.ui2.ViewUpdateTask;

import theme.ThemeColor;

import colors.ColorUtils;

public class RingLayout extends RelativeLayout implements ThemeUpdateMessage.ThemeUpdateListener {

    public Context context;

    public Paint paint;

    public float radius;
    public float strokeWidth;
    public float centerX;
    public float centerY;

    public int contentWidth;
    public int contentHeight;

    public int maximumSize;

    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    public boolean pressed;

    public int color;
    public int activeColor;

    public ThemeColor themeColor;
    public ThemeColor activeThemeColor;

    public RingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        ThemeColor themeColor = ThemeColor.MAIN;
        ThemeColor activeThemeColor = ThemeColor.MAIN_ACTIVE;
        if (paint == null) {

            this.context = context;
            this.themeColor = themeColor;
            this.activeThemeColor = activeThemeColor;

            // Layouts skip onDraw by default, and clearing this flag lets the ring be drawn.
            setWillNotDraw(false);

            if(!isInEditMode()) {
                color = ColorUtils.getColor(themeColor);
                activeColor = ColorUtils.getColor(activeThemeColor);
            } else {
                color = 0xff7f7f7f;
            }

            // -1 means the ring size has no cap.
            maximumSize = -1;
            strokeWidth = context.getResources().getDimension(DimenIds.ring_layout_stroke);
            radius = 0;
            centerX = 0;
            centerY = 0;
            contentWidth = 0;
            contentHeight = 0;
            paddingLeft = getPaddingLeft();
            paddingTop = getPaddingTop();
            paddingRight = getPaddingRight();
            paddingBottom = getPaddingBottom();
            pressed = false;

            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);

            MessageBus.getInstance().addListener(this, ThemeUpdateMessage.getType());
        }
    }

    public void setMaximumSize(int maximumSize) {
        if(this.maximumSize == maximumSize) return;

        this.maximumSize = maximumSize;

        updateGeometry();

        invalidate();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int actionCode = event.getAction();

        if (actionCode == MotionEvent.ACTION_DOWN) {
            pressed = true;
            invalidate();
        } else if (actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL) {
            pressed = false;
            invalidate();
        }

        // The pressed flag only drives the fill, and the event still goes through the normal touch
        // handling.
        return super.onTouchEvent(event);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The fill is drawn first so the outline sits on top. The style goes back to STROKE for
        // the outline pass on the shared paint.
        if(pressed) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(activeColor);
            canvas.drawCircle(centerX, centerY, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
        }

        paint.setColor(color);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

	@Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The listener is dropped only when the activity is finishing. A view detached from a
        // running activity stays registered.
        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            if(activity.isFinishing()) MessageBus.getInstance().removeListener(this, ThemeUpdateMessage.getType());
        }
    }

    @Override
    public void onEvent(ThemeUpdateMessage message) {
        post(new ViewUpdateTask(this, 28));
    }
    
    public final void updateGeometry() {
        if(paint == null) return;
        
        // The ring fits the smaller content side and is capped by maximumSize when one is set.
        // Example: content 120x90, no cap and stroke 4 give radius 90/2 - 4 = 41, centred at
        // (paddingLeft+60, paddingTop+45).
        int targetSize = Math.min(contentWidth, contentHeight);
        if(maximumSize != -1 && targetSize > maximumSize) targetSize = maximumSize;

        centerX = paddingLeft + (float) contentWidth / 2f;
        centerY = paddingTop + (float) contentHeight / 2f;

        radius = (targetSize / 2) - strokeWidth;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Padding comes from the cached fields, which setPadding keeps current.
        contentWidth = w - paddingLeft - paddingRight;
        contentHeight = h - paddingTop - paddingBottom;
        updateGeometry();

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;

        contentWidth = getWidth() - paddingLeft - paddingRight;
        contentHeight = getHeight() - paddingTop - paddingBottom;

        updateGeometry();

        super.setPadding(left, top, right, bottom);
    }
}
