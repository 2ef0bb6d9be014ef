/*
 * When active, draws a filled circle with an optional centred bitmap, plus RINGS concentric
 * stroked rings whose spread and opacity come from ringScales and ringAlphas. updateGeometry
 * derives radius, stroke width, ring reach, centre and bitmap rectangle from the padded content
 * box. It reruns whenever the size, the padding or the maximum size changes. setActive and
 * setVisibility together decide whether a VolumeUpdateTask stays posted. ringScales and ringAlphas
 * are public and are only read in onDraw; this class writes them only in the constructor.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.call.VolumeUpdateTask;
import app.text.TextUtil;
import app.ui.ColorResources;

import view.Recyclable;

public class CustomIndicator extends View implements Recyclable {

    /**
     * Number of rings; sizes both per-ring arrays.
     */
    private static final int RINGS = 2;

    /**
     * Initial spacing between ring scales: ring i starts at i * 0.4, so with two rings the scales
     * begin at 0 and 0.4.
     */
    private static final float RING_INCREMENT = 0.4f;

    public Bitmap bitmap;

    public Rect sourceRect;
    public Rect destRect;

    public Paint paint;

    public int circleColor;
    public int ringColor;

    public float[] ringScales;

    public int[] ringAlphas;

    public int contentWidth;
    public int contentHeight;

    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;

    public float centerX;
    public float centerY;
    public float radius;
    public float ringRadius;

    public boolean active;

    public int maximumSize;

    public int strokeWidth;

    public VolumeUpdateTask animationRunnable;

    public CustomIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(paint != null) {
            return;
        }

        circleColor = TextUtil.getColorCompat(context.getResources(), ColorResources.custom_indicator_circle);
        ringColor = TextUtil.getColorCompat(context.getResources(), ColorResources.custom_indicator_rings);
        // -1 means no upper bound on the circle's diameter in updateGeometry.
        maximumSize = -1;

        strokeWidth = 0;

        contentWidth = 0;
        contentHeight = 0;

        // Padding is cached here, and setPadding keeps these copies current; geometry reads the
        // cached values, not getPadding*.
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        sourceRect = new Rect();
        destRect = new Rect();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);

        centerX = 0;
        centerY = 0;
        radius = 0;
        ringRadius = 0;

        ringScales = new float[RINGS];
        ringAlphas = new int[RINGS];
        for(int i = 0; i < RINGS; i++) {
            ringScales[i] = i * RING_INCREMENT;
            // Rings start fully transparent, so none shows until their alphas are raised.
            ringAlphas[i] = 0;
        }

        active = false;
    }

    @Override
    public final void recycle() {
        // Frees the bitmap's pixel memory; onDraw skips the bitmap while the field is null.
        if(bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Removing a queued runnable before reposting it means repeated calls leave at most one copy
     * queued from here; false only removes it.
     */
    public final void setAnimating(boolean flag) {
        if(flag) {
            if(animationRunnable == null) {
                animationRunnable = new VolumeUpdateTask(this);
            }
            else {
                removeCallbacks(animationRunnable);
            }
            post(animationRunnable);
        }
        else {
            if(animationRunnable != null) {
                removeCallbacks(animationRunnable);
            }
        }
    }

    public final void updateGeometry() {
        // Guards calls that arrive before the constructor has created paint and the rectangles.
        if(paint == null) {
            return;
        }

        // Example: a 120 by 90 content box with maximumSize 60 gives width 60, radius 30 and
        // strokeWidth 10.
        int width = Math.min(contentWidth, contentHeight);
        if(maximumSize != -1 && width > maximumSize) {
            width = maximumSize;
        }
        // Integer division runs before the float assignment, so an odd width of 61 gives radius
        // 30, not 30.5.
        radius = width / 2;
        strokeWidth = width / 6;

        paint.setStrokeWidth(strokeWidth);

        // Rings expand into the smaller padding of the shorter axis
        if(contentWidth > contentHeight) {
            // Example: paddingTop 40, paddingBottom 25 and stroke 10 give ringRadius 15; a padding
            // smaller than the stroke makes it negative.
            if(paddingTop > paddingBottom) {
                ringRadius = paddingBottom - strokeWidth;
            }
            else {
                ringRadius = paddingTop - strokeWidth;
            }
        }
        else {
            if(paddingLeft > paddingRight) {
                ringRadius = paddingRight - strokeWidth;
            }
            else {
                ringRadius = paddingLeft - strokeWidth;
            }
        }

        // The centre is the middle of the content box, offset by the leading padding from the
        // view's own origin.
        centerX = paddingLeft + (contentWidth / 2);
        centerY = paddingTop + (contentHeight / 2);

        int tempX = (int) centerX;
        int tempY = (int) centerY;
        // halfWidth is a quarter of the diameter, so with radius 30 the bitmap is scaled into a 30
        // by 30 square centred on the circle.
        int halfWidth = (int) (radius / 2f);

        destRect.set(tempX - halfWidth, tempY - halfWidth, tempX + halfWidth, tempY + halfWidth);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // While inactive, only the base View drawing runs.
        if(active) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ringColor);

            for(int i = 0; i < RINGS; i++) {
                paint.setAlpha(ringAlphas[i]);
                // Ring i gets radius + ringScales[i] * ringRadius; with radius 30, ringRadius 15
                // and scale 0.4 that is 36.
                canvas.drawCircle(centerX, centerY, radius + (ringScales[i] * ringRadius), paint);
            }

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(circleColor);
            // setColor took circleColor's own alpha; this forces the circle fully opaque.
            paint.setAlpha(255);
            canvas.drawCircle(centerX, centerY, radius, paint);

            if(bitmap != null) {
                canvas.drawBitmap(bitmap, sourceRect, destRect, paint);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Uses the cached padding fields, so it relies on setPadding having kept them current.
        contentWidth = w - paddingLeft - paddingRight;
        contentHeight = h - paddingTop - paddingBottom;

        updateGeometry();

        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setActive(boolean flag) {
        if(active == flag) {
            return;
        }
        active = flag;

        // The animation runs only while the view is both active and visible.
        setAnimating(active && getVisibility() == View.VISIBLE);
    }

    /**
     * The old bitmap is recycled before replacement, and sourceRect is rebuilt to cover the whole
     * new image.
     */
    public void setImageResource(int resId) {
        if(bitmap != null) {
            bitmap.recycle();
        }

        bitmap = BitmapFactory.decodeResource(getResources(), resId);

        sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        invalidate();
    }

    /**
     * An unchanged value returns early, avoiding a recompute and a redraw.
     */
    public void setMaximumSize(int size) {
        if(maximumSize == size) {
            return;
        }
        maximumSize = size;
        updateGeometry();
        invalidate();
    }

    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;

        // getWidth and getHeight are 0 before the first layout, so content sizes stay negative
        // until onSizeChanged recomputes them.
        contentWidth = getWidth() - paddingLeft - paddingRight;
        contentHeight = getHeight() - paddingTop - paddingBottom;

        updateGeometry();

        super.setPadding(left, top, right, bottom);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Uses the passed value, which super has just applied, rather than reading getVisibility
        // back.
        setAnimating(active && visibility == VISIBLE);
    }
}
