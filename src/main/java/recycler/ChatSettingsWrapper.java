package recycler;

import android.view.ViewGroup;

/**
 * One prefetch job of a list: the list it belongs to (null once done), whether it must run now,
 * how urgent it is and how far its item is from the visible area.
 */
public final class ChatSettingsWrapper {
    public ViewGroup recyclerView;
    public boolean immediate;
    public int weight;
    public int distance;
}
