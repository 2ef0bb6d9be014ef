/*
 * Handles taps for three screens, chosen by mode. Mode 0 moves the ChatSettingsActivity pager to
 * page value, and mode 1 does the same for EditProfileActivity when its pager is non-null. Any
 * other mode treats value as one PIN digit typed into PinActivity. Digits collect in pinCode until
 * four are entered. With requestType 19 a new PIN is then checked, confirmed and saved or passed
 * to a permission request; any other requestType compares the entry with the decrypted stored PIN.
 * Modes 0 and 1 and the default each cast activity to the class they expect, so mode must match
 * the activity passed in.
 */
package app.ui;

import t1.BaseActivity;
import android.os.Build;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.media.CipherHelper;
import app.media.MediaUtils;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.ChatSettingsActivity;
import com.rensator.messenger.EditProfileActivity;
import com.rensator.messenger.PinActivity;
import app.dialog.DialogUtils;
import types.PermissionRequestType;
import app.support.util.DateFormatter;

public final class ActivityClickListener implements View.OnClickListener {

    /**
     * value is a pager page index in modes 0 and 1 and a single PIN digit otherwise; nothing is
     * checked here, so a mode that does not match the activity only fails with ClassCastException
     * inside onClick.
     */
    public ActivityClickListener(BaseActivity activity, int index, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.value = index;
    }

    private final BaseActivity activity;

    private final int value;

    private final int mode;

