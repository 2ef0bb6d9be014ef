package app.ui2;

import app.dialog.DialogUtils;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.MainView;

import popup.DismissListener;
import views.ProfilePhotoView;

/**
 * The UI-thread half of a DispatchTask. Action 23 tells the user that the status picked in the
 * main view's status panel was not sent. Action 26 shows the photo that DispatchTask action 4
 * decoded, and remembers its path.
 */
public final class MainThreadTask implements Runnable {

    public final DispatchTask holder;
    public final int action;

    public MainThreadTask(DispatchTask holder, int action) {
        this.holder = holder;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (action) {
            case 23: {
                MainView mainView = ((DismissListener) holder.target).owner.mainView;
                DialogUtils.showMessage(mainView.activityContext, StringResourceIds.status_change_failed);
                return;
            }
            default: {
                ProfilePhotoView view = (ProfilePhotoView) holder.target;
                view.imagePath = (String) holder.argument;
                view.setBitmap(view.bitmap);
                return;
            }
        }
    }
}
