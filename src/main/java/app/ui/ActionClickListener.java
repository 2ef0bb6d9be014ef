/*
 * Handles clicks for two screens, choosing the branch from the action code fixed at construction.
 * Action 0 treats the activity as an AddParticipantsActivity. If the session can invite users, it
 * either finishes the activity when invites are off in AppConfig, or launches NewActivity for a
 * result with the request type, search text, group-invite flag and the argument list as
 * parcelables. Any other action treats the activity as a NewChatActivity and the argument as the
 * tapped OptionText, builds a DurationPickerPopup once and shows it over the root layout. Because
 * of these casts, the action and the activity type must match.
 */
package app.ui;

import t1.BaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.AddParticipantsActivity;
import com.rensator.messenger.NewActivity;
import com.rensator.messenger.NewChatActivity;
import com.rensator.messenger.components.OptionText;

import java.util.List;

import app.config.AppConfig;
import app.emoji.AccountFeatures;
import app.media.MediaUtils;
import app.text.TextUtil;
import app.ui2.DurationPickerPopup;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the onClick branch: 0 runs the invite flow and any other value runs the duration
     * picker.
     */
    public final int action;

    public final BaseActivity activity;

    /**
     * Holds a List of users for action 0 and an OptionText for every other action; the wrong kind
     * fails its cast only when the click happens.
     */
    public final Object argument;

    public ActionClickListener(BaseActivity activity, Object argument, int action) {
        this.action = action;
        this.activity = activity;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        Object argument = this.argument;
        BaseActivity baseActivity = this.activity;
        switch (action) {
            case 0:
                AddParticipantsActivity addParticipantsActivity = (AddParticipantsActivity) baseActivity;
                // When the session cannot invite users, the click does nothing at all, not even
                // finishing the screen.
                if (addParticipantsActivity.sessionManager.canInviteUsers()) {
                    if (!AppConfig.getInstance().allowInvites) {
                        addParticipantsActivity.finish();
                        return;
                    }
                    Intent intent = new Intent(addParticipantsActivity, NewActivity.class);
                    Bundle bundle = new Bundle();
                    // Extras keys come from string resources; the same value 10 is used both as
                    // the request type here and as the request code below.
                    bundle.putInt(addParticipantsActivity.getResources().getString(ResourceKeys.key_request_type), 10);
                    String searchText = addParticipantsActivity.searchText;
                    // Null or empty search text is left out of the bundle instead of being stored
                    // as an empty extra.
                    if (searchText != null && !searchText.isEmpty()) {
                        bundle.putString(addParticipantsActivity.getResources().getString(ResourceKeys.key_search_text), addParticipantsActivity.searchText);
                    }
                    bundle.putBoolean(addParticipantsActivity.getResources().getString(ResourceKeys.key_is_group_invite), addParticipantsActivity.isGroupInvite);
                    // A null result from the conversion leaves the invite-users key out of the
                    // bundle.
                    Parcelable[] users = TextUtil.toParcelableArray((List) argument);
                    if (users != null) {
                        bundle.putParcelableArray(addParticipantsActivity.getResources().getString(ResourceKeys.key_invite_users), users);
                    }
                    intent.putExtras(bundle);
                    addParticipantsActivity.startActivityForResult(intent, 10);
                    return;
                }
                return;
            default:
                NewChatActivity newChatActivity = (NewChatActivity) baseActivity;
                OptionText optionText = (OptionText) argument;
                AccountFeatures accountFeatures = newChatActivity.features;
                // The picker opens only when an account exists, thread creation is allowed and the
                // account has the advanced-thread-settings feature; otherwise the click is
                // ignored.
                boolean advancedSettingsEnabled = accountFeatures.account != null && accountFeatures.canCreateThread() && accountFeatures.account.getFeatureAdvancedThreadSettings();
                if (advancedSettingsEnabled) {
                    // The popup is built once and reused, so while dropdownPopup stays set, the
                    // title and row chosen on the first click stay even if the other option is
                    // tapped later.
                    if (newChatActivity.dropdownPopup == null) {
                        int titleId;
                        int rowTextId;
                        if (optionText == newChatActivity.inactivityTimeOption) {
                            titleId = StringResourceIds.hash_fd33f987f3ba99001d3ed1fa98a3e729;
                            rowTextId = StringResourceIds.hash_a3af66d222e9060c8d9277328df48148;
                        } else if (optionText != newChatActivity.expireTimeOption) {
                            return;
                        } else {
                            // The expire option passes -1 as titleId, where the inactivity option
                            // passes a title resource.
                            titleId = -1;
                            rowTextId = StringResourceIds.hash_3cdc3610d9cc82d979be9aa3434d0273;
                        }
                        newChatActivity.dropdownPopup = new DurationPickerPopup(newChatActivity, titleId);
                        newChatActivity.dropdownPopup.addToggleRow(rowTextId);
                        // startPicker is static on DurationPickerPopup, so the initial index 4 is
                        // set on shared state, not on this popup instance.
                        DurationPickerPopup.startPicker.setCurrentIndex(4);
                        // The dismiss listener is tied to the option that first created the popup.
                        newChatActivity.dropdownPopup.setOnDismissListener(new LifespanDismissListener(newChatActivity, optionText));
                    }
                    RelativeLayout relativeLayout = newChatActivity.rootLayout;
                    // Without a root layout there is nothing to anchor the popup to, so it is not
                    // shown.
                    if (relativeLayout != null) {
                        // The popup is offset down by the status-bar height, so it opens below the
                        // status bar.
                        newChatActivity.dropdownPopup.showAtLocation(relativeLayout, 51, 0, MediaUtils.getStatusBarHeight(newChatActivity));
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
