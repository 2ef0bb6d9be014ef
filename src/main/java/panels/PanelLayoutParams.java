package panels;

import android.view.ViewGroup;

/**
 * Layout parameters of a panel's child: its position among the children and whether it is pinned
 * (pinned children come after the others).
 */
public class PanelLayoutParams extends ViewGroup.MarginLayoutParams {
    public boolean pinned;
    public int position;

    public PanelLayoutParams(int width, int height) {
        super(width, height);
    }
}
