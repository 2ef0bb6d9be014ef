/*
 * Draws a round toggle: a check icon on a filled circle when checked, a plus icon when not, with a
 * ring stroked around the circle. It flips on click, subject to an optional ChatToggleListener.
 * The two icon bitmaps are static, so every instance shares them, while each instance keeps its
 * own source rectangles. onSizeChanged sizes the circle, the ring stroke and the icon box that
 * onDraw uses, so a size change has to happen before the first draw.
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

import chat.ChatToggleListener;
import colors.ColorUtils;
import app.text.TextUtil;
import theme.ThemeColor;
import app.ui.ColorResources;
import app.ui.DrawableIds;
import view.Recyclable;

public class ToggleCheck extends View implements Recyclable {

    public boolean checked;

    public int offColor;
    public int onColor;
    public int ringColor;

    /**
     * Shared by all instances; init decodes it again when it is null or recycled.
     */
    public static Bitmap plusBitmap;
    public Rect plusSrc;

    public static Bitmap checkBitmap;
    public Rect checkSrc;

    public int ringInset, strokeWidth;

    public Rect iconBounds;

    public ChatToggleListener callback;

    public Paint paint;

    public ToggleCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ToggleCheck(Context context) {
        super(context);
        init(context);
    }

    @Override
    public final void recycle() {
        // Clears the shared static references, which affects every instance; the next init decodes
        // the bitmaps again.
        checkBitmap = null;
        plusBitmap = null;
    }

    public final void init(Context context) {
        checked = false;
        ringColor = TextUtil.getColorCompat(context.getResources(), ColorResources.toggle_check_ring);
        onColor = TextUtil.getColorCompat(context.getResources(), ColorResources.toggle_check_on);
        offColor = ColorUtils.getThemeColor(ThemeColor.BUTTON);

        strokeWidth = 1;
        ringInset = 0;
        if (checkBitmap == null || checkBitmap.isRecycled())
            checkBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_check_enabled);
        // The source rectangle covers the whole bitmap, so drawBitmap scales the full icon into
        // iconBounds.
        checkSrc = new Rect(0, 0, checkBitmap.getWidth(), checkBitmap.getHeight());
        if (plusBitmap == null || plusBitmap.isRecycled())
            plusBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_plus_white);
        plusSrc = new Rect(0, 0, plusBitmap.getWidth(), plusBitmap.getHeight());

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    public final void toggle() {
        // Unchecking calls onToggle and always goes ahead; checking needs canToggle to return
        // true.
        if (callback != null) {
            if (checked)
                callback.onToggle();
            else if (!callback.canToggle())
                return;
        }
        checked = !checked;

        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (checked)
            paint.setColor(onColor);
        else
            paint.setColor(offColor);
        paint.setStyle(Paint.Style.FILL);
        // The radius is half the width minus ringInset, and onSizeChanged sets ringInset to a
        // quarter of the width, so the circle's diameter is half the view width.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - ringInset, paint);

        if (checked && checkBitmap != null && !checkBitmap.isRecycled())
            canvas.drawBitmap(checkBitmap, checkSrc, iconBounds, paint);
        else if (!checked && plusBitmap != null && !plusBitmap.isRecycled())
            canvas.drawBitmap(plusBitmap, plusSrc, iconBounds, paint);

        // The ring is stroked on the same circle after the icon, so it lies over the edge of the
        // fill.
        paint.setColor(ringColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - ringInset, paint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // E.g. 64 x 64: ringInset 16, circle radius 16, strokeWidth 2, halfIcon 8, icon box 24..40
        // on both axes. ringInset and strokeWidth are floored at 1 for very small views.
        ringInset = w / 4;
        if (ringInset < 1)
            ringInset = 1;
        strokeWidth = h / 32;
        if (strokeWidth < 1)
            strokeWidth = 1;
        if (iconBounds == null) {
            iconBounds = new Rect();
        }
        int halfIcon = w / 8;
        iconBounds.set((w / 2) - halfIcon, (h / 2) - halfIcon, (w / 2) + halfIcon, (h / 2) + halfIcon);
    }

    @Override
    public final boolean performClick() {
        toggle();
        return super.performClick();
    }

    /**
     * Follows the same listener rules as toggle, and does nothing when the value already matches.
     */
    public void setChecked(boolean checked) {
        if(this.checked == checked) return;
        if(callback != null) {
            if(this.checked)
                callback.onToggle();
            else if(!callback.canToggle())
                return;
        }
        this.checked = checked;
        invalidate();
    }

    public void setToggleCallback(ChatToggleListener callback) {
        this.callback = callback;
    }
}
