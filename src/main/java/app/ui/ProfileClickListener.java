/*
 * Click handler for ProfileActivity. Action 0 closes the screen; any other action updates which
 * entries of the profile menu are visible and then shows the menu.
 */
package app.ui;

import android.view.MenuItem;
import android.view.View;

import com.rensator.android.library.model.Account;
import com.rensator.messenger.ProfileActivity;

import app.emoji.AccountFeatures;
import app.menu.ProfileMenuPopup;

public final class ProfileClickListener implements View.OnClickListener {

    public final int action;

    public final ProfileActivity activity;

    public ProfileClickListener(ProfileActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        ProfileActivity profileActivity = this.activity;
        switch (action) {
            case 0:
                profileActivity.finish();
                return;
            default:
                ProfileMenuPopup profileMenu = profileActivity.profileMenu;
                AccountFeatures accountFeatures = profileMenu.features;
                Account account = accountFeatures.account;
                boolean verificationVisible = true;
                // The thread item needs an account, an active company, a non-private account and
                // the thread-member-as-contact feature; a null account hides it.
                boolean threadVisible = account != null && account.getCompanyActive() && !accountFeatures.account.isPrivateAccount() && accountFeatures.account.getFeatureThreadMemberAsContact();
                MenuItem menuItem = profileMenu.threadItem;
                menuItem.setVisible(threadVisible);
                // The verification item is visible exactly when the account features report that
                // verification is required.
                if (!accountFeatures.isVerificationRequired()) {
                    verificationVisible = false;
                }
                MenuItem menuItem2 = profileMenu.verificationItem;
                menuItem2.setVisible(verificationVisible);
                if (!profileMenu.menuItem.isVisible() && !menuItem.isVisible()) {
                    menuItem2.isVisible();
                }
                // Visibility is set before show(), so the menu opens with the current account
                // state.
                profileActivity.profileMenu.show();
                return;
        }
    }
}
