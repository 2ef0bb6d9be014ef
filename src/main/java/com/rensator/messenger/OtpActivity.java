/*
 * Shows a one-time-password screen that either enrols a new token, by showing a QR code and the
 * secret, or only asks for a code. onCreate reads its inputs from getSavedExtras under the same
 * keys that onSaveInstanceState writes, so a recreated screen keeps its mode, secret, URI, typed
 * token and MFA details. It then builds the views for the requested mode. The static submitToken
 * is called with the activity, checks the field through its validator and hands the token back to
 * the caller as the activity result. The QR bitmap is held statically across instances and is
 * freed in onDestroy only when the screen is really finishing.
 */
package com.rensator.messenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.CustomEditText;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.EditTextValidator;
import com.rensator.messenger.components.RoundedButton;

import enums.EnumUtils;

import theme.ThemeColor;

import colors.ColorUtils;

import app.ui.OtpClickListener;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.EditorActionListener;
import app.ui.ResourceKeys;
import t1.BaseActivity;

import app.text.TextUtil;

import app.ui2.InputFieldType;

import app.dialog.DialogUtils;

public class OtpActivity extends BaseActivity
{
    /**
     * Chooses the layout mode in onCreate: 31 shows the enrolment controls, 32 hides them, and any
     * other value, including the -1 default for a missing key, closes the screen.
     */
    public int requestType;
    public String secret;
    public String otpUri;
    /**
     * Stays 0 when no MFA type was passed or its number falls outside the values array; 0 selects
     * the default prompt and is not written back on save.
     */
    public int mfaType;
    public String mfaSource;

    /**
     * Static, so one bitmap is shared by every instance and outlives a single activity; mode 31
     * replaces it in onCreate.
     */
    public static Bitmap qrCodeBitmap;

    public CustomEditText tokenEdit;
    public EditTextValidator tokenValidator;

    public CustomTextView enterManuallyText;
    public CustomTextView secretText;

    @Override
    public final int getThemeColorIndex()
    {
        return TextUtil.getColorCompat(getResources(), ColorResources.activity_background);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_otp);

        Bundle bundle = getSavedExtras();

        requestType = bundle.getInt(getResources().getString(ResourceKeys.key_request_type), -1);
        secret = bundle.getString(getResources().getString(ResourceKeys.key_otp_secret));
        otpUri = bundle.getString(getResources().getString(ResourceKeys.key_otp_uri));
        String token = bundle.getString(getResources().getString(ResourceKeys.key_otp_token));
        int mfaTypeNr = bundle.getInt(getResources().getString(ResourceKeys.key_mfa_type), -1);
        if(mfaTypeNr != -1)
        {
            // An out-of-range number is swallowed, which leaves mfaType at 0.
            try
            {
                mfaType = EnumUtils.values(3)[mfaTypeNr];
            }
            catch (IndexOutOfBoundsException ignored) { }
        }
        mfaSource = bundle.getString(getResources().getString(ResourceKeys.key_mfa_source));

        // Set width of scroll content container
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int maxWidth = getResources().getDimensionPixelSize(DimenIds.list_max_width);
        // Caps the content width: a 1440 px screen with a 600 px maximum gives 600, and a 480 px
        // screen gives 480.
        int activityWidth = Math.min(maxWidth, screenWidth);
        RelativeLayout scrollContentContainer = findViewById(IdRes.otp_scroll_container);
        ViewGroup.LayoutParams layoutParams = scrollContentContainer.getLayoutParams();
        // The params object is edited in place during onCreate, before the first layout pass, so
        // the view is first measured at this width.
        layoutParams.width = activityWidth;

        CustomTextView addTokenText = findViewById(IdRes.otp_add_token_text);
        RoundedButton addTokenButton = findViewById(IdRes.otp_add_token_button);
        ImageView qrCode = findViewById(IdRes.otp_qr_code);
        CustomTextView cantScanQrCodeText = findViewById(IdRes.otp_cant_scan_barcode);
        enterManuallyText = findViewById(IdRes.otp_enter_manually);
        secretText = findViewById(IdRes.otp_secret);
        CustomTextView enterTokenText = findViewById(IdRes.otp_enter_token_text);

        String enterTokenString;
        // Types 2 and 3 have their own prompt strings; 0 or any other value uses the third one.
        if(mfaType == 2)
            enterTokenString = getResources().getString(StringResourceIds.hash_1432532b516f016b5f3ea6c89135905b);
        else if(mfaType == 3)
            enterTokenString = getResources().getString(StringResourceIds.hash_fa302e6b90008957770c4b03402a4d83);
        else
            enterTokenString = getResources().getString(StringResourceIds.hash_9d3484ccae998abdced5d02b61ddfd41);

        // The placeholder is only filled when a source was passed; without one the string is shown
        // as stored.
        if(mfaSource != null)
            enterTokenString = enterTokenString.replace("%%source%%", mfaSource);

