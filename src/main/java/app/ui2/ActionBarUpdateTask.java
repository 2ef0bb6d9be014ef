/*
 * Applies one of several updates to a CustomActionBar, chosen by an integer code fixed when the
 * task is built. Each run reads the bar's public fields and calls its refresh methods. Codes 0 and
 * 1 refresh progress and unread state, codes 2 and 3 blank the company labels, code 4 refreshes
 * the call buttons, and code 5 recounts the unread badge across all accounts. Code 6 reapplies the
 * themed logo and button colours, and code 7 and every other value refresh the status with true.
 * The task keeps no state of its own beyond the code and the bar it targets.
 */
package app.ui2;

import android.view.View;
import android.widget.RelativeLayout;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Account;
import com.rensator.messenger.components.CustomActionBar;
import com.rensator.messenger.components.StatusView;

import java.util.ArrayList;
import java.util.Iterator;

import config.LogSettings;
import app.model.StatusType;
import theme.ThemeColor;
import theme.SettingKey;
import app.ui.R;
import colors.ColorUtils;

public final class ActionBarUpdateTask implements Runnable {

    /**
     * Selects the branch in run; any value other than 0 to 6 takes the same path as 7.
     */
    public final int action;
    public final CustomActionBar actionBar;

    public ActionBarUpdateTask(CustomActionBar actionBar, int i) {
        this.action = i;
        this.actionBar = actionBar;
    }

    @Override
    public final void run() {
        CustomActionBar customActionBar;
        int action = this.action;
        String str = "";
        CustomActionBar actionBar = this.actionBar;
        switch (action) {
            case 0:
                actionBar.updateProgress();
                actionBar.updateUnreadVisibility();
                return;
            case 1:
                actionBar.updateProgress();
                // Status and unread visibility are refreshed only in mode 0; in any other mode
                // only the progress is updated.
                if (actionBar.mode == 0) {
                    actionBar.refreshStatus(false);
                    actionBar.updateUnreadVisibility();
                    return;
                }
                return;
            case 2:
                StatusView statusView = actionBar.statusView;
                if (statusView != null) {
                    // Only code 2 marks the status view offline, and only when it exists; the
                    // company texts are blanked in both code 2 and code 3.
                    statusView.setStatusType(StatusType.OFFLINE);
                }
                actionBar.companyName.setText(str);
                actionBar.companyDetail.setText(str);
                return;
            case 3:
                actionBar.companyName.setText(str);
                actionBar.companyDetail.setText(str);
                return;
            case 4:
                actionBar.updateCallButtons();
                return;
            case 5:
                customActionBar = actionBar;
                // Both badge views must exist; if either is null the branch does nothing.
                if (customActionBar.unreadText != null && customActionBar.unreadBackground != null) {
                    ApiClient session = customActionBar.session;
                    // Running total of unseen chats over every account; a null session leaves it
                    // at 0, so the badge is hidden and its text blanked.
                    int i2 = 0;
                    if (session != null) {
                        // The cast requires getAccounts to return an ArrayList, or a
                        // ClassCastException is thrown. For example, accounts with 3 and 2 unseen
                        // chats give a total of 5.
                        Iterator<Account> it = ((ArrayList<Account>) session.database.getAccounts()).iterator();
                        while (it.hasNext()) {
                            i2 += session.countUnseenChats(it.next());
                        }
                    }
                    if (i2 > 0) {
                        // While syncing, the count text is still written, but its background is
                        // hidden.
                        if (!customActionBar.syncing) {
                            customActionBar.unreadBackground.setVisibility(View.VISIBLE);
                        } else {
                            customActionBar.unreadBackground.setVisibility(View.GONE);
                        }
                        customActionBar.unreadText.setText(String.valueOf(i2));
                        return;
                    }
                    customActionBar.unreadBackground.setVisibility(View.GONE);
                    customActionBar.unreadText.setText(str);
                    return;
                }
                return;
            case 6:
                // The whole theming branch is skipped when isInEditMode is true, as it is in a
                // layout editor preview.
                if (!actionBar.isInEditMode()) {
                    String str2;
                    customActionBar = actionBar;
                    if (customActionBar.logo != null) {
                        SettingKey key = SettingKey.TOP_BAR_LOGO;
                        // The logo URL comes first from the custom theme; a missing theme or a
                        // non-String value leaves it null.
                        LogSettings config = ColorUtils.customTheme;
                        Object obj;
                        str2 = null;
                        if (config != null) {
                            obj = config.get(key);
                            if (obj instanceof String) {
                                str2 = (String) obj;
                            }
                        }
                        // Fall back to the default theme when the custom theme has no logo
                        if (str2 == null || str2.isEmpty()) {
                            // A non-String default value becomes the empty string, so str2 is
                            // never null past this point.
                            obj = ColorUtils.defaultTheme.get(key);
                            if (obj instanceof String) {
                                str2 = (String) obj;
                            } else {
                                str2 = str;
                            }
                        }
                        // The logo is dimmed only when no URL was found and the default theme is
                        // active. The integer resource is scaled from 0 to 255 into 0.0 to 1.0, so
                        // for example 128 gives about 0.502. In every other case the logo is fully
                        // opaque.
                        if (str2.isEmpty() && ColorUtils.isDefaultTheme()) {
                            float integer = ((float) customActionBar.context.getResources().getInteger(R.integer.action_bar_alpha)) / 255.0f;
                            customActionBar.logo.setAlpha(integer);
                        } else {
                            customActionBar.logo.setAlpha(1.0f);
                        }
                        // The URL is passed on even when it is empty.
                        customActionBar.logo.setUrl(str2);
                    }
                    // The same TOP_ACTIVE colour is applied to each button that exists; null
                    // buttons are skipped one by one, so a missing view does not stop the rest.
                    ThemeColor themeColor = ThemeColor.TOP_ACTIVE;
                    View view = customActionBar.statusButton;
                    if (view != null) {
                        ColorUtils.applyThemeColor(view, themeColor, true);
                    }
                    RelativeLayout relativeLayout = customActionBar.companyLayout;
                    if (relativeLayout != null) {
                        ColorUtils.applyThemeColor(relativeLayout, themeColor, true);
                    }
                    View view2 = customActionBar.backButton;
                    if (view2 != null) {
                        ColorUtils.applyThemeColor(view2, themeColor, true);
                    }
                    View view3 = customActionBar.subjectButton;
                    if (view3 != null) {
                        ColorUtils.applyThemeColor(view3, themeColor, true);
                    }
                    View view4 = customActionBar.menuButton;
                    if (view4 != null) {
                        ColorUtils.applyThemeColor(view4, themeColor, true);
                    }
                    RelativeLayout relativeLayout2 = customActionBar.callButton;
                    if (relativeLayout2 != null) {
                        ColorUtils.applyThemeColor(relativeLayout2, themeColor, true);
                        return;
                    }
                    return;
                }
                return;
            case 7:
                customActionBar = actionBar;
                // Calls refreshStatus with true, exactly as the default branch does.
                customActionBar.refreshStatus(true);
                return;
            default:
                customActionBar = actionBar;
                customActionBar.refreshStatus(true);
                return;
        }
    }
}
