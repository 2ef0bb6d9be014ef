/*
 * Builds an input field with an optional caption: a label text view on top and, below it, a
 * container that holds a CustomMultiAutoCompleteTextView. The container gets the divider color as
 * its background and divider_size padding on every side, so the field's own background covers it
 * except for a thin frame that serves as the border. Most public methods forward straight to
 * inputField. setShowInvalid recolors both frame and field, and setSingleLine switches the field
 * between a fixed and a wrapping height. context is kept for the resource lookups that these two
 * make after construction.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.ColorResources;
import app.ui.DimenIds;

import app.text.TextUtil;

public class MultiInputFieldView extends RelativeLayout {

    /**
     * Kept for the color and dimension lookups in setShowInvalid and setSingleLine.
     */
    public Context context;

    public CustomTextView label;
    public RelativeLayout borderContainer;
    public CustomMultiAutoCompleteTextView inputField;

    public MultiInputFieldView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        if(label != null) return;
        this.context = context;

        int divider = context.getResources().getDimensionPixelSize(DimenIds.divider_size);

        // The label gets double padding on top only, which spaces it from whatever sits above the
        // control.
        int labelPadding = context.getResources().getDimensionPixelSize(DimenIds.double_default_padding);
        int defaultPadding = context.getResources().getDimensionPixelSize(DimenIds.default_padding);
        int horizontalFieldPadding = context.getResources().getDimensionPixelSize(DimenIds.input_field_horizontal_text_padding);
        int verticalFieldPadding = context.getResources().getDimensionPixelSize(DimenIds.input_field_vertical_text_padding);
        // Used both as the field's minimum height and as its fixed single-line height.
        int minHeight = context.getResources().getDimensionPixelSize(DimenIds.input_field_validator_size);

        // Label
        this.label = new CustomTextView(context);

        this.label.setTextColor(TextUtil.getColorCompat(context.getResources(), ColorResources.input_field_label));

        float textSize = context.getResources().getDimension(DimenIds.medium_text_size);
        this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        this.label.setPadding(defaultPadding, labelPadding, defaultPadding, defaultPadding);
        // The label starts hidden and takes no space while GONE, so the container sits at the top
        // until setLabel gives the label a text.
        this.label.setVisibility(View.GONE);
        // A generated id is needed so the container's BELOW rule can point at the label.
        this.label.setId(View.generateViewId());
        this.addView(this.label);

        // Container
        this.borderContainer = new RelativeLayout(context);
        this.borderContainer.setBackgroundResource(ColorResources.divider);

        // This padding is the border width: the field fills the rest of the container, leaving a
        // divider-colored frame divider_size thick.
        this.borderContainer.setPadding(divider, divider, divider, divider);

        this.borderContainer.setId(View.generateViewId());
        this.addView(this.borderContainer);

        // addView without parameters gives a child default RelativeLayout.LayoutParams, so the
        // cast holds, and the object is edited in place before the first layout.
        LayoutParams containerLayoutParams = (LayoutParams) this.borderContainer.getLayoutParams();
        containerLayoutParams.width = LayoutParams.MATCH_PARENT;
        containerLayoutParams.height = LayoutParams.WRAP_CONTENT;
        containerLayoutParams.addRule(BELOW, this.label.getId());

        // Field
        inputField = new CustomMultiAutoCompleteTextView(context);
        inputField.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.input_field_background));

        inputField.setTextColor(TextUtil.getColorCompat(context.getResources(), ColorResources.label_title));

        textSize = context.getResources().getDimension(DimenIds.label_text_size);
        inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        inputField.setPadding(horizontalFieldPadding, verticalFieldPadding, horizontalFieldPadding, verticalFieldPadding);
        inputField.setMinimumHeight(minHeight);

        inputField.setId(View.generateViewId());
        borderContainer.addView(inputField);

        LayoutParams fieldLayoutParams = (LayoutParams) inputField.getLayoutParams();
        fieldLayoutParams.width = LayoutParams.MATCH_PARENT;
        // The field starts at the fixed single-line height; setSingleLine(false) switches it to
        // WRAP_CONTENT.
        fieldLayoutParams.height = minHeight;
    }

    public final void setLabel(final String labelText) {
        // A null or empty text only hides the label. Any earlier text stays in the view but is not
        // shown.
        if(labelText == null) {
            label.setVisibility(GONE);
            return;
        }

        if (labelText.isEmpty()) {
            label.setVisibility(GONE);
        } else {
            label.setText(labelText);
            label.setVisibility(VISIBLE);
        }
    }

    public int getSelectionStart() {
        return inputField.getSelectionStart();
    }

    /**
     * Returns an empty string rather than null when the field has no Editable.
     */
    public String getStringText() {
        String value = "";
        final Editable editable = inputField.getText();
        if(editable != null) value = editable.toString();
        return value;
    }

    public Editable getText() {
        return inputField.getText();
    }

    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        inputField.setAdapter(adapter);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // A parent's enabled state does not reach its children, so the inner field has to be set
        // as well.
        super.setEnabled(enabled);

        this.inputField.setEnabled(enabled);
    }

    public void setImeOptions(int imeOptions) {
        inputField.setImeOptions(imeOptions);
    }

    public void setInputType(int type) {
        inputField.setInputType(type);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        inputField.setOnEditorActionListener(l);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        inputField.setOnItemClickListener(listener);
    }

    public void setSelection(int index) {
        inputField.setSelection(index);
    }

    /**
     * false puts back the same colors the constructor set: the divider for the frame and the
     * normal field background.
     */
    public void setShowInvalid(final boolean show) {
        if (show) {
            borderContainer.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.input_field_border_invalid));
            inputField.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.input_field_background_invalid));
        } else {
            this.borderContainer.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.divider));
            this.inputField.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.input_field_background));
        }
    }

    public void setSingleLine(final boolean singleLine) {
        // The layout params are changed in place; true restores the fixed minHeight value from the
        // constructor, and false lets a multi-line field grow.
        LayoutParams layoutParams = (LayoutParams) inputField.getLayoutParams();
        if(singleLine) {
            layoutParams.height = context.getResources().getDimensionPixelSize(DimenIds.input_field_validator_size);
        }
        else {
            layoutParams.height = LayoutParams.WRAP_CONTENT;
        }
        inputField.setSingleLine(singleLine);
    }

    public void setText(int resid) {
        inputField.setText(resid);
    }

    public void setThreshold(int threshold) {
        inputField.setThreshold(threshold);
    }

    public void setTokenizer(MultiAutoCompleteTextView.Tokenizer tokenizer) {
        inputField.setTokenizer(tokenizer);
    }

    /**
     * The validator is handed the inner field, not this wrapper.
     */
    public void setValidator(final EditTextValidator validator) {
        validator.setEditText(inputField);
    }

    /**
     * The three overloads do the same thing; Java picks the most specific one for the argument's
     * static type.
     */
    public void setText(final String stringText) {
        inputField.setText(stringText);
    }

    public void setText(final CharSequence charSequenceText) {
        inputField.setText(charSequenceText);
    }

    public void setText(final Spannable spannableText) {
        inputField.setText(spannableText);
    }
}
