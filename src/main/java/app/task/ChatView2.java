package app.task;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;

import java.util.ArrayList;

import app.view.ChatViewBinder;
import menu.MenuCallback;

/**
 * appcompat's CascadingMenuPopup, reduced to its levels: each open submenu is one ChatPanel. Hovering
 * an item with a submenu opens it after a short delay (TaskRunner kind 0), first closing the
 * level above it; while closingMenu is set such a close ends only that level.
 */
public final class ChatView2 implements MenuCallback {
    /**
     * appcompat's SUBMENU_TIMEOUT_MS.
     */
    public static final int SUBMENU_TIMEOUT_MS = 200;

    public final ArrayList<ChatPanel> panels = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean closingMenu;

    public void show(MenuHelper menu) {
        if (!menu.callbacks.contains(this)) {
            menu.callbacks.add(this);
        }
        panels.add(new ChatPanel(menu));
    }

    /**
     * panel is the level that stays open, or null; a later hover on the same menu replaces this
     * one.
     */
    public void onItemHoverEnter(MenuHelper menu, MenuItem item, ChatPanel panel) {
        handler.removeCallbacksAndMessages(menu);
        handler.postAtTime(new TaskRunner(new ChatViewBinder(this), panel, item, menu, 0), menu, SystemClock.uptimeMillis() + SUBMENU_TIMEOUT_MS);
    }

    @Override
    public void onMenuClosed(MenuHelper menu, boolean closeAll) {
        for (int i = panels.size() - 1; i >= 0; i--) {
            if (panels.get(i).menu == menu) {
                panels.remove(i);
            }
        }
        menu.callbacks.remove(this);
        if (closeAll && !closingMenu) {
            for (ChatPanel panel : new ArrayList<>(panels)) {
                panel.menu.close(false);
            }
        }
    }

    @Override
    public boolean onSubMenuOpened(MenuHelper menu) {
        show(menu);
        return true;
    }
}
