/*
 * Draws a pill-shaped on/off switch and flips its state on click, letting an optional
 * ChatToggleListener veto or observe the change. init loads colours and sizes once. onSizeChanged
 * and setPadding recompute the inner area and call updateBounds, which lays out two end arcs and a
 * middle rectangle for onDraw to fill before it draws the knob. The knob sits on the left end of
 * the track when off and on the right end when on, and toggle and setOn both finish with
 * invalidate so the new state gets drawn.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import chat.ChatToggleListener;
import colors.ColorUtils;
import app.text.TextUtil;
import theme.ThemeColor;
import app.ui.ColorResources;
import app.ui.DimenIds;

public class ToggleButton extends View {

    public boolean on;

    public int switchColor;
    public int activeColor;
    public int offColor;

    public float radius;
    public int innerMargin;

    public RectF trackRect, leftBounds, rightBounds;

    public int innerWidth, innerHeight;
    public int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public ChatToggleListener callback;

    public Paint paint;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public ToggleButton(Context context) {
        super(context);
        init(context);
    }

    public final void init(Context context) {

        // Returns early once paint exists, so a second call keeps the current state and colours
        // instead of resetting them.
        if(paint != null) return;

        on = false;

        innerWidth = 0;
        innerHeight = 0;

        // Padding is cached here and in setPadding; the layout maths reads these copies, not the
        // view's getters.
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        leftBounds = new RectF();
        rightBounds = new RectF();
        trackRect = new RectF();

        switchColor = TextUtil.getColorCompat(context.getResources(), ColorResources.toggle_button_switch);

        // In the layout editor the on colour is the disabled background; at runtime it comes from
        // the theme's BUTTON colour.
        if(!isInEditMode())
            activeColor = ColorUtils.getThemeColor(ThemeColor.BUTTON);
        else
            activeColor = TextUtil.getColorCompat(context.getResources(), ColorResources.toggle_button_disabled_background);

        offColor = TextUtil.getColorCompat(context.getResources(), ColorResources.toggle_button_off_background);

        radius = context.getResources().getDimension(DimenIds.toggle_button_switch_radius);

        innerMargin = context.getResources().getDimensionPixelSize(DimenIds.toggle_button_inner_margin);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    }

    public final void toggle() {
        // Switching off always goes ahead and calls onToggle first; switching on happens only if
        // canToggle returns true. With no listener the state flips freely.
        if(callback != null) {
            if(on)
                callback.onToggle();
            if(!on && !callback.canToggle())
                return;
        }
        on = !on;
        invalidate();
    }

    public final void updateBounds() {
        if(paint == null)
            return;
        int centreX = paddingLeft + innerWidth / 2;
        int centreY = paddingTop + innerHeight / 2;

        // The track spans radius on each side of the centre, and each end arc has radius radius +
        // innerMargin, centred on a track end. E.g. radius 10, innerMargin 4, centreX 50: halfArc
        // 14, left 54, right 46, so leftBounds 26..54 (centre 40), rightBounds 46..74 (centre 60),
        // trackRect 40..60. halfArc is truncated to an int.
        int halfArc = (int) (radius + innerMargin);
        int arcDiameter =  halfArc * 2;

        int left = centreX + innerMargin;
        int right = centreX - innerMargin;

        int top = centreY - halfArc;
        int bottom = centreY + halfArc;

        leftBounds.set(left - arcDiameter, top, left, bottom);
        rightBounds.set(right, top, right + arcDiameter, bottom);
        trackRect.set(centreX - radius, top, centreX + radius, bottom);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw button
        float cx;
        if(on) {
            paint.setColor(activeColor);
            cx = trackRect.right;
        } else {
            paint.setColor(offColor);
            cx = trackRect.left;
        }
        // Angles run clockwise from three o'clock: 90 through 180 fills the left half-disc and 270
        // through 180 the right one, and useCenter true makes both solid wedges.
        canvas.drawArc(leftBounds, 90, 180, true, paint);
        canvas.drawArc(rightBounds, 270, 180, true, paint);

        canvas.drawRect(trackRect, paint);

        // Draw switch
        paint.setColor(switchColor);
        // The knob's radius is innerMargin smaller than the end arcs, which leaves a rim of track
        // colour around it.
        canvas.drawCircle(cx, trackRect.centerY(), radius, paint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the inner area that updateBounds centres on.
        innerWidth = w - paddingLeft - paddingRight;
        innerHeight = h - paddingTop - paddingBottom;
        updateBounds();
    }

    @Override
    public final boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // When disabled, or in the layout editor, the on colour becomes the disabled background;
        // it is painted at the next redraw.
        super.setEnabled(enabled);
        if(enabled && !isInEditMode())
            activeColor = ColorUtils.getThemeColor(ThemeColor.BUTTON);
        else
            activeColor = TextUtil.getColorCompat(getResources(), ColorResources.toggle_button_disabled_background);
    }

    /**
     * Does nothing if the state already matches. As in toggle(), switching off calls onToggle, and
     * switching on needs canToggle().
     */
    public void setOn(boolean on) {
        if(this.on == on) return;
        if(callback != null) {
            if(this.on)
                callback.onToggle();
            else if(!callback.canToggle())
                return;
        }
        this.on = on;
        invalidate();
    }

    //Allow padding changes
    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);

        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;

        // Before the first layout getWidth and getHeight return 0, so these can be negative until
        // onSizeChanged recomputes them.
        innerWidth = getWidth() - paddingLeft - paddingRight;
        innerHeight = getHeight() - paddingTop - paddingBottom;

        updateBounds();
        invalidate();
    }


    /**
     * Passing null removes the listener, so later toggles are neither vetoed nor reported.
     */
    public void setToggleCallback(ChatToggleListener callback) {
        this.callback = callback;
    }
}
