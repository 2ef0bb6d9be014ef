/*
 * Shows a checklist of five password rules, each a check icon next to a label: lowercase,
 * uppercase, digit, special character and minimum length. The rows are stacked with RelativeLayout
 * BELOW and RIGHT_OF rules. As a TextWatcher it reruns every check in onTextChanged and shows an
 * icon only while its rule is met. The icons are INVISIBLE rather than GONE, so they keep their
 * space and the labels do not shift when a check appears. The static passwordPattern, returned by
 * getPasswordPattern, tests all four character kinds at once and is not used by the checklist
 * itself.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rensator.android.library.StringResourceIds;

import java.util.regex.Pattern;

import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DrawableIds;

import app.text.TextUtil;

public class PasswordRules extends RelativeLayout implements TextWatcher {

    /**
     * Each part is a zero-width lookahead, so the pattern consumes no characters, and find()
     * reports a match at index 0 when the input contains all four kinds: "aB3!" matches, "aB3c"
     * does not. The special-symbol part accepts any character outside a-z, A-Z and 0-9, so a space
     * counts here even though specialCharPattern does not list it.
     */
    public static final Pattern passwordPattern = Pattern.compile(
            "(?=.*[a-z]+)" +            // should have at least one lower case and one upper case letter
                    "(?=.*[A-Z]+)" +
                    "(?=.*[0-9]+)" +            // should have at least one digit
                    "(?=.*[^a-zA-Z0-9]+)");    // should have at least one special symbol

    /**
     * These are used with find(), so a single matching character anywhere is enough and the +
     * changes nothing. Only ASCII ranges count, so an accented letter ticks neither case rule.
     */
    public static final Pattern lowercasePattern = Pattern.compile("[a-z]+");
    public static final Pattern uppercasePattern = Pattern.compile("[A-Z]+");
    public static final Pattern digitPattern = Pattern.compile("[0-9]+");
    /**
     * A fixed list of ASCII punctuation; a space or any other character not listed does not tick
     * the special-character rule.
     */
    public static final Pattern specialCharPattern = Pattern.compile("[!@#$%&*()_+=|<>?{}\\[\\]~\\-.,\\\\/:;^'\"`]+");

    /**
     * One check icon per rule, shown only while that rule holds for the current text.
     */
    public ImageView lowercaseIcon;
    public ImageView uppercaseIcon;
    public ImageView digitIcon;
    public ImageView specialCharIcon;
    public ImageView lengthIcon;

    public PasswordRules(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        if(lowercaseIcon != null) return;

        // The text size is read in pixels, which is why every label uses COMPLEX_UNIT_PX.
        float textSize = context.getResources().getDimension(DimenIds.small_text_size);
        int imageSize = context.getResources().getDimensionPixelSize(DimenIds.password_rules_image_size);

        int padding = context.getResources().getDimensionPixelSize(DimenIds.half_default_padding);

        int labelColor = TextUtil.getColorCompat(context.getResources(), ColorResources.label_description);

        // Lowercase
        lowercaseIcon = new ImageView(context);
        // Every icon uses the same check drawable, so only visibility shows whether a rule is met.
        lowercaseIcon.setImageResource(DrawableIds.icon_check_enabled);
        lowercaseIcon.setVisibility(INVISIBLE);
        lowercaseIcon.setPadding(padding, padding, padding, padding);
        lowercaseIcon.setId(View.generateViewId());
        this.addView(lowercaseIcon);

        LayoutParams lowercaseIconLayoutParams = (LayoutParams) lowercaseIcon.getLayoutParams();
        lowercaseIconLayoutParams.width = imageSize;
        lowercaseIconLayoutParams.height = imageSize;

        CustomTextView lowercaseText = new CustomTextView(context);
        lowercaseText.setText(StringResourceIds.password_rule_lowercase);
        lowercaseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        lowercaseText.setTextColor(labelColor);
        lowercaseText.setGravity(Gravity.CENTER_VERTICAL);
        lowercaseText.setId(View.generateViewId());
        this.addView(lowercaseText);

        LayoutParams lowercaseTextLayoutParams = (LayoutParams) lowercaseText.getLayoutParams();
        // The first row has no BELOW rule, so it sits at the top. Each later row is placed BELOW
        // the previous icon, and each label sits RIGHT_OF its own icon.
        lowercaseTextLayoutParams.addRule(RIGHT_OF, lowercaseIcon.getId());
        lowercaseTextLayoutParams.width = LayoutParams.MATCH_PARENT;
        // Each label is exactly as tall as its icon, and with centred gravity the text lines up
        // with the check beside it.
        lowercaseTextLayoutParams.height = imageSize;

        // Uppercase
        uppercaseIcon = new ImageView(context);
        uppercaseIcon.setImageResource(DrawableIds.icon_check_enabled);
        uppercaseIcon.setVisibility(INVISIBLE);
        uppercaseIcon.setPadding(padding, padding, padding, padding);
        uppercaseIcon.setId(View.generateViewId());
        this.addView(uppercaseIcon);

        LayoutParams uppercaseIconLayoutParams = (LayoutParams) uppercaseIcon.getLayoutParams();
        uppercaseIconLayoutParams.addRule(BELOW, lowercaseIcon.getId());
        uppercaseIconLayoutParams.width = imageSize;
        uppercaseIconLayoutParams.height = imageSize;

        CustomTextView uppercaseText = new CustomTextView(context);
        uppercaseText.setText(StringResourceIds.password_rule_uppercase);
        uppercaseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        uppercaseText.setTextColor(labelColor);
        uppercaseText.setGravity(Gravity.CENTER_VERTICAL);
        uppercaseText.setId(View.generateViewId());
        this.addView(uppercaseText);

        LayoutParams uppercaseTextLayoutParams = (LayoutParams) uppercaseText.getLayoutParams();
        uppercaseTextLayoutParams.addRule(RIGHT_OF, uppercaseIcon.getId());
        uppercaseTextLayoutParams.addRule(BELOW, lowercaseIcon.getId());
        uppercaseTextLayoutParams.width = LayoutParams.MATCH_PARENT;
        uppercaseTextLayoutParams.height = imageSize;

        // Digits
        digitIcon = new ImageView(context);
        digitIcon.setVisibility(INVISIBLE);
        digitIcon.setImageResource(DrawableIds.icon_check_enabled);
        digitIcon.setPadding(padding, padding, padding, padding);
        digitIcon.setId(View.generateViewId());
        this.addView(digitIcon);

        LayoutParams digitIconLayoutParams = (LayoutParams) digitIcon.getLayoutParams();
        digitIconLayoutParams.addRule(BELOW, uppercaseIcon.getId());
        digitIconLayoutParams.width = imageSize;
        digitIconLayoutParams.height = imageSize;

        CustomTextView digitText = new CustomTextView(context);
        digitText.setText(StringResourceIds.password_rule_digit);
        digitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        digitText.setTextColor(labelColor);
        digitText.setGravity(Gravity.CENTER_VERTICAL);
        digitText.setId(View.generateViewId());
        this.addView(digitText);

        LayoutParams digitTextLayoutParams = (LayoutParams) digitText.getLayoutParams();
        digitTextLayoutParams.addRule(RIGHT_OF, digitIcon.getId());
        digitTextLayoutParams.addRule(BELOW, uppercaseIcon.getId());
        digitTextLayoutParams.width = LayoutParams.MATCH_PARENT;
        digitTextLayoutParams.height = imageSize;

        // Special chars
        specialCharIcon = new ImageView(context);
        specialCharIcon.setVisibility(INVISIBLE);
        specialCharIcon.setImageResource(DrawableIds.icon_check_enabled);
        specialCharIcon.setPadding(padding, padding, padding, padding);
        specialCharIcon.setId(View.generateViewId());
        this.addView(specialCharIcon);

        LayoutParams specialCharIconLayoutParams = (LayoutParams) specialCharIcon.getLayoutParams();
        specialCharIconLayoutParams.addRule(BELOW, digitIcon.getId());
        specialCharIconLayoutParams.width = imageSize;
        specialCharIconLayoutParams.height = imageSize;

        CustomTextView specialCharText = new CustomTextView(context);
        specialCharText.setText(StringResourceIds.password_rule_special_character);
        specialCharText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        specialCharText.setTextColor(labelColor);
        specialCharText.setGravity(Gravity.CENTER_VERTICAL);
        specialCharText.setId(View.generateViewId());
        this.addView(specialCharText);

        LayoutParams specialCharTextLayoutParams = (LayoutParams) specialCharText.getLayoutParams();
        specialCharTextLayoutParams.addRule(RIGHT_OF, specialCharIcon.getId());
        specialCharTextLayoutParams.addRule(BELOW, digitIcon.getId());
        specialCharTextLayoutParams.width = LayoutParams.MATCH_PARENT;
        specialCharTextLayoutParams.height = imageSize;

        // Length
        lengthIcon = new ImageView(context);
        lengthIcon.setVisibility(INVISIBLE);
        lengthIcon.setImageResource(DrawableIds.icon_check_enabled);
        lengthIcon.setPadding(padding, padding, padding, padding);
        lengthIcon.setId(View.generateViewId());
        this.addView(lengthIcon);

        LayoutParams lengthIconLayoutParams = (LayoutParams) lengthIcon.getLayoutParams();
        lengthIconLayoutParams.addRule(BELOW, specialCharIcon.getId());
        lengthIconLayoutParams.width = imageSize;
        lengthIconLayoutParams.height = imageSize;

        CustomTextView lengthText = new CustomTextView(context);
        lengthText.setText(context.getResources().getString(StringResourceIds.password_rule_min_length));
        lengthText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        lengthText.setTextColor(labelColor);
        lengthText.setGravity(Gravity.CENTER_VERTICAL);
        lengthText.setId(View.generateViewId());
        this.addView(lengthText);

        LayoutParams lengthTextLayoutParams = (LayoutParams) lengthText.getLayoutParams();
        lengthTextLayoutParams.addRule(RIGHT_OF, lengthIcon.getId());
        lengthTextLayoutParams.addRule(BELOW, specialCharIcon.getId());
        lengthTextLayoutParams.width = LayoutParams.MATCH_PARENT;
        lengthTextLayoutParams.height = imageSize;
    }

    /**
     * Lets callers validate a whole password with the combined pattern, separately from the
     * per-rule icons.
     */
    public static Pattern getPasswordPattern() {
        return passwordPattern;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            if (lowercasePattern.matcher(s).find()) {
                lowercaseIcon.setVisibility(VISIBLE);
            } else {
                lowercaseIcon.setVisibility(INVISIBLE);
            }

            if (uppercasePattern.matcher(s).find()) {
                uppercaseIcon.setVisibility(VISIBLE);
            } else {
                uppercaseIcon.setVisibility(INVISIBLE);
            }

            if (digitPattern.matcher(s).find()) {
                digitIcon.setVisibility(VISIBLE);
            } else {
                digitIcon.setVisibility(INVISIBLE);
            }

            if (specialCharPattern.matcher(s).find()) {
                specialCharIcon.setVisibility(VISIBLE);
            } else {
                specialCharIcon.setVisibility(INVISIBLE);
            }

            // The minimum length is fixed at 8 here and counts UTF-16 chars, not the value in the
            // label's string resource.
            if (s.length() >= 8) {
                lengthIcon.setVisibility(VISIBLE);
            } else {
                lengthIcon.setVisibility(INVISIBLE);
            }
        } else {
            // With no text every check is hidden, which is the same result the individual tests
            // would give.
            lowercaseIcon.setVisibility(INVISIBLE);
            uppercaseIcon.setVisibility(INVISIBLE);
            digitIcon.setVisibility(INVISIBLE);
            specialCharIcon.setVisibility(INVISIBLE);
            lengthIcon.setVisibility(INVISIBLE);
        }

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void afterTextChanged(Editable s) {

    }
}
