/*
 * ScrollView that tracks whether its first child is scrolled to the top or the bottom. It notifies
 * an optional ScrollCallback of every scroll offset and of each arrival at the top or bottom. When
 * its size changes while it is at the bottom and lockable is set, it starts a ChatViewRunnable on
 * a new thread.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import scroll.ScrollCallback;

public final class LockableScrollView extends ScrollView
{
    public ScrollCallback callback;
    public boolean atTop;
    public boolean atBottom;
    public boolean lockable;

    public LockableScrollView(final Context context)
    {
        super(context);
        callback = null;
        atTop = false;
        // Because atBottom starts true, onScrolledToBottom fires only after the view has first
        // left the bottom and then returned.
        atBottom = true;
        lockable = false;
        this.setSmoothScrollingEnabled(true);
    }

    @Override
    public final void onScrollChanged(final int x, final int y, final int ox, final int oy)
    {
        if(callback != null)
        {
            callback.onScrolled(y);
        }
        final View view = this.getChildAt(0);
        if(view != null)
        {
            // With a child 1000 tall and a viewport 400 tall, a y of 600 counts as the bottom;
            // content shorter than the viewport always counts as the bottom.
            if(view.getHeight() == y + this.getHeight() || view.getHeight() < this.getHeight())
            {
                if(!atBottom)
                {
                    atBottom = true;
                    if(callback != null)
                    {
                        callback.onScrolledToBottom();
                    }
                }
            }
            else
            {
                if(atBottom)
                {
                    atBottom = false;
                }
            }
        }
        // Any y of 0 or less is the top; atTop is reset on every other offset, so each return to
        // the top fires the callback again.
        if(y < 1)
        {
            if(!atTop)
            {
                atTop = true;
                if(callback != null)
                {
                    callback.onScrolledToTop();
                }
            }
        }
        else
        {
            atTop = false;
        }
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both flags must hold, so a resize does nothing unless the owner has called
        // setLockable(true) and the view was last at the bottom.
        if(atBottom && lockable)
        {
            new Thread(new ChatViewRunnable(this, 0)).start();
        }
    }

    public void setCallback(final ScrollCallback scrollViewCallback)
    {
        callback = scrollViewCallback;
    }

    public void setLockable(final boolean isLockable)
    {
        lockable = isLockable;
    }
}
