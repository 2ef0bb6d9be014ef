/*
 * Dispatches a long click on a view to one of three actions, chosen by the kind given at
 * construction: an emoji popup menu, the owning Activity's context menu, or the bubble's own
 * context menu.
 */
package app.chat.ui;

import android.app.Activity;
import android.view.View;

import popup.PopupMenu2;
import app.ui.MenuIds;
import app.ui2.AttachmentBubble;

/**
 * Handles a long click according to kind. target must be the type that kind expects (0
 * EmojiAdapter, 1 AttachmentPagerAdapter, 2 AttachmentBubble), or the cast fails.
 */
public final class LongClickListener implements View.OnLongClickListener {

    public final int kind;
    public final Object target;

    public LongClickListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onLongClick(final View v) {
        switch (kind) {
        case 0: {
            final EmojiAdapter adapter = (EmojiAdapter) target;
            final PopupMenu2 popup = new PopupMenu2(adapter.activity, v, MenuIds.emoji_menu);
            // Menu item clicks go to EmojiMenuItemClickListener, which receives this listener and
            // the pressed view.
            popup.setOnMenuItemClickListener(new EmojiMenuItemClickListener(this, v));
            popup.show();
            return true;
        }
        case 1: {
            final AttachmentPagerAdapter holder = (AttachmentPagerAdapter) target;
            if(holder.context instanceof Activity) {
                ((Activity) holder.context).openContextMenu(v);
                return true;
            }
            // When the pager's context is not an Activity, returning false leaves the long press
            // unconsumed.
            return false;
        }
        case 2: {
            final AttachmentBubble image = (AttachmentBubble) target;
            image.showContextMenu();
            return true;
        }
        default:
            // An unknown kind does nothing and leaves the event unconsumed.
            return false;
        }
    }
}
