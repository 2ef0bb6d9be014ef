/*
 * Shows a name notice on the BaseActivity that the DispatchTask holds as its target: action 0 uses
 * the primary notice and any other value uses the secondary one.
 */
package app.attachments;

import com.rensator.android.library.StringResourceIds;

import t1.BaseActivity;
import app.ui2.DispatchTask;
import app.dialog.DialogUtils;

public final class NameToastTask
implements Runnable {
    public final int action;
    public final DispatchTask holder;
    public final String name;

    public NameToastTask(DispatchTask dispatchTask, String string, int n) {
        this.action = n;
        this.holder = dispatchTask;
        this.name = string;
    }

    @Override
    public final void run() {
        boolean bl;
        switch (this.action) {
            default: {
                // An empty name shows the bare notice by resource id; otherwise the name is
                // appended in quotes, so the name Bob gives the notice text, a space and "Bob".
                bl = this.name.isEmpty();
                if (bl) {
                    DialogUtils.showMessage((BaseActivity)this.holder.target, StringResourceIds.nameNoticeSecondary);
                    return;
                }
                DialogUtils.showMessage((BaseActivity)this.holder.target, ((BaseActivity)this.holder.target).getResources().getString(StringResourceIds.nameNoticeSecondary)+" \""+this.name+"\"", false, false);
                return;
            }
            case 0: 
        }
        // Action 0 reaches this branch through the empty case; name must not be null, since
        // isEmpty is called on it.
        bl = this.name.isEmpty();
        if (bl) {
            DialogUtils.showMessage((BaseActivity)this.holder.target, StringResourceIds.nameNoticePrimary);
            return;
        }
        DialogUtils.showMessage((BaseActivity)this.holder.target, ((BaseActivity)this.holder.target).getResources().getString(StringResourceIds.nameNoticePrimary)+" \""+this.name+"\"", false, false);
    }
}
