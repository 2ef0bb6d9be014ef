package ui;

import android.view.View;

import com.rensator.messenger.ChatSettingsActivity;

/**
 * A tab button of the chat settings screen. A click turns the pager to the button's page; the
 * screen's page listener then marks the tab (selectTab). Kind 0, the only one in use, is the
 * settings screen.
 */
public final class TabClickListener implements View.OnClickListener {

    public final Object owner;
    public final int index;
    public final int kind;

    public TabClickListener(Object owner, int index, int kind) {
        this.owner = owner;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        ((ChatSettingsActivity) this.owner).viewPager.w(this.index, true);
    }
}
