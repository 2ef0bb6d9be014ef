// Stands in for androidx core's NotificationCompat.Action (shrunk to p.c_2).
package p;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

public final class c_2 {
    public final IconCompat icon;
    public final CharSequence title;
    public final PendingIntent actionIntent;
    public final Bundle extras;
    public final u_2[] remoteInputs;
    public final u_2[] dataOnlyRemoteInputs;
    public final boolean allowGeneratedReplies;
    public final int semanticAction;
    public final boolean isContextual;

    public c_2(IconCompat icon, CharSequence title, PendingIntent intent, Bundle extras, u_2[] remoteInputs, u_2[] dataOnlyRemoteInputs, boolean allowGeneratedReplies, int semanticAction, boolean showsUserInterface, boolean isContextual) {
        this.icon = icon;
        this.title = h_2.d(title);
        this.actionIntent = intent;
        this.extras = extras != null ? extras : new Bundle();
        this.remoteInputs = remoteInputs;
        this.dataOnlyRemoteInputs = dataOnlyRemoteInputs;
        this.allowGeneratedReplies = allowGeneratedReplies;
        this.semanticAction = semanticAction;
        this.isContextual = isContextual;
    }

    Notification.Action toPlatform(Context context) {
        Notification.Action.Builder builder = new Notification.Action.Builder(icon != null ? icon.toIcon(context) : null, title, actionIntent);
        for (u_2[] inputs : new u_2[][]{remoteInputs, dataOnlyRemoteInputs}) {
            if (inputs != null) {
                for (u_2 input : inputs) {
                    builder.addRemoteInput(input.toPlatform());
                }
            }
        }
        builder.setAllowGeneratedReplies(allowGeneratedReplies);
        builder.setSemanticAction(semanticAction);
        builder.setContextual(isContextual);
        builder.addExtras(extras);
        return builder.build();
    }
}