    @Override
    public final void onClick(View v) {
        // Modes 0 and 1 pass true so the pager scrolls smoothly; default covers every mode value
        // other than 0 and 1, not just 2.
        switch (mode) {
            case 0:
                ((ChatSettingsActivity)activity).viewPager.setCurrentItem(value, true);
                break;
            case 1:
                ViewPager view_pager = ((EditProfileActivity)activity).viewPager;
                if(view_pager != null) {
                    view_pager.setCurrentItem(value, true);
                }
                break;
            default:
                // Only a PIN shorter than four digits takes a new digit, so taps after the fourth
                // are ignored until pinCode is cleared; the entry view is given the new length
                // right after each append.
                if(((PinActivity)activity).pinCode.length() < 4) {
                    ((PinActivity)activity).pinCode += String.valueOf(value);
                    ((PinActivity)activity).pinEntryView.setEnteredLength(((PinActivity)activity).pinCode.length());
                    // What follows runs once, on the tap that brings pinCode to exactly four
                    // digits.
                    if(((PinActivity)activity).pinCode.length() == 4) {
                        // With requestType 19 the four digits set a new PIN over two entries; any
                        // other value verifies them against the stored PIN.
                        if(((PinActivity)activity).requestType == 19) {
                            // An empty firstPin means this is the first of the two entries;
                            // otherwise the digits are the confirmation.
                            if(((PinActivity)activity).firstPin.isEmpty()) {
                                // A PIN is strong enough when the distances between neighbouring digits add up to more than 3
                                String newPin = ((PinActivity)activity).pinCode;
                                boolean strong = false;
                                // Null or shorter input leaves strong false, so it is treated as
                                // too simple.
                                if (newPin != null && newPin.length() >= 4) {
                                    int distance = 0;
                                    int previous = -1;
                                    boolean digitsOnly = true;
                                    for (char c : newPin.toCharArray()) {
                                        int digit;
                                        try {
                                            // Each character is parsed on its own; a non-digit
                                            // throws NumberFormatException, which ends the loop
                                            // and makes the PIN weak whatever distance was summed
                                            // so far.
                                            digit = Integer.parseInt(String.valueOf(c));
                                        } catch (NumberFormatException e) {
                                            digitsOnly = false;
                                            break;
                                        }
                                        // previous starts at -1 so the first digit adds nothing;
                                        // only gaps between neighbours count.
                                        if (previous != -1) {
                                            distance += Math.abs(digit - previous);
                                        }
                                        previous = digit;
                                    }
                                    // Worked values: 1234 gives 1+1+1 = 3, not above 3, so weak;
                                    // 1111 gives 0, weak; 1357 gives 2+2+2 = 6, strong; 9090 gives
                                    // 9+9+9 = 27, strong.
                                    strong = digitsOnly && distance > 3;
                                }
                                // A weak PIN clears the typed digits and both entries, restores
                                // the enter_new_pin prompt and shows pin_too_simple, so the
                                // two-step entry starts over.
                                if(!strong) {
                                    ((PinActivity)activity).pinCode = "";
                                    ((PinActivity)activity).pinEntryView.setEnteredLength(0);
                                    ((PinActivity)activity).firstPin = "";
                                    ((PinActivity)activity).secondPin = "";
                                    ((PinActivity)activity).messageText.setText(StringResourceIds.enter_new_pin);
                                    DialogUtils.showMessage(((PinActivity)activity), StringResourceIds.pin_too_simple, false, true);
                                } else {
                                    ((PinActivity)activity).firstPin = ((PinActivity)activity).pinCode;
                                    ((PinActivity)activity).pinCode = "";
                                    ((PinActivity)activity).pinEntryView.setEnteredLength(0);
                                    ((PinActivity)activity).messageText.setText(StringResourceIds.confirm_pin);
                                }
                            } else {
                                ((PinActivity)activity).secondPin = ((PinActivity)activity).pinCode;
                                // A confirmation that differs from firstPin resets everything the
                                // same way a weak PIN does, with pins_do_not_match as the message.
                                if(!((PinActivity)activity).firstPin.equals(((PinActivity)activity).secondPin)) {
                                    ((PinActivity)activity).pinCode = "";
                                    ((PinActivity)activity).pinEntryView.setEnteredLength(0);
                                    ((PinActivity)activity).firstPin = "";
                                    ((PinActivity)activity).secondPin = "";
                                    ((PinActivity)activity).messageText.setText(StringResourceIds.enter_new_pin);
                                    DialogUtils.showMessage(((PinActivity)activity), StringResourceIds.pins_do_not_match, false, true);
                                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // On VERSION_CODES.M or later a matching PIN is not saved in
                                    // this method; control passes to a FINGERPRINT permission
                                    // request instead, while older devices save firstPin directly
                                    // with false as the second argument.
                                    DateFormatter.requestPermission(((PinActivity)activity), PermissionRequestType.FINGERPRINT);
                                } else {
                                    ((PinActivity)activity).savePin(((PinActivity)activity).firstPin, false);
                                }
                            }
                        } else {
                            // The stored PIN is read from the ".pin_code" preference, defaulting
                            // to an empty string, and decrypted with the PIN IV before it is
                            // compared with the typed digits.
                            String storedPin = ((PinActivity)activity).prefs.getString(".pin_code", "");
                            String pin;
                            // Decryption runs under CipherHelper.pinIvLock, serialised with other
                            // holders of that lock.
                            synchronized (CipherHelper.pinIvLock) {
                                pin = CipherHelper.decryptWithKey(storedPin, CipherHelper.getPinIv());
                            }
                            // A match clears the message and calls completeUnlock. On a miss
                            // pinCode keeps its four digits, so further digit taps are ignored by
                            // the length check until pinCode is cleared elsewhere.
                            if(pin.equals(((PinActivity)activity).pinCode)) {
                                ((PinActivity)activity).messageText.setText("");
                                ((PinActivity)activity).completeUnlock();
                            } else {
                                ((PinActivity)activity).failedAttempts++;
                                ((PinActivity)activity).prefs.putInt(((PinActivity)activity).failedAttempts, ".pin_attempts");
                                ((PinActivity)activity).prefs.putString(".checksum_code", MediaUtils.computePinHash(((PinActivity)activity)));
                                // The third failure signs the account out; earlier ones show an error
                                // and post PinActionRunnable kind 1 after 500 ms.
                                if(((PinActivity)activity).failedAttempts >= 3) {
                                    DialogUtils.showMessage(((PinActivity)activity), StringResourceIds.too_many_pin_attempts);
                                    ((PinActivity)activity).showErrorAndStopService(false, true, false, null);
                                } else {
                                    ((PinActivity)activity).messageText.setText(StringResourceIds.wrong_pin);
                                    ((PinActivity)activity).pinEntryView.shake();
                                    ((PinActivity)activity).pinLayout.postDelayed(new PinActionRunnable(((PinActivity)activity), 1), 500L);
                                }
                            }
                        }
                    }
                }
        }
    }

}
