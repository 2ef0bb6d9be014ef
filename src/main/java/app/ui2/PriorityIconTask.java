/*
 * Updates the priority icon of a chat row for a ChatFlagTask, reading the chat's importance at run
 * time. Code 0 shows the current state and disables the icon. Code 1 only enables the icon again,
 * with the image unchanged and no toast. Other codes refresh the image, enable the icon and
 * confirm with a toast.
 */
package app.ui2;

import app.dialog.DialogUtils;
import app.ui.DrawableIds;
import com.rensator.android.library.StringResourceIds;

public final class PriorityIconTask implements Runnable {

    public final int action;
    public final ChatFlagTask holder;

    public PriorityIconTask(final ChatFlagTask holder, final int action) {
    this.action = action;

        this.holder = holder;
    }

    @Override
    public void run() {
        switch (action) {

            case 0:
                // The image reflects isImportant at the moment this runs, not when the task was
                // created.
                boolean important = holder.chatItem.chat.isImportant();
                if (important)
                    holder.chatItem.priorityIcon.setImageResource(DrawableIds.icon_prio_enabled);
                else
                    holder.chatItem.priorityIcon.setImageResource(DrawableIds.icon_prio_disabled);

                holder.chatItem.priorityIcon.setEnabled(false);
                break;
            case 1:
                holder.chatItem.priorityIcon.setEnabled(true);
                break;
            default:
                important = holder.chatItem.chat.isImportant();
                if (important) {
                    holder.chatItem.priorityIcon.setImageResource(DrawableIds.icon_prio_enabled);
                } else {
                    holder.chatItem.priorityIcon.setImageResource(DrawableIds.icon_prio_disabled);
                }
                holder.chatItem.priorityIcon.setEnabled(true);
                DialogUtils.showToast(holder.chatItem.context,
                        StringResourceIds.priority_edited);
        }
    }
}
