/*
 * Button that, in both constructors, applies the Lato typeface from DateFormatter except in the
 * layout editor, and sets its text size from a dimension resource.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import app.support.util.DateFormatter;

import app.ui.DimenIds;

public class CustomButton extends Button
{
    public CustomButton(Context context)
    {
        super(context);

        if(!isInEditMode()) setTypeface(DateFormatter.getLatoTypeface(context));

        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // twice.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenIds.label_text_size));
    }

    public CustomButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        if(!isInEditMode()) setTypeface(DateFormatter.getLatoTypeface(context));

        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenIds.label_text_size));
    }
}
