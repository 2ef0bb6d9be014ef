/*
 * Fetches the WebRTC room data for a room jid through the session's API client. A returned result
 * is stored as the session's roomInfo and RETRIEVED_ROOM_DATA is posted; a null result leaves the
 * session unchanged and posts nothing.
 */
package app.emoji;

import com.rensator.android.library.messages.CallStatusMessage;

import model.RoomData;

public final class RoomDataLoadTask implements Runnable {

    public final CallManager session;
    public final String roomJid;

    public RoomDataLoadTask(CallManager session, String roomJid) {
        this.session = session;
        this.roomJid = roomJid;
    }

    @Override
    public void run() {
        RoomData roomData = session.apiClient.fetchWebRtcRoom(session.account, roomJid);
        if(roomData == null)
            return;

        session.roomInfo = roomData;
        MessageBus.getInstance().post(new CallStatusMessage(session.chat, CallStatusMessage.EventType.RETRIEVED_ROOM_DATA));
    }
}
