/*
 * Selects the page at a fixed tab index on the shared EmojiPanel pager when its view is clicked.
 */
package app.ui2;

import android.view.View;

public final class TabClickListener implements View.OnClickListener {

    public final int tabIndex;

    public TabClickListener(final int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    public void onClick(final View view) {
        EmojiPanel.pager.selectPage(tabIndex, true);
    }
}
