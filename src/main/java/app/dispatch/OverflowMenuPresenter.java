package app.dispatch;

import android.view.View;

import app.task.MenuHelper;
import menu.MenuCallback;

/**
 * appcompat's ActionMenuPresenter: shows the menu's overflow items in a popup below the overflow
 * button, opening it on the next frame (kind 0 of TaskRunnable).
 */
public final class OverflowMenuPresenter {
    public MenuHelper menu;
    public View menuView;
    public View overflowButton;
    public MenuCallback callback;
    public OverflowPopup overflowPopup;
    public Runnable postedOpenRunnable;

    /**
     * Returns false while the popup is open or already about to open, and when there is no menu,
     * menu view or overflow button.
     */
    public boolean showOverflowMenu() {
        if (overflowButton == null || menu == null || menuView == null || postedOpenRunnable != null
                || (overflowPopup != null && overflowPopup.isShowing())) {
            return false;
        }
        OverflowPopup popup = new OverflowPopup(menuView.getContext(), overflowButton);
        postedOpenRunnable = new TaskRunnable(0, this, popup);
        menuView.post(postedOpenRunnable);
        return true;
    }
}
