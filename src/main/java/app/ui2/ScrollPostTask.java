/*
 * Runnable that, for either action value, posts a ScrollByTask to the NumberPicker's scroll view.
 * The task jumps, without animation, so that the given text view sits one item height below the
 * top.
 */
package app.ui2;

import com.rensator.messenger.components.CustomTextView;

public final class ScrollPostTask implements Runnable
{
    public final int action;
    public final NumberPicker owner;
    public final CustomTextView textView;

    public ScrollPostTask(NumberPicker owner, CustomTextView textView, int action)
    {
        this.action = action;
        this.owner = owner;
        this.textView = textView;
    }

    @Override
    public final void run()
    {
        switch (action)
        {
            case 0:
                    final LockableScrollView scroller = owner.scrollView;
                    // Posting defers the scroll to a later turn of the scroll view's queue, rather
                    // than scrolling during this run.
                    scroller.post(new ScrollByTask(scroller, textView, owner.itemHeight, false));
                break;
            default:
                    final LockableScrollView scroller2 = owner.scrollView;
                    scroller2.post(new ScrollByTask(scroller2, textView, owner.itemHeight, false));
                break;
        }
    }
}
