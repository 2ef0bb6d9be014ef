/*
 * Runs a four-digit PIN keypad that either unlocks the app or sets a new PIN, optionally with
 * fingerprint unlock. onCreate restores entry state from getSavedExtras, wires the ten digit rings
 * and the erase control to listeners, and registers this activity and a theme listener on the
 * message bus; onDestroy removes both. Static fields carry state between instances: whether a
 * screen is visible, whether a new unlock screen may close itself, the fingerprint grant and the
 * time of the last unlock. The flows end in savePin or completeUnlock, which write preferences,
 * set requirePinAgain and finish.
 */
package com.rensator.messenger;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rensator.android.library.messages.PermissionMessage;
import com.rensator.android.library.messages.ThemeUpdateMessage;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.PinEntryView;
import com.rensator.messenger.components.RingLayout;

import enums.EnumUtils;

import theme.ThemeColor;

import app.emoji.MessageBus;

import types.PermissionRequestType;

import colors.ColorUtils;

import strings.TextBuilder;

import app.media.CipherHelper;
import app.media.MediaUtils;

import app.ui.PinThemeListener;
import app.ui.PinActionRunnable;
import app.ui.DismissHandler;
import app.ui.ActivityClickListener;
import app.ui.ColorResources;
import app.ui.DrawableIds;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;
import t1.BaseActivity;
import app.ui.FinishClickListener;

import app.text.TextUtil;

import app.ui2.FingerprintPopup;

import com.squareup.picasso.Picasso;

import com.rensator.android.library.StringResourceIds;

/**
 * PIN screen. requestType is one of 18, 19, 20 or 21, and any other value becomes 18. Only 18
 * unlocks through restartApp(false) and is kept on screen by back; 19, 20 and 21 return RESULT_OK to
 * the caller. Type 19 also suppresses the automatic fingerprint prompt.
 */
public class PinActivity extends BaseActivity implements PermissionMessage.PermissionListener
{
    /**
     * Set true in onCreate and false in onDestroy; with two instances alive, the first one
     * destroyed clears it for both.
     */
    public static boolean isVisible = false;
    /**
     * Set by savePin, completeUnlock and back-key exits. Together with isRecentlyAuthenticated it
     * lets a type-18 screen close itself within a minute of an unlock; onCreate clears it in every
     * other case.
     */
    public static boolean requirePinAgain;
    /**
     * Set only when a fingerprint permission grant arrives and never reset in this class;
     * showFingerprintPopup does nothing until it is true.
     */
    public static boolean fingerprintGranted = false;
    /**
     * Epoch milliseconds of the last completeUnlock; its initial 0 never counts as recent.
     */
    public static long lastAuthTime;

    /**
     * Digits entered so far; its length sets how many slots the entry view shows filled.
     */
    public String pinCode;
    /**
     * savePin stores firstPin when fingerprint setup is refused or unavailable; in type 19,
     * whether secondPin is empty picks the prompt.
     */
    public String firstPin;
    public String secondPin;

    public int requestType;
    public boolean allowedToExit;
    /**
     * Read with a -1 default and only saved again when it differs from -1.
     */
    public long chatId;

    public boolean isResumed;

    public PinThemeListener themeListener;

    public RelativeLayout pinLayout;

    public PinEntryView pinEntryView;

    public CustomTextView numberOneText;
    public CustomTextView numberTwoText;
    public CustomTextView numberThreeText;
    public CustomTextView numberFourText;
    public CustomTextView numberFiveText;
    public CustomTextView numberSixText;
    public CustomTextView numberSevenText;
    public CustomTextView numberEightText;
    public CustomTextView numberNineText;
    public CustomTextView numberZeroText;

    public CustomTextView abcText;
    public CustomTextView defText;
    public CustomTextView ghiText;
    public CustomTextView jklText;
    public CustomTextView mnoText;
    public CustomTextView pqrsText;
    public CustomTextView tuvText;
    public CustomTextView wxyzText;

    public CustomTextView eraseText;

    public CustomTextView messageText;
    public int failedAttempts;

    public FingerprintPopup fingerprintPopup;
    public DismissHandler popupDismissListener;

    @Override
    public final int getThemeColorIndex()
    {
        return TextUtil.getColorCompat(getResources(), ColorResources.activity_background);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_pin);

