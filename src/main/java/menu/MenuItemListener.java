package menu;

import android.content.Intent;
import android.widget.PopupWindow;

import com.rensator.android.library.model.IdentityProvider;
import com.rensator.messenger.EditProfileActivity;
import com.rensator.messenger.IdpActivity;

import app.chat.ui.ProfileButtonListener;
import app.chat.ui.ProfilePagerAdapter;
import app.dispatch.TaskRunnable;
import app.popup.ProgressPanel;
import app.tasks2.DispatchTask;
import app.ui.ResourceKeys;

/**
 * Dismiss listener of a choice panel, selected by kind. Kind 1: the identity provider panel of the
 * own profile; target is the TaskRunnable (kind 17) that filled it.
 */
public final class MenuItemListener implements PopupWindow.OnDismissListener {
    public final Object target;
    public final int kind;

    public MenuItemListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * Verification starts only when a provider was picked (the panel is then marked visible and
     * holds it) and an account is set; IdpActivity reports back to EditProfileActivity under
     * request 7, which reloads the user.
     */
    @Override
    public final void onDismiss() {
        switch (kind) {
            default: {
                TaskRunnable listTask = (TaskRunnable) target;
                ProfileButtonListener listener = (ProfileButtonListener) ((DispatchTask) listTask.target).holder;
                ProfilePagerAdapter profile = listener.owner;
                ProgressPanel panel = profile.busyDialog;
                if (panel == null || !panel.visible || !(panel.progressCircle instanceof IdentityProvider) || profile.account == null) {
                    return;
                }
                IdentityProvider provider = (IdentityProvider) panel.progressCircle;
                EditProfileActivity activity = profile.activity;
                Intent intent = new Intent(activity, IdpActivity.class);
                intent.putExtra(activity.getResources().getString(ResourceKeys.key_account_id), profile.account.getId());
                intent.putExtra(activity.getResources().getString(ResourceKeys.key_saml_identity_provider), provider.getIdpId());
                intent.putExtra(activity.getResources().getString(ResourceKeys.key_request_type), 7);
                activity.startActivityForResult(intent, 7);
            }
        }
    }
}
