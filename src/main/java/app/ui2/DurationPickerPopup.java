/*
 * Builds a full-screen popup for picking a number from 1 to 100 and a time unit, and converts the
 * choice to milliseconds when it is dismissed. The constructor lays out a shaded container that
 * holds a panel with an initially empty toggle row above two side-by-side NumberPickers, plus an
 * action button below; addToggleRow fills the row later. Widgets and results are kept in static
 * fields, so each new popup overwrites the pickers, toggle and result of any earlier one.
 * showAtLocation clears valueChanged, and dismiss leaves the result in the static durationMillis,
 * which is 0 unless valueChanged is true.
 */
package app.ui2;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.ActionButton;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.ToggleButton;

import app.listeners.ClickActionListener;
import app.media.MediaUtils;
import theme.ThemeColor;
import app.text.TextUtil;
import app.ui.ArrayResources;
import t1.BaseActivity;
import app.ui.ColorResources;
import app.ui.DimenIds;

public final class DurationPickerPopup extends PopupWindow {

    /**
     * Static and shared by every instance: each constructor call replaces them, so only the newest
     * popup's widgets are reachable here.
     */
    public static NumberPicker startPicker, endPicker;
    public static ToggleButton toggle;
    public static RelativeLayout rowLayout;
    public static LinearLayout container;
    public static DurationPickerPopup current;

    /**
     * Cleared by showAtLocation; dismiss converts the picked value only if this is true when
     * dismiss runs.
     */
    public static boolean valueChanged;
    /**
     * Reset to false by the constructor and set to true by addToggleRow.
     */
    public static boolean toggleOn;
    /**
     * Result in milliseconds; the constructor resets it to 0 and dismiss writes it.
     */
    public static long durationMillis;

    public final Context context;

    /**
     * unit is a string resource id or -1 and decides which labels the end picker offers.
     */
    public DurationPickerPopup(BaseActivity context, int unit) {

        // The content view is set once it has been built
        super((View) null, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.panel_shade));
        container.setOnClickListener(new DialogClickListener(19));

        // Get the dimensions
        int pickerHeight = context.getResources().getDimensionPixelSize(DimenIds.custom_number_picker_height);
        int doublePadding = context.getResources().getDimensionPixelSize(DimenIds.double_default_padding);
        int maxWidth = context.getResources().getDimensionPixelSize(DimenIds.popup_window_max_width);
        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Width for the panel and button: the configured maximum capped by the screen width. A
        // 400px maximum gives 400 on a 1080px screen and 360 on a 360px screen.
        int popupWidth = Math.min(maxWidth, displayWidth);

