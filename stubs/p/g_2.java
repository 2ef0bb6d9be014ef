// Stands in for androidx core's NotificationCompat.BigTextStyle (kind 0, f the big text) and
// InboxStyle (kind 1, e the lines, d(..) addLine), merged by the shrinker into p.g_2.
package p;

import android.app.Notification;

import java.util.ArrayList;

public final class g_2 extends k_2 {
    public final int kind;
    public final ArrayList<CharSequence> e = new ArrayList<>();
    public CharSequence f;

    public g_2(int kind) {
        this.kind = kind;
    }

    public g_2 d(CharSequence line) {
        if (line != null) {
            e.add(h_2.d(line));
        }
        return this;
    }

    @Override
    Notification.Style toPlatform() {
        if (kind == 0) {
            Notification.BigTextStyle style = new Notification.BigTextStyle().setBigContentTitle(b).bigText(f);
            if (d) {
                style.setSummaryText(c);
            }
            return style;
        }
        Notification.InboxStyle style = new Notification.InboxStyle().setBigContentTitle(b);
        if (d) {
            style.setSummaryText(c);
        }
        for (CharSequence line : e) {
            style.addLine(line);
        }
        return style;
    }
}