        final Bundle args = getSavedExtras();
        // The "" defaults keep the three PIN strings non-null, so the length and isEmpty calls
        // below cannot fail on a missing key.
        pinCode = args.getString(getResources().getString(ResourceKeys.key_pin_code), "");
        firstPin = args.getString(getResources().getString(ResourceKeys.key_pin_choose_first), "");
        secondPin = args.getString(getResources().getString(ResourceKeys.key_pin_choose_second), "");

        // A missing key or an index outside typeValues leaves requestType at 0, which the check
        // further down turns into 18.
        int typeNr = args.getInt(getResources().getString(ResourceKeys.key_request_type), -1);
        if(typeNr != -1)
        {
            try
            {
                requestType = TextBuilder.typeValues()[typeNr];
            }
            catch (IndexOutOfBoundsException ignored) { }
        }
        allowedToExit = args.getBoolean(getResources().getString(ResourceKeys.key_allowed_to_exit), false);

        chatId = args.getLong(getResources().getString(ResourceKeys.key_chat_id), -1);

        PinActivity.isVisible = true;

        pinLayout = findViewById(IdRes.pin_layout);
        pinLayout.setBackgroundColor(TextUtil.getColorCompat(getResources(), ColorResources.activity_background));

        ImageView logo = pinLayout.findViewById(IdRes.pin_logo_image);
        Picasso imageService = Picasso.get();
        int logoResId = DrawableIds.logo_big;
        // A zero resource id fails here with an explicit message instead of inside the image
        // request.
        if(logoResId == 0)
            throw new IllegalArgumentException("Resource ID must not be zero.");
        imageService.load(logoResId).into(logo);

        RingLayout oneRing = pinLayout.findViewById(IdRes.number_one_pin_ring);
        // Every digit ring gets a listener from createNumberClickListener carrying its own digit.
        oneRing.setOnClickListener(createNumberClickListener(1));

        RingLayout twoRing = pinLayout.findViewById(IdRes.number_two_pin_ring);
        twoRing.setOnClickListener(createNumberClickListener(2));

        RingLayout threeRing = pinLayout.findViewById(IdRes.number_three_pin_ring);
        threeRing.setOnClickListener(createNumberClickListener(3));

        RingLayout fourRing = pinLayout.findViewById(IdRes.number_four_pin_ring);
        fourRing.setOnClickListener(createNumberClickListener(4));

        RingLayout fiveRing = pinLayout.findViewById(IdRes.number_five_pin_ring);
        fiveRing.setOnClickListener(createNumberClickListener(5));

        RingLayout sixRing = pinLayout.findViewById(IdRes.number_six_pin_ring);
        sixRing.setOnClickListener(createNumberClickListener(6));

        RingLayout sevenRing = pinLayout.findViewById(IdRes.number_seven_pin_ring);
        sevenRing.setOnClickListener(createNumberClickListener(7));

        RingLayout eightRing = pinLayout.findViewById(IdRes.number_eight_pin_ring);
        eightRing.setOnClickListener(createNumberClickListener(8));

        RingLayout nineRing = pinLayout.findViewById(IdRes.number_nine_pin_ring);
        nineRing.setOnClickListener(createNumberClickListener(9));

        RingLayout zeroRing = pinLayout.findViewById(IdRes.number_zero_pin_ring);
        zeroRing.setOnClickListener(createNumberClickListener(0));

        numberOneText = pinLayout.findViewById(IdRes.number_one_pin);
        numberOneText.setTextColor(ColorUtils.getThemeColor(ThemeColor.MAIN));
        numberTwoText = pinLayout.findViewById(IdRes.number_two_pin);
        numberTwoText.setTextColor(ColorUtils.getThemeColor(ThemeColor.MAIN));
        numberThreeText = pinLayout.findViewById(IdRes.number_three_pin);
        numberThreeText.setTextColor(ColorUtils.getThemeColor(ThemeColor.MAIN));
        numberFourText = pinLayout.findViewById(IdRes.number_four_pin);
        numberFourText.setTextColor(ColorUtils.getThemeColor(ThemeColor.MAIN));
        numberFiveText = pinLayout.findViewById(IdRes.number_five_pin);
        numberFiveText.setTextColor(ColorUtils.getThemeColor(ThemeColor.MAIN));
        numberSixText = pinLayout.findViewById(IdRes.number_six_pin);
        numberSixText.setTextColor(ColorUtils.getThemeColor(ThemeColor.MAIN));
        numberSevenText = pinLayout.findViewById(IdRes.number_seven_pin);
        numberSevenText.setTextColor(ColorUtils.getThemeColor(ThemeColor.MAIN));
        numberEightText = pinLayout.findViewById(IdRes.number_eight_pin);
        numberEightText.setTextColor(ColorUtils.getThemeColor(ThemeColor.MAIN));
        numberNineText = pinLayout.findViewById(IdRes.number_nine_pin);
        numberNineText.setTextColor(ColorUtils.getThemeColor(ThemeColor.MAIN));
        numberZeroText = pinLayout.findViewById(IdRes.number_zero_pin);
        numberZeroText.setTextColor(ColorUtils.getThemeColor(ThemeColor.MAIN));