        enterTokenText.setText(enterTokenString);

        tokenEdit = findViewById(IdRes.otp_token_edit);
        tokenEdit.setOnEditorActionListener(new EditorActionListener(this, 3));
        tokenValidator = findViewById(IdRes.otp_token_validator);
        tokenValidator.setType(InputFieldType.OTP_TOKEN);
        // Binding the validator to this field is what lets submitToken call isValid on the typed
        // token as an OTP_TOKEN input.
        tokenValidator.setEditText(tokenEdit);

        RoundedButton validateButton = findViewById(IdRes.otp_validate_button);
        validateButton.setColor(ColorUtils.getThemeColor(ThemeColor.BUTTON));
        validateButton.setText(StringResourceIds.hash_1259e9ef4d87e10bb93a6a93a3631fc9);
        validateButton.setOnClickListener(new OtpClickListener(this, 0));

        // Puts back a token typed before recreation, since onSaveInstanceState saves the field
        // text every time.
        if(token != null)
            tokenEdit.setText(token);

        // Mode switch: any request type other than 31 or 32 finishes the screen from onCreate
        // without setting a result, so the caller gets RESULT_CANCELED.
        if(requestType == 31)
        {
            // Add OTP token
            addTokenButton.setColor(ColorUtils.getThemeColor(ThemeColor.BUTTON));
            addTokenButton.setText(StringResourceIds.hash_9af72537d925add8a0f5bf55191239e5);
            addTokenButton.setOnClickListener(new OtpClickListener(this, 3));

            // Show qr code
            String uri = otpUri;
            int size = getResources().getDimensionPixelSize(DimenIds.login_activity_qr_code_size);
            // The URI is encoded at the size from the dimension resource; if createQrBitmap
            // returns null, the image view keeps what the layout gave it.
            qrCodeBitmap = TextUtil.createQrBitmap(size, uri);
            if(qrCodeBitmap != null)
                qrCode.setImageBitmap(qrCodeBitmap);

            cantScanQrCodeText.setOnClickListener(new OtpClickListener(this, 1));

            secretText.setTextColor(ColorUtils.getThemeColor(ThemeColor.LINK));
            // Without a secret the view keeps its layout text but still receives the link color
            // and the click listener.
            if(secret != null)
                secretText.setText(secret);

            secretText.setOnClickListener(new OtpClickListener(this, 2));
        }
        else if(requestType == 32)
        {
            // Token entry only, hide everything for adding a token
            addTokenText.setVisibility(View.GONE);
            addTokenButton.setVisibility(View.GONE);
            // In entry-only mode the QR slot shows the large logo instead of a code.
            qrCode.setImageResource(DrawableIds.logo_big);
            cantScanQrCodeText.setVisibility(View.GONE);
            enterManuallyText.setVisibility(View.GONE);
            secretText.setVisibility(View.GONE);
        }
        else
        {
            // No valid action
            finish();
        }
    }

    @Override
    public final void onDestroy()
    {
        // isFinishing is false when the activity is destroyed for recreation, so the shared bitmap
        // is kept then; after recycling it is nulled so no later check uses the recycled bitmap.
        if(isFinishing() && qrCodeBitmap != null)
        {
            qrCodeBitmap.recycle();
            qrCodeBitmap = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putInt(getResources().getString(ResourceKeys.key_request_type), requestType);
        if(secret != null)
            outState.putString(getResources().getString(ResourceKeys.key_otp_secret), secret);
        if(otpUri != null)
            outState.putString(getResources().getString(ResourceKeys.key_otp_uri), otpUri);
        // Saved even when empty, so onCreate gets back a non-null string and refills the field.
        outState.putString(getResources().getString(ResourceKeys.key_otp_token), tokenEdit.getStringText());
        // Stored as its ordinal, which onCreate turns back by indexing EnumUtils.values(3); 0 is
        // left out, so the read falls back to -1.
        if(mfaType != 0)
            outState.putInt(getResources().getString(ResourceKeys.key_mfa_type), EnumUtils.ordinal(mfaType));
        if(mfaSource != null)
            outState.putString(getResources().getString(ResourceKeys.key_mfa_source), mfaSource);
    }

    /**
     * Static entry point for the validate action, so it takes the activity explicitly. An invalid
     * token shows a message dialog and keeps the screen open; a valid one is returned under the
     * key_otp_token key with RESULT_OK, and the screen finishes.
     */
    public static void submitToken(final OtpActivity activity)
    {
        if(!activity.tokenValidator.isValid())
            DialogUtils.showMessage(activity, StringResourceIds.hash_3f764ce41f9d6335fff997c9c3db1909, false, true);

        else
        {
            String token = activity.tokenEdit.getStringText();

            Intent intent = new Intent();
            intent.putExtra(activity.getResources().getString(ResourceKeys.key_otp_token), token);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
