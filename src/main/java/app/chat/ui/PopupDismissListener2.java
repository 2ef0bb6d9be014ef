/*
 * Handles the dismissal of two kinds of popup, with target, first and second typed by kind. For
 * kind 0 a duration picker has closed on chat settings. If its value changed, the chosen duration
 * is written to the auto-close or auto-expire preference and shown on the option, or that setting
 * is cleared. The settings activity's menu popup is then dropped in every case. For any other kind
 * a compress panel on a ChatView has closed. If the panel's flag is set, compression of the two
 * lists starts, and the panel is then removed from the activity and cleared.
 */
package app.chat.ui;

import android.widget.PopupWindow;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.ChatSettingsActivity;
import com.rensator.messenger.components.ChatView;
import com.rensator.messenger.components.OptionText;

import java.util.List;

import app.ui.ChatBaseActivity;
import app.ui2.DurationPickerPopup;
import app.ui2.PanelPopup;

import media.AttachmentUtils;
import app.settings.ChatPreferences;
import app.support.util.DateFormatter;
import app.model.ChatTarget;

public final class PopupDismissListener2
        implements PopupWindow.OnDismissListener
{
    /**
     * 0 selects the duration-picker path; every other value selects the compress-panel path.
     */
    public final int kind;
    /**
     * A ChatSettingsPagerAdapter for kind 0, a ChatView otherwise.
     */
    public final Object target;
    /**
     * A DurationPickerPopup for kind 0, the first List passed to compression otherwise.
     */
    public final Object first;
    /**
     * The OptionText being edited for kind 0, the second List passed to compression otherwise.
     */
    public final Object second;

    public PopupDismissListener2(int i, Object obj, Object obj2, Object obj3)
    {
        kind = i;
        target = obj;
        first = obj2;
        second = obj3;
    }

    @Override 
    public final void onDismiss()
    {
        switch (kind){
            case 0:
                DurationPickerPopup durationPickerPopup = (DurationPickerPopup) first;
                // getClass only throws a NullPointerException if the popup is null; the values
                // read next are static fields of DurationPickerPopup, not state of this instance.
                durationPickerPopup.getClass();
                // When nothing changed, no label or preference is touched and only the menu popup
                // cleanup below runs.
                if(DurationPickerPopup.valueChanged)
                {
                    if(DurationPickerPopup.toggleOn)
                    {
                        OptionText optionText = ((OptionText) second);
                        long durationMillis = DurationPickerPopup.durationMillis;
                        ChatSettingsPagerAdapter chatSettingsPagerAdapter = (ChatSettingsPagerAdapter) target;
                        optionText.setChosen(DateFormatter.formatDuration(chatSettingsPagerAdapter.context.getResources(), durationMillis));
                        OptionText optionText1 = ((OptionText) second);
                        OptionText optionText2 = chatSettingsPagerAdapter.autoCloseOption;
                        ChatPreferences chatPreferences = chatSettingsPagerAdapter.chatSettings;
                        // Options are matched by identity; if second is neither option, the label
                        // is still set but no preference is written.
                        if(optionText1 == optionText2){
                            // 0x5265c00 is 86,400,000 ms per day, and integer division truncates,
                            // so a 36-hour pick (129,600,000 ms) stores closeAfter 1.
                            long days = durationMillis / 0x5265c00L;
                            chatPreferences.closeAfter = days;
                            chatSettingsPagerAdapter.chatSettings.autoClose = true;
                        }
                        else if(optionText1 == chatSettingsPagerAdapter.autoExpireOption){
                            // 0x3e8 is 1000 ms per second, so a pick of 90,500 ms stores
                            // expireAfter 90.
                            long seconds = durationMillis / 0x3e8L;
                            chatPreferences.expireAfter = seconds;
                            chatSettingsPagerAdapter.chatSettings.autoExpire = true;
                        }
                    }
                    else
                    {
                        OptionText optionText3 = ((OptionText) second);
                        ChatSettingsPagerAdapter chatSettingsPagerAdapter2 = (ChatSettingsPagerAdapter) target;
                        OptionText optionText4 = chatSettingsPagerAdapter2.autoCloseOption;
                        ChatPreferences chatPreferences2 = chatSettingsPagerAdapter2.chatSettings;
                        if(optionText3 == optionText4){
                            // With the toggle off, the option shows a fixed string, the stored
                            // value becomes 0 and its enable flag is cleared.
                            optionText3.setChosen(StringResourceIds.hash_b092e22b0fbe4cd8b900adc3c88242ba);
                            chatPreferences2.closeAfter = 0L;
                            chatPreferences2.autoClose = false;
                        }
                        else if(optionText3 == chatSettingsPagerAdapter2.autoExpireOption){
                            optionText3.setChosen(StringResourceIds.hash_0238864729430361a6877dd0edfb2df2);
                            chatPreferences2.expireAfter = 0L;
                            chatPreferences2.autoExpire = false;
                        }
                    }
                }
                // Runs whether or not a value changed; the popup is dismissed only if it is
                // showing, but the reference is cleared in either case.
                ChatSettingsActivity chatSettingsActivity = ((ChatSettingsPagerAdapter) target).settingsActivity;
                if(chatSettingsActivity != null)
                {
                    PopupWindow popupWindow = chatSettingsActivity.menuPopup;
                    if(popupWindow != null)
                    {
                        if(popupWindow.isShowing())
                            chatSettingsActivity.menuPopup.dismiss();
                        chatSettingsActivity.menuPopup = null;
                    }
                }
                break;
            default:
                ChatView people2 = (ChatView) target;
                // When the flag is not set, no compression starts and only the cleanup below runs.
                if(people2.compressPanel.getPanelShownFlag())
                {
                    people2.showProgress(people2.activity.getResources().getString(StringResourceIds.hash_d93f923d0a5ed728f38db9ad96aef1db));
                    // The same null-check idiom as above; both qualities are static fields of
                    // PanelPopup.
                    people2.compressPanel.getClass();
                    ChatTarget uploadQuality = PanelPopup.uploadQuality;
                    people2.compressPanel.getClass();
                    ChatTarget downloadQuality = PanelPopup.downloadQuality;
                    AttachmentUtils.compress(people2.activity, (List) first, (List) second, uploadQuality, downloadQuality, ChatView.accessCompressCallback(people2));
                }
                ChatBaseActivity chatBaseActivity = people2.activity;
                PanelPopup popup = people2.compressPanel;
                // The panel is removed from the activity's popup list; if it is null, getClass
                // only null-checks the activity.
                if(popup != null)
                    chatBaseActivity.popupWindows.remove(popup);
                else
                    chatBaseActivity.getClass();
                // Cleared so the view no longer refers to the dismissed panel.
                people2.compressPanel = null;
                break;
        }
    }
}
