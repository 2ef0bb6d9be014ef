/*
 * A row inflated from option_toggle that shows a label next to a ToggleButton; a click on the row
 * flips the button. The same click listener goes on both the row and the button, and the enabled
 * state and on flag are passed through to the button.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import app.ui.IdRes;
import app.ui.LayoutIds;

import chat.ChatToggleListener;

public class OptionToggle extends RelativeLayout {

    public CustomTextView textView;
    public ToggleButton toggleButton;

    public OptionToggle(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If the inflater service is missing, nothing is inflated and both view fields stay null.
        if(inflater == null) return;
        inflater.inflate(LayoutIds.option_toggle, this);

        textView = findViewById(IdRes.option_toggle_text);
        toggleButton = findViewById(IdRes.option_toggle_button);
        // Without this, the row would not receive clicks and performClick would not be reached by
        // taps.
        setClickable(true);
    }

    @Override
    public final boolean performClick() {
        // The toggle comes before super.performClick, so the click listener already sees the new
        // state.
        toggleButton.toggle();
        return super.performClick();
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);

        this.toggleButton.setEnabled(enabled);
    }

    public void setOn(final boolean flag) {
        toggleButton.setOn(flag);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);

        toggleButton.setOnClickListener(onClickListener);
    }

    public void setText(final int resourceId) {
        textView.setText(resourceId);
    }

    public void setToggleCallback(final ChatToggleListener toggleCallback) {
        toggleButton.setToggleCallback(toggleCallback);
    }

    public void setText(final String text) {
        textView.setText(text);
    }
}
