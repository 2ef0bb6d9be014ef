/*
 * Updates a chat item's star icon for ChatFlagTask's bookmark toggle, run through the handler.
 * Mode 0 shows the new state and disables the star, mode 1 re-enables it after success, and any
 * other mode redraws from the restored bookmark, re-enables it and shows a toast.
 */
package app.ui2;

import app.dialog.DialogUtils;
import app.ui.DrawableIds;
import com.rensator.android.library.StringResourceIds;

public final class BookmarkUiTask implements Runnable {
    public final int mode;
    public final ChatFlagTask chatTask;

    public BookmarkUiTask(final ChatFlagTask chatTask, final int mode) {
        this.mode = mode;
        this.chatTask = chatTask;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                final boolean bookmarked = this.chatTask.chatItem.chat.isBookmarked();
                if (bookmarked) {
                    this.chatTask.chatItem.starIcon.setImageResource(DrawableIds.icon_star_enabled);
                } else {
                    this.chatTask.chatItem.starIcon.setImageResource(DrawableIds.icon_star_disabled);
                }
                // The star stays disabled until mode 1 or the failure mode runs, so no second
                // toggle can start while the request is pending.
                this.chatTask.chatItem.starIcon.setEnabled(false);
                break;
            case 1:
                this.chatTask.chatItem.starIcon.setEnabled(true);
                break;
            default:
                // By now ChatFlagTask has restored the old value, so the icon shows the state from
                // before the click.
                final boolean bookmark = this.chatTask.chatItem.chat.isBookmarked();
                if (bookmark) {
                    this.chatTask.chatItem.starIcon.setImageResource(DrawableIds.icon_star_enabled);
                } else {
                    this.chatTask.chatItem.starIcon.setImageResource(DrawableIds.icon_star_disabled);
                }
                this.chatTask.chatItem.starIcon.setEnabled(true);
                DialogUtils.showToast(this.chatTask.chatItem.context, StringResourceIds.hash_a16b69703d20403e80fcdf42ca09c932);
                break;
        }
    }
}
