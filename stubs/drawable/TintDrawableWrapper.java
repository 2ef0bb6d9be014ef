// Stands in for androidx.core's WrappedDrawableApi14: wraps a drawable that can't tint itself and
// draws it through a colour filter made from the tint for the current state.
package drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TintDrawableWrapper extends Drawable implements TintableDrawable, Drawable.Callback {
    public final Drawable drawable;
    public ColorStateList tint;
    public PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    public TintDrawableWrapper(Drawable drawable) {
        this.drawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public boolean isStateful() {
        return (tint != null && tint.isStateful()) || drawable.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = drawable.setState(state);
        return updateTint(state) || changed;
    }

    @Override
    public void setTint(int tint) {
        setTintList(ColorStateList.valueOf(tint));
    }

    @Override
    public void setTintList(ColorStateList tint) {
        this.tint = tint;
        updateTint(getState());
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        this.tintMode = tintMode;
        updateTint(getState());
    }

    private boolean updateTint(int[] state) {
        if (tint == null || tintMode == null) {
            drawable.clearColorFilter();
            return false;
        }
        drawable.setColorFilter(new PorterDuffColorFilter(tint.getColorForState(state, tint.getDefaultColor()), tintMode));
        return true;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
