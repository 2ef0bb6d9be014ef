// Stands in for a Google Play services client built from the app's context (no Play services
// here): resultSource is completed once the client's pending request has finished.
package w3;

import android.content.Context;

import app.tasks.PendingTask;

public final class ChatController {
    public final Context context;
    public final PendingTask resultSource = new PendingTask();

    public ChatController(Context context) {
        this.context = context;
    }
}
