package app.dispatch;

import android.widget.PopupMenu;
import android.view.View;

/**
 * appcompat's OverflowPopup: the popup that lists the menu items that do not fit on the action
 * bar, shown at its anchor. TaskRunnable kind 0 shows one it is handed; the app makes none.
 */
public final class OverflowPopup {
    public PopupMenu popupMenu;
    public View anchorView;
    public boolean showing;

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
