/*
 * Draws a row of circular PIN dots, centred across the view. Dots for digits already entered are
 * filled, and the rest are outlined. onSizeChanged derives the dot size, spacing and start
 * position from the view size, and the setters change the counts or colour and request a redraw.
 * shake resets the shake fields and posts one reusable ViewUpdateTask.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.ui.DimenIds;
import app.ui2.ViewUpdateTask;

import theme.ThemeColor;

import colors.ColorUtils;

public class PinEntryView extends View {

    public Paint paint;
    public int color;

    public int pinLength;
    public int enteredLength;

    public float dotSize;
    public float dotSpacing;

    public float dotsStartX;
    public float dotsOffsetX;
    public int dotsCenterY;

    // Read and updated by the shake runnable
    public float shakeScale;
    public float shakeOffset;
    public float shakeAngle;

    public ViewUpdateTask shakeRunnable;

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(paint == null) {
            pinLength = 4;
            enteredLength = 0;

            dotSpacing = 0f;
            dotSize = 0f;

            dotsStartX = 0f;
            dotsOffsetX = 0f;

            dotsCenterY = 0;

            if(!isInEditMode()) {
                color = ColorUtils.getColor(ThemeColor.MAIN);
            } else {
                color = 0xff7f7f7f;
            }

            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            paint.setStrokeWidth(context.getResources().getDimension(DimenIds.pin_entry_dot_stroke));
        }
    }

    public final void shake() {
        // Removing the pending task first makes a repeated call restart the shake instead of
        // queuing the same task twice.
        if(shakeRunnable != null) removeCallbacks(shakeRunnable);

        shakeScale = 1f;
        // The shake starts offset by half the dot spacing, for example 30 px when the spacing is
        // 60.
        shakeOffset = dotSpacing / 2f;
        shakeAngle = (float) (Math.PI / 2);
        
        post(getShakeRunnable());
    }

    private Runnable getShakeRunnable() {
        if(shakeRunnable == null) shakeRunnable = new ViewUpdateTask(this, 27);
        return shakeRunnable;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setEnteredLength(int enteredLength) {
        this.enteredLength = enteredLength;
        invalidate();
    }

    public void setPinLength(int pinLength) {
        if(this.pinLength == pinLength) return;
        this.pinLength = pinLength;
        // This uses the same centring formula as onSizeChanged. Before the first layout getWidth()
        // is 0, and onSizeChanged recomputes the start once the size is known.
        dotsStartX = (float) getWidth() / 2f - ((dotSpacing * (float) (pinLength - 1)) / 2f);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(color);

        for(int dot = 0; dot < pinLength; dot++) {

            if(dot < enteredLength) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            } else {
                paint.setStyle(Paint.Style.STROKE);
            }

            float x = dotsStartX + dotsOffsetX + ((float) dot * dotSpacing);

            // dotsCenterY holds the full height, so halving it puts the dots on the vertical
            // middle. The radius is half of dotSize.
            canvas.drawCircle(x, (float) (dotsCenterY / 2), dotSize / 2f, paint);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        dotsCenterY = h;

        // The dot size is a quarter of the smaller side, and the centres are three dot sizes
        // apart. Example: w=400 and h=80 give dotSize 20 and spacing 60. For four dots, dotsStartX
        // = 200 - 60*3/2 = 110, so the centres fall at 110, 170, 230 and 290 around 200.
        if(w < h) {
            dotSize = (float) w / 4f;
        } else {
            dotSize = (float) h / 4f;
        }

        dotSpacing = dotSize * (float) 3;
        dotsStartX = (float) w / 2f - ((dotSpacing * (float) (pinLength - 1)) / 2f);
    }
}
