/*
 * Builds an email input in code: a label hidden until setRequired, and a bordered row with the
 * text input, an optional domain spinner and an EMAIL validator icon. With no domains, the user
 * types the whole address. After setDomains supplies domains, the user types only the part before
 * "@", the spinner holds "@domain" entries, and getEmail joins the two. setEmail reverses that
 * split. setShowInvalid swaps the border, button and background colours.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensator.android.library.StringResourceIds;

import app.listeners.EmailSuffixSelectionListener;
import app.listeners.ClickActionListener;

import java.util.List;

import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.ui.LayoutIds;

import app.text.TextUtil;

import app.chat.ui.TypefaceArrayAdapter;

import app.ui2.InputFieldType;

public class EmailInputField extends RelativeLayout {

    public Context context;
    public CustomTextView label;
    public RelativeLayout borderLayout, buttonLayout;
    public CustomEditText emailInput;
    public CustomSpinner domainSpinner;
    public TypefaceArrayAdapter domainAdapter;
    public EditTextValidator validator;

    public EmailInputField(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (label != null) return;

        this.context = context;

        // Resolved once here. context is kept so that setDomains can read the text paddings again
        // later.
        int validatorSize = context.getResources().getDimensionPixelSize(DimenIds.input_field_validator_size);
        int dividerSize = context.getResources().getDimensionPixelSize(DimenIds.divider_size);
        int topPadding = context.getResources().getDimensionPixelSize(DimenIds.double_default_padding);
        int defaultPadding = context.getResources().getDimensionPixelSize(DimenIds.default_padding);
        int textPaddingHorizontal = context.getResources().getDimensionPixelSize(DimenIds.input_field_horizontal_text_padding);
        int textPaddingVertical = context.getResources().getDimensionPixelSize(DimenIds.input_field_vertical_text_padding);

        int backgroundColor = TextUtil.getColorCompat(context.getResources(), ColorResources.input_field_background);

        label = new CustomTextView(context);
        label.setText(StringResourceIds.hash_176c2726b7c317e4b993dca4b79390b2);
        label.setTextColor(TextUtil.getColorCompat(context.getResources(), ColorResources.input_field_label));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenIds.medium_text_size));
        label.setPadding(defaultPadding, topPadding, defaultPadding, defaultPadding);
        // Hidden until setRequired sets its text and shows it.
        label.setVisibility(GONE);
        label.setId(generateViewId());
        addView(label);

        // The divider-coloured background shows only through the dividerSize padding, because the
        // children paint their own backgrounds. This makes a one-divider-wide frame around the
        // row.
        borderLayout = new RelativeLayout(context);
        borderLayout.setBackgroundResource(ColorResources.divider);
        borderLayout.setPadding(dividerSize, dividerSize, dividerSize, dividerSize);
        borderLayout.setId(generateViewId());
        addView(borderLayout);
        // addView without params gives the child RelativeLayout.LayoutParams, which makes this
        // cast work. The params are then edited in place before layout runs.
        LayoutParams layoutParams = (LayoutParams) borderLayout.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.addRule(BELOW, label.getId());

        // A validatorSize square pinned to the right edge that shows the check or cross.
        validator = new EditTextValidator(context, InputFieldType.EMAIL);
        validator.setBackgroundColor(backgroundColor);
        validator.setId(generateViewId());
        borderLayout.addView(validator);
        layoutParams = (LayoutParams) validator.getLayoutParams();
        layoutParams.width = validatorSize;
        layoutParams.height = validatorSize;
        layoutParams.addRule(ALIGN_PARENT_RIGHT);

        // The row is chained right to left by generated ids: the validator at the right,
        // buttonLayout left of it, and emailInput left of buttonLayout.
        buttonLayout = new RelativeLayout(context);
        buttonLayout.setBackgroundResource(DrawableIds.input_field_button);
        buttonLayout.setId(generateViewId());
        borderLayout.addView(buttonLayout);
        layoutParams = (LayoutParams) buttonLayout.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = validatorSize;
        layoutParams.addRule(LEFT_OF, validator.getId());

        domainAdapter = new TypefaceArrayAdapter(context, LayoutIds.email_spinner_style);
        domainAdapter.setDropDownViewResource(LayoutIds.email_drop_down_style);
        domainAdapter.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        domainSpinner = new CustomSpinner(context, null);
        domainSpinner.setBackgroundResource(DrawableIds.spinner_arrow_gray_small);
        domainSpinner.setAdapter(domainAdapter);
        // Touches on the spinner itself are ignored, and its clicks go to buttonLayout's
        // ClickActionListener with code 4. The spinner stays GONE until domains exist.
        domainSpinner.setIgnoreTouchEvents(true);
        domainSpinner.setOnItemSelectedListener(new EmailSuffixSelectionListener(this));
        domainSpinner.setVisibility(GONE);
        domainSpinner.setId(generateViewId());
        buttonLayout.addView(domainSpinner);
        layoutParams = (LayoutParams) domainSpinner.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = validatorSize;
        buttonLayout.setOnClickListener(new ClickActionListener(this, 4));

        emailInput = new CustomEditText(context);
        emailInput.setBackgroundColor(backgroundColor);
        emailInput.setTextColor(TextUtil.getColorCompat(context.getResources(), ColorResources.label_title));
        emailInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenIds.label_text_size));
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        emailInput.setPadding(textPaddingHorizontal, textPaddingVertical, textPaddingHorizontal, textPaddingVertical);
        emailInput.setId(generateViewId());
        borderLayout.addView(emailInput);
        layoutParams = (LayoutParams) emailInput.getLayoutParams();
        // MATCH_PARENT width combined with LEFT_OF stretches the input from the left edge up to
        // the button.
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = validatorSize;
        layoutParams.addRule(LEFT_OF, buttonLayout.getId());

        // Attached last, once the input exists, so the validator's watcher and first validation
        // see this field.
        validator.setEditText(emailInput);
    }

    public final boolean setEmail(String email) {
        if (domainAdapter.isEmpty()) {
            emailInput.setText(email);
            return true;
        }
        String[] emailSplit = email.split("@");
        if (emailSplit.length > 1) {
            String domainPart = "@" + emailSplit[1];
            int domainIndex = -1;
            for (int i = 0; i < domainAdapter.getCount(); i++) {
                if (!domainPart.equals(domainAdapter.getItem(i))) continue;
                domainIndex = i;
                break;
            }
            if (domainIndex == -1) return false;
            domainSpinner.setSelection(domainIndex, false);
        }
        // A string without "@" fills the input and leaves the spinner untouched. A string of only
        // "@" characters splits to an empty array and returns false.
        if (emailSplit.length > 0) {
            String emailInputText = emailSplit[0];
            emailInput.setText(emailInputText);
            return true;
        }
        return false;
    }

    public String getEmail() {
        String email = emailInput.getStringText();
        if (!domainAdapter.isEmpty() && domainSpinner.getSelectedItem() != null)
            email = new StringBuilder(email).append(domainSpinner.getSelectedItem().toString()).toString();
        return email;
    }

    public void setDomains(List<String> domains) {
        int textPaddingHorizontal = context.getResources().getDimensionPixelSize(DimenIds.input_field_horizontal_text_padding);
        int textPaddingVertical = context.getResources().getDimensionPixelSize(DimenIds.input_field_vertical_text_padding);
        // The full address is read before the list is cleared, so it can be split again against
        // the new domains at the end.
        String email = getEmail();
        domainAdapter.clear();
        if (domains != null) for (String domain : domains) {
            String domainFinal = domain;
            // Entries are stored with a leading "@", so "b.org" becomes "@b.org", matching what
            // setEmail looks up and what getEmail appends.
            if (!domainFinal.startsWith("@")) domainFinal = "@".concat(domainFinal);
            domainAdapter.add(domainFinal);
        }
        domainAdapter.notifyDataSetChanged();
        // With no domains, the input goes back to the email keyboard and left alignment. With
        // domains, it becomes plain text, right-aligned with no right padding so it sits against
        // the spinner.
        if (domainAdapter.isEmpty()) {
            validator.setSuffixText("");
            domainSpinner.setVisibility(GONE);
            emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            emailInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            emailInput.setPadding(textPaddingHorizontal, textPaddingVertical, textPaddingHorizontal, textPaddingVertical);
        } else {
            domainSpinner.setVisibility(VISIBLE);
            emailInput.setInputType(InputType.TYPE_CLASS_TEXT);
            emailInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            emailInput.setPadding(textPaddingHorizontal, textPaddingVertical, 0, textPaddingVertical);
        }
        // Re-applies the previous address. If its domain is not in the new list, setEmail returns
        // false and the input keeps its current text.
        if (!email.isEmpty()) setEmail(email);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The children are enabled and disabled explicitly, because setEnabled on a parent view
        // does not reach its children.
        emailInput.setEnabled(enabled);
        domainSpinner.setEnabled(enabled);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        emailInput.setOnEditorActionListener(l);
    }

    public void setRequired(boolean required) {
        // Reads the same string resource the constructor sets, so repeated calls add " *" once
        // rather than stacking it.
        String text = context.getResources().getString(StringResourceIds.hash_176c2726b7c317e4b993dca4b79390b2);
        if (required) text = text + " *";
        label.setText(text);
        label.setVisibility(VISIBLE);
    }

    public void setShowInvalid(boolean showInvalid) {
        int backgroundColorId;
        if (showInvalid) {
            borderLayout.setBackgroundColor(
                    TextUtil.getColorCompat(context.getResources(), ColorResources.input_field_border_invalid));
            buttonLayout.setBackgroundResource(DrawableIds.input_field_invalid_button);
            // Despite its name, backgroundColorId holds a resolved colour value that is passed
            // straight to setBackgroundColor.
            backgroundColorId = TextUtil.getColorCompat(context.getResources(), ColorResources.input_field_background_invalid);
        } else {
            borderLayout.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.divider));
            buttonLayout.setBackgroundResource(DrawableIds.input_field_button);
            backgroundColorId = TextUtil.getColorCompat(context.getResources(), ColorResources.input_field_background);
        }
        emailInput.setBackgroundColor(backgroundColorId);
        validator.setBackgroundColor(backgroundColorId);
    }
}
