// Stands in for androidx core's NotificationCompat.Builder (shrunk to p.h_2), members as the app uses
// them: b actions, g content intent, i content info, j number, k priority, l show-when, n group key,
// o_3 group summary, q colorized, r colorized set, t colour, v channel, w group alert behaviour,
// y the notification whose icon, when, sound, vibration, lights, flags and delete intent are set
// directly; a(..) addAction, b() build, d(..) limitCharSequenceLength, e(..) setContentText,
// f(..) setContentTitle, g(..) setFlag, h(..) setLargeIcon, i(..) setSound, j(..) setStyle. b()
// builds the platform notification.
package p;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;

public final class h_2 {
    private static final int LONGEST_TEXT = 5 * 1024;

    public final Context a;
    public final ArrayList<c_2> b = new ArrayList<>();
    public PendingIntent g;
    public CharSequence i;
    public int j;
    public int k;
    public boolean l = true;
    public String n;
    public boolean o_3;
    public boolean q;
    public boolean r;
    public int t;
    public String v;
    public int w;
    public final Notification y = new Notification();
    final Bundle extras = new Bundle();
    private CharSequence title;
    private CharSequence text;
    private Bitmap largeIcon;
    private k_2 style;

    public h_2(Context context, String channelId) {
        this.a = context;
        this.v = channelId;
        this.y.when = System.currentTimeMillis();
        this.y.audioStreamType = Notification.STREAM_DEFAULT;
        this.k = 0;
    }

    public static CharSequence d(CharSequence text) {
        if (text != null && text.length() > LONGEST_TEXT) {
            return text.subSequence(0, LONGEST_TEXT);
        }
        return text;
    }

    public h_2 a(int icon, CharSequence title, PendingIntent intent) {
        b.add(new c_2(icon == 0 ? null : IconCompat.b(icon), title, intent, new Bundle(), null, null, true, 0, true, false));
        return this;
    }

    public h_2 e(CharSequence text) {
        this.text = d(text);
        return this;
    }

    public h_2 f(CharSequence title) {
        this.title = d(title);
        return this;
    }

    public void g(int flag, boolean on) {
        if (on) {
            y.flags |= flag;
        } else {
            y.flags &= ~flag;
        }
    }

    public h_2 h(Bitmap icon) {
        this.largeIcon = icon;
        return this;
    }

    public h_2 i(Uri sound) {
        y.sound = sound;
        y.audioStreamType = Notification.STREAM_DEFAULT;
        y.audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
        return this;
    }

    public h_2 j(k_2 style) {
        this.style = style;
        return this;
    }

    public Notification b() {
        Notification.Builder builder = new Notification.Builder(a, v)
                .setWhen(y.when)
                .setShowWhen(l)
                .setSmallIcon(y.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentInfo(i)
                .setContentIntent(g)
                .setDeleteIntent(y.deleteIntent)
                .setNumber(j)
                .setPriority(k)
                .setGroup(n)
                .setGroupSummary(o_3)
                .setColor(t)
                .setGroupAlertBehavior(w)
                .setSound(y.sound, y.audioAttributes)
                .setVibrate(y.vibrate)
                .setLights(y.ledARGB, y.ledOnMS, y.ledOffMS)
                .addExtras(extras);
        if (r) {
            builder.setColorized(q);
        }
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        for (c_2 action : b) {
            builder.addAction(action.toPlatform(a));
        }
        if (style != null) {
            builder.setStyle(style.toPlatform());
        }
        Notification notification = builder.build();
        notification.flags |= y.flags;
        return notification;
    }
}
