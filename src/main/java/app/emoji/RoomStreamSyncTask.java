/*
 * Links one call stream to the participant and user who publish it, then copies that participant's
 * audio and video state onto the stream. It asks the server for the room's users with their
 * streams, records in the session which participant owns each stream id, and caches a UserInfo per
 * participant id, so later runs reuse what earlier runs found. It stops quietly if the stream is
 * disposed, if the session has no chat, account or room id, or if the reply is empty. With no call
 * config at all, it stops the call.
 */
package app.emoji;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.messages.CallStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.media.CallStream;
import errors.AccountException;
import errors.ApiException;
import model.CallConfig;
import model.ParticipantInfo;
import model.StreamStatus;
import owt.base.Stream;
import owt.conference.RemoteStream;

public final class RoomStreamSyncTask implements Runnable {

    public final CallManager session;
    public final CallStream streamState;

    public RoomStreamSyncTask(CallManager session, CallStream streamState) {
        this.session = session;
        this.streamState = streamState;
    }

    @Override
    public void run() {
        if(streamState.isDisposed())
            return;

        final Chat currentChat = session.chat;
        if(currentChat == null)
            return;

        final Account account = session.account;
        if(account == null)
            return;

        // A missing call config means the call is gone, so the call is stopped; a config without a
        // room id only skips this run.
        CallConfig currentRoom = session.callInfo;
        if (currentRoom == null) {
            session.stopCall();
            return;
        } else if (currentRoom.roomId == null) {
            return;
        }

        // For a remote stream the request id is the stream's origin; a local stream, a thrown
        // exception or a null origin leaves it as an empty string.
        String streamId = "";
        final Stream stream = streamState.stream;

        if (stream instanceof RemoteStream) {
            RemoteStream remoteStream = (RemoteStream)stream;
            try {
                streamId = remoteStream.origin();
            } catch (Exception e) {}

            if(streamId == null)
                streamId = "";
        }

        final ApiClient apiClient = session.apiClient;
        final ApiClient2 connection = apiClient.connection;
        HashMap<String, Object> params = new HashMap<>();
        params.put("userJid", account.getJid());
        params.put("room", currentRoom.roomId);
        params.put("id", streamId);
        // Asks for each participant's stream statuses along with the user list.
        params.put("streams", Boolean.TRUE);
        Object response = null;
        try {
            // An ApiException leaves response null, so the task returns without changing anything.
            response = connection.request(params, "chat", "getWebRTCRoomUsers");
        } catch (ApiException e) {}

        // The reply holds either a list of participants or a single one
        List<ParticipantInfo> participants = null;
        if (response != null) {
            participants = new ArrayList<>();
            if (response instanceof List) {
                for (Map item : (List<Map>) response) {
                    participants.add(ApiClient2.parseParticipant(item));
                }
            } else if (response instanceof Map) {
                participants.add(ApiClient2.parseParticipant((Map) response));
            }
        }
        if(participants == null ||participants.isEmpty())
            return;

        for(ParticipantInfo info : participants) {
            List<String> participantStreamIds = new ArrayList<>();
            if(info.streams != null) {
                participantStreamIds.addAll(info.streams.keySet());
            }

            // A participant without an id is cached under the empty string.
            final String participantId = info.id != null ? info.id : "";
            // Map each published stream id to its participant
            for(String key : participantStreamIds) {
                // The first participant recorded for a stream id keeps it; later replies never
                // replace that mapping.
                if(session.participantsById.containsKey(key))
                    continue;

                session.participantsById.put(key, info);
            }

            // User info is fetched at most once per participant id across runs; an
            // AccountException or a null result leaves it uncached, so a later run tries again.
            if(session.userInfos.containsKey(participantId))
                continue;

            UserInfo userInfo = null;
            try {
                userInfo = session.apiClient.fetchUserInfo(participantId, account, false);
            } catch (AccountException e){}

            if(userInfo == null)
                continue;

            session.userInfos.put(participantId, userInfo);
        }

        // The lookup uses streamState.getStreamId(); if no participant has claimed that id, or its
        // user is not cached, nothing is posted.
        final ParticipantInfo participant = (ParticipantInfo) session.participantsById.get(streamState.getStreamId());
        if(participant == null)
            return;

        final String participantId = participant.id != null ? participant.id : "";
        final UserInfo userInfo = (UserInfo) session.userInfos.get(participantId);
        if(userInfo == null)
            return;

        // Posted before the audio and video events whenever both participant and user are known,
        // even if no stream status is found below.
        MessageBus.getInstance().post(new CallStatusMessage(currentChat, streamState, CallStatusMessage.EventType.HAS_USER_FOR_STREAM));

        String participantStreamId = "";
        // Stream statuses are keyed by the RemoteStream id; for any other stream the lookup uses
        // the empty string.
        if(stream instanceof RemoteStream) {
            participantStreamId = ((RemoteStream)stream).id();
        }

        StreamStatus streamStatus = null;
        if (participant.streams != null) {
            streamStatus = participant.streams.get(participantStreamId);
        }

        // Each flag is copied onto the stream and announced with an enabled or disabled event, so
        // a run that finds a status posts one audio and one video event.
        if (streamStatus != null) {
            streamState.audioEnabled = streamStatus.audioEnabled;
            if (streamState.audioEnabled) {
                MessageBus.getInstance().post(new CallStatusMessage(currentChat, streamState, CallStatusMessage.EventType.STREAM_ENABLED_AUDIO));
            } else {
                MessageBus.getInstance().post(new CallStatusMessage(currentChat, streamState, CallStatusMessage.EventType.STREAM_DISABLED_AUDIO));
            }

            streamState.videoEnabled = streamStatus.videoEnabled;
            if (streamState.videoEnabled) {
                MessageBus.getInstance().post(new CallStatusMessage(currentChat, streamState, CallStatusMessage.EventType.STREAM_ENABLED_VIDEO));
            } else {
                MessageBus.getInstance().post(new CallStatusMessage(currentChat, streamState, CallStatusMessage.EventType.STREAM_DISABLED_VIDEO));
            }
        }
    }
}
