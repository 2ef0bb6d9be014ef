package com.rensator.android.library.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The speaking indicator of a call window: bars of rising height, lit from the left as far as
 * the stream's audio level (0 silent to 1 loudest) reaches. For example, level 0.5 lights two of
 * the four bars.
 */
public class CallVolume extends View {

    public static final int BAR_COUNT = 4;

    public float volume;
    public Paint paint;

    public CallVolume(Context context) {
        super(context);
        init();
    }

    public CallVolume(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
    }

    public final void setVolume(float volume) {
        // Levels outside 0..1 are clamped.
        volume = Math.max(0f, Math.min(1f, volume));
        if (this.volume == volume) {
            return;
        }
        this.volume = volume;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float slot = (float) width / BAR_COUNT;
        float barWidth = slot * 0.6f;
        int lit = Math.round(this.volume * BAR_COUNT);
        for (int i = 0; i < BAR_COUNT; i++) {
            float barHeight = height * (i + 1) / (float) BAR_COUNT;
            float left = getPaddingLeft() + i * slot + (slot - barWidth) / 2f;
            float bottom = getPaddingTop() + height;
            // Unlit bars stay faintly visible.
            paint.setAlpha(i < lit ? 255 : 64);
            canvas.drawRect(left, bottom - barHeight, left + barWidth, bottom, paint);
        }
    }
}
