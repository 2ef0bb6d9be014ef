package app.ui2;

import android.view.View;

/**
 * A deferred step picked by kind: 0 (on a worker thread) waits for a resized scroll view to lay
 * out and posts kind 1, which scrolls it back to the bottom; 7 to 9 run the ViewUpdateTask job of
 * that id for the target (a ChatViewTaskRunnable): 7 and 8 close the emoji and special input
 * panels, 9 (on a worker thread) refreshes the chat at the backend, joins its room and reports
 * it read; 15 snaps a number picker to its closest item once scrolling has paused.
 */
public final class ChatViewRunnable implements Runnable
{
    public final Object target;
    public final int kind;

    public ChatViewRunnable(final Object target, final int kind)
    {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run()
    {
        switch (kind)
        {
            case 0:
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException ignored)
                {
                }
                ((LockableScrollView) target).post(new ChatViewRunnable(target, 1));
                return;
            case 1:
                ((LockableScrollView) target).fullScroll(View.FOCUS_DOWN);
                ((LockableScrollView) target).atBottom = true;
                return;
            case 7:
            case 8:
            case 9:
                new ViewUpdateTask(target, kind).run();
                return;
            default:
                NumberPicker.selectClosestItem((NumberPicker) target);
                return;
        }
    }
}
