/*
 * Runs the sign-in screen, which switches one layout among three modes: password login (0), a SAML
 * domain field with an identity-provider list (1), and a step that asks only for an email address
 * (2). When requestType is 35, a warning naming the stored account replaces the email field.
 * onCreate binds the views, restores flags and field text from saved extras and encrypted
 * preferences, handles a redirect intent and picks the starting mode, and onResume starts
 * background checks. Login actions validate input, disable the login button, show the loading
 * panel and run a task on a new thread. Static helpers read ApiException data into OTP fields or
 * an identity-provider choice, launch IdpActivity or OtpActivity, and onActivityResult routes what
 * those screens return by request code.
 */
package com.rensator.messenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.popup.ProgressPanel;

import app.task.TaskRunner;

import runnables.TokenTask;

import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.json.JsonRpcError;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.messenger.components.CustomEditText;
import com.rensator.messenger.components.CustomListView;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.EditTextValidator;
import com.rensator.messenger.components.RoundedButton;
import com.rensator.messenger.components.RoundedInputField;

import io.objectbox.exception.DbException;

import enums.EnumUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.config.AppConfig;
import theme.ThemeColor;

import app.support.util.DateFormatter;

import app.media.CipherHelper;
import app.media.MediaUtils;

import t1.BaseActivity;
import app.ui.ChatUpdateRunnable;
import app.ui.ColorResources;
import app.ui.DialogClickListener;
import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.ui.EditorActionListener;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.LoginActionTask;
import app.ui.LoginClickListener;
import app.ui.LoginLayoutListener;
import app.ui.LoginRunnable;
import app.ui.ResourceKeys;
import app.ui.ShowListDialogRunnable;
import app.ui.TaskRunnable;

import app.text.TextUtil;

import app.chat.ui.IdentityProviderAdapter;

import app.ui2.InputFieldType;

import app.dialog.DialogUtils;

import util.StringUtils;

import colors.ColorUtils;

import app.store.DatabaseManager;

import errors.ApiException;

import prefs.Preferences;

public class LoginActivity extends BaseActivity {

    /**
     * Progress panel shown over loginLayout while a login task runs; it is created on first use by
     * showLoading and reused after that.
     */
    public ProgressPanel loadingDialog;
    /**
     * Dismissed by the back key before any mode change, so back closes this panel first.
     */
    public ProgressPanel pendingDialog;

    /**
     * When true, updateAlternativeButtons hides the back, alternative sign-in and registration
     * labels whatever the mode.
     */
    public boolean hideAlternatives;

    /**
     * Id of the account read from the extras; -1 means none, and account is then left null.
     */
    public long accountId;
    public Account account;

    /**
     * Current layout mode: 0 shows email and password, 1 shows the SAML domain field and provider
     * grid, 2 shows only the email field with email validation. The value -1 is used only during
     * onCreate, before a mode is chosen.
     */
    public int mode;
    /**
     * Request type read from the extras. The value 35 switches the layout to a warning that names
     * the account, and it hides the back, registration and alternative sign-in links.
     */
    public int requestType;

    public RelativeLayout loginLayout;

    public ImageView logoImage;

    public RelativeLayout warningLayout;
    public CustomTextView warningText;
    public View warningDivider;

    public RelativeLayout emailLayout;
    public CustomTextView emailLabel;
    public CustomEditText emailEdit;
    public EditTextValidator emailValidator;
    public RelativeLayout passwordLayout;
    public CustomEditText passwordEdit;
    public EditTextValidator passwordValidator;
    public CustomTextView forgotPasswordLabel;

    public RelativeLayout samlLayout;
    public CustomTextView samlLabel;
    public RoundedInputField samlEdit;
    public EditTextValidator samlValidator;
    public RoundedButton samlOpenButton;

    public RoundedButton loginButton;
    public CustomTextView versionText;

    public CustomTextView alternativeSignInLabel;
    public View samlDivider;
    public CustomTextView backLabel;
    public CustomTextView dontHaveAccountLabel;

    public CustomListView samlGrid;
    public IdentityProviderAdapter identityProviderAdapter;

    /**
     * The three background-check flags below survive recreation through onSaveInstanceState.
     * currentVersionSupported defaults to true in onCreate, so actions are not blocked before the
     * version check has answered.
     */
    public boolean identityProvidersRetrieved;
    public boolean versionSupportChecked;
    public boolean currentVersionSupported;
    public boolean clientConsumerBlocked;

    /**
     * OTP and two-factor data filled by handleLoginError from the server's error payload and
     * forwarded by startOtpActivity. twoFactorType 0 means no type; 1, 2 and 3 come from the
     * "TOTP", "email" and "sms" values.
     */
    public String otpLoginId;
    public String otpSecret;
    public String otpUri;
    public int twoFactorType;
    public String mfaSource;

    /**
     * Pixel size read from a dimension resource in onCreate.
     */
    public int minimumKeyboardHeight;

    /**
     * Same value as the password mode that setMode falls back to.
     */
    public static final int DEFAULT_LOGIN_MODE = 0;

    /**
     * The isShowing check makes repeated calls harmless, as onDestroy and other callers may run
     * when no panel is visible.
     */
    public final void dismissLoadingDialog() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A finished login opens the app the way restartApp(true) does, which also registers push and
     * schedules the sync. The caller finishes this screen.
     */
    public final void setLoggedIn(boolean loggedIn) {
        if(loggedIn) {
            restartApp(true);
        }
    }

