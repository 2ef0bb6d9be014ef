package app.dispatch;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.ChatView;
import com.rensator.messenger.components.CustomRadioButton;

import app.chat.ui.AttachPagerAdapter;
import app.chat.ui.AttachmentAdapter;
import app.chat.ui.ChatListAdapter;
import app.chat.ui.ChatListAdapter2;
import app.chat.ui.ChatSettingsPagerAdapter;
import app.chat.ui.MessageAdapter;
import app.chat.ui.PopupDismissListener2;
import app.chat.ui.UserListAdapter;
import app.dialog.DialogUtils;
import app.popup.GuestAccessPanel;
import app.ui.AttachType;
import app.ui2.AttachmentBubble;
import app.ui2.ChatListItem;
import app.ui2.ChatMessageView;
import app.ui2.DurationPickerPopup;
import app.ui2.LocationFinder;
import app.ui2.PanelPopup;
import app.ui2.SpecialInputView;
import app.ui2.UserThumbnail;
import t1.BaseActivity;

/**
 * Click listener of list rows, attachment views and panel buttons. The mode decides what owner
 * and item are: 2 AttachmentAdapter and an attachment view, 3 ChatListAdapter and a ChatListItem,
 * 4 ChatSettingsPagerAdapter and its duration option, 5 MessageAdapter and a ChatMessageView,
 * 6 ChatListAdapter2 and an attachment row, 7 AttachPagerAdapter and an AttachType, 8
 * UserListAdapter and a UserThumbnail, 9 ChatListItem and the row's own listener, 10
 * ChatMessageView and an attachment view, 11 ChatView and a pending item, 13 GuestAccessPanel and
 * its Context. Built from a radio button and a value, it selects that value in the PanelPopup
 * radio list.
 */
