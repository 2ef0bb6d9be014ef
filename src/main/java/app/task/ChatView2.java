package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import menu.MenuCallback;

/**
 * appcompat's CascadingMenuPopup, reduced to its levels: each open submenu is one ChatPanel. A
 * level closed while closingMenu is set ends only that level (TaskRunner kind 0).
 */
public final class ChatView2 implements MenuCallback {
    public final ArrayList<ChatPanel> panels = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean closingMenu;

    public void show(MenuHelper menu) {
        if (!menu.callbacks.contains(this)) {
            menu.callbacks.add(this);
        }
        panels.add(new ChatPanel(menu));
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
