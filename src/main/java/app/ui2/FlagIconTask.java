/*
 * Updates the flag icon of a chat row for a ChatFlagTask, using the flag result given at
 * construction. Code 0 shows the flag and disables the icon. Any other code shows the flag,
 * enables the icon again and confirms the edit with a toast.
 */
package app.ui2;

import app.dialog.DialogUtils;
import app.model.ChatFlag;
import app.ui.DrawableIds;
import com.rensator.android.library.StringResourceIds;

public final class FlagIconTask implements Runnable {

    public final int action;
    public final ChatFlag flag;
    public final ChatFlagTask holder;

    public FlagIconTask(final ChatFlagTask holder, final ChatFlag result, final int action) {
    this.action = action;

        this.holder = holder;
        this.flag = result;
    }

    @Override
    public void run() {
        switch (action) {

            case 0:
                // Any flag other than DONE or FLAGGED, null included, shows the disabled flag
                // image.
                if (flag == ChatFlag.DONE) {
                    holder.chatItem.flagIcon.setImageResource(DrawableIds.icon_check_enabled);
                } else if(flag == ChatFlag.FLAGGED) {
                    holder.chatItem.flagIcon.setImageResource(DrawableIds.icon_flag_enabled);
                } else {
                    holder.chatItem.flagIcon.setImageResource(DrawableIds.icon_flag_disabled);
                }
                holder.chatItem.flagIcon.setEnabled(false);
                break;
            default:
                // Here a null or unmatched flag leaves the current image in place, although the
                // icon is still enabled and the toast is still shown.
                if (flag == ChatFlag.NONE) {
                    holder.chatItem.flagIcon.setImageResource(DrawableIds.icon_flag_disabled);
                } else if(flag == ChatFlag.FLAGGED) {
                    holder.chatItem.flagIcon.setImageResource(DrawableIds.icon_flag_enabled);
                } else if(flag == ChatFlag.DONE) {
                    holder.chatItem.flagIcon.setImageResource(DrawableIds.icon_check_enabled);
                }
                holder.chatItem.flagIcon.setEnabled(true);
                DialogUtils.showToast(holder.chatItem.context,
                        StringResourceIds.chat_flag_edited);
        }
    }
}
