package alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Exact wake-up alarms. Where the system refuses exact alarms (Android 12 on, without the grant),
 * the alarm is set inexactly instead of not at all.
 */
public final class Preferences {

    /**
     * Fires pendingIntent at triggerAtMillis (wall clock). With allowWhileIdle the alarm also fires
     * while the device dozes.
     */
    public static void scheduleAlarm(Context context, long triggerAtMillis, PendingIntent pendingIntent, boolean allowWhileIdle) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;

        if (Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms()) {
            if (allowWhileIdle)
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            return;
        }

        if (allowWhileIdle)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        else
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }
}
