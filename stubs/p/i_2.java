// Stands in for androidx core's NotificationCompat.CarExtender.UnreadConversation and its Builder,
// merged by the shrinker into p.i_2: a the reply remote input, b the read intent, c the reply intent,
// d the latest timestamp, e the message lines, f the participant.
package p;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class i_2 {
    public u_2 a;
    public PendingIntent b;
    public PendingIntent c;
    public long d;
    public List e = new ArrayList();
    public Object f;
    public String[] participants;

    public i_2(String name) {
        this.f = name;
    }

    public i_2(String[] messages, u_2 remoteInput, PendingIntent replyPendingIntent, PendingIntent readPendingIntent, String[] participants, long latestTimestamp) {
        this.e = new ArrayList(Arrays.asList(messages));
        this.a = remoteInput;
        this.c = replyPendingIntent;
        this.b = readPendingIntent;
        this.participants = participants;
        this.f = participants != null && participants.length > 0 ? participants[0] : null;
        this.d = latestTimestamp;
    }
}
