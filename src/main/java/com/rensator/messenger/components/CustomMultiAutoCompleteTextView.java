/*
 * Multi-token autocomplete input with the same setup as the plain text input. Outside edit mode it
 * applies the Lato typeface from DateFormatter and the theme highlight and link colours, then
 * subscribes to theme updates on the shared MessageBus. A theme message posts a ViewUpdateTask for
 * this view. It unsubscribes only when it detaches while its Activity context is finishing, and
 * out-of-range selection requests are ignored.
 */
package com.rensator.messenger.components;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.MultiAutoCompleteTextView;

import com.rensator.android.library.messages.ThemeUpdateMessage;

import app.emoji.MessageBus;
import app.ui2.ViewUpdateTask;
import theme.ThemeColor;
import app.support.util.DateFormatter;
import colors.ColorUtils;

public class CustomMultiAutoCompleteTextView extends MultiAutoCompleteTextView implements ThemeUpdateMessage.ThemeUpdateListener {

    public Context context;

    public CustomMultiAutoCompleteTextView(Context context) {
        super(context);

        initView(context);
    }

    public CustomMultiAutoCompleteTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initView(context);
    }

    /**
     * Shared by both constructors. In edit mode only the context is stored, so the preview skips
     * theme lookups and bus registration.
     */
    public final void initView(Context context) {
        this.context = context;

        if(isInEditMode()) {
            return;
        }

        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        setTypeface(DateFormatter.getLatoTypeface(context));
        setHighlightColor(ColorUtils.getThemeColor(ThemeColor.MAIN_ACTIVE));
        setLinkTextColor(ColorUtils.getThemeColor(ThemeColor.LINK));

        MessageBus.getInstance().addListener(this, ThemeUpdateMessage.getType());
    }

    /**
     * Null text comes back as an empty string.
     */
    public String getStringText() {
        Editable editable = getText();
        if(editable != null) {
            return editable.toString();
        }
        return "";
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // If the Activity is not finishing, the subscription survives the detach.
        if(context instanceof Activity) {
            if(((Activity) context).isFinishing()) {
                MessageBus.getInstance().removeListener(this, ThemeUpdateMessage.getType());
            }
        }
    }

    @Override
    public void onEvent(ThemeUpdateMessage msg) {
        // The update is queued on the UI thread through View.post, not run inside the bus
        // callback.
        post(new ViewUpdateTask(this, 14));
    }

    @Override
    public void setSelection(int start) {
        // Swallowing IndexOutOfBoundsException keeps the existing selection when the requested
        // index exceeds the text length.
        try {
            super.setSelection(start);
        } catch (IndexOutOfBoundsException ignore) {}
    }

    @Override
    public final void setSelection(int start, int stop) {
        try {
            super.setSelection(start, stop);
        } catch (IndexOutOfBoundsException ignore) {}
    }
}
