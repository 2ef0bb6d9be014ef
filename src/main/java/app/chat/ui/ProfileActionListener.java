package app.chat.ui;

import android.content.Intent;
import android.view.View;

import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.messenger.EditPhotoActivity;

import java.util.HashMap;

import app.dialog.DialogUtils;
import app.support.util.DateFormatter;
import app.ui.ResourceKeys;
import app.ui2.IdentityProviderBaseView;
import errors.ApiException;

/**
 * Click listener of the own profile page, selected by kind: 0 removes the verification whose view
 * was clicked, 1 switches the newsletter subscription, 2 opens the photo editor for the own avatar,
 * any other kind deletes the account after a confirmation. Server calls run on their own thread and
 * report back through the profile's handler.
 */
public final class ProfileActionListener implements View.OnClickListener {
    public final ProfilePagerAdapter owner;
    public final int kind;

    public ProfileActionListener(ProfilePagerAdapter owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                final IdentityProvider provider = ((IdentityProviderBaseView) view).identityProvider;
                if (provider == null) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean removed = false;
                        try {
                            removed = owner.accountManager.removeVerification(provider);
                        } catch (ApiException ignored) {
                        }
                        final boolean done = removed;
                        owner.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (done) {
                                    owner.refreshVerifications();
                                } else {
                                    DialogUtils.showMessage(owner.context, StringResourceIds.profile_action_failed);
                                }
                            }
                        });
                    }
                }).start();
                return;
            }
            case 1: {
                final Account account = owner.account;
                if (account == null) {
                    return;
                }
                final boolean subscribe = !account.isNewsletter();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ApiClient2 api = owner.accountManager.apiClient;
                        HashMap params = new HashMap();
                        params.put("userJid", account.getJid());
                        params.put("newsletter", subscribe);
                        boolean saved = false;
                        try {
                            saved = ApiClient2.toBoolean(api.call(params, "user", "setNewsletter"));
                        } catch (ApiException ignored) {
                        }
                        if (saved) {
                            account.setNewsletter(subscribe);
                            owner.accountManager.database.saveAccount(account);
                        }
                        final boolean done = saved;
                        owner.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!done) {
                                    DialogUtils.showMessage(owner.context, StringResourceIds.profile_action_failed);
                                } else if (owner.newsletterButton != null) {
                                    owner.newsletterButton.setChosen(subscribe ? StringResourceIds.hash_d518047b65465e371339a86c891e632b
                                            : StringResourceIds.hash_f734eb01c9b9d0d81e39b6d9cb4981a6);
                                }
                            }
                        });
                    }
                }).start();
                return;
            }
            case 2: {
                // Request 7 is the own avatar; EditProfileActivity reloads the user when it returns.
                Intent intent = new Intent(owner.activity, EditPhotoActivity.class);
                intent.putExtra(owner.activity.getResources().getString(ResourceKeys.key_request_type), 7);
                owner.activity.startActivityForResult(intent, 7);
                return;
            }
            default: {
                final Account account = owner.account;
                if (account == null) {
                    return;
                }
                DateFormatter.showDialog(owner.activity, StringResourceIds.profile_delete_account_button, StringResourceIds.profile_delete_account_message,
                        (dialog, which) -> new Thread(new Runnable() {
                            @Override
                            public void run() {
                                HashMap params = new HashMap();
                                params.put("userJid", account.getJid());
                                boolean deleted = false;
                                try {
                                    deleted = ApiClient2.toBoolean(owner.accountManager.apiClient.call(params, "user", "deleteAccount"));
                                } catch (ApiException ignored) {
                                }
                                // A deleted account is signed out like a logout.
                                if (deleted) {
                                    owner.accountManager.logout();
                                    return;
                                }
                                owner.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.showMessage(owner.context, StringResourceIds.profile_action_failed);
                                    }
                                });
                            }
                        }).start(), StringResourceIds.profile_delete_account_button, null);
            }
        }
    }
}
