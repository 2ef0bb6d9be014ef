/*
 * Handles the bus message that answers the chat-download permission request. If permission was
 * granted, a chat exists and the account is connected, it shows a date-range picker on the
 * settings activity; otherwise it shows a message. Messages for other request types are ignored.
 * The listener unregisters itself only after handling a DOWNLOAD_CHAT result. The picker's dismiss
 * listener, built with mode 0, then decides whether the download starts.
 */
package app.chat.ui;

import com.rensator.android.library.ApiClient;

import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.PermissionMessage;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.ChatSettingsActivity;

import java.util.Date;

import app.dialog.DialogUtils;
import app.emoji.MessageBus;
import app.media.MediaUtils;
import app.ui2.DateRangePopup;
import types.PermissionRequestType;

public final class DownloadPermissionListener
implements PermissionMessage.PermissionListener
{
    public final DownloadClickListener holder;

    public DownloadPermissionListener(DownloadClickListener downloadclicklistener)
    {
        holder = downloadclicklistener;
    }

    @Override
    public void onEvent(PermissionMessage permissionmessage)
    {
        // Results for other request types pass through untouched and leave this listener
        // registered.
        if (permissionmessage.getPermissionRequestType() == PermissionRequestType.DOWNLOAD_CHAT)
        {
            if (permissionmessage.isGranted())
            {
                ChatSettingsPagerAdapter base = holder.holder;
                if (base.chat != null && ApiClient.isAccountConnected(base.account))
                {
                    ChatSettingsActivity settings = base.settingsActivity;
                    if (settings != null)
                    {
                        // The picker is built once and reused while the settings activity still
                        // holds it. It spans from the chat's creation date to now, or from now to
                        // now when the chat is null.
                        if (settings.pickerPopup == null)
                        {
                            Chat chat = settings.chat;
                            Date date;
                            if (chat != null)
                            {
                                date = chat.getCreated();
                            } else
                            {
                                date = new Date();
                            }
                            settings.pickerPopup = new DateRangePopup(settings, date, new Date(System.currentTimeMillis()));
                        }
                        RelativeLayout layout = settings.rootLayout;
                        // Without a root layout the picker is not shown, but it still gets its
                        // dismiss listener below.
                        if (layout != null)
                        {
                            settings.pickerPopup.showAtLocation(layout, 51, 0, MediaUtils.getStatusBarHeight(settings));
                        }
                        PopupWindow popup = settings.pickerPopup;
                        // Mode 0 makes PopupDismissListener treat the target as the pager adapter
                        // and run its download branch.
                        popup.setOnDismissListener(new PopupDismissListener(base, popup, 0));
                    }
                } else
                {
                    DialogUtils.showMessage(base.context, StringResourceIds.chat_download_unavailable);
                }
            } else
            {
                // A denial skips the picker entirely and only reports the refusal.
                DialogUtils.showMessage(holder.holder.context, StringResourceIds.download_permission_denied, false, true);
            }
            // The listener is removed after a grant and after a denial, so each click registers a
            // fresh one.
            MessageBus.getInstance().removeListener(this, PermissionMessage.getType());
        }
    }
}
