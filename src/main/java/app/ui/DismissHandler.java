/*
 * Dismiss callback shared by many popups; the action code chosen at construction tells what kind
 * of object target is and what to clear or continue. Codes 0–4, 6 and the default just set the
 * target's reference to the popup or pending work to null. Codes 5 and 8 read the identity
 * provider chosen in a still-visible ProgressPanel and continue with SAML login or a background
 * TaskRunner. Code 7 finishes the PIN flow in a way that depends on whether the fingerprint popup
 * was still listening.
 */
package app.ui;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.messenger.ChatSettingsActivity;
import com.rensator.messenger.EditPhotoActivity;
import com.rensator.messenger.ForwardActivity;
import com.rensator.messenger.InviteActivity;
import com.rensator.messenger.LoginActivity;
import com.rensator.messenger.NewChatActivity;
import com.rensator.messenger.PinActivity;
import com.rensator.messenger.ProfileActivity;
import com.rensator.messenger.ShareActivity;
import com.rensator.messenger.components.PinEntryView;

import app.store.DatabaseManager;
import app.popup.ProgressPanel;
import app.task.TaskRunner;
import app.ui2.FingerprintPopup;

public final class DismissHandler implements PopupWindow.OnDismissListener {

    public final int action;

    /**
     * Its runtime type must match the action, for example a ShowListDialogRunnable for 5 and a
     * PinActivity for 7; a mismatch throws ClassCastException on dismiss.
     */
    public final Object target;

    public DismissHandler(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onDismiss() {
        int action = this.action;
        Object target = this.target;
        switch (action) {
            case 0:
                ((ChatBaseActivity) target).chatPopup = null;
                return;
            case 1:
                ((ChatSettingsActivity) target).activeDialog = null;
                return;
            case 2:
                ((EditPhotoActivity) target).disposable = null;
                return;
            case 3:
                ((ForwardActivity) target).loadingDialog = null;
                return;
            case 4:
                ((InviteActivity) target).progressPanel = null;
                return;
            case 5:
                ShowListDialogRunnable showListDialogRunnable = (ShowListDialogRunnable) target;
                LoginActivity loginActivity = showListDialogRunnable.activity;
                ProgressPanel progressPanel = loginActivity.pendingDialog;
                // The provider is used only while the panel is marked visible; progressCircle
                // holds the chosen item, which is cast to IdentityProvider.
                if (progressPanel.visible) {
                    IdentityProvider identityProvider = (IdentityProvider) progressPanel.progressCircle;
                    if (identityProvider != null) {
                        // The runnable's title and index are passed on to startSamlLogin
                        // unchanged.
                        LoginActivity.startSamlLogin(loginActivity, identityProvider.getIdpId(), showListDialogRunnable.title, showListDialogRunnable.index);
                        return;
                    }
                    return;
                }
                return;
            case 6:
                ((NewChatActivity) target).subscription = null;
                return;
            case 7:
                PinActivity pinActivity = (PinActivity) target;
                FingerprintPopup fingerprintPopup = pinActivity.fingerprintPopup;
                if (fingerprintPopup != null) {
                    // If the popup was still listening at dismiss, the message is cleared, all 4
                    // PIN positions are shown as entered, and then either the first PIN is saved
                    // with true (request type 19) or the screen unlocks.
                    if (fingerprintPopup.listening) {
                        TextView textView = pinActivity.messageText;
                        if (textView != null) {
                            textView.setText("");
                        }
                        PinEntryView pinEntryView = pinActivity.pinEntryView;
                        if (pinEntryView != null) {
                            pinEntryView.setEnteredLength(4);
                        }
                        if (pinActivity.requestType == 19) {
                            pinActivity.savePin(pinActivity.firstPin, true);
                        } else {
                            pinActivity.completeUnlock();
                        }
                    } else if (pinActivity.requestType == 19) {
                        pinActivity.savePin(pinActivity.firstPin, false);
                    }
                    // The popup reference is dropped whether or not it was listening.
                    pinActivity.fingerprintPopup = null;
                    return;
                }
                return;
            case 8:
                ProfileActivity profileActivity = (ProfileActivity) target;
                ProgressPanel progressPanel2 = profileActivity.popupWindow;
                if (progressPanel2.visible) {
                    IdentityProvider identityProvider2 = (IdentityProvider) progressPanel2.progressCircle;
                    if (identityProvider2 != null) {
                        Account account = profileActivity.libraryController.getCurrentAccount();
                        if (account != null) {
                            // A known chatId (anything but -1) is looked up in the local database;
                            // otherwise the chat is found by the user's JID on the current
                            // account.
                            Chat chat = profileActivity.chatId != -1L ? DatabaseManager.getInstance().getChat(profileActivity.chatId) : profileActivity.libraryController.findChat(account, profileActivity.userInfo.getJid());
                            if (chat != null) {
                                // The progress panel is shown before the thread starts and is
                                // passed to the TaskRunner with code 7, so the background work can
                                // use it.
                                ProgressPanel progressPanel3 = new ProgressPanel(profileActivity, profileActivity.profileLayout, StringResourceIds.hash_3eb812a52250b694247d502333f2b984, 1);
                                progressPanel3.show();
                                // The work runs on a new Thread, off the UI thread.
                                new Thread(new TaskRunner(this, chat, identityProvider2, progressPanel3, 7)).start();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                ((ShareActivity) target).pendingRequest = null;
                return;
        }
    }
}
