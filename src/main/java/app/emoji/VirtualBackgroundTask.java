/*
 * Asks the server to turn a virtual background on or off for one stream in a call room, always
 * with the blur type. On success it posts VIRTUAL_BACKGROUND_ON or VIRTUAL_BACKGROUND_OFF for the
 * own stream. Without a stream id or an account no request is sent, and a failed or string reply
 * posts nothing.
 */
package app.emoji;

import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.messages.CallStatusMessage;
import com.rensator.android.library.model.Account;

import java.util.HashMap;

import errors.ApiException;

public final class VirtualBackgroundTask implements Runnable {

    public final CallManager session;
    public final Account account;
    public final String room;
    public final String streamId;
    public final String type;
    public final boolean enabled;

    public VirtualBackgroundTask(CallManager session, Account account, String room, String streamId, boolean enabled) {
        this.session = session;
        this.account = account;
        this.room = room;
        this.streamId = streamId;
        // Fixed at blur, so the non-null and non-empty type checks in run always pass.
        this.type = "blur";
        this.enabled = enabled;
    }

    @Override
    public void run() {
        boolean success = false;
        // Enabling needs a background type, disabling does not
        if (streamId != null && !streamId.isEmpty() && type != null && (!enabled || !type.isEmpty()) && account != null) {
            ApiClient2 connection = session.apiClient.connection;
            HashMap<String, Object> params = new HashMap<>();
            params.put("userJid", account.getJid());
            params.put("room", room);
            params.put("stream", streamId);
            params.put("type", type);
            params.put("enabled", enabled);
            Object response = null;
            try {
                response = connection.request(params, "chat", "setWebRtcStreamVirtualBg");
            } catch (ApiException e) {}
            // A string reply is treated as a failure, the same as no reply.
            success = response != null && !(response instanceof String);
        }

        if(success) {
            session.audioOnly = enabled;
            if(session.audioOnly) {
                MessageBus.getInstance().post(new CallStatusMessage(session.chat, session.ownStream, CallStatusMessage.EventType.VIRTUAL_BACKGROUND_ON));
            } else {
                MessageBus.getInstance().post(new CallStatusMessage(session.chat, session.ownStream, CallStatusMessage.EventType.VIRTUAL_BACKGROUND_OFF));
            }
        }
    }
}
