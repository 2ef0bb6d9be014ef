/*
 * Shows the confirmation after an invite, with back, invite-another and close buttons, each wired
 * to InviteSuccessClickHandler with codes 0, 1 and 2. The selected user ids pass through as an int
 * array. onCreate reads them from the saved extras, a request-10 result replaces them, the saved
 * state keeps them, and finishWithResult hands them back.
 */
package com.rensator.messenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rensator.messenger.components.ActionButton;
import com.rensator.messenger.components.CustomButton;
import com.rensator.messenger.components.CustomTextView;

import theme.ThemeColor;

import colors.ColorUtils;

import t1.BaseActivity;
import app.ui.IdRes;
import app.ui.InviteSuccessClickHandler;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;

public class InviteSuccessActivity extends BaseActivity {

    /**
     * Null or empty means no selection; the saved state and the result both leave the key out
     * then.
     */
    public int[] selectedUsers;

    @Override
    public final int getThemeColorIndex() {
        return ColorUtils.getColor(ThemeColor.MAIN);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_invite_success);

        RelativeLayout rootLayout = (RelativeLayout) findViewById(IdRes.invite_success_layout);

        ImageView backButton = (ImageView) findViewById(IdRes.invite_success_back_button);
        ColorUtils.applyThemeColor(backButton, ThemeColor.MAIN, ThemeColor.MAIN_ACTIVE);
        backButton.setOnClickListener(new InviteSuccessClickHandler(this, 0));

        //Set action bar label
        CustomTextView activityLabel = (CustomTextView) findViewById(IdRes.invite_success_activity_label);
        activityLabel.setBackgroundColor(ColorUtils.getColor(ThemeColor.MAIN));

        CustomButton inviteAnother = (CustomButton) rootLayout.findViewById(IdRes.invite_success_another_button);
        inviteAnother.setOnClickListener(new InviteSuccessClickHandler(this, 1));

        ActionButton closeButton = (ActionButton) rootLayout.findViewById(IdRes.invite_success_close_button);
        closeButton.setTheme(ThemeColor.BUTTON, ThemeColor.BUTTON_ACTIVE);
        closeButton.setOnClickListener(new InviteSuccessClickHandler(this, 2));

        final Bundle extras = getSavedExtras();

        selectedUsers = extras.getIntArray(getResources().getString(ResourceKeys.key_selected_users));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 10 returning RESULT_OK with extras can change the selection.
        if(requestCode != 10) return;

        if(resultCode != Activity.RESULT_OK) return;

        if(data == null) return;

        Bundle extras = data.getExtras();
        if(extras == null) return;

        // An absent key sets selectedUsers to null, which onSaveInstanceState and finishWithResult
        // treat as no selection.
        int[] newSelectedUsers = extras.getIntArray(getResources().getString(ResourceKeys.key_selected_users));

        selectedUsers = newSelectedUsers;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(selectedUsers != null && selectedUsers.length > 0) {
            outState.putIntArray(getResources().getString(ResourceKeys.key_selected_users), selectedUsers);
        }
    }

    public final void setupStatusBar() {}

    /**
     * Ends the given activity with RESULT_OK when another invite is wanted and RESULT_CANCELED
     * otherwise. Either way the result carries a non-empty selection.
     */
    public static void finishWithResult(final InviteSuccessActivity inviteSuccessActivity, final boolean showAnotherInvite) {

        Intent returnIntent = new Intent();

        if(inviteSuccessActivity.selectedUsers != null && inviteSuccessActivity.selectedUsers.length > 0) {
            returnIntent.putExtra(
                    inviteSuccessActivity.getResources().getString(ResourceKeys.key_selected_users),
                    inviteSuccessActivity.selectedUsers
            );
        }

        if(showAnotherInvite) {
            inviteSuccessActivity.setResult(Activity.RESULT_OK, returnIntent);
        } else {
            inviteSuccessActivity.setResult(Activity.RESULT_CANCELED, returnIntent);
        }

        inviteSuccessActivity.finish();
    }
}
