/*
 * Shows a full-screen popup for choosing a date range: a panel holding two date pickers and a
 * start and an end row with formatted dates, and an action button below it. The views live in
 * static fields that createContent fills while the PopupWindow constructor's argument is
 * evaluated. The constructor can therefore read the pickers' dates right after super, and each new
 * popup replaces the previous one's views and current. setMode switches between the summary rows
 * (1) and a single picker (2 for start, 3 for end). release clears the static views only for the
 * screen that built them.
 */
package app.ui2;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.media.MediaUtils;
import app.text.TextUtil;
import theme.ThemeColor;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DrawableIds;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.ChatSettingsActivity;
import com.rensator.messenger.components.ActionButton;
import com.rensator.messenger.components.CustomTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateRangePopup extends PopupWindow {
    /**
     * All views are static, so only one popup's views exist at a time; a new popup overwrites
     * them.
     */
    public static Context context;
    public static LinearLayout container;
    public static DatePickerView endPicker;
    public static CustomTextView endLabel;
    public static RelativeLayout endRow;
    /**
     * Reset to false at construction and after each showAtLocation.
     */
    public static boolean clickGuard;
    /**
     * The most recently constructed popup.
     */
    public static DateRangePopup current;
    /**
     * Last mode passed to setMode: 1 summary rows, 2 start picker, 3 end picker.
     */
    public static int selectedMode;
    public static DatePickerView startPicker;
    public static CustomTextView startLabel;
    public static RelativeLayout startRow;
    /**
     * Both dates are read from the pickers once, right after the content is built, and setMode
     * displays these same Date objects.
     */
    public final Date fromDate;
    public final Date toDate;

    public DateRangePopup(ChatSettingsActivity chatSettingsActivity, Date date, Date date2) {
        // createContent runs as the super argument, so the static pickers exist by the next line;
        // the window fills the screen (-1 is MATCH_PARENT) and is created not focusable.
        super(createContent(chatSettingsActivity, date, date2), -1, -1, false);
        this.fromDate = startPicker.getDate();
        this.toDate = endPicker.getDate();
        current = this;
        setMode(1);
        clickGuard = false;
    }

    // Builds the popup content into the static views and returns its root
    private static LinearLayout createContent(ChatSettingsActivity chatSettingsActivity, Date date, Date date2) {
        // Storing the activity lets release match it later.
        context = chatSettingsActivity;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.setBackgroundColor(
                TextUtil.getColorCompat(context.getResources(), ColorResources.panel_shade));
        // The full-screen container gets listener 1, while the clickable inner panel consumes its
        // own clicks so they do not reach the container.
        container.setOnClickListener(new DialogClickListener(1));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(
                DimenIds.double_default_padding);
        linearLayout.setPadding(0, dimensionPixelSize, 0, dimensionPixelSize);
        linearLayout.setBackgroundColor(
                TextUtil.getColorCompat(context.getResources(), ColorResources.panel_background));
        linearLayout.setClickable(true);
        container.addView(linearLayout);
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        // Panel width is the popup max width, capped at the screen width; height -2 is
        // WRAP_CONTENT.
        layoutParams.width = Math.min(
                context.getResources().getDimensionPixelSize(DimenIds.popup_window_max_width),
                context.getResources().getDisplayMetrics().widthPixels);
        layoutParams.height = -2;
        ActionButton actionButton = new ActionButton(context);
        actionButton.setTheme(ThemeColor.BUTTON, ThemeColor.BUTTON_ACTIVE);
        actionButton.setText(context.getResources().getString(StringResourceIds.hash_533d33b04e4b9c4bcb01fd095fc402e1));
        actionButton.setOnClickListener(new DialogClickListener(4));
        // The action button sits in the container below the panel, with the same width rule.
        container.addView(actionButton);
        layoutParams = (LinearLayout.LayoutParams) actionButton.getLayoutParams();
        layoutParams.width = Math.min(context.getResources().getDimensionPixelSize(DimenIds.popup_window_max_width), context.getResources().getDisplayMetrics().widthPixels);
        layoutParams.height = -2;
        // Start one month before the end date, but not before the earliest date
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date2);
        int month = calendar.get(Calendar.MONTH);
        int endDay = calendar.get(Calendar.DATE);
        // Day 1 is set before the month changes so a lenient Calendar cannot roll over; moving day
        // 31 into a 30-day month would otherwise land in the following month.
        calendar.set(Calendar.DATE, 1);
        if (month > 0) {
            calendar.set(Calendar.MONTH, month - 1);
        } else {
            calendar.set(Calendar.MONTH, 11);
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
        }
        // The end day is capped at the length of the new month; an end on the 31st after a 28-day
        // month gives the 28th.
        calendar.set(Calendar.DATE, Math.min(endDay, calendar.getActualMaximum(Calendar.DATE)));
        int day = calendar.get(Calendar.DATE);
        // getActualMaximum gives the largest day of this month.
        int maxDay = calendar.getActualMaximum(Calendar.DATE);
        // One day is added unless already on the month's last day; an end on the 15th gives a
        // start on the 16th of the previous month.
        if (day < maxDay) {
            calendar.set(Calendar.DATE, day + 1);
        } else {
            calendar.set(Calendar.DATE, maxDay);
        }
        Date time = calendar.getTime();
        // The start is raised to date, the earliest bound, when the month-back value falls before
        // it. time is a fresh Date from Calendar.getTime, so date2 is not modified.
        if (time.getTime() < date.getTime()) {
            time.setTime(date.getTime());
        }
        startPicker = new DatePickerView(chatSettingsActivity);
        startPicker.configure(time, date, date2, 1);
        linearLayout.addView(startPicker);
        layoutParams = (LinearLayout.LayoutParams) startPicker.getLayoutParams();
        layoutParams.width = -2;
        layoutParams.height = -2;
        endPicker = new DatePickerView(chatSettingsActivity);
        endPicker.configure(date2, date, date2, 2);
        linearLayout.addView(endPicker);
        layoutParams = (LinearLayout.LayoutParams) endPicker.getLayoutParams();
        layoutParams.width = -2;
        layoutParams.height = -2;
        int textColor = TextUtil.getColorCompat(context.getResources(),
                ColorResources.label_title);
        float textSize = context.getResources().getDimension(DimenIds.notice_text_size);
        // Each row has a clickable date label aligned right (listeners 2 and 3) and a title
        // filling the space to its left.
        startRow = new RelativeLayout(context);
        startRow.setPadding(dimensionPixelSize, dimensionPixelSize, dimensionPixelSize, dimensionPixelSize);
        linearLayout.addView(startRow);
        layoutParams = (LinearLayout.LayoutParams) startRow.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = -2;
        startLabel = new CustomTextView(context);
        startLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        startLabel.setTextColor(textColor);
        startLabel.setBackgroundResource(DrawableIds.spinner_ab_default_holo_light_am);
        startLabel.setOnClickListener(new DialogClickListener(2));
        // Generated ids let the title's LEFT_OF rule refer to the label.
        startLabel.setId(View.generateViewId());
        startRow.addView(startLabel);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) startLabel.getLayoutParams();
        layoutParams2.width = -2;
        layoutParams2.height = -2;
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        CustomTextView customTextView = new CustomTextView(context);
        customTextView.setText(StringResourceIds.hash_8e28dd4cc25b8b262063e3f2efeacfaa);
        customTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        customTextView.setTextColor(textColor);
        customTextView.setId(View.generateViewId());
        startRow.addView(customTextView);
        layoutParams2 = (RelativeLayout.LayoutParams) customTextView.getLayoutParams();
        layoutParams2.width = -2;
        layoutParams2.height = -2;
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams2.addRule(RelativeLayout.LEFT_OF, startLabel.getId());
        endRow = new RelativeLayout(context);
        endRow.setPadding(dimensionPixelSize, dimensionPixelSize, dimensionPixelSize, dimensionPixelSize);
        linearLayout.addView(endRow);
        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) endRow.getLayoutParams();
        layoutParams3.width = -1;
        layoutParams3.height = -2;
        endLabel = new CustomTextView(context);
        endLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        endLabel.setTextColor(textColor);
        endLabel.setBackgroundResource(DrawableIds.spinner_ab_default_holo_light_am);
        endLabel.setOnClickListener(new DialogClickListener(3));
        endLabel.setId(View.generateViewId());
        endRow.addView(endLabel);
        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) endLabel.getLayoutParams();
        layoutParams4.width = -2;
        layoutParams4.height = -2;
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        CustomTextView endTitle = new CustomTextView(context);
        endTitle.setText(StringResourceIds.hash_65f15ec584678eda13003f4fe2c8bd47);
        endTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        endTitle.setTextColor(textColor);
        endTitle.setId(View.generateViewId());
        endRow.addView(endTitle);
        RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) endTitle.getLayoutParams();
        layoutParams5.width = -2;
        layoutParams5.height = -2;
        layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams5.addRule(RelativeLayout.LEFT_OF, endLabel.getId());
        return container;
    }


    public final void setMode(int i) {
        selectedMode = i;
        Date endDate = toDate;
        Date date2 = fromDate;
        // Mode 1 hides both pickers and shows both rows, with the dates formatted by the
        // year_to_day_date_format string.
        if (selectedMode == 1) {
            startPicker.setVisibility(View.GONE);
            endPicker.setVisibility(View.GONE);
            startRow.setVisibility(View.VISIBLE);
            startLabel.setText(MediaUtils.formatDate(context.getResources().getString(StringResourceIds.year_to_day_date_format), date2));
            endRow.setVisibility(View.VISIBLE);
            endLabel.setText(MediaUtils.formatDate(context.getResources().getString(StringResourceIds.year_to_day_date_format), endDate));
            return;
        }
        startRow.setVisibility(View.GONE);
        endRow.setVisibility(View.GONE);
        // Modes 2 and 3 hide the rows and show one picker reset to its stored date; any other
        // value hides the rows and leaves the pickers as they were.
        if (selectedMode == 2) {
            startPicker.setVisibility(View.VISIBLE);
            startPicker.setDate(date2);
            endPicker.setVisibility(View.GONE);
        } else if (selectedMode == 3) {
            startPicker.setVisibility(View.GONE);
            endPicker.setVisibility(View.VISIBLE);
            endPicker.setDate(endDate);
        }
    }

    @Override
    public final void dismiss() {
        // The container is passed to MediaUtils.recycleView before the window is dismissed.
        MediaUtils.recycleView(container);
        super.dismiss();
    }

    /** Drops the static views of a popup built for this screen, once the screen is gone. */
    public static void release(Context owner) {
        // Clears only when the stored context is the given one, so another screen's popup keeps
        // its views; selectedMode and clickGuard are left as they are.
        if (context == owner) {
            context = null;
            container = null;
            startPicker = null;
            endPicker = null;
            startLabel = null;
            endLabel = null;
            startRow = null;
            endRow = null;
            current = null;
        }
    }

    @Override
    public final void showAtLocation(View view, int i, int i2, int i3) {
        super.showAtLocation(view, i, i2, i3);
        clickGuard = false;
    }
}
