/*
 * Draws the image as an ImageView does, then a round badge with a plus sign over its bottom-right
 * corner. updateGeometry sizes the badge from the content area that onSizeChanged and setPadding
 * recompute. onDraw paints a ring, a filled disc and two crossing bars from those values. The view
 * subscribes to theme updates on the MessageBus when built, and on detach it unsubscribes only if
 * its Activity is finishing.
 */
package com.rensator.messenger.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rensator.android.library.messages.ThemeUpdateMessage;

import colors.ColorUtils;
import app.emoji.MessageBus;
import app.text.TextUtil;
import theme.ThemeColor;
import app.ui.ColorResources;
import app.ui2.BackgroundTaskRunner;

public class TypeButtonImage extends ImageView implements ThemeUpdateMessage.ThemeUpdateListener {

    public int fillColor, strokeColor;

    public float centerX, centerY;
    public float strokeWidth;
    public float iconRadius;
    public float barThickness, barLength;

    public int contentWidth, contentHeight;
    public int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public boolean drawInsidePadding;

    public Paint paint;

    public Context context;

    public TypeButtonImage(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(paint != null) return;
        this.context = context;

        contentWidth = 0;
        contentHeight = 0;

        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        iconRadius = 0;
        centerX = 0;
        centerY = 0;
        strokeWidth = 0;
        barThickness = 0;
        barLength = 0;

        drawInsidePadding = false;

        // The fill colour is read from the theme once here; the stroke and the bars use the white
        // button background.
        fillColor = ColorUtils.getThemeColor(ThemeColor.BUTTON);
        strokeColor = TextUtil.getColorCompat(context.getResources(), ColorResources.white_button_background);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        // Paired with the removal in onDetachedFromWindow.
        MessageBus.getInstance().addListener(this, ThemeUpdateMessage.getType());
    }

    public final void updateGeometry() {
        if(paint == null)
            return;
        // The badge radius is a third of the smaller content side. E.g. content 90 x 120 gives
        // radius 30, strokeWidth 7.5, barThickness 1.875 and barLength 15; the last two are
        // half-extents about the centre.
        if(contentWidth < contentHeight)
            iconRadius = contentWidth / 3.0f;
        else
            iconRadius = contentHeight / 3.0f;

        // With drawInsidePadding the badge touches the content's bottom-right edge; otherwise it
        // touches the view's own bottom-right corner, over the padding.
        if(drawInsidePadding) {
            centerX = paddingLeft + contentWidth  - iconRadius;
            centerY = paddingTop + contentHeight - iconRadius;
        } else {
            centerX = getWidth() - iconRadius;
            centerY = getHeight() - iconRadius;
        }

        strokeWidth = iconRadius / 4.0f;
        barThickness = iconRadius / 16.0f;
        barLength = iconRadius / 2.0f;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching while the Activity lives on keeps the subscription, so a view that is attached
        // again still gets theme updates.
        if((context instanceof Activity) && ((Activity) context).isFinishing())
            MessageBus.getInstance().removeListener(this, ThemeUpdateMessage.getType());
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw stroke
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        // A stroke is centred on its path, so radius minus half the stroke puts its outer edge at
        // iconRadius; the fill circle then sits just inside the stroke.
        canvas.drawCircle(centerX, centerY, iconRadius - strokeWidth/2.0f, paint);
        // Draw fill
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawCircle(centerX, centerY, iconRadius - strokeWidth, paint);
        // Draw vertical bar
        paint.setColor(strokeColor);
        canvas.drawRect(centerX - barThickness, centerY - barLength, centerX + barThickness, centerY + barLength, paint);
        // Draw horizontal bar
        canvas.drawRect(centerX - barLength, centerY - barThickness, centerX + barLength, centerY + barThickness, paint);
    }

    /**
     * Theme changes are handed to a BackgroundTaskRunner posted to this view's message queue, so
     * that work runs on the UI thread.
     */
    @Override

    // Message bus
    public void onEvent(ThemeUpdateMessage message) {
        post(new BackgroundTaskRunner(this, 3));
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The content area excludes the cached padding.
        contentWidth = w - paddingLeft - paddingRight;
        contentHeight = h - paddingTop - paddingBottom;

        updateGeometry();

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Takes effect at the next updateGeometry, which runs on a size or padding change.
     */
    public void setDrawInsidePadding(boolean drawInsidePadding) {
        this.drawInsidePadding = drawInsidePadding;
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
