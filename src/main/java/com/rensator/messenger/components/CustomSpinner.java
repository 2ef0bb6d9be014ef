/*
 * Spinner whose touch handling can be switched off. While ignoreTouchEvents is set, onTouchEvent
 * returns false without passing touches to Spinner, so they are left unconsumed.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Spinner;

public class CustomSpinner extends Spinner {

    public boolean ignoreTouchEvents = false;

    public CustomSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if(ignoreTouchEvents) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void setIgnoreTouchEvents(boolean flag) {
        ignoreTouchEvents = flag;
    }
}
