/*
 * A UTC date picker built from three side-by-side number pickers for day, month and year, kept
 * within a minimum and maximum date. configure sets the bounds, the selection and the year range,
 * then calls refreshPickers, which rebuilds the month list and the day range and writes the
 * selection back into the pickers. onDayPicked runs the other way: it reads the three pickers,
 * builds and clamps a date, and refreshes. The lastDay, lastMonth and lastYear fields remember
 * what refreshPickers last showed, so it only rebuilds the lists that changed.
 */
package app.ui2;

import android.view.View;
import android.widget.RelativeLayout;

import com.rensator.messenger.ChatSettingsActivity;

import app.ui.ArrayResources;
import app.ui.DimenIds;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DatePickerView extends RelativeLayout {

    public NumberPicker dayPicker;
    public NumberPicker monthPicker;
    public NumberPicker yearPicker;

    /**
     * Day, month (0-based) and year of the bounds, taken in UTC by configure; refreshPickers reads
     * them to trim the month list and the day range.
     */
    public int minDay;
    public int maxDay;
    /**
     * Set to -1 in the constructor so the first refreshPickers call sees a change and builds every
     * list.
     */
    public int lastDay;

    public int minMonth;
    public int maxMonth;
    public int lastMonth;

    public int minYear;
    public int maxYear;
    public int lastYear;

    /**
     * 1 snaps times to the start of the day, 2 to the end; any other value leaves the time as it
     * is.
     */
    public int boundaryMode;

    public String[] monthNames;

    public Date selectedDate;
    public Date minDate;
    public Date maxDate;

    /**
     * Makes configure post only one delayed ViewUpdateTask at a time.
     */
    public boolean updatePending;

    public DatePickerView(ChatSettingsActivity activity) {
        super(activity);

        if (dayPicker != null) return;

        // Get the names of the months
        monthNames = activity.getResources().getStringArray(ArrayResources.months);

        // No real day, month or year is -1, so the first refresh rebuilds every picker.
        lastDay = -1;
        lastMonth = -1;
        lastYear = -1;

        // Add the day picker to this view
        dayPicker = new NumberPicker(activity);
        dayPicker.setId(View.generateViewId());
        addView(dayPicker);
        // The picker's layout params are already RelativeLayout params once it has been added, so
        // the width, height and rules can be set on them in place.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dayPicker.getLayoutParams();
        params.width = activity.getResources().getDimensionPixelSize(DimenIds.custom_date_picker_day_width);
        params.height = dayPicker.getPickerHeight();
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // Add the month picker to this view
        monthPicker = new NumberPicker(activity);
        monthPicker.setId(View.generateViewId());
        addView(monthPicker);
        params = (RelativeLayout.LayoutParams) monthPicker.getLayoutParams();
        params.width = activity.getResources().getDimensionPixelSize(DimenIds.custom_date_picker_month_width);
        params.height = monthPicker.getPickerHeight();
        // Rules refer to the generated ids, which places the month picker right of the day picker
        // and the year picker right of the month picker.
        params.addRule(RelativeLayout.RIGHT_OF, dayPicker.getId());

        // Add the year picker to this view
        yearPicker = new NumberPicker(activity);
        yearPicker.setId(View.generateViewId());
        addView(yearPicker);
        params = (RelativeLayout.LayoutParams) yearPicker.getLayoutParams();
        params.width = activity.getResources().getDimensionPixelSize(DimenIds.custom_date_picker_year_width);
        params.height = yearPicker.getPickerHeight();
        params.addRule(RelativeLayout.RIGHT_OF, monthPicker.getId());

        updatePending = false;
    }

    /**
     * Builds the date the three pickers show, clamps it to the bounds and refreshes the pickers.
     * Nothing happens if a picker value is out of range or the date has not changed.
     */
    public static void onDayPicked(final DatePickerView picker) {
        final int day = picker.dayPicker.getValue();
        if(day < 1 || day > 31) return;

        // The month picker may show only part of monthNames, so its position does not match the
        // month number. The month is found by matching the shown text against the full array.
        String selectedMonthText = picker.monthPicker.getCurrentText();
        int month = -1;
        for(int i = 0; i < picker.monthNames.length; i++) {
            if(selectedMonthText.equals(picker.monthNames[i])) {
                month = i;
                break;
            }
        }
        if(month < 0 || month > 11) return;

        final int year = picker.yearPicker.getValue();
        if(year < 2014) return;

        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        // Moving to day 1 before the month length is read keeps a leftover day such as 31 from
        // rolling over into the next month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // Without a boundary mode, the hour and minute are whatever the current time was when the
        // Calendar was created.
        picker.applyDayBoundary(calendar);

        //Set the max day
        final int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // The day is clamped to the length of the month. For example, 31 picked in February 2015
        // gives 28.
        calendar.set(Calendar.DAY_OF_MONTH, day > maxDay ? maxDay : day);

        final Date date = calendar.getTime();

        // If the date has not changed, the pickers are not refreshed.
        if(picker.selectedDate != null && picker.selectedDate.getTime() == date.getTime()) {
            return;
        }

        picker.selectedDate = date;

        boolean update = false;

        // If the date was clamped to a bound, update forces the new values back into the pickers
        // so they match selectedDate.
        if(picker.minDate != null && picker.selectedDate.getTime() < picker.minDate.getTime()) {
            update = true;
            picker.selectedDate.setTime(picker.minDate.getTime());
        }

        if(picker.maxDate != null && picker.selectedDate.getTime() > picker.maxDate.getTime()) {
            update = true;
            picker.selectedDate.setTime(picker.maxDate.getTime());
        }

        picker.refreshPickers(update);
    }

    // Boundary mode 1 moves the time to the start of the day, 2 to the end of the day
    public final void applyDayBoundary(Calendar calendar) {
        if(boundaryMode == 1) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        else if(boundaryMode == 2) {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
        }
    }

    /**
     * Takes copies of the given dates. minimumDate null means the epoch, which is then moved to
     * the start of its UTC day; maximumDate is moved to the end of its UTC day. The selection is
     * clamped between them and then snapped by boundaryMode.
     */
    public final void configure(Date currentDate, Date minimumDate, Date maximumDate, int boundaryMode) {
        Date newMin;

        selectedDate = new Date(currentDate.getTime());
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        if (minimumDate == null)
            newMin = new Date(0);
        else
            newMin = new Date(minimumDate.getTime());
        this.minDate = newMin;

        calendar.setTime(newMin);

        // These are read before the time is cleared, which does not change the date anyway; they
        // feed the month and day trimming in refreshPickers.
        minDay = calendar.get(Calendar.DAY_OF_MONTH);
        minMonth = calendar.get(Calendar.MONTH);
        minYear = calendar.get(Calendar.YEAR);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        minDate.setTime(calendar.getTimeInMillis());

        maxDate = new Date(maximumDate.getTime());

        calendar.setTime(maxDate);

        maxDay = calendar.get(Calendar.DAY_OF_MONTH);
        maxMonth = calendar.get(Calendar.MONTH);
        maxYear = calendar.get(Calendar.YEAR);

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        maxDate.setTime(calendar.getTimeInMillis());

        this.boundaryMode = boundaryMode;

        if(selectedDate.getTime() < minDate.getTime()) {
            selectedDate.setTime(minDate.getTime());
        }

        if(selectedDate.getTime() > maxDate.getTime()) {
            selectedDate.setTime(maxDate.getTime());
        }

        calendar.setTime(selectedDate);

        // The boundary is applied after clamping. With mode 1, a selection clamped to maxDate at
        // 23:59:59.999 ends up at 00:00 of the same day.
        applyDayBoundary(calendar);

        selectedDate.setTime(calendar.getTimeInMillis());

        // Set the year range
        yearPicker.setRange(minYear, maxYear);

        // Update the pickers
        refreshPickers(true);

        if(!updatePending) {
            updatePending = true;
            // The task gets this view and the value 12 and runs 500 ms later.
            ViewUpdateTask viewUpdateTask = new ViewUpdateTask(this, 12);
            postDelayed(viewUpdateTask, 500);
        }
    }

    /**
     * The month list is rebuilt only when the year changes, and the day range only when the month
     * or year changes. Values are pushed to the pickers only when forced or when something changed.
     */
    public final void refreshPickers(boolean forceUpdate) {
        if(selectedDate == null) return;

        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(selectedDate);

        int newDay = calendar.get(Calendar.DAY_OF_MONTH);
        int newMonth = calendar.get(Calendar.MONTH);
        int newYear = calendar.get(Calendar.YEAR);

        boolean updatePickers = newDay != lastDay;

        if(newYear != lastYear) {
            updatePickers = true;

            //Set up new month names array
            int newMin;
            int newMax;

            if(newYear == minYear && newYear == maxYear) {
                newMin = minMonth;
                newMax = maxMonth;
            }
            else if(newYear == minYear) {
                newMin = minMonth;
                newMax = 11;
            }
            else if(newYear == maxYear) {
                newMin = 0;
                newMax = maxMonth;
            }
            else {
                newMin = 0;
                newMax = 11;
            }

            // The months between newMin and newMax, inclusive, are copied from the full name
            // array.
            String[] months = new String[1 + (newMax - newMin)];
            System.arraycopy(monthNames, newMin, months, 0, months.length);

            monthPicker.setItems(months);
        }

        if(newMonth != lastMonth || newYear != lastYear) {
            updatePickers = true;

            //Set up new day names array
            int newMin;
            int newMax;

            boolean isMinMonth = newYear == minYear && newMonth == minMonth;
            boolean isMaxMonth = newYear == maxYear && newMonth == maxMonth;

            if(isMinMonth && isMaxMonth) {
                newMin = minDay;
                newMax = maxDay;
            }
            else if(isMinMonth) {
                newMin = minDay;
                // calendar still holds the selected date, so getActualMaximum gives the length of
                // the selected month.
                newMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            else if(isMaxMonth) {
                newMin = 1;
                newMax = maxDay;
            }
            else {
                newMin = 1;
                newMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            }

            dayPicker.setRange(newMin, newMax);
        }

        //Update the values of the pickers
        lastDay = newDay;
        lastMonth = newMonth;
        lastYear = newYear;

        if(forceUpdate || updatePickers) {
            dayPicker.setValue(newDay);
            // The month is set by text because the picker's items are a slice of monthNames that
            // does not start at January.
            monthPicker.setCurrentText(monthNames[newMonth]);
            yearPicker.setValue(newYear);
        }
    }

    public Date getDate() {
        // Returns the live instance. Later clamps in setMinimumDate, setMaximumDate and
        // onDayPicked change it in place.
        return selectedDate;
    }

    public void setDate(Date date) {
        if(date == null) return;

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        calendar.setTime(date);

        applyDayBoundary(calendar);

        // The caller's Date is changed to the boundary-adjusted time. The selection is not clamped
        // to minDate or maxDate here.
        date.setTime(calendar.getTimeInMillis());

        if(selectedDate != null) {
            selectedDate.setTime(date.getTime());
        }
        else {
            selectedDate = new Date(date.getTime());
        }

        refreshPickers(true);
    }

    public void setMaximumDate(Date maximumDate) {
        //If no maximumDate is specified reset the maximumDate to the latest date possible
        if(maximumDate == null) {
            // Long.MAX_VALUE milliseconds is the latest time a Date can hold.
            maximumDate = new Date(Long.MAX_VALUE);
        }

        if(this.maxDate != null) {
            // Setting the same bound again does nothing. Only maxDate is changed here; maxDay,
            // maxMonth and maxYear, which refreshPickers uses, keep their configure values.
            if(maxDate.getTime() == maximumDate.getTime()) return;

            maxDate.setTime(maximumDate.getTime());
        }
        else {
            maxDate = new Date(maximumDate.getTime());
        }

        if(selectedDate == null) return;

        if(selectedDate.getTime() > maxDate.getTime()) {
            selectedDate.setTime(maxDate.getTime());
            // The pickers are refreshed only when the selection had to move.
            refreshPickers(true);
        }
    }

    public void setMinimumDate(Date minimumDate) {
        //If no minimumDate is specified reset the minimumDate to the earliest date possible
        if(minimumDate == null) {
            minimumDate = new Date(0);
        }

        if(this.minDate != null) {
            // As in setMaximumDate, only minDate changes here; minDay, minMonth and minYear keep
            // the values set by configure.
            if(minDate.getTime() == minimumDate.getTime()) return;

            minDate.setTime(minimumDate.getTime());
        }
        else {
            minDate = new Date(minimumDate.getTime());
        }

        if(selectedDate == null) return;

        if(selectedDate.getTime() < minDate.getTime()) {
            selectedDate.setTime(minDate.getTime());
            refreshPickers(true);
        }
    }
}
