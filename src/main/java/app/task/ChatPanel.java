package app.task;

/**
 * appcompat's CascadingMenuPopup.CascadingMenuInfo: one open level of a cascading menu.
 */
public final class ChatPanel {
    public final MenuHelper menu;

    public ChatPanel(MenuHelper menu) {
        this.menu = menu;
    }
}
