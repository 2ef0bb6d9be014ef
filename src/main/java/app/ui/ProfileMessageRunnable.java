/*
 * Shows one of two message dialogs on the ProfileActivity held by the given ProfileLoader. Action
 * 0 uses the showMessage overload with the flags true and false, and any other action uses the
 * plain overload. ProfileLoader posts 0 for API error code -32202 and 1 for other API errors.
 */
package app.ui;

import com.rensator.android.library.StringResourceIds;

import app.dialog.DialogUtils;

public final class ProfileMessageRunnable implements Runnable {

    public final int action;

    public final ProfileLoader loader;

    public ProfileMessageRunnable(ProfileLoader loader, int action) {
        this.action = action;
        this.loader = loader;
    }

    @Override
    public final void run() {
        int action = this.action;
        ProfileLoader profileLoader = this.loader;
        switch (action) {
            case 0:
                DialogUtils.showMessage(profileLoader.activity, StringResourceIds.hash_ad2355520053c2255e067542962c272b, true, false);
                return;
            default:
                DialogUtils.showMessage(profileLoader.activity, StringResourceIds.hash_64e0b9bc128b489b66fa6489848ed474);
                return;
        }
    }
}
