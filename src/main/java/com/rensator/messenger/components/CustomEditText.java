/*
 * Text input that, outside the layout editor, sets the DateFormatter Lato typeface and the theme
 * highlight and link colours at construction, then subscribes itself to theme-update messages on
 * the shared MessageBus. Each theme message posts a ViewUpdateTask for this view. The subscription
 * is removed only when the view detaches while its Activity context is finishing. Selection calls
 * with out-of-range indices are swallowed instead of throwing.
 */
package com.rensator.messenger.components;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.rensator.android.library.messages.ThemeUpdateMessage;

import app.emoji.MessageBus;
import app.ui2.ViewUpdateTask;
import theme.ThemeColor;
import app.support.util.DateFormatter;
import colors.ColorUtils;

public class CustomEditText extends EditText implements ThemeUpdateMessage.ThemeUpdateListener {

    public Context context;

    public CustomEditText(Context context) {
        super(context);

        initView(context);
    }

    public CustomEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initView(context);
    }

    /**
     * Both constructors route here. In edit mode it returns right after storing the context, so
     * the layout preview neither reads theme colours nor registers on the bus.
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
     * Gives an empty string instead of null when getText yields null.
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

        // Detaching while the Activity is still running leaves the listener registered.
        if(context instanceof Activity) {
            if(((Activity) context).isFinishing()) {
                MessageBus.getInstance().removeListener(this, ThemeUpdateMessage.getType());
            }
        }
    }

    @Override
    public void onEvent(ThemeUpdateMessage msg) {
        // View.post queues the task to run later on the UI thread instead of doing the update
        // inside the bus callback.
        post(new ViewUpdateTask(this, 13));
    }

    @Override
    public void setSelection(int start) {
        // An index beyond the current text length is ignored and leaves the previous selection in
        // place.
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
