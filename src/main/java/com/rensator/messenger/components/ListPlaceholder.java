/*
 * Inflates an empty-list placeholder with an image, a text and an action button, and lets callers
 * set each one by resource id. For the image and the button, -1 hides the view and any other id
 * shows it with that resource.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import theme.ThemeColor;

import app.ui.IdRes;
import app.ui.LayoutIds;

public class ListPlaceholder extends RelativeLayout {
    public ImageView image;
    public CustomTextView text;
    public ActionButton button;

    public ListPlaceholder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListPlaceholder(Context context) {
        super(context);
        init(context);
    }

    /**
     * Both constructors route through here; without an inflater it returns before any child field
     * is assigned.
     */
    public final void init(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater == null)
            return;

        inflater.inflate(LayoutIds.list_placeholder, this);

        image = (ImageView) findViewById(IdRes.list_placeholder_image);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        text = (CustomTextView) findViewById(IdRes.list_placeholder_text);
        button = (ActionButton) findViewById(IdRes.list_placeholder_button);
        // The button is given its BUTTON and BUTTON_ACTIVE theme colours once, at creation.
        button.setTheme(ThemeColor.BUTTON, ThemeColor.BUTTON_ACTIVE);
    }

    /**
     * A value of -1 hides the button; any other value is used as a string resource and shows the
     * button.
     */
    public void setButton(final int button_string_id) {
        if(button_string_id == -1) {
            button.setVisibility(GONE);
            return;
        }
        button.setVisibility(VISIBLE);
        button.setText(button_string_id);
    }

    public void setButtonClickListener(final View.OnClickListener onClickListener) { button.setOnClickListener(onClickListener); }

    /**
     * A value of -1 hides the image; any other value is used as a drawable resource.
     */
    public void setImage(final int image_id) {

        if(image_id == -1) {
            image.setVisibility(GONE);
            return;
        }
        image.setVisibility(VISIBLE);
        image.setImageResource(image_id);
    }

    public void setText(final int text_id) {
        text.setText(text_id);
    }
}
