// Stands in for a shrunk pull-to-refresh callback of a list (GallaLio implements it): the pull went far enough, the list
// scrolled (with how far it is pulled past its top) and the pull was released at a distance.
package y1;

public interface ToggleClickListener {
    void onRefreshPulled();

    void onScrolled(int scrollDelta, int overScroll);

    void onPageSelected(int distance);
}
