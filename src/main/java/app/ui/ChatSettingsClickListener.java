/*
 * Click handler for ChatSettingsActivity. Action 0 closes the screen, and every other action opens
 * the activity's context menu for a clicked UserThumbnail that still has a parent. Clicks on any
 * other kind of view are ignored.
 */
package app.ui;

import android.view.View;

import com.rensator.messenger.ChatSettingsActivity;

import app.ui2.UserThumbnail;

public final class ChatSettingsClickListener implements View.OnClickListener {

    public final int action;

    public final ChatSettingsActivity activity;

    public ChatSettingsClickListener(ChatSettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        ChatSettingsActivity chatSettingsActivity = this.activity;
        switch (action) {
            case 0:
                chatSettingsActivity.finish();
                return;
            default:
                if (view instanceof UserThumbnail) {
                    UserThumbnail userThumbnail = (UserThumbnail) view;
                    // A thumbnail with no parent is detached from the layout, so no context menu
                    // is opened for it.
                    if (userThumbnail.getParent() == null) {
                        return;
                    }
                    chatSettingsActivity.openContextMenu(view);
                    return;
                }
                return;
        }
    }
}
