package com.rensator.android.library.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.call.ProgressAnimator;
import app.emoji.MessageBus;
import app.tasks.BackgroundTask;
import app.text.TextUtil;
import app.ui.ColorResources;

import com.rensator.android.library.messages.ThemeUpdateMessage;

import colors.ColorUtils;
import theme.ThemeColor;

/**
 * Round progress ring: an arc for determinate progress (0 to 1) or a spinning, growing and
 * shrinking arc while indeterminate. The ring takes the theme color and recolors on theme updates.
 */
public class ProgressCircle extends View implements ThemeUpdateMessage.ThemeUpdateListener {

    public ProgressAnimator animationRunnable;
    public boolean spinning, drawOffColor;
    public float sweepAngle, rotation, progress;
    public int minimumSize, maximumSize, offColor;
    public ThemeColor themeColor;
    public Paint paint;
    public RectF bounds;

    public ProgressCircle(Context context) {
        super(context);
        init();
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        themeColor = ThemeColor.MAIN;
        drawOffColor = true;
        maximumSize = -1;
        bounds = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (!isInEditMode()) {
            offColor = TextUtil.getColorCompat(getResources(), ColorResources.custom_progress_bar_off);
            MessageBus.getInstance().addListener(this, ThemeUpdateMessage.getType());
        }
    }

    public final void setIndeterminate(boolean indeterminate) {
        if (spinning == indeterminate) return;
        spinning = indeterminate;
        if (animationRunnable == null) {
            animationRunnable = new ProgressAnimator(this);
        }
        removeCallbacks(animationRunnable);
        if (spinning) {
            sweepAngle = 1.0f;
            animationRunnable.growing = true;
            post(animationRunnable);
        } else {
            rotation = 0.0f;
            sweepAngle = ColorUtils.toAngle(progress);
            invalidate();
        }
    }

    /**
     * Progress as a fraction from 0 to 1; ends the spinning. The arc is updated on the UI thread.
     */
    public final void setProgress(float progress) {
        this.progress = progress;
        if (spinning) {
            setIndeterminate(false);
        }
        post(new BackgroundTask(this, 13));
    }

    public final void setDrawOffColor(boolean drawOffColor) {
        if (this.drawOffColor == drawOffColor) return;
        this.drawOffColor = drawOffColor;
        invalidate();
    }

    public final void setThemeColor(ThemeColor themeColor) {
        this.themeColor = themeColor;
        invalidate();
    }

    public final void setMinimumSize(int size) {
        minimumSize = size;
        setMinimumWidth(size);
        setMinimumHeight(size);
        requestLayout();
    }

    public final void setMaximumSize(int size) {
        maximumSize = size;
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size <= 0) size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        if (maximumSize > 0 && (size <= 0 || size > maximumSize)) size = maximumSize;
        if (size < minimumSize) size = minimumSize;
        setMeasuredDimension(size, size);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) return;
        float stroke = Math.max(2.0f, size / 12.0f);
        paint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2.0f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2.0f;
        bounds.set(left + stroke / 2.0f, top + stroke / 2.0f, left + size - stroke / 2.0f, top + size - stroke / 2.0f);
        if (drawOffColor) {
            paint.setColor(offColor);
            canvas.drawArc(bounds, 0.0f, 360.0f, false, paint);
        }
        paint.setColor(isInEditMode() ? 0xff808080 : ColorUtils.getColor(themeColor));
        // The arc starts at twelve o'clock and turns with the spinner's rotation.
        canvas.drawArc(bounds, rotation - 90.0f, sweepAngle, false, paint);
    }

    @Override
    public void onEvent(ThemeUpdateMessage message) {
        // Redrawn on the UI thread with the new theme color.
        postInvalidate();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // ProgressAnimator stops reposting while hidden, so spinning restarts when shown again.
        if (spinning && visibility == View.VISIBLE && animationRunnable != null) {
            removeCallbacks(animationRunnable);
            post(animationRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animationRunnable != null) {
            removeCallbacks(animationRunnable);
        }
        // The theme listener is dropped only when the activity is finishing.
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            MessageBus.getInstance().removeListener(this, ThemeUpdateMessage.getType());
        }
    }
}
