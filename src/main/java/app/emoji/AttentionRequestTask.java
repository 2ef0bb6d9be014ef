/*
 * Sends a stream-status request that turns the attention request on or off for one stream in a
 * call room. A successful result is then copied into the shared CallManager and announced on the
 * MessageBus. Nothing is sent when the stream id is null or empty or there is no account. On any
 * failure the session flag stays as it was and no event is posted.
 */
package app.emoji;

import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.messages.CallStatusMessage;
import com.rensator.android.library.model.Account;

import java.util.HashMap;

import errors.ApiException;

public final class AttentionRequestTask implements Runnable {

    public final CallManager session;
    public final Account account;
    public final String room;
    public final String streamId;
    public final boolean enabled;

    public AttentionRequestTask(CallManager session, Account account, String room, String streamId, boolean enabled) {
        this.session = session;
        this.account = account;
        this.room = room;
        this.streamId = streamId;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // Stays false unless the request is sent and returns a non-null reply that is not a
        // string.
        boolean success = false;
        if (streamId != null && !streamId.isEmpty() && account != null) {
            ApiClient2 connection = session.apiClient.connection;
            HashMap<String, Object> params = new HashMap<>();
            params.put("userJid", account.getJid());
            params.put("room", room);
            params.put("stream", streamId);
            params.put("status", "attention_request");
            params.put("enabled", enabled);
            Object response = null;
            try {
                // An ApiException leaves response null, which the check below treats as a failure.
                response = connection.request(params, "chat", "setWebRtcStreamStatus");
            } catch (ApiException e) {}
            // A string reply counts as a failure
            success = response != null && !(response instanceof String);
        }

        if(success) {
            // Only a successful request updates the flag, so session.attentionRequested follows
            // what the server accepted.
            session.attentionRequested = enabled;
            if(session.attentionRequested) {
                MessageBus.getInstance().post(new CallStatusMessage(session.chat, session.ownStream, CallStatusMessage.EventType.STREAM_ATTENTION_REQUEST_ON));
            } else {
                MessageBus.getInstance().post(new CallStatusMessage(session.chat, session.ownStream, CallStatusMessage.EventType.STREAM_ATTENTION_REQUEST_OFF));
            }
        }
    }
}
