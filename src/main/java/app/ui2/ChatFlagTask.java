/*
 * Runs on a background thread and changes one chat attribute per mode: 0 toggles the bookmark, 1
 * cycles the flag, and any other mode toggles importance. Each mode changes the local chat first,
 * posts a UI task to show the new state, then sends the change through ApiClient. When that call
 * returns false it restores the old value and posts a UI task that shows it again, so the item
 * does not keep a state the call failed to store.
 */
package app.ui2;

import android.os.Handler;

import app.model.ChatFlag;
import com.rensator.android.library.ApiClient;

public final class ChatFlagTask implements Runnable {
    public final int mode;
    public final ChatListItem chatItem;
    public final Handler handler;

    public ChatFlagTask(final ChatListItem chatItem, final Handler handler, final int mode) {
        this.mode = mode;
        this.chatItem = chatItem;
        this.handler = handler;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                final boolean bookmarked = this.chatItem.chat.isBookmarked();
                this.chatItem.chat.setBookmarked(!bookmarked);
                this.handler.post(new BookmarkUiTask(this, 0));
                // The remote call runs on this thread; all view changes go through the handler
                // instead.
                final boolean success = ApiClient.getInstance(this.chatItem.context).setBookmark(this.chatItem.chat, !bookmarked);
                if (success) {
                    this.handler.post(new BookmarkUiTask(this, 1));
                } else {
                    this.chatItem.chat.setBookmarked(bookmarked);
                    this.handler.post(new BookmarkUiTask(this, 2));
                }
                break;
            case 1:
                final ChatFlag flag = this.chatItem.chat.getFlag();
                ChatFlag newFlag;
                // The flag cycles from NONE to FLAGGED to DONE and back to NONE; any other value
                // also resets to NONE.
                if (flag == ChatFlag.NONE) {
                    newFlag = ChatFlag.FLAGGED;
                } else if (flag == ChatFlag.FLAGGED) {
                    newFlag = ChatFlag.DONE;
                } else {
                    newFlag = ChatFlag.NONE;
                }
                this.chatItem.chat.setFlag(newFlag);
                this.handler.post(new FlagIconTask(this, newFlag, 0));
                final boolean success2 = ApiClient.getInstance(this.chatItem.context).flagChat(this.chatItem.chat, newFlag);
                if (success2) {
                    // Success posts ViewUpdateTask mode 3 rather than a FlagIconTask.
                    this.handler.post(new ViewUpdateTask(this, 3));
                } else {
                    // The previous flag is restored and redrawn, undoing the icon change posted
                    // earlier.
                    this.chatItem.chat.setFlag(flag);
                    this.handler.post(new FlagIconTask(this, flag, 1));
                }
                break;
            default:
                final boolean important = this.chatItem.chat.isImportant();
                this.chatItem.chat.setImportant(!important);
                this.handler.post(new PriorityIconTask(this, 0));
                final boolean success3 = ApiClient.getInstance(this.chatItem.context).markChatImportant(this.chatItem.chat, !important);
                if (success3) {
                    this.handler.post(new PriorityIconTask(this, 1));
                } else {
                    this.chatItem.chat.setImportant(important);
                    this.handler.post(new PriorityIconTask(this, 2));
                }
                break;
        }
    }
}
