/*
 * Creates the call's conference client and joins the given room, registering the call as observer
 * before joining. It does nothing when a client already exists, and it stops the call instead when
 * a hang-up was requested first.
 */
package app.emoji;

import app.call.StatsCallback;

import owt.conference.ConferenceClient;

public final class RoomJoinTask implements Runnable {
    public final CallManager call;
    public final String roomId;

    public RoomJoinTask(CallManager call, String roomId) {
        this.call = call;
        this.roomId = roomId;
    }

    @Override
    public final void run() {
        if (call.conferenceClient != null)
            return;

        if (call.hangupRequested) {
            // Call already ended
            call.stopCall();
            return;
        }

        CrashReporter.instance.log("w" +".joinRoom() Joining room");

        call.conferenceClient = new ConferenceClient(call.clientConfig);
        call.conferenceClient.addObserver(call);

        // Join the room
        call.conferenceClient.join(roomId, new StatsCallback(this, 1));
    }
}
