// Stands in for androidx viewpager's PagerAdapter, moved by the shrinker to app.pager: the pages a
// ViewPager shows. notifyDataSetChanged makes the pagers showing it ask again for the pages; then
// getItemPosition says where a shown page went: SAME_PLACE (-1), GONE (-2) or its new position.
package app.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapterBase {
    public static final int SAME_PLACE = -1;
    public static final int GONE = -2;

    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public int getItemPosition(Object object) {
        return SAME_PLACE;
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
