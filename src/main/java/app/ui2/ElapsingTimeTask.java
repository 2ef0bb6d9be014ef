/*
 * Writes a relative time into an ElapsingTimeView, between the view's prefix and suffix. Code 0
 * renders the time since the view's date, and code 1 renders the time left until it. Any other
 * code asks the view to refresh its text and then posts this same task back onto the view, so the
 * refresh repeats.
 */
package app.ui2;

import android.content.Context;
import android.text.format.DateUtils;

import app.support.util.DateFormatter;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.ElapsingTimeView;

import java.util.Date;

public final class ElapsingTimeTask implements Runnable {

    public final ElapsingTimeView view;

    /**
     * Any value other than 0 or 1 selects the refresh-and-repost branch; the one-argument
     * constructor uses 2.
     */
    public int action = 2;

    public ElapsingTimeTask(final ElapsingTimeView view, final int action) {
        this.action = action;
        this.view = view;
    }

    public ElapsingTimeTask(final ElapsingTimeView view) {
        this(view, 2);
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                long now = System.currentTimeMillis();
                long time = view.time.getTime();
                long span = now - time;
                Context context = view.context;

                String text = view.prefix;
                // The span is now minus the stored time, so a time in the future gives a negative
                // span and lands in this first branch.
                if (span < 30000L) {
                    text += context.getResources().getString(StringResourceIds.timespan_now);
                } else if (span < 60000L) {
                    text += context.getResources().getString(StringResourceIds.timespan_second);
                } else if (span < DateUtils.DAY_IN_MILLIS) {
                    text += DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS, 0).toString();
                } else if (span < DateUtils.WEEK_IN_MILLIS) {
                    text += DateUtils.getRelativeDateTimeString(context, time, DateUtils.MINUTE_IN_MILLIS, DateUtils.YEAR_IN_MILLIS, 0).toString();
                } else {
                    Date date = view.time;
                    text += DateFormatter.formatRelativeDateTime(context.getResources(), date);
                }
                view.setText(text + view.suffix);
                break;
            case 1:
                String timeText = view.prefix;
                Date date = view.time;
                // The subtraction is the reverse of code 0, so a future time gives a positive
                // span, which is formatted as the time remaining.
                span = date.getTime() - System.currentTimeMillis();
                context = view.context;
                String hmsStr = DateFormatter.formatDuration(context.getResources(), span);
                timeText = timeText + hmsStr + " " + context.getResources().getString(StringResourceIds.remaining);
                view.setText(timeText + view.suffix);
                break;
            default:
                view.refreshText();

                span = System.currentTimeMillis() - view.time.getTime();

                // Refresh more often the closer the time is; stop after a week
                long absSpan = Math.abs(span);
                // Examples of the resulting delay: 45 seconds ago gives 30 seconds, 90 seconds ago
                // gives one minute, 90 seconds ahead gives one second, 3 hours either way gives
                // one hour, 2 days gives one day, and past a week nothing is posted.
                long delay = DateUtils.DAY_IN_MILLIS;
                if (absSpan <= DateUtils.WEEK_IN_MILLIS) {
                    if (absSpan <= DateUtils.DAY_IN_MILLIS) {
                        delay = DateUtils.HOUR_IN_MILLIS;
                        if (absSpan <= DateUtils.HOUR_IN_MILLIS) {
                            if (absSpan > DateUtils.MINUTE_IN_MILLIS) {
                                if (span < 0L && absSpan < 2 * DateUtils.MINUTE_IN_MILLIS)
                                    delay = DateUtils.SECOND_IN_MILLIS;
                                else
                                    delay = DateUtils.MINUTE_IN_MILLIS;
                            } else if (span < 0L) {
                                delay = DateUtils.SECOND_IN_MILLIS;
                            } else {
                                delay = DateUtils.MINUTE_IN_MILLIS / 2L;
                            }
                        }
                    }
                    // The task posts itself with its action unchanged, so the cycle continues
                    // until the span exceeds a week.
                    view.postDelayed(this, delay);
                }
        }
    }
}
