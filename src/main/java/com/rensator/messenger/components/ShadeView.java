package com.rensator.messenger.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A shade laid over the lower edge of a thumbnail so that the text on it stays readable: it runs
 * from transparent at the top to the set colour at the bottom.
 */
public final class ShadeView extends View {

    public int color;
    public final Paint paint = new Paint();

    public ShadeView(Context context) {
        super(context);
    }

    public ShadeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        updateShader();
        invalidate();
    }

    public final void updateShader() {
        int height = getHeight();
        if (height <= 0) {
            return;
        }
        // The transparent end keeps the colour's RGB so the blend does not pass through grey.
        int transparent = Color.argb(0, Color.red(this.color), Color.green(this.color), Color.blue(this.color));
        this.paint.setShader(new LinearGradient(0, 0, 0, height, transparent, this.color, Shader.TileMode.CLAMP));
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), this.paint);
    }
}