        abcText = pinLayout.findViewById(IdRes.abc_pin);
        abcText.setLight(true);
        abcText.setTextColor(ColorUtils.getThemeColor(ThemeColor.MAIN));
        defText = pinLayout.findViewById(IdRes.def_pin);
        defText.setLight(true);
        defText.setTextColor(ColorUtils.getThemeColor(ThemeColor.MAIN));
        ghiText = pinLayout.findViewById(IdRes.ghi_pin);
        ghiText.setLight(true);
        ghiText.setTextColor(ColorUtils.getThemeColor(ThemeColor.MAIN));
        jklText = pinLayout.findViewById(IdRes.jkl_pin);
        jklText.setLight(true);
        jklText.setTextColor(ColorUtils.getThemeColor(ThemeColor.MAIN));
        mnoText = pinLayout.findViewById(IdRes.mno_pin);
        mnoText.setLight(true);
        mnoText.setTextColor(ColorUtils.getThemeColor(ThemeColor.MAIN));
        pqrsText = pinLayout.findViewById(IdRes.pqrs_pin);
        pqrsText.setLight(true);
        pqrsText.setTextColor(ColorUtils.getThemeColor(ThemeColor.MAIN));
        tuvText = pinLayout.findViewById(IdRes.tuv_pin);
        tuvText.setLight(true);
        tuvText.setTextColor(ColorUtils.getThemeColor(ThemeColor.MAIN));
        wxyzText = pinLayout.findViewById(IdRes.wxyz_pin);
        wxyzText.setLight(true);
        wxyzText.setTextColor(ColorUtils.getThemeColor(ThemeColor.MAIN));

        eraseText = pinLayout.findViewById(IdRes.erase_pin);
        eraseText.setOnClickListener(new FinishClickListener(this, 4));
        eraseText.setTextColor(ColorUtils.getThemeColor(ThemeColor.MAIN));

        messageText = pinLayout.findViewById(IdRes.pin_message_text);
        messageText.setTextColor(ColorUtils.getThemeColor(ThemeColor.MAIN));

        pinEntryView = pinLayout.findViewById(IdRes.pin_entry_view);
        // Four slots are shown and as many are filled as pinCode already holds, so entry made
        // before recreation keeps its filled slots.
        pinEntryView.setPinLength(4);
        pinEntryView.setEnteredLength(pinCode.length());

        // Unknown types are normalized before the prompt text, back-key handling and result logic
        // read requestType.
        if(requestType != 18 &&
           requestType != 19 &&
           requestType != 21 &&
           requestType != 20)
        {
            requestType = 18;
        }

        if(requestType == 19)
        {
            // In type 19 an empty secondPin selects the first prompt and a filled one selects the
            // second.
            if(secondPin.isEmpty())
                messageText.setText(StringResourceIds.hash_b393a72a997181da525b48d4acca4fe1);
            else
                messageText.setText(StringResourceIds.hash_3917d2c8996e5be57b1a8dd0628b4007);
        }
        else
        {
            messageText.setText(StringResourceIds.hash_66f724da42baf908c4084759381f33e0);
        }

        // The failure count lives in preferences, so it survives restarts; only a positive count
        // replaces the prompt with the remaining-attempts text.
        failedAttempts = prefs.getIntSetting(-1, ".pin_attempts");
        if(failedAttempts > 0)
            updateAttemptsMessage();

        themeListener = new PinThemeListener(this);
        // themeListener is kept in a field so that onDestroy can remove this same object from the
        // bus.
        MessageBus.getInstance().addListener(themeListener, ThemeUpdateMessage.getType());

        MessageBus.getInstance().addListener(this, PermissionMessage.getType());

