/*
 * Answers feature-permission questions from the current account's flags, per-chat flags and the
 * global app config. The account is read from the API client at construction and then kept current
 * through message-bus events: a CURRENT account-status event replaces it and a LOGGING_OUT
 * connection event clears it. While it is null, every check that reads it returns false. The
 * conference checks nest: recording requires mixing, and mixing requires the basic conference
 * check. getInstance creates one shared instance on its first call.
 */
package app.emoji;

import android.content.Context;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;

import java.util.ArrayList;

import app.config.AppConfig;
import app.store.DatabaseManager;

public final class AccountFeatures implements AccountStatusMessage.AccountListener, ConnectionMessage.ConnectionListener {

    /**
     * Shared instance, set on the first getInstance call; the constructor also registers it as a
     * listener on the message bus.
     */
    public static AccountFeatures instance;

    public final ApiClient apiClient;

    /**
     * Current account, replaced or cleared by onEvent; null makes the account-based checks return
     * false.
     */
    public Account account;

    public AccountFeatures(final Context context) {
        this.apiClient = ApiClient.getInstance(context);
        this.account = apiClient.getCurrentAccount();

        MessageBus.getInstance().addListener(this, AccountStatusMessage.getType());
        MessageBus.getInstance().addListener(this, ConnectionMessage.getType());
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static AccountFeatures getInstance(final Context context) {
        if(instance == null) {
            instance = new AccountFeatures(context);
        }
        return instance;
    }

    /**
     * A multi-user chat uses the chat's conferencing flag and a one-to-one chat uses the account's
     * flag; the company must be active and app config must enable conferencing. Example: group
     * chat with conferencing on, account flag off, company active, config on gives true.
     */
    public boolean isConferenceAllowed(final Chat chat) {
        if(account == null) {
            return false;
        }

        if(chat == null) {
            return false;
        }

        // Is conference feature(s) enabled
        boolean conferenceEnabled =
                chat.isMultiUserChat() ?
                        chat.isFeatureConferencing() :
                        account.getFeatureConferencing();

        return account.getCompanyActive() &&
                conferenceEnabled &&
                AppConfig.getInstance().conferenceEnabled;
    }

    public boolean isConferenceMixingAllowed(final Chat chat) {
        if(account == null) {
            return false;
        }

        if(chat == null) {
            return false;
        }

        // Mixing builds on isConferenceAllowed, so it also needs an active company and the config
        // switch, plus the chat's mixing feature and mixing-thread flag.
        return isConferenceAllowed(chat) && chat.isFeatureConferenceMixing() && chat.isConferenceMixingThread();
    }

    public boolean isConferenceRecordingAllowed(final Chat chat) {
        if(account == null) {
            return false;
        }

        if(chat == null) {
            return false;
        }

        // A private account never gets recording; otherwise the whole mixing chain must pass and
        // the chat's recording flag must be set.
        return !account.isPrivateAccount() &&
                isConferenceMixingAllowed(chat) && chat.isFeatureConferenceRecording();
    }

    public boolean canCreateThread() {
        if(account == null) {
            return false;
        }

        return account.getCompanyActive() &&
                !account.isPrivateAccount() &&
                account.getFeatureCreateThread();
    }

    public boolean canExportPdf() {
        if(account == null) {
            return false;
        }
        return account.getCompanyActive() &&
                account.getCanExportPdf() &&
                account.getFeaturePdfExport();
    }

    public boolean canInviteUsers() {
        if(account == null) {
            return false;
        }

        return account.getCompanyActive() &&
                !account.isPrivateAccount() &&
                account.getFeatureInviteUser() &&
                AppConfig.getInstance().inviteUsersEnabled;
    }

    public boolean canUseCoworkers() {
        if(account == null) {
            return false;
        }

        return account.getCompanyActive() &&
                !account.isPrivateAccount() &&
                account.getFeatureCoworkers();
    }

    /**
     * Unlike the other checks, this one scans every account stored in the database, not only the
     * current one. It returns true as soon as any account has both the pin feature and the
     * pin-required flag, and false for an empty list.
     */
    public boolean isPinRequired() {
        if(apiClient == null) {
            return false;
        }

        final ArrayList<Account> accounts = DatabaseManager.getInstance().getAccounts();
        for(final Account account : accounts) {
            if(account.getFeaturePinRequired() && account.isPinRequired()) {
                return true;
            }
        }
        return false;
    }

    public boolean isVerificationRequired() {
        if(account == null) {
            return false;
        }
        return account.getCompanyActive() && account.isUseVerificationServices();
    }

    @Override
    public void onEvent(final AccountStatusMessage message) {
        // Only CURRENT events replace the account; other account-status event types are ignored.
        if(message.getEventType() == AccountStatusMessage.EventType.CURRENT) {
            account = message.getAccount();
        }
    }

    @Override
    public void onEvent(final ConnectionMessage message) {
        // After logout every account-based check returns false until a new CURRENT event sets an
        // account.
        if(message.getEventType() == ConnectionMessage.EventType.LOGGING_OUT) {
            account = null;
        }
    }
}
