package ipc;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import tasks.TaskResult;

/**
 * One request to the messaging service: what and data go out in a Message, and result completes
 * with the reply's data or with the failure.
 */
public final class PendingRequest {

    public final int requestId;
    public final int what;
    public final Bundle data;
    public final TaskResult result = new TaskResult();

    public PendingRequest(int requestId, int what, Bundle data) {
        this.requestId = requestId;
        this.what = what;
        this.data = data;
    }

    public final Message toMessage(Messenger replyTo) {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = requestId;
        message.replyTo = replyTo;
        Bundle bundle = new Bundle();
        bundle.putBundle("data", data);
        message.setData(bundle);
        return message;
    }

    public final void finish(Bundle reply) {
        result.setResult(reply);
    }

    public final void fail(RequestException e) {
        result.setException(e);
    }
}
