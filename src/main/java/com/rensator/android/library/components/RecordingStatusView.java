package com.rensator.android.library.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The call screen's recording sign: a red dot, shown only while the call is being recorded.
 */
public class RecordingStatusView extends View {

    public boolean recording;
    public Paint paint;

    public RecordingStatusView(Context context) {
        super(context);
        init();
    }

    public RecordingStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        setVisibility(GONE);
    }

    public final void setRecording(boolean recording) {
        this.recording = recording;
        setVisibility(recording ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (recording) {
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
