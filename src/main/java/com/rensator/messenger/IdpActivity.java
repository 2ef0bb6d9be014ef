/*
 * Runs a SAML single sign-on step and hands a login code back to the activity that started it.
 * onCreate reads the identity provider, login id, secret and numeric ids from the saved extras,
 * and onSaveInstanceState writes them back under the same keys. onResume decides what happens
 * next: an existing secret shows a success message and finishes. Otherwise a UiActionTask is
 * started on a new thread, but only when SAML is enabled and a provider is named. A login code can
 * arrive as a redirect through onNewIntent or as a result through onActivityResult. Both paths
 * return the code with the login id and secret as RESULT_OK.
 */
package com.rensator.messenger;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.rensator.android.library.components.ProgressCircle;
import com.rensator.android.library.StringResourceIds;

import app.config.AppConfig;

import t1.BaseActivity;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;
import app.ui.UiActionTask;

import app.text.TextUtil;

import app.dialog.DialogUtils;

public class IdpActivity extends BaseActivity {

    public String samlIdentityProvider, samlLoginId, samlSecret;
    /**
     * -1 means no account id was passed; onSaveInstanceState leaves the key out then.
     */
    public long accountId;
    /**
     * -1 means no message id was passed; onNewIntent adds it to the result only when it is set.
     */
    public long messageId;
    /**
     * -1 means no request type was passed; onSaveInstanceState leaves the key out then.
     */
    public int requestType;
    public String loginCode;

    @Override
    public final int getThemeColorIndex() {
        return TextUtil.getColorCompat(getResources(), ColorResources.activity_background);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or empty result ends the screen without setResult, so the caller receives
        // Android's default RESULT_CANCELED.
        if(resultCode != Activity.RESULT_OK || data == null) {
            finish();
            return;
        }

        String loginCode = data.getStringExtra(getResources().getString(ResourceKeys.key_login_code));
        // An empty code is handled the same as a missing one.
        if(loginCode == null || loginCode.isEmpty()) {
            finish();
            return;
        }

        Intent result = new Intent();
        result.putExtra(getResources().getString(ResourceKeys.key_login_code), loginCode);
        result.putExtra(getResources().getString(ResourceKeys.key_saml_login_id), samlLoginId);
        result.putExtra(getResources().getString(ResourceKeys.key_saml_secret), samlSecret);
        setResult(Activity.RESULT_OK, result);

        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_idp);

        Bundle extras = getSavedExtras();

        samlIdentityProvider =
                extras.getString(getResources().getString(ResourceKeys.key_saml_identity_provider));

        samlLoginId =
                extras.getString(getResources().getString(ResourceKeys.key_saml_login_id));

        samlSecret =
                extras.getString(getResources().getString(ResourceKeys.key_saml_secret));

        accountId =
                extras.getLong(getResources().getString(ResourceKeys.key_account_id), -1L);

        messageId =
                extras.getLong(getResources().getString(ResourceKeys.key_message_id), -1L);

        requestType =
                extras.getInt(getResources().getString(ResourceKeys.key_request_type), -1);

        ProgressCircle progressCircle = (ProgressCircle) findViewById(IdRes.idp_progress_circle);
        progressCircle.setMaximumSize(getResources().getDimensionPixelSize(DimenIds.progress_panel_progress_size));
        progressCircle.setDrawOffColor(false);
        progressCircle.setIndeterminate(true);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent == null) return;
        Uri data = intent.getData();
        if(data == null) return;

        // Handling needs an intent with a data URI and a non-empty redirect path; without them the
        // method returns without finishing, so the screen keeps waiting.
        String path = TextUtil.getRedirectPath(this, intent);
        if(path.isEmpty()) return;

        String loginCode = "";

        if(!path.isEmpty()) {
            // Example: "msrv/android/success/?logincode=abc" splits into four parts and yields
            // "abc". A path with a leading slash splits into five parts, the first one empty, and
            // does not match.
            String[] args = path.split("/");
            if(args.length == 4 && args[0].equals("msrv") && args[1].equals("android") && args[2].equals("success")) {
                loginCode = args[3].replace("?logincode=", "");
            }
        }

        // A redirect that does not match leaves the activity open.
        if(loginCode.isEmpty()) {
            return;
        }

        Intent result = new Intent();
        result.putExtra(getResources().getString(ResourceKeys.key_login_code), loginCode);
        result.putExtra(getResources().getString(ResourceKeys.key_saml_login_id), samlLoginId);
        result.putExtra(getResources().getString(ResourceKeys.key_saml_secret), samlSecret);
        // The message id goes back only when one was passed in, so the -1 sentinel never reaches
        // the caller.
        if(messageId != -1L) {
            result.putExtra(getResources().getString(ResourceKeys.key_message_id), messageId);
        }
        setResult(Activity.RESULT_OK, result);

        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();

        UiActionTask uiActionTask;

        // A SAML secret is already available
        if(samlSecret != null) {
            DialogUtils.showMessage(this, StringResourceIds.key_saml_login_success, false, true);
            finish();

        // Start the Single Sign-On login on a background thread
        } else if(AppConfig.getInstance().samlEnabled) {
            // A missing or empty provider leaves nothing to sign on against, so the screen closes.
            if(samlIdentityProvider == null) {
                finish();

            } else if(samlIdentityProvider.isEmpty()) {
                finish();

            } else {
                // The task runs off the UI thread, on a fresh Thread each time a resume reaches
                // this branch.
                uiActionTask = new UiActionTask(this, 15);

                final Thread samlThread = new Thread(uiActionTask);
                samlThread.start();
            }

        } else {
            finish();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The provider is written even when null. The other values are written only when set, so a
        // null or -1 value leaves its key out and the -1 defaults in onCreate cover the gap.
        outState.putString(
                getResources().getString(ResourceKeys.key_saml_identity_provider), samlIdentityProvider);

        if(samlLoginId != null) {
            outState.putString(
                    getResources().getString(ResourceKeys.key_saml_login_id), samlLoginId);
        }

        if(samlSecret != null) {
            outState.putString(
                    getResources().getString(ResourceKeys.key_saml_secret), samlSecret);
        }

        if(accountId != -1L) {
            outState.putLong(
                    getResources().getString(ResourceKeys.key_account_id), accountId);
        }

        if(messageId != -1L) {
            outState.putLong(
                    getResources().getString(ResourceKeys.key_message_id), messageId);
        }

        if(requestType != -1) {
            outState.putInt(
                    getResources().getString(ResourceKeys.key_request_type), requestType);
        }
    }
}
