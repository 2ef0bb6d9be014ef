/*
 * Runnable that scrolls a LockableScrollView so that a given child view sits a fixed offset below
 * the top edge, using either an animated or an immediate scroll.
 */
package app.ui2;

import android.view.View;

public final class ScrollByTask implements Runnable
{
    public final LockableScrollView scroller;
    public final View view;
    public final int offset;
    public final boolean smooth;

    public ScrollByTask(final LockableScrollView scrollView, final View view, final int offset, final boolean smooth)
    {
        this.scroller = scrollView;
        this.view = view;
        this.offset = offset;
        this.smooth = smooth;
    }

    @Override
    public final void run()
    {
        // The target is read when the task runs, not when it is built; a view top of 300 with
        // offset 50 scrolls to 250.
        final int pos = view.getTop() - offset;
        if(smooth)
        {
            scroller.smoothScrollTo(0, pos);
        }
        else
        {
            scroller.scrollTo(0, pos);
        }
    }
}
