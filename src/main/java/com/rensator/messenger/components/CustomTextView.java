/*
 * Text label that applies the Lato family and theme highlight and link colours, and switches
 * between regular, italic and light faces through setStyle and setLight. The light and italic
 * faces are loaded from assets on first use and cached in static DateFormatter fields that every
 * instance shares. It unregisters from the MessageBus theme-update topic when detached while its
 * Activity finishes, and answers theme messages by posting a ViewUpdateTask.
 */
package com.rensator.messenger.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rensator.android.library.messages.ThemeUpdateMessage;

import app.emoji.MessageBus;
import app.ui2.ViewUpdateTask;
import theme.ThemeColor;
import app.support.util.DateFormatter;
import colors.ColorUtils;

public class CustomTextView extends TextView implements ThemeUpdateMessage.ThemeUpdateListener {

    public Context context;

    public int style;
    public boolean light;

    public CustomTextView(Context context) {
        super(context);

        initView(context);
    }

    public CustomTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;

        // Defaults are set before the edit-mode return, so the fields hold them in the layout
        // preview too.
        style = Typeface.NORMAL;
        light = false;

        if(isInEditMode()) {
            return;
        }

        setTypeface(DateFormatter.getLatoTypeface(context));
        setHighlightColor(ColorUtils.getThemeColor(ThemeColor.MAIN_ACTIVE));
        setLinkTextColor(ColorUtils.getThemeColor(ThemeColor.LINK));
    }

    public final void updateTypeface() {
        // light wins over style: light italic text still uses the light face, and style is passed
        // to setTypeface so the platform can synthesise the slant.
        Typeface typeface;
        if(light) {
            // Created once from assets, then reused by every instance through the static field.
            if(DateFormatter.lightTypeface == null) {
                DateFormatter.lightTypeface = Typeface.createFromAsset(context.getAssets(), "Lato-Lig.ttf");
            }
            typeface = DateFormatter.lightTypeface;
        }
        else if(style == Typeface.ITALIC) {
            if(DateFormatter.italicTypeface == null) {
                DateFormatter.italicTypeface = Typeface.createFromAsset(context.getAssets(), "Lato-RegIta.ttf");
            }
            typeface = DateFormatter.italicTypeface;
        }
        else {
            typeface = DateFormatter.getLatoTypeface(context);
        }

        setTypeface(typeface, style);
    }

    public void setStyle(int style) {
        // An unchanged value skips rebuilding the typeface.
        if(this.style == style) {
            return;
        }

        this.style = style;

        updateTypeface();
    }

    public void setLight(boolean light) {
        if(this.light == light) {
            return;
        }

        this.light = light;

        updateTypeface();
    }

    /**
     * Null text is returned as an empty string.
     */
    public String getStringText() {
        CharSequence text = getText();
        if(text != null) {
            return text.toString();
        }
        return "";
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaching while the Activity is still running leaves the bus state as it is.
        if(context instanceof Activity) {
            if(((Activity) context).isFinishing()) {
                MessageBus.getInstance().removeListener(this, ThemeUpdateMessage.getType());
            }
        }
    }

    @Override
    public void onEvent(ThemeUpdateMessage msg) {
        post(new ViewUpdateTask(this, 17));
    }
}
