/*
 * Custom view that draws two horizontal divider lines across its full width. The lines use the
 * divider colour and stroke size from resources. Until the owner sets start and spacing, the view
 * draws nothing; the width is updated whenever the view is resized.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.text.TextUtil;
import app.ui.ColorResources;
import app.ui.DimenIds;

public final class DividerView extends View
{
    public int spacing;
    public int start;
    public int width;
    public int color;
    public int strokeWidth;
    public Paint paint;

    public DividerView(final Context context)
    {
        super(context);
        if(paint == null)
        {
            // Both start at -1, and onDraw skips drawing while either is -1, so the owner must
            // assign both before any line appears.
            spacing = -1;
            start = -1;
            width = 0;
            color = TextUtil.getColorCompat(context.getResources(), ColorResources.divider);
            strokeWidth = context.getResources().getDimensionPixelSize(DimenIds.divider_size);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        }
    }

    @Override
    public final void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);

        if(paint != null && spacing != -1 && start != -1)
        {
            paint.setColor(color);
            paint.setStrokeWidth(strokeWidth);
            // The two lines sit one and two spacings below start; for example, start 10 and
            // spacing 4 give lines at y 14 and y 18.
            canvas.drawLine(0, start + spacing, width, start + spacing, paint);
            canvas.drawLine(0, start + spacing + spacing, width, start + spacing + spacing, paint);
        }
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeping the new width lets the lines span the whole view, and invalidate forces a redraw
        // at the new size.
        this.width = w;
        this.invalidate();
    }
}
