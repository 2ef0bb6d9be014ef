package app.dispatch;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;

/**
 * appcompat's OverflowPopup: the popup that lists the menu items that do not fit on the action
 * bar, shown below its anchor.
 */
public final class OverflowPopup {
    public final PopupMenu popupMenu;
    public final View anchorView;
    public boolean showing;

    public OverflowPopup(Context context, View anchorView) {
        this.anchorView = anchorView;
        this.popupMenu = new PopupMenu(context, anchorView, Gravity.END);
        this.popupMenu.setOnDismissListener(menu -> showing = false);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * PopupMenu places itself against the anchor, so the offsets and the title flag have no
     * effect here.
     */
    public void showPopup(int x, int y, boolean useOffsets, boolean showTitle) {
        popupMenu.show();
        showing = true;
    }
}
