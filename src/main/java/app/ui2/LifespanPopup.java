/*
 * Shows a full-screen popup over a shaded backdrop for picking a message lifespan as a number and
 * a time unit. The centred panel holds a value picker and a unit picker fed from time_scale_items,
 * with a button along its bottom. All state lives in static fields, so each new instance replaces
 * the previous one's views, flag and value. On dismiss, the picked value is converted into
 * lifespanMillis, which ChatViewDismissListener reads from these statics.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.media.MediaUtils;
import app.ui.ChatBaseActivity;
import app.ui.ArrayResources;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.text.TextUtil;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.ActionButton;
import theme.ThemeColor;

public final class LifespanPopup extends PopupWindow {
    public static LinearLayout lifespanContainer;
    public static NumberPicker valuePicker;
    public static NumberPicker unitPicker;
    public static boolean lifespanChanged;
    public static long lifespanMillis;
    public static LifespanPopup instance;
    public final Context context;

    public LifespanPopup(ChatBaseActivity chatActivity) {
        // The -1 by -1 size makes the popup fill the window, and false keeps it unfocusable.
        super(new LinearLayout(chatActivity), -1, -1, false);
        // The layout handed to the popup is the container that gets filled below
        LinearLayout linearLayout = (LinearLayout) getContentView();
        lifespanContainer = linearLayout;
        linearLayout.setOrientation(1);
        lifespanContainer.setGravity(17);
        lifespanContainer.setBackgroundColor(TextUtil.getColorCompat(chatActivity.getResources(), ColorResources.panel_shade));
        lifespanContainer.setOnClickListener(new DialogClickListener(8));
        int dimensionPixelSize = chatActivity.getResources().getDimensionPixelSize(DimenIds.lifespan_panel_height);
        int dimensionPixelSize2 = chatActivity.getResources().getDimensionPixelSize(DimenIds.popup_window_max_width);
        int i = chatActivity.getResources().getDisplayMetrics().widthPixels;
        // The panel width is the smaller of the max width and the screen width. For example, a 600
        // px maximum gives 600 on a 1080 px screen and 480 on a 480 px screen.
        int min = Math.min(dimensionPixelSize2, i);
        RelativeLayout relativeLayout = new RelativeLayout(chatActivity);
        relativeLayout.setGravity(16);
        relativeLayout.setBackgroundColor(TextUtil.getColorCompat(chatActivity.getResources(), ColorResources.panel_background));
        // A clickable panel consumes its own taps, so only taps on the shade around it reach the
        // container's listener.
        relativeLayout.setClickable(true);
        lifespanContainer.addView(relativeLayout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
        layoutParams.width = min;
        layoutParams.height = dimensionPixelSize;
        ActionButton actionButton = new ActionButton(chatActivity);
        actionButton.setTheme(ThemeColor.BUTTON, ThemeColor.BUTTON_ACTIVE);
        actionButton.setText(chatActivity.getResources().getString(StringResourceIds.hash_a745f119c728aba87f4039477c5ec619));
        actionButton.setOnClickListener(new DialogClickListener(9));
        actionButton.setId(View.generateViewId());
        relativeLayout.addView(actionButton);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
        // The button is pinned to the panel's bottom, and the picker row below is placed above it,
        // filling the remaining height.
        layoutParams2.addRule(12);
        layoutParams2.width = -1;
        layoutParams2.height = -2;
        LinearLayout linearLayout2 = new LinearLayout(chatActivity);
        linearLayout2.setOrientation(0);
        linearLayout2.setGravity(17);
        linearLayout2.setId(View.generateViewId());
        relativeLayout.addView(linearLayout2);
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) linearLayout2.getLayoutParams();
        layoutParams3.addRule(2, actionButton.getId());
        layoutParams3.width = -1;
        layoutParams3.height = -1;
        NumberPicker numberPicker = new NumberPicker(chatActivity);
        valuePicker = numberPicker;
        numberPicker.setRange(1, 100);
        linearLayout2.addView(valuePicker);
        LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) valuePicker.getLayoutParams();
        layoutParams4.weight = 1.0f;
        layoutParams4.width = -1;
        // Both pickers take the value picker's height, so the row stays level.
        layoutParams4.height = valuePicker.getPickerHeight();
        String[] stringArray = chatActivity.getResources().getStringArray(ArrayResources.time_scale_items);
        NumberPicker numberPicker2 = new NumberPicker(chatActivity);
        unitPicker = numberPicker2;
        numberPicker2.setItems(stringArray);
        linearLayout2.addView(unitPicker);
        LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) unitPicker.getLayoutParams();
        layoutParams5.weight = 1.0f;
        layoutParams5.width = -1;
        layoutParams5.height = valuePicker.getPickerHeight();
        this.context = chatActivity;
        // The flag is cleared here and on every show; dismiss converts the pickers only while it
        // is true.
        lifespanChanged = false;
        instance = this;
    }

    @Override
    public final void dismiss() {
        if (lifespanChanged) {
            // The result is the value times a unit factor. For example, 5 with the second unit
            // string gives 5 × 3,600,000 = 18,000,000. The first string multiplies by 60,000 and
            // the third by 86,400,000. Text matching none of the three leaves the bare picker
            // value.
            lifespanMillis = valuePicker.getValue();
            boolean equals = unitPicker.getCurrentText().equals(this.context.getResources().getString(StringResourceIds.hash_85c90d39583c9f0b32552951b3386535));
            long j = lifespanMillis;
            if (equals) {
                lifespanMillis = j * 60000L;
            } else if (unitPicker.getCurrentText().equals(this.context.getResources().getString(StringResourceIds.hash_86b007574ca2780dfb88611d72d28e2f))) {
                lifespanMillis = j * 3600000;
            } else if (unitPicker.getCurrentText().equals(this.context.getResources().getString(StringResourceIds.hash_fd33f987f3ba99001d3ed1fa98a3e729))) {
                lifespanMillis = j * 86400000;
            }
        }
        // The keyboard is hidden before super.dismiss detaches the popup's views and fires the
        // dismiss listener.
        MediaUtils.hideKeyboard(lifespanContainer);
        super.dismiss();
    }

    @Override
    public final void showAtLocation(View view, int i, int i2, int i3) {
        super.showAtLocation(view, i, i2, i3);
        // The flag is reset after showing, so one left over from an earlier showing cannot apply a
        // stale value.
        lifespanChanged = false;
    }
}
