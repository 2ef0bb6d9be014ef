/*
 * Runnable that scrolls a LockableScrollView vertically to a fixed offset; its only constructor
 * sets smooth to true, so the scroll is animated.
 */
package app.ui2;

public final class ScrollToTask implements Runnable
{
    public final LockableScrollView scroller;
    public final int offset;
    public final boolean smooth;

    public ScrollToTask(LockableScrollView scrollView, int offset)
    {
        this.scroller = scrollView;
        this.offset = offset;
        this.smooth = true;
    }

    @Override
    public final void run()
    {
        if(smooth)
        {
            scroller.smoothScrollTo(0, offset);
        }
        else
        {
            scroller.scrollTo(0, offset);
        }
    }
}
