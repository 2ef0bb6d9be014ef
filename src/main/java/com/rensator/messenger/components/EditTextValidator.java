/*
 * Shows a check or cross icon that reflects whether the text of an attached EditText passes the
 * rule for its InputFieldType. setEditText registers a SearchTextWatcher and validates the current
 * text at once. validate() checks prefix + text + suffix, stores the result in validation, and
 * updateIcon turns that state into the icon's visibility and image. A PASSWORD validator can be
 * linked to a confirmation validator through setPasswordCallback; each of its validations writes
 * the full password into that validator's password field and sets that validator's state and icon
 * directly. inflateLayout must have found the icon before any state is shown.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.listeners.ClickActionListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.ui.IdRes;
import app.ui.LayoutIds;

import app.chat.ui.SearchTextWatcher;

import app.ui2.InputFieldType;
import app.ui2.ValidationState;

public class EditTextValidator extends RelativeLayout {

    /**
     * Starts as NONE when built from XML. validate() has no branch for NONE, so non-null text only
     * refreshes the icon with the previous state.
     */
    public InputFieldType type = InputFieldType.NONE;

    /**
     * Last text copied from the edit text. It is null until setEditText or the watcher supplies
     * it, and validate() handles null before looking at the type.
     */
    public String text;
    public String prefix;
    public String suffix;
    /**
     * Filled in by a linked PASSWORD validator, and read only by the CONFIRM_PASSWORD branch.
     * While it is null, that branch leaves validation unchanged.
     */
    public String password;
    public boolean showInvalidOnEmpty;

    /**
     * Compiled on first use of a non-empty token. Both require the whole string, including prefix
     * and suffix, to be exactly six digits: "123456" passes, while "12345" and "1234567" fail.
     */
    public Pattern smsPattern, otpPattern;

    public ValidationState validation;
    public ImageView validationIcon;
    public EditText editText;
    public EditTextValidator passwordValidator;

    public EditTextValidator(Context context, InputFieldType type) {
        super(context);
        this.type = type;
        inflateLayout(context);
    }

    public EditTextValidator(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private TextWatcher getTextWatcher() {
        return new SearchTextWatcher(this, 1);
    }

    public final void validate() {
        // Null text ignores the type. Without showInvalidOnEmpty, the method returns here and the
        // icon is not refreshed.
        if (text == null) {
            if (showInvalidOnEmpty) validation = ValidationState.INVALID;
            else return;
        } else if (InputFieldType.EMAIL.equals(type)) {
            if (text.length() == 0) {
                if (showInvalidOnEmpty) validation = ValidationState.INVALID;
                else validation = ValidationState.NONE;
            } else {
                String textWithAppendices = prefix + text + suffix;
                Pattern pattern = Patterns.EMAIL_ADDRESS;
                if (pattern.matcher(textWithAppendices).matches()) validation = ValidationState.VALID;
                else validation = ValidationState.INVALID;
            }
        } else if (InputFieldType.TEXT.equals(type)) {
            if (text.length() > 0) validation = ValidationState.VALID;
            else if (showInvalidOnEmpty) validation = ValidationState.INVALID;
            else validation = ValidationState.NONE;
        } else if (InputFieldType.PASSWORD.equals(type)) {
            String textWithAppendices = prefix + text + suffix;
            // This branch sets the confirmation field's state and icon from here, so the
            // confirmation updates while the first password is being typed, not only when the
            // confirmation itself changes.
            if (passwordValidator != null) {
                passwordValidator.password = textWithAppendices;
                // Do not show icon while the confirmation field is empty
                if (passwordValidator.text == null || passwordValidator.text.length() < 1) {
                    passwordValidator.validation = ValidationState.NONE;
                    passwordValidator.updateIcon();
                } else {
                    // Do not show icon while this password is shorter than 8 characters
                    if (textWithAppendices.length() < 8) {
                        passwordValidator.validation = ValidationState.NONE;
                    } else if (textWithAppendices.equals(passwordValidator.text)) {
                        passwordValidator.validation = ValidationState.VALID;
                    } else {
                        passwordValidator.validation = ValidationState.INVALID;
                    }
                    passwordValidator.updateIcon();
                }
            }
            // The empty and short checks use the raw text, while the rule check uses the text with
            // prefix and suffix. Seven typed characters are therefore INVALID even if a prefix
            // would make the string longer.
            if (text.length() == 0) {
                if (showInvalidOnEmpty) validation = ValidationState.INVALID;
                else validation = ValidationState.NONE;
            } else if (text.length() < 8) {
                validation = ValidationState.INVALID;
            } else {
                // find() succeeds on a match anywhere in the string unless the pattern itself
                // anchors to the start and end.
                Matcher passwordMatcher = PasswordRules.getPasswordPattern().matcher(textWithAppendices);
                if (passwordMatcher.find()) validation = ValidationState.VALID;
                else validation = ValidationState.INVALID;
            }
        } else if (InputFieldType.CONFIRM_PASSWORD.equals(type)) {
            if (password != null) {
                // password already includes the other field's prefix and suffix, so equality below
                // compares the full strings on both sides.
                if (text.length() == 0 || password.length() == 0) {
                    if (showInvalidOnEmpty) validation = ValidationState.INVALID;
                    else validation = ValidationState.NONE;
                } else {
                    String textWithAppendices = prefix + text + suffix;
                    if (textWithAppendices.equals(password)) validation = ValidationState.VALID;
                    else validation = ValidationState.INVALID;
                }
            }
        } else if (InputFieldType.SMS_TOKEN.equals(type)) {
            if (text.length() == 0) {
                if (showInvalidOnEmpty) validation = ValidationState.INVALID;
                else validation = ValidationState.NONE;
            } else {
                if (smsPattern == null) smsPattern = Pattern.compile("[0-9]{6}");
                String textWithAppendices = prefix + text + suffix;
                if (smsPattern.matcher(textWithAppendices).matches()) validation = ValidationState.VALID;
                else validation = ValidationState.INVALID;
            }
        } else if (InputFieldType.OTP_TOKEN.equals(type)) {
            if (text.length() == 0) {
                if (showInvalidOnEmpty) validation = ValidationState.INVALID;
                else validation = ValidationState.NONE;
            } else {
                if (otpPattern == null) otpPattern = Pattern.compile("[0-9]{6}");
                String textWithAppendices = prefix + text + suffix;
                if (otpPattern.matcher(textWithAppendices).matches()) validation = ValidationState.VALID;
                else validation = ValidationState.INVALID;
            }
        }
        // Reached by every path except null text without showInvalidOnEmpty, so the icon always
        // shows the state just computed.
        updateIcon();
    }

    /**
     * Resets prefix, suffix, the empty rule and the state to neutral defaults before inflating, so
     * validate() never concatenates a null prefix or suffix. If no inflater is available,
     * validationIcon stays null.
     */
    public final void inflateLayout(Context context) {
        prefix = "";
        suffix = "";
        showInvalidOnEmpty = false;
        validation = ValidationState.NONE;

        LayoutInflater li = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (li == null) return;

        li.inflate(LayoutIds.edit_text_validator_layout, this);

        context.getResources().getDimensionPixelSize(DimenIds.edit_text_validator_image_padding);

        validationIcon = findViewById(IdRes.edit_text_validator_image);
        // The icon forwards its clicks to a ClickActionListener built with this view and code 3.
        validationIcon.setOnClickListener(new ClickActionListener(this, 3));
    }

    /**
     * Only VALID counts. NONE, such as an empty field without showInvalidOnEmpty, returns false
     * just like INVALID.
     */
    public final boolean isValid() {
        return ValidationState.VALID.equals(validation);
    }

    public final void updateIcon() {
        // GONE rather than INVISIBLE, so the empty icon takes no space in the layout.
        if (validation == null || ValidationState.NONE.equals(validation)) {
            validationIcon.setVisibility(GONE);
        } else {
            validationIcon.setVisibility(VISIBLE);
            if (ValidationState.VALID.equals(validation))
                validationIcon.setImageResource(DrawableIds.icon_check_gray);
            else
                validationIcon.setImageResource(DrawableIds.icon_cross_gray);
        }
    }

    public ValidationState getValidation() {
        return validation;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
        // Each call adds another watcher, so attach an edit text only once.
        this.editText.addTextChangedListener(getTextWatcher());

        Editable editable = editText.getText();
        // Validates the text already in the field, so a prefilled value gets its icon without
        // waiting for an edit.
        if (editable != null) {
            text = editable.toString();
            validate();
        }
    }

    /**
     * The link runs one way: call this on the PASSWORD validator and pass the confirmation
     * validator. The confirmation validator keeps no reference back.
     */
    public void setPasswordCallback(EditTextValidator validator) {
        this.passwordValidator = validator;
    }

    public void setPrefixText(String text) {
        this.prefix = text;
        validate();
    }

    public void setShowInvalidOnEmpty(boolean showInvalidOnEmpty) {
        // No change means no work. Otherwise only null or empty text is re-marked, and non-empty
        // text keeps its current state until the next validate().
        if (this.showInvalidOnEmpty == showInvalidOnEmpty) return;
        this.showInvalidOnEmpty = showInvalidOnEmpty;
        if (text == null) {
            validation = showInvalidOnEmpty ? ValidationState.INVALID : ValidationState.NONE;
            updateIcon();
        } else if (text.isEmpty()) {
            validation = showInvalidOnEmpty ? ValidationState.INVALID : ValidationState.NONE;
            updateIcon();
        }
    }

    public void setSuffixText(String text) {
        this.suffix = text;
        validate();
    }

    public void setType(InputFieldType type) {
        // Setting the same type again skips revalidation.
        if (this.type == type) return;
        this.type = type;
        validate();
    }
}
