/*
 * Inflates the option_text layout into this view and wraps its two text views, a main text and a
 * chosen value. It offers setters that take a resource id or a string, and getters that return
 * plain strings.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import app.ui.IdRes;
import app.ui.LayoutIds;

public class OptionText extends RelativeLayout {

    public CustomTextView textView;
    public CustomTextView chosenView;

    public OptionText(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If the inflater service is missing, nothing is inflated and both view fields stay null.
        if(inflater == null) return;
        inflater.inflate(LayoutIds.option_text, this);

        textView = findViewById(IdRes.option_text_text);
        chosenView = findViewById(IdRes.option_text_chosen);
    }

    /**
     * Returns null when the view's text is null; otherwise it returns a copy of the text as a
     * String.
     */
    public String getChosen() {
        final CharSequence chosenText = chosenView.getText();
        if(chosenText == null) return null;
        return chosenText.toString();
    }

    public String getText() {
        final CharSequence text = textView.getText();
        if(text == null) return null;
        return text.toString();
    }

    /**
     * The int overloads treat their argument as a string resource id, not as a number to display.
     */
    public void setChosen(final int resourceId) {
        chosenView.setText(resourceId);
    }

    public void setText(final int resourceId) {
        textView.setText(resourceId);
    }

    public void setChosen(final String text) {
        chosenView.setText(text);
    }

    public void setText(final String text) {
        textView.setText(text);
    }
}
