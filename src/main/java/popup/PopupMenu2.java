package popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

/**
 * A popup menu at an anchor view holding the items of one menu resource.
 */
public final class PopupMenu2 extends PopupMenu {

    public PopupMenu2(Context context, View anchor, int menuRes) {
        super(context, anchor);
        inflate(menuRes);
    }
}
