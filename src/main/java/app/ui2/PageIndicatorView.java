/*
 * Draws one dot per page in a horizontal row centered in the view, the selected page's dot in the
 * on color and radius and the rest in the off color and radius. Dot centers sit tabSpacing apart,
 * four times the on radius, and indicatorOffset is the x of the first dot, recomputed whenever the
 * size or the page count changes. Each setter stores its value and invalidates, so the next draw
 * uses it.
 */
package app.ui2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.ui.ChatBaseActivity;
import app.ui.DimenIds;

public final class PageIndicatorView extends View {
    public Paint paint;
    public float tabOnRadius;
    public float tabOffRadius;
    public float tabSpacing;

    public int width;
    public int height;
    public float indicatorOffset;

    public int backgroundColor;
    public int tabOnColor;
    public int tabOffColor;

    public int pagesCount;
    public int selectedPage;


    public PageIndicatorView(final ChatBaseActivity activity) {
        super(activity);

        if (this.paint == null) {
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

            this.tabOnRadius = activity.getResources().getDimensionPixelSize(DimenIds.dots_tab_indicator_tab_on_radius);
            this.tabOffRadius = activity.getResources().getDimensionPixelSize(DimenIds.dots_tab_indicator_tab_off_radius);
            // For example, an on radius of 5 px gives 20 px between dot centers.
            this.tabSpacing = 4 * this.tabOnRadius;

            this.width = 0;
            this.height = 0;
            this.indicatorOffset = 0;

            // Color 0 is fully transparent, so nothing shows until colors are set.
            this.backgroundColor = 0;
            this.tabOnColor = 0;
            this.tabOffColor = 0;

            this.pagesCount = 1;
            this.selectedPage = 0;
        }
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(backgroundColor);

        for (int page = 0; page < this.pagesCount; page++) {
            if (page == this.selectedPage) {
                this.paint.setColor(this.tabOnColor);
                final float cx = (page * this.tabSpacing) + this.indicatorOffset;
                // Integer division: a height of 41 puts the centers at y 20.
                final float cy = this.height / 2;
                canvas.drawCircle(cx, cy, this.tabOnRadius, this.paint);
            } else {
                this.paint.setColor(this.tabOffColor);
                final float cx = (page * this.tabSpacing) + this.indicatorOffset;
                final float cy = this.height / 2;
                canvas.drawCircle(cx, cy, this.tabOffRadius, this.paint);
            }
        }
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.width = w;
        this.height = h;
        if (this.paint != null) {
            // Example: width 200, spacing 20 and 3 pages give 100 - 10 * 2 = 80, so the dots fall
            // at 80, 100 and 120, centered on 100.
            this.indicatorOffset = (w / 2) - ((this.tabSpacing / 2) * (this.pagesCount - 1));
        }
    }

    @Override
    public final void setBackgroundColor(final int backgroundColor) {
        this.backgroundColor = backgroundColor;
        invalidate();
    }

    public final void setPagesCount(final int pages) {
        this.pagesCount = pages;

        if (this.paint != null) {
            // Before the first layout the width is still 0, so the offset stays negative until
            // onSizeChanged recomputes it.
            this.indicatorOffset = (this.width / 2) - ((this.tabSpacing / 2) * (this.pagesCount - 1));
        }

        invalidate();
    }

    public final void setSelectedPage(final int page) {
        // There is no range check: a page outside 0 to pagesCount - 1 highlights no dot.
        this.selectedPage = page;
        invalidate();
    }

    public final void setTabOffColor(final int tabOffColor) {
        this.tabOffColor = tabOffColor;
        invalidate();
    }

    public final void setTabOnColor(final int tabOnColor) {
        this.tabOnColor = tabOnColor;
        invalidate();
    }
}
