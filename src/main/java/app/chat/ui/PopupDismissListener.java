/*
 * Reacts to a popup closing, branching on the mode fixed at construction. In mode 0, which serves
 * the chat-download date picker, it checks DateRangePopup's static clickGuard. If the guard is
 * set, it either reports the download as unavailable or shows a progress panel and starts a
 * background task. It then dismisses the activity's picker and clears its reference. Any other
 * mode treats the target as a click listener wrapping an emoji image view, and clears that view's
 * panel dialog if it is the popup that closed.
 */
package app.chat.ui;

import android.widget.PopupWindow;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.ChatSettingsActivity;

import app.dialog.DialogUtils;
import app.dispatch.TaskRunnable;
import app.listeners.ClickActionListener;
import app.popup.ProgressPanel;
import app.ui2.DateRangePopup;
import app.ui2.EmojiPanel;
import com.rensator.android.library.ApiClient;
import app.ui2.EmojiImageView;
import app.ui2.PanelPopup;

public final class PopupDismissListener
implements PopupWindow.OnDismissListener
{
    public final int mode;
    public final Object target;
    public final PopupWindow popup;

    public PopupDismissListener(Object target, PopupWindow popup, int mode)
    {
        this.mode = mode;
        this.target = target;
        this.popup = popup;
    }

    @Override
    public final void onDismiss()
    {
        int mode = this.mode;
        Object target = this.target;
        PopupWindow popup = this.popup;
        switch (mode)
        {
        default:
            // Non-zero modes require the target to be a ClickActionListener whose instance is an
            // EmojiImageView; any other target fails the casts.
            EmojiPanel panelHolder = ((EmojiImageView)((ClickActionListener)target).instance).emojiPanel;
            // Only a dialog matching this popup is dismissed and nulled, so a different dialog set
            // on the panel is left alone.
            if (panelHolder != null && ((PanelPopup)popup).equals(panelHolder.dialog))
            {
                panelHolder.dialog.dismiss();
                panelHolder.dialog = null;
            }
            return;

        case 0:
            // The download runs only while clickGuard is true; otherwise closing the picker just
            // cleans up.
            if (DateRangePopup.clickGuard)
            {
                ChatSettingsPagerAdapter base = (ChatSettingsPagerAdapter)target;
                if (base.activity == null || base.chat == null || base.settingsActivity == null || !ApiClient.isAccountConnected(base.account))
                {
                    DialogUtils.showMessage(base.context, StringResourceIds.chat_download_unavailable);
                } else
                {
                    // The panel and this listener are handed to TaskRunnable with code 14 on a new
                    // thread, so the work runs off the calling thread.
                    ProgressPanel panel = base.settingsActivity.showPopup(StringResourceIds.chat_download_progress);
                    (new Thread(new TaskRunnable(14, this, panel))).start();
                }
            }
            ChatSettingsActivity settings = ((ChatSettingsPagerAdapter)target).settingsActivity;
            if (settings != null)
            {
                PopupWindow window = settings.pickerPopup;
                if (window != null)
                {
                    if (window.isShowing())
                    {
                        settings.pickerPopup.dismiss();
                    }
                    // Clearing the field makes DownloadPermissionListener build a new picker on
                    // the next grant.
                    settings.pickerPopup = null;
                }
                return;
            }
            break;
        }
    }
}
