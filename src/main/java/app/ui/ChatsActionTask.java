/*
 * Refreshes the chat list of the ChatsActivity reached through target.obj after an action
 * finishes, then reports the outcome. kind picks the message text. The adapter refresh and the
 * placeholder update are the same in every branch.
 */
package app.ui;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.ChatsActivity;
import app.dialog.DialogUtils;

/**
 * Refreshes the chat list after an action on the ChatsActivity held in target.obj.
 */
public final class ChatsActionTask implements Runnable {
    public final int kind;
    public final UiActionTask target;

    public ChatsActionTask(final UiActionTask target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Every kind other than 0, negative values included, ends up here with the second
            // message.
            default: {
                ((ChatsActivity) this.target.obj).chatsAdapter.notifyDataSetChanged();
                DialogUtils.showMessage((ChatsActivity) this.target.obj, StringResourceIds.hash_64e0b9bc128b489b66fa6489848ed474);
                ChatsActivity.updatePlaceholder((ChatsActivity) this.target.obj, StringResourceIds.hash_c46095639ecee0b793817e7fa39b924b);
                return;
            }
            case 0: {
                ((ChatsActivity) this.target.obj).chatsAdapter.notifyDataSetChanged();
                DialogUtils.showMessage((ChatsActivity) this.target.obj, StringResourceIds.hash_359f16e0960adee8f22f91624a78961e);
                ChatsActivity.updatePlaceholder((ChatsActivity) this.target.obj, StringResourceIds.hash_c46095639ecee0b793817e7fa39b924b);
                return;
            }
        }
    }
}
