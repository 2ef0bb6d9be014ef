/*
 * Runs one of many small UI or background steps chosen by action, with obj cast to whatever type
 * that action expects. Several actions do API or database work and then post a follow-up Runnable
 * through runOnUiThread, carrying a result code or payload. Others only touch views: a status-bar
 * color fade, PIN pad colors, dialogs and a label fade-out. Because obj is cast without checks,
 * each creator must pair an action with the matching owner type, or run throws ClassCastException.
 */
package app.ui;

import t1.BaseActivity;
import android.content.res.Resources;
import android.view.Window;

import errors.ApiException;
import app.attachments.FadeOutAnimation;
import j3.SamlLoginResult;
import app.chat.ui.UserListAdapter;
import app.config.AppConfig;
import theme.ThemeColor;
import app.dialog.DialogUtils;
import app.store.DatabaseManager;
import app.text.TextUtil;
import colors.ColorUtils;
import com.rensator.android.library.ApiClient;
import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.AddParticipantsActivity;
import com.rensator.messenger.ChatSettingsActivity;
import com.rensator.messenger.ChatsActivity;
import com.rensator.messenger.DetailsActivity;
import com.rensator.messenger.ForwardActivity;
import com.rensator.messenger.IdpActivity;
import com.rensator.messenger.InviteActivity;
import com.rensator.messenger.LoginActivity;
import com.rensator.messenger.MainActivity;
import com.rensator.messenger.NewChatActivity;
import com.rensator.messenger.QRCodeActivity;
import com.rensator.messenger.ViewMediaActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class UiActionTask
implements Runnable {
    /**
     * Chooses the branch in run; each value from 0 to 23 has its own case, and any other value is
     * treated as a ViewMediaActivity label fade.
     */
    public final int action;
    /**
     * Owner of the step, whose runtime type depends on action, for example a RunnableTask for 0 or
     * a ChatsActivity for 10.
     */
    public final Object obj;

    public UiActionTask(Object object, int action) {
        this.action = action;
        this.obj = object;
    }

    @Override
    public final void run() {
        switch(this.action) {
            case 0: {
                // Shows the placeholder only when the adapter has no contacts, then stops loading
                // and reports the failure.
                Object target = ((RunnableTask)this.obj).target;
                ((AddParticipantsActivity)target).adapter.setPlaceholderVisible(!((AddParticipantsActivity)target).adapter.hasContacts());
                Object loadedTarget = ((RunnableTask)this.obj).target;
                ((AddParticipantsActivity)loadedTarget).adapter.stopLoading();
                DialogUtils.showMessage(((AddParticipantsActivity)((RunnableTask)this.obj).target), StringResourceIds.ERROR_OPERATION_FAILED, false, true);
                return;
            }
            case 1: {
                // Rechecks the PIN lock only while the activity is resumed, so a paused activity
                // is left alone.
                BaseActivity baseActivity = ((ActivityMaintenanceTask)this.obj).activity;
                if(baseActivity.resumed) {
                    ((ActivityMaintenanceTask)this.obj).activity.checkPinLock(false);
                }
                return;
            }
            case 2: {
                // Fades the status bar color over 500 ms. While less time has passed since
                // lastUpdateTime, the color is blended between pendingCounter and retryCount by
                // the elapsed fraction, and the step is reposted after 15 ms; for example, 250 ms
                // elapsed gives a fraction of 0.5. From 500 ms on, retryCount is set and nothing
                // is reposted, which ends the loop.
                long now = System.currentTimeMillis();
                if(now - ((ActivityMaintenanceTask)this.obj).activity.lastUpdateTime < 500L) {
                    ((ActivityMaintenanceTask)this.obj).activity.resultCode = TextUtil.blendColors(((float)(now - ((ActivityMaintenanceTask)this.obj).activity.lastUpdateTime)) / 500.0f, ((ActivityMaintenanceTask)this.obj).activity.pendingCounter, ((ActivityMaintenanceTask)this.obj).activity.retryCount);
                    ((ActivityMaintenanceTask)this.obj).activity.handler.postDelayed(((ActivityMaintenanceTask)this.obj).activity.delayedRunnable, 15L);
                }
                else {
                    ((ActivityMaintenanceTask)this.obj).activity.resultCode = ((ActivityMaintenanceTask)this.obj).activity.retryCount;
                }
                Window window = ((ActivityMaintenanceTask)this.obj).activity.getWindow();
                // getWindow can return null, in which case the color is stored but not applied.
                if(window != null) {
                    window.setStatusBarColor(((ActivityMaintenanceTask)this.obj).activity.resultCode);
                }
                return;
            }
            case 3: {
                // Reapplies fullscreen only if the owner is still marked fullscreen.
                if(((SystemUiVisibilityListener)this.obj).owner.fullscreen) {
                    ((SystemUiVisibilityListener)this.obj).owner.setFullscreen(true);
                }
                return;
            }
            case 4: {
                // Deactivates the chat through the API, then posts CertificateInfoRunnable with 0
                // on success or 1 on failure.
                if(ApiClient.getInstance(((ChatDialogClickListener)this.obj).owner).deactivateChat(((ChatDialogClickListener)this.obj).chat)) {
                    ((ChatDialogClickListener)this.obj).owner.runOnUiThread(new CertificateInfoRunnable(this, 0));
                    return;
                }
                ((ChatDialogClickListener)this.obj).owner.runOnUiThread(new CertificateInfoRunnable(this, 1));
                return;
            }
            case 5: {
                // Same pattern as the previous case, with activateChat and SubjectTextRunnable.
                if(ApiClient.getInstance(((ChatDialogClickListener)this.obj).owner).activateChat(((ChatDialogClickListener)this.obj).chat)) {
                    ((ChatDialogClickListener)this.obj).owner.runOnUiThread(new SubjectTextRunnable(this, 0));
                    return;
                }
                ((ChatDialogClickListener)this.obj).owner.runOnUiThread(new SubjectTextRunnable(this, 1));
                return;
            }
            case 6: {
                // Same pattern again, with hideThread and SubjectPrefixRunnable.
                if(ApiClient.getInstance(((ChatDialogClickListener)this.obj).owner).hideThread(((ChatDialogClickListener)this.obj).chat)) {
                    ((ChatDialogClickListener)this.obj).owner.runOnUiThread(new SubjectPrefixRunnable(this, 0));
                    return;
                }
                ((ChatDialogClickListener)this.obj).owner.runOnUiThread(new SubjectPrefixRunnable(this, 1));
                return;
            }
            case 7: {
                // Cases 7 and 8 show the same chat settings error, taking the activity from the
                // TaskRunnable's second field rather than from its owner.
                DialogUtils.showMessage(((ChatSettingsActivity)((TaskRunnable)this.obj).second), StringResourceIds.ERROR_CHAT_SETTINGS);
                return;
            }
            case 8: {
                DialogUtils.showMessage(((ChatSettingsActivity)((TaskRunnable)this.obj).second), StringResourceIds.ERROR_CHAT_SETTINGS);
                return;
            }
            case 9: {
                Resources resources = ((ChatSettingsRunnable)this.obj).activity.getResources();
                // The title text is followed by navigationTarget in parentheses.
                DialogUtils.showMessage(((ChatSettingsRunnable)this.obj).activity, resources.getString(StringResourceIds.LABEL_TITLE) + " (" + ((ChatSettingsRunnable)this.obj).activity.navigationTarget + ")", false, true);
                return;
            }
            case 10: {
                // Looks up the selected user. A missing user posts ChatsActionTask 0, an API error
                // posts ChatsActionTask 1, and success posts a RunnableTask with action 12
                // carrying the shared thread ids.
                UserInfo userInfo = DatabaseManager.getInstance().getUserInfo(((ChatsActivity)this.obj).selectedUserId);
                if(userInfo == null) {
                    ((ChatsActivity)this.obj).runOnUiThread(new ChatsActionTask(this, 0));
                }
                else {
                    ArrayList chatIds;
                    try {
                        chatIds = ((ChatsActivity)this.obj).libraryController.getSharedThreads(((ChatsActivity)this.obj).account, userInfo.getJid());
                    }
                    catch(ApiException e) {
                        ((ChatsActivity)this.obj).runOnUiThread(new ChatsActionTask(this, 1));
                        return;
                    }
                    ((ChatsActivity)this.obj).runOnUiThread(new RunnableTask(12, this, chatIds));
                }
                return;
            }
            case 11: {
                // Cases 11 and 12 behave alike: they stop the adapter's loading state when an
                // adapter exists, then show the failure message.
                UserListAdapter adapter = ((ChatLoadTask)this.obj).activity.adapter;
                if(adapter != null) {
                    adapter.stopLoading();
                }
                DialogUtils.showMessage(((ChatLoadTask)this.obj).activity, StringResourceIds.ERROR_OPERATION_FAILED, false, true);
                return;
            }
            case 12: {
                UserListAdapter adapter = ((ChatLoadTask)this.obj).activity.adapter;
                if(adapter != null) {
                    adapter.stopLoading();
                }
                DialogUtils.showMessage(((ChatLoadTask)this.obj).activity, StringResourceIds.ERROR_OPERATION_FAILED, false, true);
                return;
            }
            case 13: {
                int mode = DetailsActivity.NO_MODE;
                ((DetailsActivity)this.obj).loadMessageUsers();
                return;
            }
            case 14: {
                DialogUtils.showMessage(((ForwardActivity)((RunnableTask)this.obj).target), StringResourceIds.ERROR_FORWARD, false, true);
                return;
            }
            case 15: {
                // Starts a SAML flow. An unknown provider defaults to the external browser, a
                // fresh random secret is stored on the activity, and the redirect URL is built
                // from the configured server URL.
                IdentityProvider identityProvider = ((IdpActivity)this.obj).libraryController.getIdentityProvider(((IdpActivity)this.obj).samlIdentityProvider, true);
                boolean useExternalBrowser = identityProvider == null ? true : identityProvider.isUseExternalBrowser();
                ((IdpActivity)this.obj).samlSecret = UUID.randomUUID().toString();
                // The path is appended with no separator, so serverUrl has to supply any trailing
                // slash.
                String redirectUrl = AppConfig.getConfig().serverUrl + "android/success/";
                if(useExternalBrowser) {
                    redirectUrl = redirectUrl.replace("https://", ((IdpActivity)this.obj).getResources().getString(ResourceKeys.app_redirect_scheme) + "://");
                }
                int errorCode = -1;
                SamlLoginResult result = null;
                try {
                    // requestType 29 verifies an existing account, adding its message only when
                    // messageId is not -1; 28 links a login using samlLoginId; any other type
                    // requests a new SAML login.
                    if(((IdpActivity)this.obj).requestType == 29) {
                        Account account = DatabaseManager.getInstance().getAccount(((IdpActivity)this.obj).accountId);
                        MessageData messageData = ((IdpActivity)this.obj).messageId == -1L ? null : DatabaseManager.getInstance().getMessageData(((IdpActivity)this.obj).messageId);
                        result = ((IdpActivity)this.obj).libraryController.verifyWithIdentityProvider(account, messageData, ((IdpActivity)this.obj).samlIdentityProvider, ((IdpActivity)this.obj).samlSecret, redirectUrl);
                    }
                    else if(((IdpActivity)this.obj).requestType == 28) {
                        result = ((IdpActivity)this.obj).libraryController.linkIdpLogin(((IdpActivity)this.obj).samlLoginId, ((IdpActivity)this.obj).samlIdentityProvider, ((IdpActivity)this.obj).samlSecret, redirectUrl);
                    }
                    else {
                        result = ((IdpActivity)this.obj).libraryController.requestSamlLogin(((IdpActivity)this.obj).samlIdentityProvider, ((IdpActivity)this.obj).samlSecret, redirectUrl);
                    }
                }
                catch(ApiException e) {
                    errorCode = e.code;
                }
                // On success the login id and location are saved on the activity, and
                // UiActionTask2 action 3 continues on the UI thread with the browser choice.
                if(result != null) {
                    ((IdpActivity)this.obj).samlLoginId = result.samlLoginId;
                    ((IdpActivity)this.obj).loginCode = result.location;
                    ((IdpActivity)this.obj).runOnUiThread(new UiActionTask2(3, this, useExternalBrowser));
                    return;
                }
                // Same code-to-message mapping as the login task. A null result with no exception
                // keeps code -1 and the default text, which RunnableTask 21 then shows.
                int messageId = errorCode == -32137 ? StringResourceIds.ERROR_NO_CONNECTION : (errorCode == -32189 ? StringResourceIds.ERROR_SERVER : (errorCode == -32175 || errorCode == -32602 ? StringResourceIds.ERROR_INVALID_INPUT : StringResourceIds.ERROR_DEFAULT));
                String message = ((IdpActivity)this.obj).getResources().getString(messageId).replace("%%error_code%%", String.valueOf(errorCode));
                ((IdpActivity)this.obj).runOnUiThread(new RunnableTask(21, this, message));
                return;
            }
            case 16: {
                try {
                    // Fetches the company email domains for the account's jid into emailDomains;
                    // on an API error, InviteDomainsRunnable 0 is posted.
                    ApiClient session = ((InviteActivity)((RunnableTask)this.obj).target).session;
                    Account account = (Account)((RunnableTask)this.obj).payload;
                    String jid = account.getJid();
                    ApiClient2 client = session.client;
                    HashMap map = new HashMap<>();
                    map.put("userJid", jid);
                    Object response = client.request(map, "company", "getDomains");
                    ((InviteActivity)((RunnableTask)this.obj).target).emailDomains = ApiClient2.parseDomains(response);
                }
                catch(ApiException e) {
                    ((InviteActivity)((RunnableTask)this.obj).target).runOnUiThread(new InviteDomainsRunnable(this, 0));
                }
                // Checked after either outcome: a non-null, non-empty list posts
                // InviteDomainsRunnable 1, while an empty or null list posts nothing more.
                List domains = ((InviteActivity)((RunnableTask)this.obj).target).emailDomains;
                if(domains != null && !domains.isEmpty()) {
                    ((InviteActivity)((RunnableTask)this.obj).target).runOnUiThread(new InviteDomainsRunnable(this, 1));
                }
                return;
            }
            case 17: {
                // An unsupported current version takes precedence over the video dialog.
                if(!((LoginRunnable)this.obj).activity.currentVersionSupported) {
                    ((LoginRunnable)this.obj).activity.showVersionUnsupported();
                    return;
                }
                ((LoginRunnable)this.obj).activity.showVideoUnsupportedDialog();
                return;
            }
            case 18: {
                boolean hasOtherAccount;
                // Looks for any account that is not shared and is not the login activity's own;
                // the loop stops at the first match.
                Iterator iterator = DatabaseManager.getInstance().getAccounts().iterator();
                while(true) {
                    if(!iterator.hasNext()) {
                        hasOtherAccount = false;
                        break;
                    }
                    Account otherAccount = (Account)iterator.next();
                    if(!otherAccount.isShared() && !otherAccount.equals(((LoginActionTask)((DialogClickListener)this.obj).target).activity.account)) {
                        hasOtherAccount = true;
                        break;
                    }
                }
                LoginActionTask loginTask = (LoginActionTask)((DialogClickListener)this.obj).target;
                LoginActivity loginActivity = loginTask.activity;
                ApiClient controller = loginActivity.libraryController;
                Account account = loginActivity.account;
                String loginId = loginTask.text;
                // The controller is connected before its client sends the forgetAccount request
                // for the account's jid and the task's text as login id.
                controller.connect();
                ApiClient2 client = controller.client;
                HashMap map = new HashMap<>();
                map.put("userJid", account.getJid());
                map.put("loginId", loginId);
                boolean forgotten = false;
                try {
                    Object response = client.request(map, "user", "forgetAccount");
                    forgotten = ApiClient2.parseSuccess(response);
                }
                catch(ApiException e) {
                    // a failed request is reported as not forgotten
                }
                ((LoginActionTask)((DialogClickListener)this.obj).target).activity.runOnUiThread(new LoginStatusTask(this, forgotten, hasOtherAccount));
                return;
            }
            case 19: {
                ((MainActivity)this.obj).invalidateOptionsMenu();
                return;
            }
            case 20: {
                int mode = NewChatActivity.DEFAULT_VALUE;
                // Dismisses subscription when it exists and is showing, reports the failed chat
                // creation, and re-enables the create button so creation can be tried again.
                if(((NewChatActivity)((DispatchTask)this.obj).target).subscription != null && ((NewChatActivity)((DispatchTask)this.obj).target).subscription.isShowing()) {
                    ((NewChatActivity)((DispatchTask)this.obj).target).subscription.dismiss();
                }
                DialogUtils.showMessage(((NewChatActivity)((DispatchTask)this.obj).target), StringResourceIds.ERROR_CHAT_CREATE, false, true);
                ((NewChatActivity)((DispatchTask)this.obj).target).createButton.setEnabled(true);
                return;
            }
            case 21: {
                // Recolors every digit label, letter label, the erase and message texts, and the
                // PIN entry view with the main theme color, reading the color again for each view.
                ThemeColor themeColor = ThemeColor.MAIN;
                ((PinThemeListener)this.obj).activity.numberOneText.setTextColor(ColorUtils.getThemeColor(themeColor));
                ((PinThemeListener)this.obj).activity.numberTwoText.setTextColor(ColorUtils.getThemeColor(themeColor));
                ((PinThemeListener)this.obj).activity.numberThreeText.setTextColor(ColorUtils.getThemeColor(themeColor));
                ((PinThemeListener)this.obj).activity.numberFourText.setTextColor(ColorUtils.getThemeColor(themeColor));
                ((PinThemeListener)this.obj).activity.numberFiveText.setTextColor(ColorUtils.getThemeColor(themeColor));
                ((PinThemeListener)this.obj).activity.numberSixText.setTextColor(ColorUtils.getThemeColor(themeColor));
                ((PinThemeListener)this.obj).activity.numberSevenText.setTextColor(ColorUtils.getThemeColor(themeColor));
                ((PinThemeListener)this.obj).activity.numberEightText.setTextColor(ColorUtils.getThemeColor(themeColor));
                ((PinThemeListener)this.obj).activity.numberNineText.setTextColor(ColorUtils.getThemeColor(themeColor));
                ((PinThemeListener)this.obj).activity.numberZeroText.setTextColor(ColorUtils.getThemeColor(themeColor));
                ((PinThemeListener)this.obj).activity.abcText.setTextColor(ColorUtils.getThemeColor(themeColor));
                ((PinThemeListener)this.obj).activity.defText.setTextColor(ColorUtils.getThemeColor(themeColor));
                ((PinThemeListener)this.obj).activity.ghiText.setTextColor(ColorUtils.getThemeColor(themeColor));
                ((PinThemeListener)this.obj).activity.jklText.setTextColor(ColorUtils.getThemeColor(themeColor));
                ((PinThemeListener)this.obj).activity.mnoText.setTextColor(ColorUtils.getThemeColor(themeColor));
                ((PinThemeListener)this.obj).activity.pqrsText.setTextColor(ColorUtils.getThemeColor(themeColor));
                ((PinThemeListener)this.obj).activity.tuvText.setTextColor(ColorUtils.getThemeColor(themeColor));
                ((PinThemeListener)this.obj).activity.wxyzText.setTextColor(ColorUtils.getThemeColor(themeColor));
                ((PinThemeListener)this.obj).activity.eraseText.setTextColor(ColorUtils.getThemeColor(themeColor));
                ((PinThemeListener)this.obj).activity.messageText.setTextColor(ColorUtils.getThemeColor(themeColor));
                ((PinThemeListener)this.obj).activity.pinEntryView.setColor(ColorUtils.getThemeColor(themeColor));
                return;
            }
            case 22: {
                ((QRCodeActivity)((DispatchTask)((DispatchTask)this.obj).target).target).finish();
                return;
            }
            case 23: {
                // companyLayout may be null, in which case nothing is recolored.
                if(((ShareThemeListener)this.obj).activity.companyLayout != null) {
                    ColorUtils.applyThemeColor(((ShareThemeListener)this.obj).activity.companyLayout, ThemeColor.TOP_ACTIVE, true);
                }
                return;
            }
            default: {
                // Any action not listed above fades the label out once over 1000 ms and keeps the
                // final state through setFillAfter; a missing label is skipped.
                if(((ViewMediaActivity)this.obj).labelView != null) {
                    FadeOutAnimation fadeOutAnimation = new FadeOutAnimation();
                    fadeOutAnimation.setDuration(1000L);
                    fadeOutAnimation.setRepeatCount(0);
                    fadeOutAnimation.setFillAfter(true);
                    ((ViewMediaActivity)this.obj).labelView.startAnimation(fadeOutAnimation);
                }
            }
        }
    }
}
