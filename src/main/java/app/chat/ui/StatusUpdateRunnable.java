package app.chat.ui;

import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.model.Verification;

import java.util.List;

import app.dispatch.TaskRunnable;
import errors.AccountException;

/**
 * Loads the profile's verification state from the server on a background thread and hands it to
 * the profile's handler. Kind 0 reloads the user's verifications (TaskRunnable 15 lists them);
 * any other kind reloads the user (TaskRunnable 16 locks the name fields a verification filled).
 */
public final class StatusUpdateRunnable implements Runnable {
    public final ProfilePagerAdapter profile;
    public final int kind;

    public StatusUpdateRunnable(ProfilePagerAdapter profile, int kind) {
        this.profile = profile;
        this.kind = kind;
    }

    /**
     * A failed load posts nothing, so the profile keeps what it shows.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                List<Verification> verifications = profile.accountManager.getVerifications(profile.account, profile.userInfo);
                if (verifications != null) {
                    profile.handler.post(new TaskRunnable(15, this, verifications));
                }
                return;
            }
            default: {
                UserInfo user = null;
                try {
                    user = profile.accountManager.fetchUserInfo(profile.userInfo.getJid(), profile.account, true);
                } catch (AccountException ignored) {
                }
                if (user != null) {
                    profile.handler.post(new TaskRunnable(16, this, user));
                }
            }
        }
    }
}
