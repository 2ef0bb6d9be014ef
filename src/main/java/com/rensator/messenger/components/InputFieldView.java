/*
 * Builds a labelled text input in code: a hidden label on top, a container below it whose padding
 * and background form a border, and an edit text that fills the container. An optional validator
 * view can be added at the container's right edge. It is sized to the same square as the field
 * height, and the edit text's right padding is widened so text stays clear of it. The remaining
 * methods pass settings on to the edit text, or swap colours between the normal and invalid
 * states, which also recolours the validator once one is attached.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.ColorResources;
import app.ui.DimenIds;

import app.text.TextUtil;

public class InputFieldView extends RelativeLayout {
    public Context context;
    public CustomTextView label;
    public RelativeLayout container;
    public CustomEditText editText;
    /**
     * Null until addValidator runs; setShowInvalid checks for null before recolouring it.
     */
    public EditTextValidator validator;

    public InputFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(label != null)
            return;

        this.context = context;

        // The dimensions are used for roles other than their names: divider_size becomes the
        // container's border padding, double_default_padding the label's top padding, and
        // default_padding the label's other three sides.
        int base_margin_top = this.context.getResources().getDimensionPixelSize(DimenIds.divider_size);
        int base_margin_left = this.context.getResources().getDimensionPixelSize(DimenIds.double_default_padding);
        int base_margin_bottom = this.context.getResources().getDimensionPixelSize(DimenIds.default_padding);
        int edit_text_padding_horizontal = this.context.getResources().getDimensionPixelSize(DimenIds.input_field_horizontal_text_padding);
        int edit_text_padding_vertical = this.context.getResources().getDimensionPixelSize(DimenIds.input_field_vertical_text_padding);
        // The validator size also serves as the fixed height of the single-line edit text, so the
        // validator square and the field line up.
        int edit_text_height = this.context.getResources().getDimensionPixelSize(DimenIds.input_field_validator_size);

        //Label
        label = new CustomTextView(this.context);
        label.setTextColor(TextUtil.getColorCompat(this.context.getResources(), ColorResources.input_field_label));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(DimenIds.medium_text_size));
        label.setPadding(base_margin_bottom, base_margin_left, base_margin_bottom, base_margin_bottom);
        // The label stays hidden until setLabelText receives non-empty text, so an unlabelled
        // field takes no space.
        label.setVisibility(GONE);
        // A generated id is needed because the container's BELOW rule refers to the label by id.
        label.setId(View.generateViewId());
        addView(label);

        //Container
        container = new RelativeLayout(this.context);
        // This background shows only through the container's padding, forming a border around the
        // edit text; setShowInvalid swaps this colour.
        container.setBackgroundResource(ColorResources.divider);
        container.setPadding(base_margin_top, base_margin_top, base_margin_top, base_margin_top);
        container.setId(View.generateViewId());
        addView(container);

        // Layout params exist only after addView, so they are read and changed afterwards; they
        // are RelativeLayout params because this view is a RelativeLayout.
        LayoutParams container_params = (LayoutParams) container.getLayoutParams();
        container_params.width = LayoutParams.MATCH_PARENT;
        container_params.height = LayoutParams.WRAP_CONTENT;
        container_params.addRule(BELOW, label.getId());

        //Edit Text
        editText = new CustomEditText(this.context);
        editText.setBackgroundColor(TextUtil.getColorCompat(this.context.getResources(), ColorResources.input_field_background));
        editText.setTextColor(TextUtil.getColorCompat(this.context.getResources(), ColorResources.label_title));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(DimenIds.label_text_size));
        editText.setSingleLine();
        editText.setPadding(edit_text_padding_horizontal, edit_text_padding_vertical, edit_text_padding_horizontal, edit_text_padding_vertical);
        editText.setMinimumHeight(edit_text_height);
        editText.setId(View.generateViewId());
        container.addView(editText);

        // The cast holds because the container is itself a RelativeLayout.
        LayoutParams params_editText = (LayoutParams) editText.getLayoutParams();
        params_editText.width = LayoutParams.MATCH_PARENT;
        params_editText.height = edit_text_height;
    }

    /**
     * Stores the validator and links it to the edit text, then places it as a square pinned to the
     * container's right edge.
     */
    public final void addValidator(final EditTextValidator validator) {
        this.validator = validator;
        int edit_text_height = this.context.getResources().getDimensionPixelSize(DimenIds.input_field_validator_size);
        int edit_text_padding_horizontal = this.context.getResources().getDimensionPixelSize(DimenIds.input_field_horizontal_text_padding);
        int edit_text_padding_vertical = this.context.getResources().getDimensionPixelSize(DimenIds.input_field_vertical_text_padding);

        int background_color = TextUtil.getColorCompat(this.context.getResources(), ColorResources.input_field_background);
        validator.setBackgroundColor(background_color);
        validator.setEditText(editText);
        validator.setId(View.generateViewId());
        container.addView(validator);

        LayoutParams params_validator = (LayoutParams) validator.getLayoutParams();
        params_validator.width = edit_text_height;
        params_validator.height = edit_text_height;
        params_validator.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // The right padding grows by the validator width. For example, with a 48 px validator and
        // 12 px horizontal padding, text stops 60 px from the right edge, clear of the validator.
        editText.setPadding(edit_text_padding_horizontal, edit_text_padding_vertical, edit_text_height + edit_text_padding_horizontal, edit_text_padding_vertical);
    }

    /**
     * A value of -1 means no label: the label is hidden and the required flag is ignored.
     */
    public final void setLabelResource(final int string_id, final boolean required) {
        if(string_id != -1) {
            setLabelText(this.context.getResources().getString(string_id), required);
            return;
        }
        setLabelText(null, false);
    }

    /**
     * Null or empty text hides the label. Otherwise a required field gets a trailing " *", so
     * "Name" becomes "Name *".
     */
    public final void setLabelText(final String text, final boolean required) {
        if(text == null) {
            label.setVisibility(GONE);
            return;
        }
        if(text.isEmpty()) {
            label.setVisibility(GONE);
            return;
        }
        String label_text = text;
        if(required)
            label_text = label_text + " *";

        label.setText(label_text);
        label.setVisibility(VISIBLE);
    }
    /**
     * Returns an empty string instead of null when the edit text has no Editable.
     */
    @SuppressWarnings("unused")
    public String getStringText() {
        Editable e = editText.getText();
        if(e != null) {
            return e.toString();
        }
        return "";
    }
    @SuppressWarnings("unused")
    public Editable getText() {
        return editText.getText();
    }

    /**
     * Besides enabling or disabling the edit text, this switches its text to the label colour when
     * disabled and back to the title colour when enabled.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        if(enabled) {
            editText.setTextColor(TextUtil.getColorCompat(this.context.getResources(), ColorResources.label_title));
            return;
        }
        editText.setTextColor(TextUtil.getColorCompat(this.context.getResources(), ColorResources.input_field_label));
    }
    @SuppressWarnings("unused")
    public void setImeOptions(final int imeOptions) {
        editText.setImeOptions(imeOptions);
    }
    @SuppressWarnings("unused")
    public void setInputType(final int type) {
        editText.setInputType(type);
    }
    /**
     * Exactly one line centres the text vertically; any other count, including 0, pins the text to
     * the top.
     */
    @SuppressWarnings("unused")
    public void setMinLines(final int minLines) {
        editText.setMinLines(minLines);
        if(minLines == 1) {
            editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            return;
        }
        editText.setGravity(Gravity.LEFT | Gravity.TOP);
    }
    @SuppressWarnings("unused")
    public void setOnEditorActionListener(final TextView.OnEditorActionListener editorListener) {
        editText.setOnEditorActionListener(editorListener);
    }
    /**
     * The border (container background) and the fill of the edit text and validator change
     * together, so the validator always matches the field.
     */
    public void setShowInvalid(final boolean showInvalid) {

        final int background_color;

        if(showInvalid) {
            final int invalid_color = TextUtil.getColorCompat(this.context.getResources(), ColorResources.input_field_border_invalid);
            container.setBackgroundColor(invalid_color);
            background_color = TextUtil.getColorCompat(this.context.getResources(), ColorResources.input_field_background_invalid);
        } else {
            final int color = TextUtil.getColorCompat(this.context.getResources(), ColorResources.divider);
            container.setBackgroundColor(color);
            background_color = TextUtil.getColorCompat(this.context.getResources(), ColorResources.input_field_background);

        }
        editText.setBackgroundColor(background_color);
        if (validator != null) {
            validator.setBackgroundColor(background_color);
        }
    }

    /**
     * Single-line restores the fixed validator-sized height; multi-line sets the height to wrap
     * content so the edit text grows with its text.
     */
    public void setSingleLine(final boolean singleLine) {

        int height;
        LayoutParams params_editText = (LayoutParams) editText.getLayoutParams();
        if(singleLine) {
            height = this.context.getResources().getDimensionPixelSize(DimenIds.input_field_validator_size);
        } else {
            height = LayoutParams.WRAP_CONTENT;
        }
        params_editText.height = height;
        editText.setSingleLine(singleLine);

    }

    /**
     * Takes a string resource id, unlike the String overload below.
     */
    public void setText(final int text_id) {
        editText.setText(text_id);
    }
    /**
     * Links the validator to the edit text without adding it to the layout or storing it, unlike
     * addValidator.
     */
    @SuppressWarnings("unused")
    public void setValidator(final EditTextValidator validator) {
        validator.setEditText(editText);
    }

    public void setText(final String text) {
        editText.setText(text);
    }
}
