/*
 * Full-screen popup for choosing a notification mute duration. A shaded backdrop holds a panel
 * with two toggle rows and two side-by-side pickers, one for an amount and one for a time unit,
 * with an apply button below. Clicks are routed through DialogClickListener with codes 10 to 13.
 * Almost all state is static, so constructing a new popup resets what an earlier one set.
 * showAtLocation clears the changed flag, and dismiss turns the picker values into a duration in
 * muteUntil only if changed has been set in the meantime.
 */
package app.ui2;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.ActionButton;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.ToggleButton;

import app.ui.ArrayResources;
import app.ui.ChatBaseActivity;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.text.TextUtil;
import app.media.MediaUtils;
import theme.ThemeColor;

public final class EmojiSettingsPopup extends PopupWindow {

    public final Context context;

    /**
     * Static root view; dismiss passes it to MediaUtils.recycleView.
     */
    public static LinearLayout content;

    public static boolean applied;
    /**
     * Cleared on each show and read by dismiss; while it stays false, dismiss sets muteUntil to 0.
     */
    public static boolean changed;
    public static ToggleButton onToggle;
    public static ToggleButton offToggle;

    public static NumberPicker valuePicker;
    public static NumberPicker unitPicker;

    public static boolean visible;
    public static EmojiSettingsPopup instance;

    /**
     * Holds a duration in milliseconds, not a point in time: 5 hours gives 18,000,000, and 0 means
     * no mute.
     */
    public static long muteUntil;

    public EmojiSettingsPopup(ChatBaseActivity context) {
        // Both dimensions match the parent, so the shaded backdrop covers the whole window.
        super((View) null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.panel_shade));
        // Taps on the shade around the panel go to this listener.
        content.setOnClickListener(new DialogClickListener(10));

        int toggleHeight = context.getResources().getDimensionPixelSize(DimenIds.custom_number_picker_height);
        int padding = context.getResources().getDimensionPixelSize(DimenIds.default_padding);
        int doublePadding = context.getResources().getDimensionPixelSize(DimenIds.double_default_padding);

        int maxWidth = context.getResources().getDimensionPixelSize(DimenIds.popup_window_max_width);
        // The panel is no wider than the screen; for example, a 400 px maximum on a 360 px screen
        // gives 360.
        int width = Math.min(maxWidth, context.getResources().getDisplayMetrics().widthPixels);