        // An unlock screen opened within a minute of the last unlock, while requirePinAgain is
        // set, closes at once; otherwise the flag is cleared so that a later screen must be
        // unlocked again.
        if(PinActivity.isRecentlyAuthenticated() && requirePinAgain && requestType == 18)
            finish();
        else
            requirePinAgain = false;
    }

    @Override
    public final void onDestroy()
    {
        PinActivity.isVisible = false;

        MessageBus.getInstance().removeListener(this, PermissionMessage.getType());
        if(themeListener != null)
            MessageBus.getInstance().removeListener(themeListener, ThemeUpdateMessage.getType());

        super.onDestroy();
    }

    @Override
    public void onEvent(PermissionMessage message)
    {
        PermissionRequestType eventPermissionRequestType = message.getPermissionRequestType();
        // A denial, or a grant for another permission, means no fingerprint: types 19 and 20 then
        // save firstPin without fingerprint and finish, and other types ignore the message.
        if (!message.isGranted() || !(eventPermissionRequestType == PermissionRequestType.FINGERPRINT))
        {
            if(requestType == 19 || requestType == 20)
                savePin(firstPin, false);
            return;
        }

        PinActivity.fingerprintGranted = true;

        // A grant alone is not enough; without usable hardware or enrolled fingerprints the same
        // fallback save runs.
        if(!isFingerprintAvailable())
        {
            if(requestType == 19 || requestType == 20)
                savePin(firstPin, false);
            return;
        }
        // Action code 2 is posted to the layout with a 16 ms delay instead of running inside the
        // event callback.
        pinLayout.postDelayed(new PinActionRunnable(this, 2), 16);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(fingerprintPopup != null && fingerprintPopup.isShowing())
            {
                fingerprintPopup.dismiss();
                return true;
            }
            // For type 18, or when exit is not allowed, back moves the task to the background and
            // is consumed. With type 21 and allowedToExit true, requirePinAgain is set and default
            // back handling runs.
            if(requestType == 18 || !allowedToExit)
            {
                try {
                    // A NullPointerException from moveTaskToBack is swallowed, and the key still
                    // counts as handled.
                    moveTaskToBack(true);
                } catch (NullPointerException ignored) {}
                return true;
            }
            else
                PinActivity.requirePinAgain = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        // The popup is dismissed when paused, so it never stays over a screen in the background;
        // onResume may post it again.
        isResumed = false;

        // Dismiss a currently showing fingerprintPopup
        if(fingerprintPopup != null)
            fingerprintPopup.dismiss();
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        isResumed = true;

        // Same one-minute shortcut as in onCreate, but here the flag is not cleared, and the
        // fingerprint check below still runs in the same call.
        if(PinActivity.isRecentlyAuthenticated() && requirePinAgain && requestType == 18)
        {
            finish();
        }

        // The automatic prompt needs usable fingerprint hardware, a type other than 19 and the
        // stored ".use_fingerprint" preference; action code 0 is posted 16 ms later.
        if(isFingerprintAvailable() && requestType != 19 &&
           prefs.getBooleanSetting(".use_fingerprint", false))
       {
            pinLayout.postDelayed(new PinActionRunnable(this, 0), 16);
       }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putString(getResources().getString(ResourceKeys.key_pin_code), pinCode);
        if(firstPin != null)
            outState.putString(getResources().getString(ResourceKeys.key_pin_choose_first), firstPin);

        if(secondPin != null)
            outState.putString(getResources().getString(ResourceKeys.key_pin_choose_second), secondPin);

        // Written as EnumUtils.ordinal of the type, while onCreate reads it back by indexing
        // TextBuilder.typeValues.
        if(requestType != 0)
            outState.putInt(getResources().getString(ResourceKeys.key_request_type), EnumUtils.ordinal(requestType));

        outState.putBoolean(getResources().getString(ResourceKeys.key_allowed_to_exit), allowedToExit);
        if(chatId != -1)
            outState.putLong(getResources().getString(ResourceKeys.key_chat_id), chatId);
    }

    /**
     * FingerprintManager exists only from API 23, so older devices return false before the service
     * is looked up; after that, a null manager, missing hardware or no enrolled fingerprint each
     * give false.
     */
    public final boolean isFingerprintAvailable()
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;

        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        if(fingerprintManager == null)
            return false;
        else if(!fingerprintManager.isHardwareDetected())
            return false;
        else if(!fingerprintManager.hasEnrolledFingerprints())
            return false;

        return true;
    }

    /**
     * The listener receives this activity, the digit and the fixed code 2.
     */
    public final ActivityClickListener createNumberClickListener(int number)
    {
        return new ActivityClickListener(this, number, 2);
    }

    /**
     * Static, taking the activity explicitly. It returns without effect when the layout is
     * missing, the fingerprint grant has not arrived, the device is below API 23 or the popup is
     * already up.
     */
    public static void showFingerprintPopup(final PinActivity activity)
    {
        if(activity.pinLayout == null || !PinActivity.fingerprintGranted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        if(activity.fingerprintPopup != null && activity.fingerprintPopup.isShowing())
            return;

        // The popup and its dismiss handler are built once per activity and then reused, so the
        // type-19 flag passed here is fixed at first creation.
        if(activity.fingerprintPopup == null)
        {
            activity.fingerprintPopup = new FingerprintPopup(activity, activity.requestType == 19);
            if(activity.popupDismissListener == null)
                activity.popupDismissListener = new DismissHandler(activity, 7);
            activity.fingerprintPopup.setOnDismissListener(activity.popupDismissListener);
        }

        if(activity.fingerprintPopup.isShowing())
            return;

        // Anchored at the top-left of pinLayout and moved down by the status bar height so the
        // popup starts below the status bar.
        activity.fingerprintPopup.showAtLocation(activity.pinLayout, Gravity.TOP | Gravity.LEFT, 0, MediaUtils.getStatusBarHeight(activity));
    }

    /**
     * Stores the PIN, encrypted, together with whether fingerprint unlock is on. It resets the
     * failure count, enables PIN use, refreshes the checksum, then returns RESULT_OK and finishes.
     */
    public final void savePin(String pin, boolean fingerprint)
    {
        String encryptedPin;
        // Encryption with the shared PIN IV runs under CipherHelper.pinIvLock, so it does not
        // overlap other code holding that lock.
        synchronized (CipherHelper.pinIvLock)
        {
            encryptedPin = CipherHelper.encryptWithKey(pin, CipherHelper.getPinIv());
        }
        prefs.putStringSetting(".pin_code", encryptedPin);

        prefs.putIntSetting(0, ".pin_attempts");
        prefs.putBooleanSetting(".use_pin", true);
        prefs.putBooleanSetting(".use_fingerprint", fingerprint);
        prefs.putStringSetting(".checksum_code", MediaUtils.computePinHash(this));

        PinActivity.requirePinAgain = true;
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Records the unlock time that isRecentlyAuthenticated checks, clears failures and refreshes
     * the checksum. Types 19, 20 and 21 return RESULT_OK to their caller; type 18 restarts the app
     * instead. Both paths finish.
     */
    public final void completeUnlock()
    {
        PinActivity.lastAuthTime = System.currentTimeMillis();
        PinActivity.requirePinAgain = true;
        prefs.putIntSetting(0, ".pin_attempts");
        prefs.putStringSetting(".checksum_code", MediaUtils.computePinHash(this));

        if(requestType == 20 ||
           requestType == 19 ||
           requestType == 21)
        {
            setResult(Activity.RESULT_OK);
        }
        else
        {
            restartApp(false);
        }

        finish();
    }

    /**
     * With lastAuthTime 1,000,000 and a clock of 1,050,000, the threshold is 990,000, so the
     * result is true; at 1,070,000 it is false.
     */
    public static boolean isRecentlyAuthenticated()
    {
        // 1 minute
        return (PinActivity.lastAuthTime > System.currentTimeMillis() - 60 * 1000);
    }

    /**
     * Returns early when the message view has not been bound yet.
     */
    public final void updateAttemptsMessage()
    {
        if(messageText == null) { return; }

        String attemptsMessage;

        // failedAttempts of 1 gives "2 " plus the plural string and 2 gives "1 " plus the singular
        // one; 3 gives 0 with the plural string, as the value is not clamped.
        int remaining = 3 - failedAttempts;
        if(remaining == 1)
            attemptsMessage = "1 " + getResources().getString(StringResourceIds.hash_5fb38eb11aec08489159b099ac75e2b1);
        else
            attemptsMessage = remaining + " " + getResources().getString(StringResourceIds.hash_de0346af2d173beaa67f94466ec7a6c7);

        messageText.setText(attemptsMessage);
    }
}
