/*
 * Dispatches clicks on the login screen by kind. Kind 0 submits with the method chosen by
 * activity.mode, and kind 1 starts SAML login for a clicked identity provider. Kind 2 opens
 * registration for a result, kinds 3 to 5 switch the login mode, and any other kind starts SAML
 * login directly.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.rensator.android.library.model.IdentityProvider;
import com.rensator.messenger.LoginActivity;
import com.rensator.messenger.RegisterActivity;

import app.ui2.IdentityProviderBaseView;

public final class LoginClickListener implements View.OnClickListener {

    public final int kind; public final LoginActivity activity;

    public LoginClickListener(LoginActivity itemView, int kind) {
        this.kind = kind; this.activity = itemView;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                // Mode 0 is password login, mode 2 is attemptLogin and mode 1 is SAML. Any other
                // mode value makes the click do nothing.
                int mode = activity.mode;
                if (mode == 0) {
                    LoginActivity.attemptPasswordLogin(activity);
                } else if (mode == 2) {
                    LoginActivity.attemptLogin(activity);
                } else if (mode == 1) {
                    activity.attemptSamlLogin();
                }
                break;
            }
            case 1: {
                if (v instanceof IdentityProviderBaseView) {
					IdentityProvider identityProvider = ((IdentityProviderBaseView) v).getIdentityProvider();
					// A provider view with no provider is ignored. Otherwise the provider's id is
					// passed on with request code 27.
					if (identityProvider != null)
						LoginActivity.startSamlLogin(activity, identityProvider.getIdpId(), null, 27);
				}
                break;
            }
            case 2: {
                Intent intent = new Intent(activity, RegisterActivity.class);
                // Request code 30 identifies the registration result when it returns to
                // LoginActivity.
                activity.startActivityForResult(intent, 30);
                break;
            }
            case 3: {
                if (activity.mode != 0) {
                    activity.setMode(0);
                }
                break;
            }
            case 4: {
                activity.setMode(1);
                break;
            }
            case 5: {
                activity.setMode(2);
                break;
            }
            default: {
                activity.attemptSamlLogin();
                break;
            }
        }
    }
}
