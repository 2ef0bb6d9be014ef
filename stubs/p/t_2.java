// Stands in for androidx core's NotificationManagerCompat (shrunk to p.t_2): a(..) cancel, b(..)
// notify, on the platform notification manager.
package p;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class t_2 {
    public final NotificationManager manager;

    public t_2(Context context) {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void a(int id) {
        manager.cancel(null, id);
    }

    public void b(int id, Notification notification) {
        manager.notify(null, id, notification);
    }
}
