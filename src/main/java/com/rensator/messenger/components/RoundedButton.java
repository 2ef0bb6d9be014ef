/*
 * Rounded background that inflates a layout holding one text view into itself and forwards text to
 * that view. The view is switched to its light style on creation.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import app.ui.IdRes;
import app.ui.LayoutIds;

public class RoundedButton extends RoundedBackground {

    public CustomTextView textView;

    public RoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(textView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(inflater != null) {
                inflater.inflate(LayoutIds.rounded_button, this);
                textView = (CustomTextView) findViewById(IdRes.rounded_button_text);
                textView.setLight(true);
            }
        }
    }

    /**
     * Both setters depend on the constructor having found textView, which happens only when a
     * layout inflater was available.
     */
    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setText(int strigResourceId) {
        textView.setText(strigResourceId);
    }
}
