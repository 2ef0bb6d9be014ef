/*
 * Handles clicks on the participant picker screen, and the kind fixed at construction picks the
 * action. Kind 0 confirms the selection and kind 1 closes the screen with no result. Any other
 * kind treats the clicked view as a user thumbnail and returns that one user. A confirmed result
 * is packed into a Bundle under keys read from resources, set with result code -1
 * (Activity.RESULT_OK) and followed by finish(), so the caller reads it in its activity-result
 * callback.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.AddParticipantsActivity;

import java.util.ArrayList;
import java.util.Iterator;

import app.chat.ui.UserListAdapter;
import app.dialog.DialogUtils;
import app.text.TextUtil;
import app.ui2.UserThumbnail;

public final class AddParticipantsClickListener implements View.OnClickListener {
    public final int kind;
    public final AddParticipantsActivity activity;

    public AddParticipantsClickListener(AddParticipantsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        AddParticipantsActivity activity = this.activity;
        switch (kind) {
            case 0:
                UserListAdapter userListAdapter = activity.adapter;
                ArrayList arrayList = userListAdapter.selectedUsers;
                ArrayList arrayList2 = userListAdapter.invitedUsers;
                // With no one selected and no one invited, a message is shown and the screen stays
                // open, so this path never returns an empty result.
                if (arrayList.isEmpty() && arrayList2.isEmpty()) {
                    DialogUtils.showMessage(activity, StringResourceIds.hash_f56d0e372f0821c399d63d0170c3ea3f);
                    return;
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                // A chatId of -1 means there is no existing chat, and then the chat id key is left
                // out of the result.
                if (activity.chatId != -1) {
                    bundle.putLong(activity.getResources().getString(ResourceKeys.key_chat_id), activity.chatId);
                }

                // sourceType picks the result format: 1 returns user ids and 2 returns email
                // addresses. Any other value adds neither, leaving only the chat id and the
                // invitees.
                int i = activity.sourceType;
                if (i == 1) {
                    long[] userIds = TextUtil.getUserIds(arrayList);
                    // A null id array is skipped, so the key is simply absent from the bundle.
                    if (userIds != null) {
                        bundle.putLongArray(activity.getResources().getString(ResourceKeys.key_selected_users), userIds);
                    }
                }
                else if (i == 2) {
                    ArrayList arrayList3 = activity.adapter.selectedUsers;
                    ArrayList<String> arrayList4 = new ArrayList<>();
                    Iterator it = arrayList3.iterator();
                    while (it.hasNext()) {
                        UserInfo userInfo = (UserInfo) it.next();
                        arrayList4.add(userInfo.getEmail());
                        // With a selection limit of 1, the first user's first and last names are
                        // added and the loop stops, so the email list holds at most that one
                        // address. Otherwise every selected user's email is collected.
                        if (activity.selectionCountLimit == 1) {
                            bundle.putString(activity.getResources().getString(ResourceKeys.key_first_name), userInfo.getFirstName());
                            bundle.putString(activity.getResources().getString(ResourceKeys.key_last_name), userInfo.getLastName());
                            break;
                        }
                    }
                    bundle.putStringArrayList(activity.getResources().getString(ResourceKeys.key_email_addresses), arrayList4);
                }

                // Invited users are added for every source type, next to whatever selection data
                // was added above, and a null array leaves the key absent.
                Parcelable[] parcelableArray = TextUtil.toParcelableArray(arrayList2);
                if (parcelableArray != null) {
                    bundle.putParcelableArray(activity.getResources().getString(ResourceKeys.key_invite_users), parcelableArray);
                }

                intent.putExtras(bundle);
                activity.setResult(-1, intent);
                activity.finish();
                return;
            case 1:
                activity.finish();
                return;
            default:
                // Views that are not thumbnails, and thumbnails with no user, are ignored, and the
                // screen stays open. A valid thumbnail returns a one-element email list plus that
                // user's names.
                if (view instanceof UserThumbnail) {
                    UserInfo userInfo2 = ((UserThumbnail) view).getUserInfo();
                    if (userInfo2 != null) {
                        Intent intent2 = new Intent();
                        Bundle bundle2 = new Bundle();
                        bundle2.putString(activity.getResources().getString(ResourceKeys.key_first_name), userInfo2.getFirstName());
                        bundle2.putString(activity.getResources().getString(ResourceKeys.key_last_name), userInfo2.getLastName());
                        ArrayList<String> arrayList5 = new ArrayList<>();
                        arrayList5.add(userInfo2.getEmail());
                        bundle2.putStringArrayList(activity.getResources().getString(ResourceKeys.key_email_addresses), arrayList5);
                        intent2.putExtras(bundle2);
                        activity.setResult(-1, intent2);
                        activity.finish();
                    }
                    return;
                }
                return;
        }
    }
}
