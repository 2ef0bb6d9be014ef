package app.ui2;

import com.rensator.messenger.components.MainView;

/**
 * The menu of the main view; its actions report back through the main view's activity.
 */
public final class MainViewMenu {
    public final MainView mainView;

    public MainViewMenu(final MainView mainView) {
        this.mainView = mainView;
    }
}
