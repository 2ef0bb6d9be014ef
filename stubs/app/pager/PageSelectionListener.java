// Stands in for androidx viewpager's ViewPager.OnPageChangeListener, moved by the shrinker to
// app.pager and called in this form: the pager reports the start and end of a scroll and the page it
// settles on.
package app.pager;

public interface PageSelectionListener {
    void onPageScrollStarted();

    void onPageScrollEnded();

    void onPageSelected(int position);
}