public final class AttachmentClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object item;

    public AttachmentClickListener(final int mode, final Object owner, final Object item) {
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }

    public AttachmentClickListener(final CustomRadioButton radioButton, final String value) {
        this(1, radioButton, value);
    }

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            case 1: {
                // Only one radio button of the list is on: the one of the value picked last.
                final CustomRadioButton radioButton = (CustomRadioButton) this.owner;
                if (PanelPopup.selectedSettingsButton != null && PanelPopup.selectedSettingsButton != radioButton) {
                    PanelPopup.selectedSettingsButton.setOn(false);
                }
                radioButton.setOn(true);
                PanelPopup.selectedSettingsButton = radioButton;
                PanelPopup.selectedSettingsValue = (String) this.item;
                return;
            }
            case 2: {
                final AttachmentAdapter adapter = (AttachmentAdapter) this.owner;
                final Attachment attachment = attachmentOf(this.item);
                if (attachment == null) {
                    return;
                }
                if (adapter.selectionEnabled) {
                    // Selection is matched by id, as in getView.
                    Attachment selected = null;
                    for (final Attachment check : adapter.selectedAttachments) {
                        if (check.getId() == attachment.getId()) {
                            selected = check;
                            break;
                        }
                    }
                    if (selected != null) {
                        adapter.selectedAttachments.remove(selected);
                    } else {
                        adapter.selectedAttachments.add(attachment);
                    }
                    ((AttachmentBubble) this.item).setChecked(selected == null);
                } else if (adapter.context instanceof BaseActivity) {
                    ((BaseActivity) adapter.context).openAttachment(attachment);
                }
                return;
            }
            case 3: {
                // The row's performClick has toggled its check box already; the adapter follows it.
                final ChatListAdapter adapter = (ChatListAdapter) this.owner;
                final ChatListItem chatListItem = (ChatListItem) this.item;
                final Chat chat = chatListItem.getChat();
                if (chat == null || chatListItem.checkBox == null) {
                    return;
                }
                Chat checked = null;
                for (final Chat check : adapter.checkedChats) {
                    if (check.getId() == chat.getId()) {
                        checked = check;
                        break;
                    }
                }
                if (chatListItem.checkBox.checked && checked == null) {
                    adapter.checkedChats.add(chat);
                } else if (!chatListItem.checkBox.checked && checked != null) {
                    adapter.checkedChats.remove(checked);
                }
                if (adapter.stateListener != null) {
                    adapter.stateListener.onCountChanged(adapter.checkedChats.size());
                }
                return;
            }
            case 4: {
                // Opens the duration picker; PopupDismissListener2 kind 0 stores the result.
                final ChatSettingsPagerAdapter adapter = (ChatSettingsPagerAdapter) this.owner;
                if (adapter.settingsActivity == null) {
                    return;
                }
                final DurationPickerPopup popup = new DurationPickerPopup(adapter.settingsActivity, -1);
                popup.addToggleRow(this.item == adapter.autoCloseOption ? com.rensator.android.library.StringResourceIds.hash_a3af66d222e9060c8d9277328df48148 : com.rensator.android.library.StringResourceIds.hash_3cdc3610d9cc82d979be9aa3434d0273);
                popup.setOnDismissListener(new PopupDismissListener2(0, adapter, popup, this.item));
                adapter.settingsActivity.menuPopup = popup;
                if (adapter.settingsActivity.rootLayout != null) {
                    popup.showAtLocation(adapter.settingsActivity.rootLayout, 51, 0, 0);
                }
                return;
            }
            case 5: {
                // A tap on a message ends the highlight of the message the chat was opened at.
                final MessageAdapter adapter = (MessageAdapter) this.owner;
                if (adapter.selectedMessageId != -1) {
                    adapter.selectedMessageId = -1;
                    adapter.notifyDataSetChanged();
                }
                // and likes another's message, once (the like count and "likes" text fall back to
                // this tap while nobody has liked it)
                final MessageData tapped = ((ChatMessageView) this.item).getMessageData();
                if (tapped != null && !tapped.isOwner() && !tapped.isDeleted() && !tapped.isHasLiked()) {
                    new Thread(new app.ui2.DispatchTask(10, adapter.context, tapped)).start();
                }
                return;
            }
            case 6: {
                final ChatListAdapter2 adapter = (ChatListAdapter2) this.owner;
                final Attachment attachment = attachmentOf(this.item);
                if (attachment != null && adapter.activity instanceof BaseActivity) {
                    ((BaseActivity) adapter.activity).openAttachment(attachment);
                }
                return;
            }
            case 7: {
                final ChatView chatView = ((AttachPagerAdapter) this.owner).chatView;
                final AttachType type = (AttachType) this.item;
                if (chatView.specialInputPanel != null && chatView.specialInputPanel.isShowing()) {
                    chatView.specialInputPanel.dismiss();
                }
                if (type == AttachType.ATTACH_PHOTO) {
                    chatView.activity.openAttachmentPicker(1);
                } else if (type == AttachType.ATTACH_VIDEO) {
                    chatView.activity.openAttachmentPicker(2);
                } else if (type == AttachType.ATTACH_VOICE) {
                    chatView.activity.openAttachmentPicker(3);
                } else if (type == AttachType.ATTACH_GALLERY) {
                    chatView.activity.openAttachmentPicker(4);
                } else if (type == AttachType.ATTACH_FILE) {
                    chatView.activity.openAttachmentPicker(6);
                } else if (type == AttachType.ATTACH_LOCATION && chatView.activity.locationHelper != null) {
                    chatView.activity.locationHelper.requestLocation(new LocationFinder(chatView));
                }
                return;
            }
            case 8: {
                // The thumbnail's check box has toggled already; the selection follows it.
                final UserListAdapter adapter = (UserListAdapter) this.owner;
                final UserThumbnail userThumbnail = (UserThumbnail) this.item;
                final UserInfo user = userThumbnail.getUserInfo();
                final boolean checked = userThumbnail.checkBox.checked;
                if (user != null) {
                    if (checked) {
                        adapter.selectUser(user);
                        return;
                    }
                    adapter.selectedUsers.remove(user);
                } else if (userThumbnail.getInviteUser() != null && !checked) {
                    adapter.invitedUsers.remove(userThumbnail.getInviteUser());
                    adapter.rebuildItems();
                }
                adapter.notifyDataSetChanged();
                adapter.notifyCount();
                return;
            }
            case 9: {
                // A tap on the check box acts as a tap on the row.
                ((View.OnClickListener) this.item).onClick((ChatListItem) this.owner);
                return;
            }
            case 10: {
                final ChatMessageView chatMessageView = (ChatMessageView) this.owner;
                final Attachment attachment = attachmentOf(this.item);
                if (attachment != null && chatMessageView.context instanceof BaseActivity) {
                    ((BaseActivity) chatMessageView.context).openAttachment(attachment);
                }
                return;
            }
            case 11: {
                final ChatView chatView = (ChatView) this.owner;
                final SpecialInputView pendingItem = (SpecialInputView) this.item;
                chatView.pendingItems.remove(pendingItem);
                if (chatView.attachmentBarLayout != null) {
                    chatView.attachmentBarLayout.removeView(pendingItem);
                    if (chatView.attachmentBarLayout.getChildCount() == 0) {
                        chatView.attachmentBarLayout.setVisibility(View.GONE);
                    }
                }
                return;
            }
            case 13: {
                final GuestAccessPanel panel = (GuestAccessPanel) this.owner;
                final Context context = (Context) this.item;
                final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null && panel.textView != null) {
                    final String text = panel.textView.getText().toString();
                    clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
                    if (context instanceof Activity) {
                        DialogUtils.showToast((Activity) context, com.rensator.android.library.StringResourceIds.copied_to_clipboard);
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    private static Attachment attachmentOf(final Object view) {
        if (view instanceof AttachmentBubble) {
            return ((AttachmentBubble) view).getAttachment();
        }
        return null;
    }
}
