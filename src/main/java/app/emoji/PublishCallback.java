/*
 * Handles the result of publishing the user's own stream in a conference call. On success it
 * records the start time and the publication, cancels the call timeout and starts background
 * threads for the room. It then posts CALL_STARTED, passes the remote streams already in the
 * conference to the call and may play a call sound. Without a room id it stops the call instead.
 * On failure it reports the error and stops the call.
 */
package app.emoji;

import com.rensator.android.library.messages.CallStatusMessage;
import com.rensator.android.library.model.Account;

import app.task.TaskRunner;
import app.tasks2.DispatchTask;

import java.util.List;

import owt.base.ActionCallback;
import owt.base.OwtError;
import owt.conference.ConferenceInfo;
import owt.conference.Publication;
import owt.conference.RemoteStream;

public final class PublishCallback implements ActionCallback<Publication> {
    public final OpenOwnStreamTask owner;

    public PublishCallback(OpenOwnStreamTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(Publication publication) {
        CrashReporter.instance.log("w" +".openOwnStream() Published stream");

        owner.call.callStartTime = System.currentTimeMillis();

        owner.call.publication = publication;
        owner.call.publication.addObserver(new PublicationEventListener(this));

        if (owner.call.ownStream != null) {
            owner.call.ownStream.streamId = publication.id();
        }

        // Removed here, so the timeout cannot fire after a successful publish.
        if (owner.call.callTimeout != null) {
            owner.call.handler.removeCallbacks(owner.call.callTimeout);
        }

        final Account account = owner.call.account;

        String jid = null;
        if (owner.call.callInfo != null) {
            jid = owner.call.callInfo.roomId;
        }

        if (jid != null && !jid.isEmpty()) {
            // An active room that is not yet ready also needs the publication id for TaskRunner.
            // Without an id the call is stopped before CALL_STARTED is posted.
            if (owner.call.isRoomActive() && !owner.call.roomReady) {
                final String publicationId = (owner.call.publication != null ? owner.call.publication.id(): null);
                if (publicationId == null || publicationId.isEmpty()) {
                    owner.call.stopCall();
                    return;
                } else {
                    new Thread(new TaskRunner(this, account, jid, publicationId, 3)).start();
                }
            }
            new Thread(new DispatchTask(11, this, account, jid)).start();
        } else {
            owner.call.stopCall();
            return;
        }

        MessageBus.getInstance().post(new CallStatusMessage(owner.call.chat, CallStatusMessage.EventType.CALL_STARTED));

        ConferenceInfo conferenceInfo = null;
        if (owner.call.conferenceClient != null) {
            conferenceInfo = owner.call.conferenceClient.info();
        }
        if (conferenceInfo == null) {
            return;
        }

        List<RemoteStream> remoteStreams = conferenceInfo.getRemoteStreams();
        // Streams already present in the conference are handed to onStreamAdded one by one, in the
        // order the conference info lists them.
        for (RemoteStream stream : remoteStreams) {
            owner.call.onStreamAdded(stream);
        }

        final int participantCount = conferenceInfo.getParticipants().size();

        // Sound 2 plays for a multi-user chat with fewer than two members. Otherwise sound 1 plays
        // when there are no remote streams or when an active room has fewer than two participants;
        // in all other cases no sound plays.
        if (owner.call.chat != null &&
                owner.call.chat.isMultiUserChat() &&
                owner.call.chat.getMembers().size() < 2) {
            owner.call.playCallSound(2);
        } else if (remoteStreams.isEmpty() ||
                (owner.call.isRoomActive() &&
                        participantCount < 2)) {
            owner.call.playCallSound(1);
        }
    }

    @Override
    public final void onFailure(OwtError owtError) {
        Exception exception = CallManager.toException(owner.call, owtError);
        CrashReporter.instance.log("w" +".openOwnStream() Unable to publish stream");
        CrashReporter.instance.reportException(exception);
        owner.call.stopCall();
    }
}
