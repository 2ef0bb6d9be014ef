/*
 * Draws a rounded-square check box. When checked it is filled with the theme button colour and
 * shows a check bitmap; when unchecked it is filled with the off colour and outlined in the edge
 * colour. The bitmap is a static shared by all instances: it is decoded when missing or recycled,
 * and dropped by recycle(). onSizeChanged computes the geometry, and onDraw uses it, so drawing
 * relies on a size change having happened. Both clicks and setChecked consult an optional
 * ChatToggleListener, which is told about an uncheck and can veto a check.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import app.listeners.ChatToggleListener;
import view.Recyclable;
import colors.ColorUtils;
import app.text.TextUtil;
import theme.ThemeColor;
import app.ui.ChatBaseActivity;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DrawableIds;

public final class CustomCheckBox extends View implements Recyclable {

    /**
     * Shared by every instance. Each instance copies its size into iconSrcRect at construction,
     * and onDraw skips it while it is null or recycled.
     */
    public static Bitmap checkedIcon;
    public RectF boxBounds;
    public final int checkedColor;
    public boolean checked;
    public final Paint paint;
    public Rect iconBounds;
    public final Rect iconSrcRect;
    public final float cornerRadius;
    public final int edgeColor;
    public final int uncheckedColor;
    public final int strokeWidth;
    public ChatToggleListener toggleCallback;

    /**
     * Only clears the shared reference; the next constructed check box decodes the bitmap again.
     */
    @Override
    public final void recycle() {
        checkedIcon = null;
    }

    public CustomCheckBox(ChatBaseActivity chatBaseActivity, boolean checked) {
        super(chatBaseActivity);
        this.checked = checked;
        this.edgeColor = TextUtil.getColorCompat(chatBaseActivity.getResources(), ColorResources.custom_check_box_edge);
        this.checkedColor = ColorUtils.getThemeColor(ThemeColor.BUTTON);
        this.uncheckedColor = TextUtil.getColorCompat(chatBaseActivity.getResources(), ColorResources.custom_check_box_off);
        this.strokeWidth = chatBaseActivity.getResources().getDimensionPixelSize(DimenIds.custom_check_box_square_stroke);
        this.cornerRadius = chatBaseActivity.getResources().getDimension(DimenIds.custom_check_box_square_round);
        if (checkedIcon == null || checkedIcon.isRecycled()) {
            checkedIcon = BitmapFactory.decodeResource(chatBaseActivity.getResources(), DrawableIds.icon_check_white);
        }
        this.iconSrcRect = new Rect(0, 0, checkedIcon.getWidth(), checkedIcon.getHeight());
        // 7 combines Paint's anti-alias (1), bitmap filtering (2) and dither (4) flags.
        this.paint = new Paint(7);
    }

    public void setToggleCallback(ChatToggleListener chatToggleListener) {
        this.toggleCallback = chatToggleListener;
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Both squares are centred on the view and sized from width only: the box spans half the
        // width and the icon a quarter. For example, width 80 and height 60 give a box from
        // (20,10) to (60,50) and an icon from (30,20) to (50,40).
        int boxHalf = width / 4;
        if (this.iconBounds == null) {
            this.iconBounds = new Rect();
        }
        int iconHalf = width / 8;
        int centerX = width / 2;
        int centerY = height / 2;
        this.iconBounds.set(centerX - iconHalf, centerY - iconHalf, centerX + iconHalf, centerY + iconHalf);
        if (this.boxBounds == null) {
            this.boxBounds = new RectF();
        }
        this.boxBounds.set((float) (centerX - boxHalf), (float) (centerY - boxHalf), (float) (centerX + boxHalf), (float) (centerY + boxHalf));
    }

    @Override
    public final boolean performClick() {
        // The state changes before super.performClick runs, so a click listener sees the new
        // value.
        toggle();
        return super.performClick();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.checked) {
            this.paint.setColor(this.checkedColor);
        } else {
            this.paint.setColor(this.uncheckedColor);
        }
        this.paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(this.boxBounds, this.cornerRadius, this.cornerRadius, this.paint);
        // The icon is drawn only when the box is checked and the shared bitmap is still usable.
        if (!(!this.checked || checkedIcon == null || checkedIcon.isRecycled())) {
            canvas.drawBitmap(checkedIcon, this.iconSrcRect, this.iconBounds, this.paint);
        }
        if (!this.checked) {
            this.paint.setColor(this.edgeColor);
            this.paint.setStrokeWidth((float) this.strokeWidth);
            this.paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(this.boxBounds, this.cornerRadius, this.cornerRadius, this.paint);
        }
    }

    /**
     * With a listener, unchecking calls onUncheck first and cannot be refused, while checking is
     * aborted when canCheck returns false. Without a listener the state always flips.
     */
    public final void toggle() {
        if (this.toggleCallback != null) {
            if (this.checked) {
                this.toggleCallback.onUncheck();
            } else if (!this.toggleCallback.canCheck()) {
                return;
            }
        }
        this.checked ^= true;
        invalidate();
    }

    /**
     * Does nothing when the state already matches; otherwise the same listener rules as toggle
     * apply.
     */
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            if (this.toggleCallback != null) {
                if (this.checked) {
                    this.toggleCallback.onUncheck();
                } else if (!this.toggleCallback.canCheck()) {
                    return;
                }
            }
            this.checked = checked;
            invalidate();
        }
    }
}
