// Stands in for androidx core's NotificationCompat.Style (shrunk to p.k_2): b the big content title,
// c the summary text, d whether the summary is set.
package p;

import android.app.Notification;

public abstract class k_2 {
    public CharSequence b;
    public CharSequence c;
    public boolean d;

    abstract Notification.Style toPlatform();
}
