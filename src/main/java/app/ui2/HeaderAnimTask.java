/*
 * Runnable with two jobs on a MainView held in a Holder, chosen by mode. In mode 0 it reconnects
 * the session manager when the session is disconnected and the app is not in the background. Any
 * other mode runs a frame-by-frame animation that collapses the pull-to-refresh header of the chat
 * list and updates the refresh progress indicator to match.
 */
package app.ui2;

import com.rensator.messenger.components.MainView;

import common.Holder;
import app.media.TaskExecutor;

public final class HeaderAnimTask implements Runnable
{
    public final int mode;
    public final Holder holder;

    public HeaderAnimTask(final Holder owner, final int mode)
    {
        this.mode = mode;
        this.holder = owner;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0:
                if(!((MainView) holder.value).sessionManager.connected && !TaskExecutor.isInBackground())
                {
                    ((MainView) holder.value).sessionManager.connect(true);
                }
                break;
            default:
                    // Each frame shrinks the header to 80% of its size, capped at
                    // refreshOverScroll; with header 100 and overscroll 60, the first frame sets
                    // 60 with progress 1.0, and the next sets 48 with progress 0.8.
                    int pos = (int) (((MainView) holder.value).chatListView.getHeaderSize() * 0.8f);
                    int overs = ((MainView) holder.value).refreshOverScroll;
                    if(pos > overs)
                    {
                        ((MainView) holder.value).chatListView.setHeaderSize(overs);
                        ((MainView) holder.value).refreshProgress.setProgress(1.0f);
                    }
                    else
                    {
                        ((MainView) holder.value).chatListView.setHeaderSize(pos);
                        ((MainView) holder.value).refreshProgress.setProgress((float) pos / ((MainView) holder.value).refreshOverScroll);
                    }
                    // Integer truncation eventually gives 0 (a header of 1 becomes 0), which ends
                    // the repeating 16 ms reposts.
                    if(pos > 0)
                    {
                        ((MainView) holder.value).postDelayed(this, 16);
                    }
                break;
        }
    }
}