        RelativeLayout spread = new RelativeLayout(context);
        spread.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.panel_background));
        // A clickable panel takes taps inside it, so they do not fall through to the backdrop's
        // listener.
        spread.setClickable(true);
        spread.setPadding(0, 0, 0, doublePadding);
        content.addView(spread);
        LinearLayout.LayoutParams spreadParams = (LinearLayout.LayoutParams) spread.getLayoutParams();
        spreadParams.width = width;
        spreadParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        RelativeLayout toggleOn = new RelativeLayout(context);
        toggleOn.setPadding(doublePadding, doublePadding, doublePadding, doublePadding);
        toggleOn.setId(View.generateViewId());
        spread.addView(toggleOn);
        RelativeLayout.LayoutParams toggleOnParams = (RelativeLayout.LayoutParams) toggleOn.getLayoutParams();
        toggleOnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        toggleOnParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        toggleOnParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        RelativeLayout toggleOff = new RelativeLayout(context);
        // No top padding, because the row above already has bottom padding that spaces the two
        // rows.
        toggleOff.setPadding(doublePadding, 0, doublePadding, doublePadding);
        toggleOff.setId(View.generateViewId());
        spread.addView(toggleOff);
        RelativeLayout.LayoutParams toggleOffParams = (RelativeLayout.LayoutParams) toggleOff.getLayoutParams();
        toggleOffParams.addRule(RelativeLayout.BELOW, toggleOn.getId());
        toggleOffParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        toggleOffParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        LinearLayout amountScale = new LinearLayout(context);
        amountScale.setOrientation(LinearLayout.HORIZONTAL);
        amountScale.setId(View.generateViewId());
        spread.addView(amountScale);
        RelativeLayout.LayoutParams spreadLayoutParams = (RelativeLayout.LayoutParams) amountScale.getLayoutParams();
        spreadLayoutParams.addRule(RelativeLayout.BELOW, toggleOff.getId());
        spreadLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        spreadLayoutParams.height = toggleHeight;

        valuePicker = new NumberPicker(context);
        valuePicker.setRange(1, 25);
        valuePicker.setCurrentIndex(4);
        // Both pickers start disabled, and nothing in this class enables them.
        valuePicker.setEnabled(false);
        amountScale.addView(valuePicker);
        LinearLayout.LayoutParams scaleParams = (LinearLayout.LayoutParams) valuePicker.getLayoutParams();
        scaleParams.weight = 1;
        scaleParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        scaleParams.height = toggleHeight;

        String[] scales = context.getResources().getStringArray(ArrayResources.time_scale_items);

        unitPicker = new NumberPicker(context);
        // Unit choices come from a string array, and dismiss matches them by their displayed text.
        unitPicker.setItems(scales);
        unitPicker.setCurrentIndex(2);
        unitPicker.setEnabled(false);
        amountScale.addView(unitPicker);
        LinearLayout.LayoutParams selectorParams = (LinearLayout.LayoutParams) unitPicker.getLayoutParams();
        selectorParams.weight = 1;
        selectorParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        selectorParams.height = toggleHeight;

        int toggleWidth = context.getResources().getDimensionPixelSize(DimenIds.toggle_button_width);
        int height = context.getResources().getDimensionPixelSize(DimenIds.toggle_button_height);

        onToggle = new ToggleButton(context);
        // The popup starts with the mute toggle off and the default toggle on.
        onToggle.setOn(false);
        onToggle.setOnClickListener(new DialogClickListener(12));
        onToggle.setId(View.generateViewId());
        toggleOn.addView(onToggle);
        RelativeLayout.LayoutParams onToggleParams = (RelativeLayout.LayoutParams) onToggle.getLayoutParams();
        onToggleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        onToggleParams.width = toggleWidth;
        onToggleParams.height = height;

        CustomTextView onLabel = new CustomTextView(context);
        onLabel.setText(StringResourceIds.mute_notifications_this_chat);
        onLabel.setSingleLine();
        onLabel.setEllipsize(TextUtils.TruncateAt.END);
        onLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenIds.label_text_size));
        onLabel.setTextColor(TextUtil.getColorCompat(context.getResources(), ColorResources.label_title));
        onLabel.setPadding(0, padding, 0, 0);
        onLabel.setId(View.generateViewId());
        toggleOn.addView(onLabel);
        RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) onLabel.getLayoutParams();
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Placing the label left of the toggle makes long text end with an ellipsis instead of
        // running under the switch.
        labelParams.addRule(RelativeLayout.LEFT_OF, onToggle.getId());

        offToggle = new ToggleButton(context);
        offToggle.setOn(true);
        offToggle.setOnClickListener(new DialogClickListener(13));
        offToggle.setId(View.generateViewId());
        toggleOff.addView(offToggle);
        RelativeLayout.LayoutParams offToggleParams = (RelativeLayout.LayoutParams) offToggle.getLayoutParams();
        offToggleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        offToggleParams.width = toggleWidth;
        offToggleParams.height = height;

        CustomTextView offLabel = new CustomTextView(context);
        offLabel.setText(StringResourceIds.default_toggle_label);
        offLabel.setSingleLine();
        offLabel.setEllipsize(TextUtils.TruncateAt.END);
        offLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenIds.label_text_size));
        offLabel.setTextColor(TextUtil.getColorCompat(context.getResources(), ColorResources.label_title));
        offLabel.setPadding(0, padding, 0, 0);
        offLabel.setId(View.generateViewId());
        toggleOff.addView(offLabel);
        RelativeLayout.LayoutParams offLabelParams = (RelativeLayout.LayoutParams) offLabel.getLayoutParams();
        offLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        offLabelParams.addRule(RelativeLayout.LEFT_OF, offToggle.getId());

        ActionButton applyButton = new ActionButton(context);
        applyButton.setTheme(ThemeColor.BUTTON, ThemeColor.BUTTON_ACTIVE);
        applyButton.setText(context.getResources().getString(StringResourceIds.apply_button));
        applyButton.setOnClickListener(new DialogClickListener(11));
        applyButton.setId(View.generateViewId());
        // The apply button is a sibling of the panel inside the backdrop and has the same width,
        // so it sits directly below the panel.
        content.addView(applyButton);
        LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) applyButton.getLayoutParams();
        btnParams.width = width;
        btnParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        setContentView(content);

        this.context = context;
        // These assignments write the static fields shared by every instance.
        this.instance = this;

        this.muteUntil = 0;
        this.applied = false;
        this.visible = true;
    }

    @Override
    public void dismiss() {
        if (changed) {
            // A value of -1 or an empty unit text leaves no usable choice, and muteUntil becomes
            // 0.
            int value = valuePicker.getValue();
            String currentText = unitPicker.getCurrentText();
            if (value != -1 && !currentText.isEmpty()) {
                // The unit is found by comparing the shown text with the localized unit names, and
                // any other unit gives 0. The long literals keep the product from overflowing: 25
                // days is 2,160,000,000 ms, which is above the int maximum of 2,147,483,647.
                if (currentText.equals(context.getResources().getString(StringResourceIds.time_unit_minutes))) {
                    EmojiSettingsPopup.muteUntil = value * 60000L;
                } else if (currentText.equals(context.getResources().getString(StringResourceIds.time_unit_hours))) {
                    EmojiSettingsPopup.muteUntil = value * 3600000L;
                } else if (currentText.equals(context.getResources().getString(StringResourceIds.time_unit_days))) {
                    EmojiSettingsPopup.muteUntil = value * 86400000L;
                } else {
                    EmojiSettingsPopup.muteUntil = 0;
                }
            } else {
                EmojiSettingsPopup.muteUntil = 0;
            }
        } else {
            EmojiSettingsPopup.muteUntil = 0;
        }

        // The content views are recycled before the window itself is dismissed.
        MediaUtils.recycleView(this.content);
        super.dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The flag is cleared after showing, so a popup closed without any change leaves muteUntil
        // at 0.
        EmojiSettingsPopup.changed = false;
    }
}