        // Panel holding the toggle row and the pickers
        RelativeLayout innerContainer = new RelativeLayout(context);
        innerContainer.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.panel_background));
        // Making the panel clickable means taps on it are consumed by the panel and do not reach
        // the container's listener.
        innerContainer.setClickable(true);
        innerContainer.setPadding(0, 0, 0, doublePadding);
        container.addView(innerContainer);

        // addView gave the child default params of the parent's type; they are cast back and
        // edited in place.
        LinearLayout.LayoutParams innerContainerParams = (LinearLayout.LayoutParams) innerContainer.getLayoutParams();
        innerContainerParams.width = popupWidth;
        innerContainerParams.height = LayoutParams.WRAP_CONTENT;

        rowLayout = new RelativeLayout(context);
        rowLayout.setId(View.generateViewId());
        innerContainer.addView(rowLayout);

        RelativeLayout.LayoutParams rowLayoutParams = (RelativeLayout.LayoutParams) rowLayout.getLayoutParams();
        rowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rowLayoutParams.width = LayoutParams.MATCH_PARENT;
        rowLayoutParams.height = LayoutParams.WRAP_CONTENT;

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.setId(View.generateViewId());
        innerContainer.addView(pickers);

        RelativeLayout.LayoutParams pickerParams = (RelativeLayout.LayoutParams) pickers.getLayoutParams();
        // The pickers sit below rowLayout, which has no children and no padding until addToggleRow
        // runs, so at first it takes no space.
        pickerParams.addRule(RelativeLayout.BELOW, rowLayout.getId());
        pickerParams.width = LayoutParams.MATCH_PARENT;
        pickerParams.height = pickerHeight;

        // Add start picker
        startPicker = new NumberPicker(context);
        // dismiss multiplies the start picker's value by the unit factor.
        startPicker.setRange(1, 100);
        pickers.addView(startPicker);

        LinearLayout.LayoutParams startPickerParams = (LinearLayout.LayoutParams) startPicker.getLayoutParams();
        // Equal weights with equal widths split the row evenly between the two pickers.
        startPickerParams.weight = 1;
        startPickerParams.width = LayoutParams.MATCH_PARENT;
        startPickerParams.height = pickerHeight;

        // Add end picker
        endPicker = new NumberPicker(context);
        pickers.addView(endPicker);

        LinearLayout.LayoutParams endPickerParams = (LinearLayout.LayoutParams) endPicker.getLayoutParams();
        endPickerParams.weight = 1;
        endPickerParams.width = LayoutParams.MATCH_PARENT;
        endPickerParams.height = pickerHeight;

        // Add action button
        ActionButton addButton = new ActionButton(context);
        addButton.setTheme(ThemeColor.BUTTON, ThemeColor.BUTTON_ACTIVE);
        addButton.setText(context.getResources().getString(StringResourceIds.hash_533d33b04e4b9c4bcb01fd095fc402e1));
        addButton.setOnClickListener(new DialogClickListener(20));
        addButton.setId(View.generateViewId());
        container.addView(addButton);

        LinearLayout.LayoutParams addButtonParams = (LinearLayout.LayoutParams) addButton.getLayoutParams();
        addButtonParams.width = popupWidth;
        addButtonParams.height = LayoutParams.WRAP_CONTENT;

        // If unit is one of three particular unit strings, the end picker shows only that unit,
        // which fixes the unit. Any other value, including -1, offers the full time_scale_items
        // list.
        if(unit != -1 && (unit == StringResourceIds.hash_885643b3a12734372967529a288530c3
                || unit == StringResourceIds.hash_86b007574ca2780dfb88611d72d28e2f
                || unit == StringResourceIds.hash_fd33f987f3ba99001d3ed1fa98a3e729)) {
            String[] item = {context.getResources().getString(unit)};
            endPicker.setItems(item);
        } else {
            String[] items = context.getResources().getStringArray(ArrayResources.time_scale_items);
            endPicker.setItems(items);
        }

        // The content view is set only now because the super constructor was given null.
        setContentView(container);
        this.context = context;
        // current always points to the most recently constructed popup.
        current = this;
        durationMillis = 0;
        toggleOn = false;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        valueChanged = false;
    }

    /**
     * title is a string resource id passed to setText(int). Each call adds another toggle and
     * label to rowLayout and replaces the static toggle, so this is meant to be called once per
     * popup. It also pads the row so that it takes space above the pickers.
     */
    public void addToggleRow(int title) {

        // Get the dimensions
        int padding = context.getResources().getDimensionPixelSize(DimenIds.default_padding);
        int doublePadding = context.getResources().getDimensionPixelSize(DimenIds.double_default_padding);
        rowLayout.setPadding(doublePadding, doublePadding, doublePadding, doublePadding);
        int toggleWidth = context.getResources().getDimensionPixelSize(DimenIds.toggle_button_width);
        int toggleHeight = context.getResources().getDimensionPixelSize(DimenIds.toggle_button_height);

        // Add toggle button
        toggle = new ToggleButton(context);
        toggle.setOn(true);
        // The toggle's click behaviour is whatever ClickActionListener does for action 10 with
        // this popup.
        toggle.setOnClickListener(new ClickActionListener(this, 10));
        toggle.setId(View.generateViewId());
        rowLayout.addView(toggle);

        RelativeLayout.LayoutParams toggleParams = (RelativeLayout.LayoutParams) toggle.getLayoutParams();
        toggleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        toggleParams.width = toggleWidth;
        toggleParams.height = toggleHeight;

        // Add label
        CustomTextView labelText = new CustomTextView(context);
        labelText.setText(title);
        labelText.setSingleLine();
        labelText.setEllipsize(TextUtils.TruncateAt.END);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenIds.label_text_size));
        labelText.setTextColor(TextUtil.getColorCompat(context.getResources(), ColorResources.label_title));
        labelText.setPadding(0, padding, 0, 0);
        labelText.setId(View.generateViewId());
        rowLayout.addView(labelText);

        RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) labelText.getLayoutParams();
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // LEFT_OF the toggle keeps a long title from running under it; together with single line
        // and end ellipsize, the title is cut off with an ellipsis.
        labelParams.addRule(RelativeLayout.LEFT_OF, toggle.getId());

        // The toggle starts on, so toggleOn and the pickers' enabled state are set to match it.
        toggleOn = true;

        if(startPicker != null) {
            startPicker.setEnabled(true);
        }
        if(endPicker != null) {
            endPicker.setEnabled(toggleOn);
        }
    }

    /**
     * Converts the picked number and unit label to milliseconds by comparing the label with five
     * unit strings, multiplying by 1, 1 000, 60 000, 3 600 000 or 86 400 000. For example, value 5
     * with the 60 000 unit gives 300 000. An unknown label, a value of -1, an empty label, or
     * valueChanged being false all give 0.
     */
    @Override
    public void dismiss() {
        if(valueChanged) {
            int value = startPicker.getValue();
            String unit = endPicker.getCurrentText();

            if (value != -1 && !unit.isEmpty()) {
                if (unit.equals(context.getResources().getString(StringResourceIds.hash_e5dd06816caf9966be6a1f0410b084e7))) {
                    durationMillis = value;
                } else if (unit.equals(context.getResources().getString(StringResourceIds.hash_885643b3a12734372967529a288530c3))) {
                    durationMillis = value * 1000L;
                } else if (unit.equals(context.getResources().getString(StringResourceIds.hash_85c90d39583c9f0b32552951b3386535))) {
                    durationMillis = value * 60L * 1000L;
                } else if (unit.equals(context.getResources().getString(StringResourceIds.hash_86b007574ca2780dfb88611d72d28e2f))) {
                    durationMillis = value * 60L * 60 * 1000L;
                } else if (unit.equals(context.getResources().getString(StringResourceIds.hash_fd33f987f3ba99001d3ed1fa98a3e729))) {
                    // The 60L literal makes the arithmetic long from the first multiplication. The
                    // maximum of 100 times 86 400 000 is 8 640 000 000, which is above the int
                    // range.
                    durationMillis = value * 60L * 60 * 24 * 1000L;
                } else {
                    durationMillis = 0;
                }
            } else {
                durationMillis = 0;
            }
        } else {
            durationMillis = 0;
        }
        // Recycling happens only after the pickers have been read above; super.dismiss then closes
        // the window.
        MediaUtils.recycleView(container);
        super.dismiss();
    }
}
