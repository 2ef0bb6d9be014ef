/*
 * Redirects a drawable's invalidate, schedule and unschedule requests according to kind. Kind 1
 * and higher re-issue each request on the target itself through invalidateSelf, scheduleSelf or
 * unscheduleSelf, so the target's own callback handles it.
 */
package app.tasks;

import android.graphics.drawable.Drawable;

import app.media.SelectorDrawable;

/**
 * Forwards drawable callbacks according to kind. Kind 0 passes scheduling to an optional callback
 * in target and ignores invalidation. Kind 1 targets another Drawable. Any other kind targets a
 * SelectorDrawable.
 */
public final class DrawableCallbackProxy implements Drawable.Callback {

    public final int kind;
    /**
     * Mutable so that a kind-0 proxy can be created first and given its callback later; until
     * then, scheduling requests are dropped.
     */
    public Object target;

    /**
     * Kind 0 with a null target; target must be assigned a Drawable.Callback before any scheduling
     * takes effect.
     */
    public DrawableCallbackProxy() {
        this.kind = 0;
    }

    @Override
    public final void invalidateDrawable(Drawable drawable) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                ((Drawable) this.target).invalidateSelf();
                return;
            default:
                ((SelectorDrawable) this.target).invalidateSelf();
                return;
        }
    }

    @Override
    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        switch (this.kind) {
            case 0:
                Drawable.Callback callback = (Drawable.Callback) this.target;
                if (callback != null) {
                    callback.scheduleDrawable(drawable, runnable, when);
                    return;
                }
                return;
            case 1:
                ((Drawable) this.target).scheduleSelf(runnable, when);
                return;
            default:
                ((SelectorDrawable) this.target).scheduleSelf(runnable, when);
                return;
        }
    }

    @Override
    public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        switch (this.kind) {
            case 0:
                Drawable.Callback callback = (Drawable.Callback) this.target;
                if (callback != null) {
                    callback.unscheduleDrawable(drawable, runnable);
                    return;
                }
                return;
            case 1:
                ((Drawable) this.target).unscheduleSelf(runnable);
                return;
            default:
                ((SelectorDrawable) this.target).unscheduleSelf(runnable);
                return;
        }
    }

    /**
     * For kind 1 or higher, drawable must be non-null and of the type that kind casts to, or each
     * callback throws NullPointerException or ClassCastException.
     */
    public DrawableCallbackProxy(Drawable drawable, int kind) {
        this.kind = kind;
        this.target = drawable;
    }
}
