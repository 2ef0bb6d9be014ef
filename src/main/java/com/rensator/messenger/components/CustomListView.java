/*
 * ListView that follows vertical finger movement to report overscroll past either end to a
 * ToggleClickListener. When sticky bottom is allowed, it keeps the last row in view on resize.
 * With scrolling disabled, it can measure itself to its full content height. It also pushes its
 * height into the placeholder rows of the message and user-list adapters. The real scroll listener
 * is a ScrollHandler installed at construction; setOnScrollListener only stores the caller's
 * listener. atTop, atBottom and stickToBottom are read here, but this class only ever sets them
 * false in initState.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.call.DeferredAction;
import app.chat.ui.MessageAdapter;
import app.chat.ui.UserListAdapter;
import app.ui2.ScrollHandler;

import listeners.ToggleClickListener;

public class CustomListView extends ListView {

    public AbsListView.OnScrollListener onScrollListener;
    public ToggleClickListener scrollCallback;

    public boolean atTop;
    public boolean atBottom;

    public boolean stickToBottom;

    public boolean bottomLockable;
    public boolean scrollingEnabled;

    /**
     * -1 means no move has been recorded since the last non-move event.
     */
    public int lastTouchY;

    /**
     * Drag distance in pixels accumulated while overscrolling. It is negative for upward drags at
     * the bottom and positive for downward drags at the top, and it is zeroed on every non-move
     * event.
     */
    public int scrollOffset;

    public View headerView;

    public int headerHeight;

    public CustomListView(Context context) {
        super(context);

        initState();
    }

    public CustomListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initState();
    }

    public final void initState() {
        atTop = false;
        atBottom = false;

        stickToBottom = false;
        bottomLockable = false;

        scrollingEnabled = true;

        lastTouchY = -1;

        scrollOffset = 0;

        headerHeight = 0;

        setDividerHeight(0);
        setDivider(null);

        // Installs the internal handler through super, because the override below only stores a
        // listener and never registers it.
        super.setOnScrollListener(new ScrollHandler(this, 0));
    }

    public void setScrollCallback(ToggleClickListener listener) {
        scrollCallback = listener;
    }

    public void setBottomLockable(boolean flag) {
        bottomLockable = flag;
    }

    public void setHeaderView(View view) {
        headerView = view;
        // Added as a non-selectable header with no associated data object.
        addHeaderView(view, null, false);
    }

    /**
     * Ignored until setHeaderView supplies a view; the size is applied as a minimum height, so
     * content can still make the header taller.
     */
    public void setHeaderSize(int size) {
        if(headerView == null) {
            return;
        }
        headerHeight = size;
        headerView.setMinimumHeight(headerHeight);
        invalidate();
    }

    public int getHeaderSize() {
        if(headerView == null) {
            return 0;
        }
        return headerHeight;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener callback) {
        this.onScrollListener = callback;
    }

    /**
     * Selects immediately, then posts a DeferredAction carrying the same position and offset to
     * run on a later pass of the UI queue.
     */
    public final void scrollToPositionFromTop(int position, int offset) {
        setSelectionFromTop(position, offset);
        post(new DeferredAction(position, offset, 3, this));
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(scrollingEnabled) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else {
            // Measure the full content height so the list is laid out without scrolling
            int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

            super.onMeasure(widthMeasureSpec, heightSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Storing the measured height in the layout params pins later layout passes to the
            // content height; this assumes the view already has layout params.
            params.height = getMeasuredHeight();
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Places the last item's top at the list's top edge whenever the size changes while both
        // flags are set.
        if(stickToBottom && bottomLockable) {
            ListAdapter listAdapter = getAdapter();
            if(listAdapter != null) {
                int listSize = listAdapter.getCount();
                if(listSize > 0) {
                    setSelectionFromTop(listSize - 1, 0);
                }
            }
        }

        ListAdapter listAdapter = getAdapter();
        if(listAdapter instanceof MessageAdapter) {
            MessageAdapter adapter = (MessageAdapter) listAdapter;
            // Each adapter sizes its placeholder or progress rows to the list height. It is
            // refreshed only when the height changed and such a row is showing; for example,
            // growing from 800 to 1000 with progress shown stores 1000 and notifies.
            if(adapter.placeholderHeight != h) {
                adapter.placeholderHeight = h;
                if(adapter.showProgress || adapter.showPlaceholder) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else if(listAdapter instanceof UserListAdapter) {
            UserListAdapter adapter = (UserListAdapter) listAdapter;
            if(adapter.placeholderHeight != h) {
                adapter.placeholderHeight = h;
                if(adapter.loading || adapter.showPlaceholder) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // Any other action, including down, up and cancel, takes the else branch and ends
        // overscroll tracking.
        if (action == MotionEvent.ACTION_MOVE) {
            int y = (int) event.getY();

            if(lastTouchY != -1) {
                if(lastTouchY != y) {
                    // Positive means the finger moved down. Example: lastTouchY 300 and y 280 give
                    // offsetY -20.
                    int offsetY = y - lastTouchY;

                    // Dragging up at the bottom counts if either edge child is flush with its
                    // edge, so a first child sitting at the top also qualifies.
                    if(offsetY < 0 && atBottom) {
                        View firstView = getChildAt(0);
                        boolean topReached = firstView != null && firstView.getTop() == 0;

                        View lastView = getChildAt(getChildCount() - 1);
                        boolean bottomReached = lastView != null && lastView.getBottom() == getHeight();

                        if(topReached || bottomReached) {
                            scrollOffset += offsetY;

                            if(scrollCallback != null) {
                                scrollCallback.onOverscroll(offsetY, scrollOffset);
                            }
                        }
                    }
                    else if(offsetY > 0 && atTop) {
                        View firstView = getChildAt(0);
                        if(firstView != null && firstView.getTop() == 0) {
                            scrollOffset += offsetY;

                            if(scrollCallback != null) {
                                scrollCallback.onOverscroll(offsetY, scrollOffset);
                            }
                        }
                    }
                    else {
                        // Dragging back toward rest shrinks scrollOffset and clamps it at zero, so
                        // its sign never flips. Example: offset 15 and a -20 move give 0, not -5.
                        if(offsetY < 0 && scrollOffset > 0) {
                            scrollOffset += offsetY;
                            if(scrollOffset < 0) {
                                scrollOffset = 0;
                            }
                        }
                        else if(offsetY > 0 && scrollOffset < 0) {
                            scrollOffset += offsetY;
                            if(scrollOffset > 0) {
                                scrollOffset = 0;
                            }
                        }
                    }
                }
            }

            lastTouchY = y;
        }
        else {
            // The release callback gets the final accumulated offset before the reset.
            lastTouchY = -1;

            if(scrollCallback != null && scrollOffset != 0) {
                scrollCallback.onOverscrollReleased(scrollOffset);
            }

            scrollOffset = 0;
        }

        // Every event is still passed to ListView, so overscroll tracking never consumes touches.
        return super.onTouchEvent(event);
    }

    public void setScrollingEnabled(boolean flag) {
        scrollingEnabled = flag;
        // Only invalidates; onMeasure reads the flag on the next measure pass.
        invalidate();
    }
}
