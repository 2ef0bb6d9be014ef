// Stands in for androidx viewpager's ViewPager, members as the app calls them (b(..) is
// addOnPageChangeListener, w(..) the internal setCurrentItem, r() populate; setScrollState is public
// here). A pager that pages: it keeps the current page and its neighbours instantiated by the
// adapter, lays the pages side by side, follows horizontal drags and settles on a page, and tells its
// listeners.
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.pager.PageSelectionListener;
import app.pager.PagerAdapterBase;

public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    static final class ItemInfo {
        Object object;
        int position;
    }

    private final List<ItemInfo> items = new ArrayList<>();
    private final List<PageSelectionListener> listeners = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };
    private final Runnable endScrollRunnable = () -> {
        setScrollState(SCROLL_STATE_IDLE);
        r();
    };
    private PagerAdapterBase adapter;
    private int curItem;
    private int scrollState = SCROLL_STATE_IDLE;
    private final int touchSlop;
    private float lastMotionX, initialMotionX;
    private VelocityTracker velocityTracker;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public void setAdapter(PagerAdapterBase newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            for (ItemInfo item : items) {
                adapter.destroyItem(this, item.position, item.object);
            }
            items.clear();
            scrollTo(0, 0);
        }
        adapter = newAdapter;
        curItem = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            r();
        }
    }

    public void setCurrentItem(int item) {
        w(item, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        w(item, smoothScroll);
    }

    public void selectPage(int item, boolean smoothScroll) {
        w(item, smoothScroll);
    }

    public void b(PageSelectionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addPageSelectionListener(PageSelectionListener listener) {
        b(listener);
    }

    // Moves to the page (clamped to the adapter's range); listeners hear of a new page.
    public void w(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        int target = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = target != curItem;
        curItem = target;
        if (smoothScroll) {
            setScrollState(SCROLL_STATE_SETTLING);
            scrollTo(target * pageWidth(), 0);
            removeCallbacks(endScrollRunnable);
            post(endScrollRunnable);
        } else {
            r();
            scrollTo(target * pageWidth(), 0);
        }
        if (changed) {
            for (PageSelectionListener listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(target);
            }
        }
    }

    public void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        for (PageSelectionListener listener : new ArrayList<>(listeners)) {
            if (state == SCROLL_STATE_DRAGGING) {
                listener.onPageScrollStarted();
            } else if (state == SCROLL_STATE_IDLE) {
                listener.onPageScrollEnded();
            }
        }
    }

    // Keeps the current page and one page either side instantiated, and no others.
    public void r() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (curItem >= count) {
            curItem = Math.max(0, count - 1);
        }
        int first = Math.max(0, curItem - 1);
        int last = Math.min(count - 1, curItem + 1);
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo item = items.get(i);
            if (item.position < first || item.position > last) {
                items.remove(i);
                adapter.destroyItem(this, item.position, item.object);
            }
        }
        for (int position = first; position <= last; position++) {
            if (infoForPosition(position) == null) {
                ItemInfo item = new ItemInfo();
                item.position = position;
                item.object = adapter.instantiateItem(this, position);
                items.add(item);
            }
        }
        requestLayout();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo item : items) {
            if (item.position == position) {
                return item;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo item : items) {
            if (adapter.isViewFromObject(child, item.object)) {
                return item;
            }
        }
        return null;
    }

    // Pages the adapter reports gone are destroyed, moved ones take their new position.
    void dataSetChanged() {
        int count = adapter.getCount();
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo item = items.get(i);
            int newPosition = adapter.getItemPosition(item.object);
            if (newPosition == PagerAdapterBase.SAME_PLACE) {
                continue;
            }
            if (newPosition == PagerAdapterBase.GONE || newPosition >= count) {
                items.remove(i);
                adapter.destroyItem(this, item.position, item.object);
            } else {
                item.position = newPosition;
            }
        }
        r();
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo item = adapter != null ? infoForChild(child) : null;
            if (item == null || child.getVisibility() == GONE) {
                continue;
            }
            int left = getPaddingLeft() + item.position * width;
            child.layout(left, getPaddingTop(), left + width, getPaddingTop() + height);
        }
        if (scrollState == SCROLL_STATE_IDLE) {
            scrollTo(curItem * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = lastMotionX = ev.getX();
                return scrollState == SCROLL_STATE_SETTLING;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - initialMotionX) > touchSlop) {
                    lastMotionX = ev.getX();
                    setScrollState(SCROLL_STATE_DRAGGING);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = lastMotionX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (scrollState != SCROLL_STATE_DRAGGING && Math.abs(ev.getX() - initialMotionX) > touchSlop) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    int max = (adapter.getCount() - 1) * pageWidth();
                    int x = (int) Math.max(0, Math.min(max, getScrollX() + lastMotionX - ev.getX()));
                    scrollTo(x, 0);
                }
                lastMotionX = ev.getX();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    int width = Math.max(1, pageWidth());
                    float pageOffset = getScrollX() / (float) width;
                    int target;
                    // A fling goes one page in its direction; a slow drag goes to the nearer page.
                    if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                        target = velocity < 0 ? (int) Math.floor(pageOffset) + 1 : (int) Math.floor(pageOffset);
                    } else {
                        target = Math.round(pageOffset);
                    }
                    w(target, true);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            }
            default:
                return true;
        }
    }
}
