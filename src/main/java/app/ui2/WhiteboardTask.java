/*
 * Runs a whiteboard action on the WhiteboardView held as the dispatcher's target. Code 0 loads the
 * view's page URL into its web view, or closes the view when no URL is set. Any other code closes
 * it.
 */
package app.ui2;

import com.rensator.messenger.components.WhiteboardView;

public final class WhiteboardTask implements Runnable {

    public final int action;
    public final DispatchTask holder;

    public WhiteboardTask(final DispatchTask holder, final int action) {
    this.action = action;

        this.holder = holder;
    }

    @Override
    public void run() {
        switch (action) {

            case 0:
                // Null and empty URLs are treated alike.
                if(((WhiteboardView)holder.target).pageUrl == null ||
                        ((WhiteboardView)holder.target).pageUrl.isEmpty()) {
                    WhiteboardView.close((WhiteboardView) holder.target);
                } else {
                    ((WhiteboardView) holder.target).webView.loadUrl(
                            ((WhiteboardView) holder.target).pageUrl);
                }
                break;
            default:
                WhiteboardView.close((WhiteboardView) holder.target);
        }
    }
}
