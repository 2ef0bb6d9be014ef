/*
 * A scroll listener with two roles, chosen by the type given at construction. Type 0 tracks
 * whether a CustomListView sits at its top or bottom edge, fires its callback once for each edge
 * reached or left, keeps its stick-to-bottom flag in step, and forwards every event to the list's
 * own listener. Any other type drives MainView: it works out how far the chat list has scrolled,
 * moves the add-button header by the change and keeps it within range, and asks for more chats
 * from the server when every item fits on screen. The target must be a CustomListView for type 0
 * and a MainView otherwise, or the cast fails.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.rensator.messenger.components.CustomListView;
import com.rensator.messenger.components.MainView;

public final class ScrollHandler implements AbsListView.OnScrollListener
{
    /**
     * 0 selects the CustomListView branch; any other value selects the MainView branch.
     */
    public final int type;
    public final ViewGroup target;
    
    public ScrollHandler(final ViewGroup target, final int type) {
        this.type = type;
        this.target = target;
    }
    
    @Override
    public final void onScroll(final AbsListView absListView, final int n, final int n2, final int n3) {
        switch (this.type) {
            case 0: {
                final CustomListView customListView = (CustomListView)this.target;
                // The arguments are the first visible position, the visible count and the total
                // count. 40 + 10 == 50 means the last item is showing. An empty list, 0 + 0 == 0,
                // counts as both bottom and top.
                if (n + n2 == n3) {
                    // The flag makes the callback fire only when the bottom is first reached, not
                    // on every scroll event while it stays there.
                    if (!customListView.atBottom) {
                        customListView.atBottom = true;
                        if (customListView.scrollCallback != null) {
                            customListView.scrollCallback.onScrolledToBottom();
                        }
                    }
                    // Sticking to the bottom is turned on only for lists that allow it, but any
                    // scroll away turns it off.
                    if (!customListView.stickToBottom && customListView.bottomLockable) {
                        customListView.stickToBottom = true;
                    }
                }
                else {
                    if (customListView.atBottom) {
                        customListView.atBottom = false;
                        // Leaving an edge reports the accumulated offset only if it is non-zero,
                        // then resets it in both cases.
                        if (customListView.scrollCallback != null && customListView.scrollOffset != 0) {
                            customListView.scrollCallback.onScrolledAway(customListView.scrollOffset);
                        }
                        customListView.scrollOffset = 0;
                    }
                    if (customListView.stickToBottom) {
                        customListView.stickToBottom = false;
                    }
                }
                // Top and bottom are tracked separately, so a list that fits entirely on screen is
                // at both at once.
                if (n == 0) {
                    if (!customListView.atTop) {
                        customListView.atTop = true;
                        if (customListView.scrollCallback != null) {
                            customListView.scrollCallback.onScrolledToTop();
                        }
                    }
                }
                else if (customListView.atTop) {
                    customListView.atTop = false;
                    if (customListView.scrollCallback != null && customListView.scrollOffset != 0) {
                        customListView.scrollCallback.onScrolledAway(customListView.scrollOffset);
                    }
                    customListView.scrollOffset = 0;
                }
                // When an outside listener is set, every scroll event is passed on to it after the
                // edge handling.
                if (customListView.onScrollListener != null) {
                    customListView.onScrollListener.onScroll(absListView, n, n2, n3);
                    return;
                }
                break;
            }
            default: {
                final MainView mainView = (MainView)this.target;
                View child;
                // With no child shown yet, the header is left alone, but the load-more check below
                // still runs.
                if ((child = mainView.chatListView.getChildAt(0)) != null) {
                    final int positionForView = mainView.chatListView.getPositionForView(child);
                    final int k = -child.getTop();
                    // The total scroll is estimated from item positions, assuming every row is
                    // itemHeight tall: position 3, height 100 and a top of -20 give 3 * 100 + 20 =
                    // 320.
                    final int u = positionForView * mainView.itemHeight + k;
                    // The header moves against the scroll change. Going from 300 to 340 lowers
                    // expandedAddHeight by 40 before the clamp.
                    mainView.expandedAddHeight += mainView.currentOffset - u;
                    mainView.currentOffset = u;
                    // keep the header between fully shown and fully hidden
                    if (mainView.expandedAddHeight < 0) {
                        mainView.expandedAddHeight = 0;
                    }
                    else if (mainView.expandedAddHeight > mainView.addButtonHeight) {
                        mainView.expandedAddHeight = mainView.addButtonHeight;
                    }
                    // expandedAddHeight is used as the header's vertical scroll: 0 leaves it in
                    // place and addButtonHeight scrolls it fully away.
                    mainView.addButtonsScroll.scrollTo(0, mainView.expandedAddHeight);
                }
                // More chats are requested only when the list has items and all of them are
                // visible, meaning the loaded page does not fill the screen.
                if (n3 <= 0 || n2 != n3) {
                    break;
                }
                switch (mainView.leftPaneType) {
                    case 2:
                    case 1:
                    case 3: {
                        // Only left-pane types 1, 2 and 3 load from the server; the argument false
                        // is passed each time.
                        mainView.loadChatsFromServer(false);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
        }
    }
    
    @Override
    public final void onScrollStateChanged(final AbsListView absListView, final int n) {
        // Only type 0 forwards state changes; the MainView branch ignores them.
        switch (this.type) {
            default: {
                return;
            }
            case 0: {
                final CustomListView customListView = (CustomListView)this.target;
                if (customListView.onScrollListener != null) {
                    customListView.onScrollListener.onScrollStateChanged(absListView, n);
                }
            }
        }
    }
}