    /**
     * Shows a one-time notice dialog. It returns early when MediaUtils.isUnsupportedDevice reports
     * true, or once the ".accepted_video_unsupported" preference is set. The neutral button is
     * wired to DialogClickListener with action 1.
     */
    public final void showVideoUnsupportedDialog() {
        if(MediaUtils.isUnsupportedDevice(this)) {
            return;
        }
        if(prefs.getBoolean(".accepted_video_unsupported", false)) {
            return;
        }
        DialogClickListener listener = new DialogClickListener(this, 1);
        int messageId = StringResourceIds.hash_815a6f4f3daaef4858347adf7d808382;
        ArrayList openDialogs = DateFormatter.pendingDialogs;
        String message;
        // A resource id of -1 would not resolve, so the dialog is then built without a message
        // instead of throwing.
        if(messageId != -1) {
            message = getResources().getString(messageId);
        } else {
            message = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(message != null) {
            builder.setMessage(message);
        }
        builder.setNeutralButton(StringResourceIds.hash_533d33b04e4b9c4bcb01fd095fc402e1, listener);
        builder.setCancelable(true);
        // The dialog goes through DateFormatter.showAndTrackDialog rather than builder.show(), so
        // it is registered with that shared tracker.
        DateFormatter.showAndTrackDialog(builder.create());
    }

    /**
     * Reusing one panel keeps a single overlay on screen. A later call with a new message id only
     * changes the text of the existing content view before showing it again.
     */
    public final void showLoading(final int messageId) {
        if(loadingDialog == null) {
            loadingDialog = new ProgressPanel(this, loginLayout, messageId, 1);
        } else {
            CustomTextView content = (CustomTextView) loadingDialog.content;
            if(content != null) {
                content.setText(messageId);
            }
        }
        loadingDialog.show();
    }

    /**
     * Rebuilds the visible layout for a mode by setting the visibility of every section, so it can
     * be called again at any time, for example from onKeyDown or onNewIntent. The field mode keeps
     * the value passed in, while the local newMode may fall back to 0 when SAML is disabled in
     * AppConfig. For example, setMode(1) with SAML off stores mode = 1 but lays out the password
     * screen.
     */
    public final void setMode(int newMode) {
        mode = newMode;
        if(newMode == 1 && !AppConfig.getInstance().samlEnabled) {
            newMode = 0;
        }
        if(newMode == 0) {
            // Request type 35 shows the account warning instead of the logo and email field. The
            // %%account_name%% placeholder in the resource text is replaced with the account's
            // display name, so account must be loaded before this branch runs.
            if(requestType == 35) {
                logoImage.setVisibility(View.GONE);

                warningLayout.setVisibility(View.VISIBLE);
                String message = getResources().getString(StringResourceIds.hash_3f850416a18582bfbf6bff1c2b3eed07);
                message = message.replace("%%account_name%%", TextUtil.getAccountDisplayName(account));
                warningText.setText(message);
                warningDivider.setVisibility(View.VISIBLE);

                emailLayout.setVisibility(View.GONE);
                versionText.setVisibility(View.GONE);

                forgotPasswordLabel.setVisibility(View.GONE);

                loginButton.setText(getResources().getString(StringResourceIds.hash_e6e049c44a797fda2a175d07df838e49));
            } else {
                logoImage.setVisibility(View.VISIBLE);

                warningLayout.setVisibility(View.GONE);

                emailLayout.setVisibility(View.VISIBLE);
                emailLabel.setText(StringResourceIds.hash_f6039d44b29456b20f8f373155ae4973);
                // Password mode accepts any text in the email field, such as a user name or a
                // domain-prefixed login, so the validator type is TEXT and its indicator is
                // hidden.
                emailValidator.setType(InputFieldType.TEXT);
                emailValidator.setVisibility(View.GONE);
                versionText.setVisibility(View.VISIBLE);

                forgotPasswordLabel.setVisibility(View.VISIBLE);

                loginButton.setText(getResources().getString(StringResourceIds.hash_ee5eb4c5b8e3dad7eaef78064058524a));
            }

            passwordLayout.setVisibility(View.VISIBLE);

            samlLayout.setVisibility(View.GONE);
            samlGrid.setVisibility(View.GONE);

            loginButton.setVisibility(View.VISIBLE);

        } else if(newMode == 2) {
            logoImage.setVisibility(View.VISIBLE);

            versionText.setVisibility(View.GONE);

            emailLayout.setVisibility(View.VISIBLE);
            emailLabel.setText(StringResourceIds.hash_176c2726b7c317e4b993dca4b79390b2);
            // The email-only mode switches the same validator to EMAIL and shows it, so
            // attemptLogin's isValid check now requires an email address.
            emailValidator.setType(InputFieldType.EMAIL);
            emailValidator.setVisibility(View.VISIBLE);

            passwordLayout.setVisibility(View.GONE);
            samlLayout.setVisibility(View.GONE);
            samlGrid.setVisibility(View.GONE);

            loginButton.setVisibility(View.VISIBLE);
            loginButton.setText(getResources().getString(StringResourceIds.hash_44d27ab035637744aacb1b27b80a52e4));

        } else if(newMode == 1) {
            logoImage.setVisibility(View.GONE);

            versionText.setVisibility(View.GONE);

            emailLayout.setVisibility(View.GONE);
            emailValidator.setVisibility(View.GONE);

            passwordLayout.setVisibility(View.GONE);

            samlLayout.setVisibility(View.VISIBLE);
            // With request type 35 only the warning and the open button stay visible. The label,
            // divider, provider grid and domain field are hidden, and the button takes the same
            // caption as the password-mode button for this request type.
            if(requestType == 35) {
                warningLayout.setVisibility(View.VISIBLE);
                String message = getResources().getString(StringResourceIds.hash_5189d72ebd7185cb133547f6430dba86);
                message = message.replace("%%account_name%%", TextUtil.getAccountDisplayName(account));
                warningText.setText(message);
                warningDivider.setVisibility(View.GONE);

                samlLabel.setVisibility(View.GONE);
                samlDivider.setVisibility(View.GONE);
                samlGrid.setVisibility(View.GONE);
                samlEdit.setVisibility(View.GONE);

                samlOpenButton.setText(getResources().getString(StringResourceIds.hash_e6e049c44a797fda2a175d07df838e49));
            } else {
                warningLayout.setVisibility(View.GONE);

                samlLabel.setVisibility(View.VISIBLE);
                samlDivider.setVisibility(View.VISIBLE);
                samlGrid.setVisibility(View.VISIBLE);
                samlEdit.setVisibility(View.VISIBLE);

                samlOpenButton.setText(StringResourceIds.hash_6d221cccdf385dff2239a13d6f8331a6);
            }
            // In SAML mode the flow is started by samlOpenButton, so the shared login button is
            // hidden.
            loginButton.setVisibility(View.GONE);
        }

        // Next focus
        if(newMode == 0) {
            // Links email and password for keyboard navigation only while both are shown. The
            // other modes clear the links so focus cannot move into the hidden password field.
            emailEdit.setNextFocusDownId(passwordEdit.getId());
            passwordEdit.setNextFocusUpId(emailEdit.getId());
            emailEdit.setNextFocusForwardId(passwordEdit.getId());
        } else {
            emailEdit.setNextFocusDownId(View.NO_ID);
            passwordEdit.setNextFocusUpId(View.NO_ID);
            emailEdit.setNextFocusForwardId(View.NO_ID);
        }

        // Runs last so the link labels match the mode that was just laid out.
        updateAlternativeButtons();
    }

    public final void showConsumerBlocked() {
        DateFormatter.showMessageDialog(this, StringResourceIds.hash_9cd18934c0b62caff928ef5950a30f82);
    }

    public final void showVersionUnsupported() {
        DateFormatter.showMessageDialog(this, StringResourceIds.hash_7d24cde3e65875878b9a9a09719ff091);
    }

    /**
     * Decides the three link labels from hideAlternatives, AppConfig, mode and requestType. For
     * example, mode 0 with SAML enabled and requestType 10 shows the alternative sign-in link and
     * hides back. Mode 1 with requestType 35 hides both, so the user cannot leave the flow for
     * that request type.
     */
    public final void updateAlternativeButtons() {
        if(hideAlternatives) {
            backLabel.setVisibility(View.GONE);
            alternativeSignInLabel.setVisibility(View.GONE);
            dontHaveAccountLabel.setVisibility(View.GONE);
            return;
        }

        if(AppConfig.getInstance().registrationEnabled && requestType != 35) {
            dontHaveAccountLabel.setVisibility(View.VISIBLE);
        } else {
            dontHaveAccountLabel.setVisibility(View.GONE);
        }

        if(mode == 0) {
            backLabel.setVisibility(View.GONE);
            if(AppConfig.getInstance().samlEnabled && requestType != 35) {
                alternativeSignInLabel.setVisibility(View.VISIBLE);
            } else {
                alternativeSignInLabel.setVisibility(View.GONE);
            }
        } else if(mode == 2) {
            backLabel.setVisibility(View.VISIBLE);
            backLabel.setText(getResources().getString(StringResourceIds.hash_450c2a5f3180fbb82577773a24e9f25f));
            alternativeSignInLabel.setVisibility(View.GONE);
        } else if(mode == 1) {
            if(AppConfig.getInstance().samlEnabled && requestType != 35) {
                backLabel.setVisibility(View.VISIBLE);
                backLabel.setText(getResources().getString(StringResourceIds.hash_199c60e2207727d3d92f915eabeb7168));
            } else {
                backLabel.setVisibility(View.GONE);
            }
            alternativeSignInLabel.setVisibility(View.GONE);
        }
    }

    //////////////////////////////////////
    // Layout components onClickListeners
    //////////////////////////////////////

    public static void startSamlLogin(LoginActivity activity, String idpId, String loginId, int requestCode) {
        // Each check returns without starting anything. The version and consumer checks show a
        // message dialog first, and SAML being disabled returns silently.
        if(!AppConfig.getInstance().samlEnabled) {
            return;
        }

        if (!activity.currentVersionSupported) {
            activity.showVersionUnsupported();
            return;
        }

        if(activity.clientConsumerBlocked) {
            activity.showConsumerBlocked();
            return;
        }

        // Clear OTP data
        activity.otpLoginId = null;
        activity.otpSecret = null;
        activity.otpUri = null;

        Intent intent = new Intent(activity, IdpActivity.class);
        intent.putExtra(activity.getResources().getString(ResourceKeys.key_saml_identity_provider), idpId);
        if(loginId != null) {
            intent.putExtra(activity.getResources().getString(ResourceKeys.key_saml_login_id), loginId);
        }
        // The request code is sent both as an extra and as the startActivityForResult code.
        // onActivityResult then matches 27 or 28 to read the login code, login id and secret that
        // IdpActivity returns.
        intent.putExtra(activity.getResources().getString(ResourceKeys.key_request_type), requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts SAML login from the domain field. It shows the same blocking messages as
     * startSamlLogin, uses loginButton.isEnabled() as a busy guard even though that button is
     * hidden in SAML mode, and requires samlValidator to pass.
     */
    public final void attemptSamlLogin() {
        if(!AppConfig.getInstance().samlEnabled) {
            return;
        }

        if (!currentVersionSupported) {
            showVersionUnsupported();
            return;
        }

        if(clientConsumerBlocked) {
            showConsumerBlocked();
            return;
        }

        if (!loginButton.isEnabled()) {
            return;
        }
        if (!samlValidator.isValid()) {
            DialogUtils.showMessage(this, StringResourceIds.hash_9a7524c6a37c782081f726602357de67);
            return;
        }

        // Focus is cleared and the keyboard hidden only when the domain field holds focus. The
        // null check covers a missing input service.
        if (samlEdit.hasFocus()) {
            samlEdit.clearFocus();

            // Hide the keyboard
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(samlEdit.getWindowToken(), 0);
            }
        }

        String domain = samlEdit.getStringText();
        // The domain is stored encrypted, and the method marker is what onCreate reads to reopen
        // the screen in SAML mode next time.
        prefs.putString(".saml_domain_last_used", CipherHelper.encryptDefault(domain));
        prefs.putString(".login_method_last_used", "saml_login_method");

        // LoginActionTask with action 0 receives the typed domain and runs off the UI thread.
        new Thread(new LoginActionTask(this, domain, 0)).start();
    }

    /**
     * Resets all OTP and two-factor fields, then fills them from the error's JsonRpcError data
     * when that data is a Map. Keys that are absent leave their field at null or 0, so data left
     * over from an earlier failure never mixes with the new error. For example, data {loginId:
     * "42", type2fa: "sms"} gives otpLoginId "42" and twoFactorType 3, with secret, uri and
     * mfaSource null.
     */
    public static void handleLoginError(final LoginActivity activity, final ApiException exception) {
        activity.otpLoginId = null;
        activity.otpSecret = null;
        activity.otpUri = null;
        activity.twoFactorType = 0;
        activity.mfaSource = null;

        Object errorData = null;
        if(exception.getCause() instanceof JsonRpcError) {
            errorData = ((JsonRpcError) exception.getCause()).getData();
        }
        if(errorData != null && errorData instanceof Map) {
            Map errorMap = (Map) errorData;

            if(errorMap.get("loginId") != null) {
                activity.otpLoginId = errorMap.get("loginId").toString();
            }
            if(errorMap.get("secret") != null) {
                activity.otpSecret = errorMap.get("secret").toString();
            }
            if(errorMap.get("uri") != null) {
                activity.otpUri = errorMap.get("uri").toString();
            }
            if(errorMap.get("type2fa") != null) {
                String typeString = errorMap.get("type2fa").toString();
                // Only the exact strings "email", "sms" and "TOTP" are mapped; any other value,
                // including a different case, keeps twoFactorType at 0.
                if (typeString.equals("email")) {
                    activity.twoFactorType = 2;
                } else if (typeString.equals("sms")) {
                    activity.twoFactorType = 3;
                } else if (typeString.equals("TOTP")) {
                    activity.twoFactorType = 1;
                }
            }
            if(errorMap.get("sendTo") != null) {
                activity.mfaSource = errorMap.get("sendTo").toString();
            }
        }
    }

    /**
     * Builds the OtpActivity intent from the fields handleLoginError filled. Each optional extra
     * is added only when set, so OtpActivity can tell a missing value from an empty one.
     */
    public static void startOtpActivity(LoginActivity activity, int requestCode) {
        Intent intent = new Intent(activity, OtpActivity.class);
        intent.putExtra(activity.getResources().getString(ResourceKeys.key_request_type), requestCode);
        if(activity.otpSecret != null) {
            intent.putExtra(activity.getResources().getString(ResourceKeys.key_otp_secret), activity.otpSecret);
        }
        if(activity.otpUri != null) {
            intent.putExtra(activity.getResources().getString(ResourceKeys.key_otp_uri), activity.otpUri);
        }
        if(activity.twoFactorType != 0) {
            // twoFactorType 0 is skipped; other values are converted with EnumUtils.ordinal before
            // being sent.
            intent.putExtra(activity.getResources().getString(ResourceKeys.key_mfa_type), EnumUtils.ordinal(activity.twoFactorType));
        }
        if(activity.mfaSource != null) {
            intent.putExtra(activity.getResources().getString(ResourceKeys.key_mfa_source), activity.mfaSource);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the identity providers and login id from the error data. With no providers it posts
     * LoginRunnable action 4. With exactly one provider, and error code other than -32194, it
     * posts ChatUpdateRunnable with that provider's id and request code 27. Otherwise it posts
     * ShowListDialogRunnable with the whole list, using request code 28 when the code is -32194
     * and 27 otherwise. All UI work is posted through runOnUiThread, so this may be called from a
     * background thread.
     */
    public static void showIdentityProviderChoice(final LoginActivity activity, ApiException exception) {
        // Retrieve the identity providers
        ApiClient2 libraryClient = activity.libraryController.libraryClient;
        ArrayList<IdentityProvider> identityProviders = new ArrayList<>();
        Object errorData = null;
        if(exception.getCause() instanceof JsonRpcError) {
            errorData = ((JsonRpcError) exception.getCause()).getData();
        }
        if(errorData != null) {
            List idpList;
            // The error data can be the provider list itself or a Map holding it under "idpList".
            // Entries that parseIdentityProvider turns into null are skipped.
            if(errorData instanceof List) {
                idpList = (List) errorData;
            } else {
                Map errorMap = (Map) errorData;
                if(errorMap.get("idpList") != null) {
                    idpList = (List) errorMap.get("idpList");
                } else {
                    idpList = null;
                }
            }
            if(idpList != null) {
                for(Object item : idpList) {
                    IdentityProvider provider = libraryClient.parseIdentityProvider(item);
                    if(provider == null) {
                        continue;
                    }
                    identityProviders.add(provider);
                }
            }
        }

        // Retrieve the login_id
        String loginId = null;
        Object loginData = null;
        if(exception.getCause() instanceof JsonRpcError) {
            loginData = ((JsonRpcError) exception.getCause()).getData();
        }
        if(loginData != null && loginData instanceof Map) {
            Map errorMap = (Map) loginData;

            if(errorMap.get("loginId") != null) {
                loginId = errorMap.get("loginId").toString();
            }
        }

        // The rest of the method needs at least one provider, so an empty result is handed to
        // LoginRunnable action 4 instead.
        if(identityProviders.isEmpty()) {
            activity.runOnUiThread(new LoginRunnable(activity, 4));
        } else {
            // This error always lets the user pick from the list
            boolean alwaysShowList = exception.code == -32194;
            int requestCode = alwaysShowList ? 28 : 27;
            String message = alwaysShowList
                    ? activity.getResources().getString(StringResourceIds.hash_c276edfd3650f39df74a413bd7abb019)
                    : activity.getResources().getString(StringResourceIds.hash_c0d2d1faaa43347fbb818e02ed3ccab0);
            // Joins provider titles into the message: the first after a space, the last after the
            // joining-word resource, and the rest after commas. For titles A, B and C the message
            // gains " A, B <word> C"; for A and B it gains " A <word> B"; a single A gains " A".
            for (int x = 0; x < identityProviders.size(); x++) {
                if (x == 0) {
                    message += " " + identityProviders.get(x).getTitle();
                } else if ((x + 1) == identityProviders.size()) {
                    message += " " + activity.getResources().getString(StringResourceIds.hash_e81c4e4f2b7b93b481e13a8553c2ae1b) + " " + identityProviders.get(x).getTitle();
                } else {
                    message += ", " + identityProviders.get(x).getTitle();
                }
            }

            if (identityProviders.isEmpty()) {
                activity.runOnUiThread(new LoginActionTask(activity, message, 2));
            } else if (identityProviders.size() == 1 && !alwaysShowList) {
                String idpId = identityProviders.get(0).getIdpId();
                activity.runOnUiThread(new ChatUpdateRunnable(activity, message, idpId, loginId, requestCode));
            } else {
                activity.runOnUiThread(new ShowListDialogRunnable(activity, alwaysShowList, identityProviders, loginId, requestCode));
            }
        }
    }

    /**
     * Starts the email-only step: it checks the busy guard and email validation, hides the
     * keyboard, then disables the button and shows loading before LoginRunnable action 3 runs on a
     * new thread. The button stays disabled until something outside this method enables it again.
     */
    public static void attemptLogin(final LoginActivity activity) {
        if (!activity.loginButton.isEnabled()) {
            return;
        }
        if (!activity.emailValidator.isValid()) {
            DialogUtils.showMessage(activity, StringResourceIds.hash_fb0b00fb661278d685fddf376b8d3e47);
            return;
        }

        if (activity.emailEdit.hasFocus()) {
            activity.emailEdit.clearFocus();

            // Hide the keyboard
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(activity.emailEdit.getWindowToken(), 0);
            }
        }
        activity.loginButton.setEnabled(false);
        activity.showLoading(StringResourceIds.hash_265a098fc9e1c311a098168a3186e913);
        new Thread(new LoginRunnable(activity, 3)).start();
    }

    /**
     * Password login. Checks run in order: version support, consumer block, busy guard, valid
     * login, then a non-empty password taken from passwordValidator.text. The first failing check
     * returns, some of them after showing a message.
     */
    public static void attemptPasswordLogin(LoginActivity activity) {
        if (!activity.currentVersionSupported) {
            activity.showVersionUnsupported();
            return;
        }

        if(activity.clientConsumerBlocked) {
            activity.showConsumerBlocked();
            return;
        }

        if (!activity.loginButton.isEnabled()) return;
        if (!activity.emailValidator.isValid()) {
            DialogUtils.showMessage(activity, StringResourceIds.hash_fb0b00fb661278d685fddf376b8d3e47);
            return;
        }
        String password = activity.passwordValidator.text;
        if (password == null || password.length() == 0) {
            DialogUtils.showMessage(activity, StringResourceIds.hash_59df82380897c31565d91484867e5e87);
            return;
        }

        // Only one field can hold focus, so the keyboard is hidden for whichever of email or
        // password has it.
        if(activity.emailEdit.hasFocus()) {
            activity.emailEdit.clearFocus();

            // Hide the keyboard
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            if(inputManager != null) {
                inputManager.hideSoftInputFromWindow(activity.emailEdit.getWindowToken(), 0);
            }

        } else if(activity.passwordEdit.hasFocus()) {
            activity.passwordEdit.clearFocus();

            // Hide the keyboard
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            if(inputManager != null) {
                inputManager.hideSoftInputFromWindow(activity.passwordEdit.getWindowToken(), 0);
            }
        }
        // The button is disabled before the thread starts, so a second tap is stopped by the
        // isEnabled guard above.
        activity.loginButton.setEnabled(false);
        activity.showLoading(StringResourceIds.hash_d925f53aeda7b641529f638acf38dffa);

        // Start login
        String login = activity.emailEdit.getStringText();
        String secret = activity.passwordEdit.getStringText();
        // TaskRunnable action 7 receives the login and password read from the edit fields and runs
        // on its own thread.
        new Thread(new TaskRunnable(activity, login, secret, 7)).start();
    }

    /**
     * Posts LoginActionTask action 1 with the message after a 1000 ms delay through loginLayout.
     * It does nothing when no account was loaded or the layout is not yet bound.
     */
    public static void showDelayedMessage(LoginActivity activity, String message) {
        if (activity.account != null && activity.loginLayout != null) {
            activity.loginLayout.postDelayed(new LoginActionTask(activity, message, 1), 1000);
        }
    }

    //////////////////////////
    // Android Activity methods
    //////////////////////////

    @Override
    public final int getThemeColorIndex() {
        // Returns the resolved color value of the list background resource.
        return TextUtil.getColorCompat(getResources(), ColorResources.list_background);
    }

    @Override
    public final void onDestroy() {
        // The loading panel is attached to this activity's layout, so it is dismissed before the
        // activity is torn down.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_login);

        // -1 marks "no mode yet" until the extras and preferences below choose one.
        mode = -1;

        minimumKeyboardHeight = getResources().getDimensionPixelSize(DimenIds.minimum_keyboard_height);
        loginLayout = (RelativeLayout) findViewById(IdRes.login_layout);
        ViewTreeObserver viewTreeObserver = loginLayout.getViewTreeObserver();
        if(viewTreeObserver != null) {
            // A global layout listener on the root layout receives every layout pass of this
            // screen.
            viewTreeObserver.addOnGlobalLayoutListener(new LoginLayoutListener(this));
        }

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int maxWidth = getResources().getDimensionPixelSize(DimenIds.list_max_width);
        // The form width is capped at the smaller of the list maximum and the screen width. For
        // example, a 600 px maximum on a 480 px screen gives 480.
        maxWidth = Math.min(maxWidth, screenWidth);
        LinearLayout loginContainer = (LinearLayout) findViewById(IdRes.login_container_layout);
        loginContainer.getLayoutParams().width = maxWidth;

        // Initialize login layout components
        dontHaveAccountLabel = (CustomTextView) findViewById(IdRes.login_dont_have_account);
        if(AppConfig.getInstance().registrationEnabled) {
            dontHaveAccountLabel.setOnClickListener(new LoginClickListener(this, 2));
            String noAccountMessage = getResources().getString(StringResourceIds.hash_f82510ffe2d26552d306f6c4f79a5bb2);
            String signUpMessage = getResources().getString(StringResourceIds.hash_d9776f0775997b2e698c6975420b5c5d);
            String combinedMessage = noAccountMessage + " " + signUpMessage;
            int linkColor = ColorUtils.getColor(ThemeColor.LINK);
            // The link span covers the last part of the combined text. With a 12-character first
            // part and a 7-character second part, the length is 20 and the colored range is 13 to
            // 20. The range is computed before the text is uppercased and is applied to the
            // uppercased copy.
            int linkStart = combinedMessage.length() -signUpMessage.length();
            int linkEnd = combinedMessage.length();
            CharSequence spannable = TextUtil.createColoredSpannable(combinedMessage.toUpperCase(), linkColor, linkStart, linkEnd);
            dontHaveAccountLabel.setText(spannable);

        } else {
            dontHaveAccountLabel.setVisibility(View.GONE);
        }
        backLabel = (CustomTextView) findViewById(IdRes.login_back);
        backLabel.setTextColor(ColorUtils.getColor(ThemeColor.LINK));
        // LoginClickListener action codes used on this screen: 0 login button, 1 provider item, 2
        // register, 3 back, 4 alternative sign-in, 5 forgot password, 6 SAML open button.
        backLabel.setOnClickListener(new LoginClickListener(this, 3));
        alternativeSignInLabel = (CustomTextView) findViewById(IdRes.login_alternative_sign_in);
        if(AppConfig.getInstance().samlEnabled) {
            alternativeSignInLabel.setTextColor(ColorUtils.getColor(ThemeColor.LINK));
            alternativeSignInLabel.setOnClickListener(new LoginClickListener(this, 4));
        } else {
            alternativeSignInLabel.setVisibility(View.GONE);
        }

        // Initialize logo layout components
        logoImage = (ImageView) findViewById(IdRes.login_logo);

        // Initialize warning layout components
        warningLayout = (RelativeLayout) findViewById(IdRes.login_warning_layout);
        warningText = (CustomTextView) findViewById(IdRes.login_warning_text);
        warningDivider = (View) findViewById(IdRes.login_warning_divider);

        // Initialize email layout components
        emailLayout = (RelativeLayout) findViewById(IdRes.login_email_layout);
        emailLabel = (CustomTextView) findViewById(IdRes.login_email_label);
        emailEdit = (CustomEditText) findViewById(IdRes.login_email_edit);
        // EditorActionListener codes 0, 1 and 2 tell the email, password and SAML fields apart for
        // the keyboard action key.
        emailEdit.setOnEditorActionListener(new EditorActionListener(this, 0));
        emailValidator = (EditTextValidator) findViewById(IdRes.login_email_validator);
        emailValidator.setType(InputFieldType.TEXT);
        emailValidator.setEditText(emailEdit);

        // Initialize password layout components
        passwordLayout = (RelativeLayout) findViewById(IdRes.login_password_layout);
        passwordEdit = (CustomEditText) findViewById(IdRes.login_password_edit);
        passwordEdit.setOnEditorActionListener(new EditorActionListener(this, 1));
        passwordValidator = (EditTextValidator) findViewById(IdRes.login_password_validator);
        passwordValidator.setType(InputFieldType.PASSWORD);
        passwordValidator.setEditText(passwordEdit);
        forgotPasswordLabel = (CustomTextView) findViewById(IdRes.login_forgot_password_label);
        forgotPasswordLabel.setTextColor(ColorUtils.getColor(ThemeColor.LINK));
        forgotPasswordLabel.setOnClickListener(new LoginClickListener(this, 5));

        samlLayout = (RelativeLayout) findViewById(IdRes.login_saml_layout);
        samlLabel = (CustomTextView) findViewById(IdRes.login_saml_label);
        samlEdit = (RoundedInputField) findViewById(IdRes.login_saml_edit);
        samlEdit.setHint(StringResourceIds.hash_6665a8e0e205d13b4b2d514b32a4457f);
        // No suggestions are offered for domain input, and the action key shows "Go". Editor code
        // 2 routes that key back to this activity.
        samlEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        samlEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
        samlEdit.setOnEditorActionListener(new EditorActionListener(this, 2));
        samlValidator = (EditTextValidator) findViewById(IdRes.login_saml_validator);
        samlValidator.setType(InputFieldType.TEXT);
        samlEdit.setValidator(samlValidator);
        samlOpenButton = (RoundedButton) findViewById(IdRes.login_saml_open_button);
        samlOpenButton.setOnClickListener(new LoginClickListener(this, 6));

        // Initialize button layout components
        loginButton = (RoundedButton) findViewById(IdRes.login_login_button);
        loginButton.setColor(ColorUtils.getColor(ThemeColor.BUTTON));
        loginButton.setOnClickListener(new LoginClickListener(this, 0));

        identityProviderAdapter = new IdentityProviderAdapter(this);
        // Card layout and the item background are set before any provider is added, so each item
        // is drawn with them.
        identityProviderAdapter.useCardLayout = true;
        identityProviderAdapter.notifyDataSetChanged();
        identityProviderAdapter.itemBackgroundRes = DrawableIds.white_button;
        identityProviderAdapter.notifyDataSetChanged();
        identityProviderAdapter.itemClickListener = new LoginClickListener(this, 1);

        samlDivider = (View) findViewById(IdRes.login_saml_divider);
        samlGrid = (CustomListView) findViewById(IdRes.login_saml_grid);
        // Scrolling is turned off so the list lays out inside the login form.
        samlGrid.setScrollingEnabled(false);
        samlGrid.setAdapter(identityProviderAdapter);
        DatabaseManager database = libraryController.database;
        ArrayList list;
        // Providers cached in the local database are shown at once, before the background
        // retrieval in onResume finishes. A database error is replaced by the list that
        // StringUtils.emptyListOnError returns.
        try {
            list = database.getIdentityProviderBox().getAll();
        } catch (DbException e) {
            list = StringUtils.emptyListOnError(database, e);
        }
        for(IdentityProvider provider : (ArrayList<IdentityProvider>) list) {
            // Only providers flagged to show on login are put on the grid.
            if(provider.isShowOnLogin()) {
                identityProviderAdapter.addProvider(provider);
            }
        }

        versionText = (CustomTextView) findViewById(IdRes.login_version);
        versionText.setText("v2.9.3");

        // Flags, ids and mode are restored under the same keys that onSaveInstanceState writes.
        Bundle extras = getSavedExtras();
        identityProvidersRetrieved = extras.getBoolean(getResources().getString(ResourceKeys.key_retrieved_identity_providers), false);
        versionSupportChecked = extras.getBoolean(getResources().getString(ResourceKeys.key_version_support_checked), false);
        currentVersionSupported = extras.getBoolean(getResources().getString(ResourceKeys.key_current_version_supported), true);
        clientConsumerBlocked = extras.getBoolean(getResources().getString(ResourceKeys.key_client_consumer_blocked), false);

        accountId = extras.getLong(getResources().getString(ResourceKeys.key_account_id), -1L);
        mode = extras.getInt(getResources().getString(ResourceKeys.key_mode), -1);
        requestType = extras.getInt(getResources().getString(ResourceKeys.key_request_type, Integer.valueOf(-1)));

        // An email passed in the extras wins. Otherwise the last used login is decrypted from
        // preferences and, when a login domain is stored, prefixed with it.
        String email = extras.getString(getResources().getString(ResourceKeys.key_email_address));
        if(email != null) {
            emailEdit.setText(email);

        } else {
            email = prefs.getString(".email_last_used", "");
            email = CipherHelper.decryptDefault(email);

            if (!email.isEmpty()) {

                String domain = prefs.getString(".login_domain", "");
                domain = CipherHelper.decryptDefault(domain);

                // Prefix the domain when one is set and the value is no email address or phone number
                if (!domain.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches() &&
                        !Patterns.PHONE.matcher(email).matches()) {
                    email = domain + "\\" + email;
                }

                emailEdit.setText(email);
            }
        }

        otpLoginId = extras.getString(getResources().getString(ResourceKeys.key_otp_login_id));
        otpSecret = extras.getString(getResources().getString(ResourceKeys.key_otp_secret));
        otpUri = extras.getString(getResources().getString(ResourceKeys.key_otp_uri));

        String domain = extras.getString(getResources().getString(ResourceKeys.key_saml_domain));
        if(domain != null) {
            samlEdit.setText(domain);
        } else {
            // The stored domain is loaded only when the field is empty, so text already in the
            // field is not overwritten.
            CharSequence currentText = samlEdit.editText.getText();
            if(currentText != null && currentText.length() == 0) {
                domain = prefs.getString(".saml_domain_last_used", "");
                domain = CipherHelper.decryptDefault(domain);

                if (!domain.isEmpty()) {
                    samlEdit.setText(domain);
                }
            }
        }

        // Handle redirect intent
        if(savedInstanceState == null) {
            final Intent intent = getIntent();
            if (intent != null) {
                onNewIntent(intent);
            }
        }

        // The account is loaded only after onNewIntent has run, so a redirect handled above lays
        // out the screen without it.
        if(accountId != -1L) {
            account = DatabaseManager.getInstance().getAccount(accountId);
        }

        Preferences.setup(this, true);

        // With no mode given, the screen opens in SAML mode only when SAML was the last method
        // used and is still enabled; otherwise it opens in password mode.
        if(mode == -1) {
            if (prefs.getString(".login_method_last_used", "")
                    .equals("saml_login_method") && AppConfig.getInstance().samlEnabled) {
                setMode(1);
            } else {
                setMode(0);
            }
        } else {
            setMode(mode);
        }
    }

    /**
     * Background checks run only with a network connection. The version check and provider
     * retrieval each start once, until their flags are set, and the two dialogs shown here are
     * mutually exclusive on each resume.
     */
    @Override
    public final void onResume() {
        super.onResume();

        showNeedToUpdateMessages();

        if(MediaUtils.isNetworkAvailable(this)) {
            // LoginRunnable action 0 is started while the version has not been checked. After the
            // check, an unsupported version shows its message and a supported one may show the
            // video notice.
            if(!versionSupportChecked) {
                new Thread(new LoginRunnable(this, 0)).start();

            } else if(!currentVersionSupported) {
                showVersionUnsupported();

            } else {
                showVideoUnsupportedDialog();
            }

            if(!identityProvidersRetrieved) {
                new Thread(new LoginRunnable(this, 1)).start();
            }
        }
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back first closes pendingDialog, then returns from mode 1 or 2 to password mode. Request
        // type 35 keeps the current mode, and back then goes to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {

            if(pendingDialog != null && pendingDialog.isShowing()) {
                pendingDialog.dismiss();
                return true;
            }

            if(mode != 0 && requestType != 35) {
                setMode(0);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A redirect suffix of exactly three slash-separated parts starting with "saml" and "login"
     * supplies a login id. For example, "saml/login/abc" gives "abc" and starts SAML login with
     * it. Any other suffix, such as "saml/login/" which splits into two parts, gives an empty id
     * and nothing happens.
     */
    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        String loginId = null;

        final Bundle extras = intent.getExtras();
        if(extras != null) {
            String suffix = extras.getString(getResources().getString(ResourceKeys.key_redirect_url_suffix));
            if (suffix != null && !suffix.isEmpty()) {
                String[] keys;
                if (!suffix.isEmpty() && (keys = suffix.split("/")).length == 3 &&
                        keys[0].equals("saml") && keys[1].equals("login")) {
                    loginId = keys[2];
                } else {
                    loginId = "";
                }
            }
        }

        // The id is placed in the domain field because attemptSamlLogin reads its input from
        // there.
        if(loginId != null && !loginId.isEmpty()) {
            samlEdit.setText(loginId);

            setMode(1);
            attemptSamlLogin();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save state to outState if needed
        outState.putLong(getResources().getString(ResourceKeys.key_account_id), accountId);
        outState.putInt(getResources().getString(ResourceKeys.key_mode), mode);
        outState.putInt(getResources().getString(ResourceKeys.key_request_type), requestType);
        // OTP values are saved only when non-empty, so onCreate reads them back as null in that
        // case.
        if(otpLoginId != null && !otpLoginId.isEmpty()) {
            outState.putString(getResources().getString(ResourceKeys.key_otp_login_id), otpLoginId);
        }
        if(otpSecret != null && !otpSecret.isEmpty()) {
            outState.putString(getResources().getString(ResourceKeys.key_otp_secret), otpSecret);
        }
        if(otpUri != null && !otpUri.isEmpty()) {
            outState.putString(getResources().getString(ResourceKeys.key_otp_uri), otpUri);
        }
        outState.putBoolean(getResources().getString(ResourceKeys.key_retrieved_identity_providers), identityProvidersRetrieved);
        outState.putBoolean(getResources().getString(ResourceKeys.key_version_support_checked), versionSupportChecked);
        outState.putBoolean(getResources().getString(ResourceKeys.key_current_version_supported), currentVersionSupported);
        outState.putBoolean(getResources().getString(ResourceKeys.key_client_consumer_blocked), clientConsumerBlocked);
        // Field text is saved so onCreate restores it ahead of the values stored in preferences.
        outState.putString(getResources().getString(ResourceKeys.key_email_address), emailEdit.getStringText());
        outState.putString(getResources().getString(ResourceKeys.key_saml_domain), samlEdit.getStringText());
    }

    @Override
    public final void onActivityResult(int resultCode, int responseCode, Intent data) {
        super.onActivityResult(resultCode, responseCode, data);
        if(resultCode == 27 || resultCode == 28) {
            if (responseCode == Activity.RESULT_OK) {

                if (data == null) return;

                String domain = data.getStringExtra(getResources().getString(ResourceKeys.key_login_code));
                String loginId = data.getStringExtra(getResources().getString(ResourceKeys.key_saml_login_id));
                String secret = data.getStringExtra(getResources().getString(ResourceKeys.key_saml_secret));

                // Check if data is not empty or null
                if (domain == null || loginId == null || secret == null ||
                        domain.isEmpty() || loginId.isEmpty() || secret.isEmpty()) return;

                showLoading(StringResourceIds.hash_59e460c8ed8cec8d34adc51b264cb8e6);
                new Thread(new TaskRunner(this, loginId, domain, secret, 6)).start();
            }
        } else if(resultCode == 31 || resultCode == 32) {
            if (responseCode == Activity.RESULT_OK) {

                if (data == null) return;

                String token = data.getStringExtra(getResources().getString(ResourceKeys.key_otp_token));
                if(token == null || token.isEmpty()) return;

                // The OTP token is checked against the same guards as password login, and a
                // missing otpLoginId shows a message. The request code goes to TokenTask with
                // action 4.
                if (!currentVersionSupported) {
                    showVersionUnsupported();
                    return;
                }

                if (!loginButton.isEnabled()) return;
                if (otpLoginId == null || otpLoginId.isEmpty()) {
                    DialogUtils.showMessage(this, StringResourceIds.hash_50977be49375b70c0a138b609744660f);
                    return;
                }
                if (token.isEmpty()) {
                    DialogUtils.showMessage(this, StringResourceIds.hash_50977be49375b70c0a138b609744660f);
                    return;
                }

                loginButton.setEnabled(false);
                showLoading(StringResourceIds.hash_d925f53aeda7b641529f638acf38dffa);
                new Thread(new TokenTask(resultCode, 4, this, token)).start();
            }
        } else if(resultCode == 30) {
            if (responseCode == Activity.RESULT_OK) {

                if (data == null) return;

                String email = data.getStringExtra(getResources().getString(ResourceKeys.key_email_address));
                if (email != null && !email.isEmpty()) {
                    emailEdit.setText(email);
                }
            }
        } else if(resultCode == 37) {
            if (responseCode == Activity.RESULT_OK) {

                if (data == null) return;

                // After a new password is reported, LoginRunnable action 2 is posted after a 500
                // ms delay through loginLayout.
                if (data.getBooleanExtra(getResources().getString(ResourceKeys.key_new_password), false)) {
                    if (loginLayout != null) {
                        loginLayout.postDelayed(new LoginRunnable(this, 2), 500);
                    }
                }
            }
        }
    }
}
