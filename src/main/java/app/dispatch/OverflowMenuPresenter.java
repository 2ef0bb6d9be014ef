package app.dispatch;

import android.view.View;

import app.task.MenuHelper;
import menu.MenuCallback;

/**
 * appcompat's ActionMenuPresenter as the app's merged code reads it: the menu, its view, the
 * callback told of closes and submenus, and the overflow popup that TaskRunnable kind 0 opens.
 */
public final class OverflowMenuPresenter {
    public MenuHelper menu;
    public View menuView;
    public MenuCallback callback;
    public OverflowPopup overflowPopup;
    public Runnable postedOpenRunnable;
}
