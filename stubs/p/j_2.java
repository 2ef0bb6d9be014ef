// Stands in for androidx core's NotificationCompat.CarExtender (shrunk to p.j_2): d the unread
// conversation; c(..) extends a builder with it.
package p;

import android.os.Bundle;
import android.os.Parcelable;

public final class j_2 {
    public i_2 d;

    public h_2 c(h_2 builder) {
        Bundle car = new Bundle();
        if (d != null) {
            Bundle conversation = new Bundle();
            Parcelable[] messages = new Parcelable[d.e.size()];
            String author = d.participants != null && d.participants.length > 0 ? d.participants[0] : null;
            for (int i = 0; i < messages.length; i++) {
                Bundle message = new Bundle();
                message.putString("text", String.valueOf(d.e.get(i)));
                message.putString("author", author);
                messages[i] = message;
            }
            conversation.putParcelableArray("messages", messages);
            if (d.a != null) {
                conversation.putParcelable("remote_input", d.a.toPlatform());
            }
            conversation.putParcelable("on_reply", d.c);
            conversation.putParcelable("on_read", d.b);
            conversation.putStringArray("participants", d.participants);
            conversation.putLong("timestamp", d.d);
            car.putBundle("car_conversation", conversation);
        }
        builder.extras.putBundle("android.car.EXTENSIONS", car);
        return builder;
    }
}
