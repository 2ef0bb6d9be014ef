/*
 * Turns taps on the call screen's controls into actions on the activity's CallManager session.
 * Each listener instance serves one control, chosen by the integer type fixed at construction.
 * Types 0 to 6 end or leave the call, switch the camera, toggle the blur background, toggle an
 * attention request, toggle own video or audio, or enter picture-in-picture, and any other type
 * handles recording. The background and attention requests need an active room, a non-empty room
 * id and a non-empty publication id, and they run on a new thread so the click handler returns at
 * once. Cases 1 to 5 first write a line to CrashReporter's log.
 */
package app.ui;

import android.view.View;

import app.emoji.AttentionRequestTask;
import app.emoji.CallManager;
import app.emoji.AccountFeatures;
import app.attachments.NotificationToggleListener;
import app.emoji.CameraSwitchListener;
import app.emoji.CrashReporter;
import app.emoji.VirtualBackgroundTask;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.CallActivity;
import strings.TextBuilder;
import app.media.CallStream;
import model.CallConfig;
import app.tasks2.DispatchTask;
import app.support.util.DateFormatter;

import org.webrtc.OwtCamera1Capturer;

import owt.base.MediaConstraints;
import owt.base.Publication;

public final class CallControlClickListener implements View.OnClickListener {
    public final int type;
    public final CallActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Shared by cases 2 and 3: it stays null unless the session has a publication, and in that
        // case those branches return without sending anything.
        String publicationId = null;
        int clickType = this.type;
        CallActivity callActivity = this.activity;
        switch (clickType) {
            // When the session has a chat, the call is ended through the session; otherwise only
            // the activity is finished.
            case 0:
                if (callActivity.callSession.hasChat()) {
                    callActivity.callSession.endCall();
                    return;
                } else {
                    callActivity.finish();
                    return;
                }
            case 1: {
                CallManager cameraSession = callActivity.callSession;
                CrashReporter.instance.log("w".concat(".switchCamera()"));
                OwtCamera1Capturer capturer = cameraSession.cameraCapturer;
                // With no capturer the tap does nothing; the switch result is delivered to a
                // CameraSwitchListener bound to the same session.
                if (capturer != null) {
                    try {
                        capturer.switchCamera(new CameraSwitchListener(cameraSession));
                    } catch (NullPointerException e) {
                    }
                }
                return;
            }
            case 2: {
                CallManager callManager = callActivity.callSession;
                // The flag is not flipped here, so repeated taps send the same value until
                // audioOnly (the virtual background state) changes elsewhere.
                boolean enabled = !callManager.audioOnly;
                CrashReporter.instance.log("w.setVirtualBackground() enabled:" + enabled + " type:blur");
                // Each guard below returns silently, so nothing happens if the room is not active,
                // there is no CallConfig, the room id is empty or there is no publication id. For
                // example, a null callInfo gives a null roomToken and the branch exits.
                if (callManager.isRoomActive()) {
                    Account account = callManager.account;
                    CallConfig callConfig = callManager.callInfo;
                    String roomToken = callConfig == null ? null : callConfig.roomId;
                    if (roomToken != null && !roomToken.isEmpty()) {
                        Publication publication = callManager.publication;
                        if (publication != null) {
                            publicationId = publication.id();
                        }
                        if (publicationId != null && !publicationId.isEmpty()) {
                            // The request runs on its own thread, which keeps any blocking work
                            // off the UI thread that delivers the click.
                            new Thread(new VirtualBackgroundTask(callManager, account, roomToken, publicationId, enabled)).start();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 3: {
                CallManager callManager = callActivity.callSession;
                // The log records the flag before the toggle, so false here comes before a request
                // to raise attention.
                StringBuilder logLine = TextBuilder.concatBuilder("w", ".toggleAttentionRequest() isRequestingAttention:");
                logLine.append(callManager.attentionRequested);
                CrashReporter.instance.log(logLine.toString());
                if (callManager.isRoomActive()) {
                    Account account = callManager.account;
                    CallConfig callConfig = callManager.callInfo;
                    String roomToken = callConfig == null ? null : callConfig.roomId;
                    if (roomToken != null && !roomToken.isEmpty()) {
                        Publication publication = callManager.publication;
                        if (publication != null) {
                            publicationId = publication.id();
                        }
                        if (publicationId != null && !publicationId.isEmpty()) {
                            // The task gets the inverse of the current flag: when the flag is
                            // false it sends true, and when it is true it sends false.
                            boolean requestAttention = !callManager.attentionRequested;
                            new Thread(new AttentionRequestTask(callManager, account, roomToken, publicationId, requestAttention)).start();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 4: {
                CallManager videoSession = callActivity.callSession;
                CrashReporter.instance.log("w".concat(".toggleVideoMute()"));
                CallStream videoStream = videoSession.ownStream;
                if (videoStream != null) {
                    // Mutes video when it is currently enabled and unmutes it otherwise; without
                    // an own stream the tap is ignored.
                    if (!videoStream.isVideoEnabled()) {
                        videoSession.unmuteTrack(MediaConstraints.TrackKind.VIDEO);
                    } else {
                        videoSession.muteTrack(MediaConstraints.TrackKind.VIDEO);
                    }
                }
                return;
            }
            case 5: {
                CallManager audioSession = callActivity.callSession;
                CrashReporter.instance.log("w".concat(".toggleAudioMute()"));
                CallStream audioStream = audioSession.ownStream;
                if (audioStream != null) {
                    // Audio counts as on only when the stream has an audio track and audioEnabled
                    // is set, so a stream without an audio track always takes the unmute path.
                    if (!(audioStream.stream.hasAudio() && audioStream.audioEnabled)) {
                        audioSession.unmuteTrack(MediaConstraints.TrackKind.AUDIO);
                    } else {
                        audioSession.muteTrack(MediaConstraints.TrackKind.AUDIO);
                    }
                }
                return;
            }
            case 6:
                callActivity.enterPipMode();
                return;
            // Every type other than 0 to 6, including negative ones, lands here and handles
            // recording.
            default:
                // With a room token, a non-null recordingId and a CallConfig, task kind 13 is
                // started on its own thread with the room id and the recording id; if either of
                // the last two is missing, the tap does nothing.
                if (callActivity.callSession.hasRoomToken()) {
                    CallManager recordingSession = callActivity.callSession;
                    String recordingId = recordingSession.roomInfo.recordingId;
                    if (recordingId != null) {
                        CallConfig recordingConfig = recordingSession.callInfo;
                        if (recordingConfig != null) {
                            String roomToken = recordingConfig.roomId;
                            new Thread(new DispatchTask(13, recordingSession, roomToken, recordingId)).start();
                        }
                    }
                } else {
                    AccountFeatures recordingHelper = callActivity.callRecordingHelper;
                    Chat chat = callActivity.currentChat;
                    // The choice dialog needs an account, a current chat that may be recorded
                    // accepts, and audio-only recording. Otherwise muteRemoteStream(false) is
                    // called.
                    if (recordingHelper.account != null && chat != null && recordingHelper.isConferenceRecordingAllowed(chat)
                            && chat.isFeatureConferenceRecordingAudioOnly()) {
                        CallActivity dialogActivity = this.activity;
                        // The second dialog button gets listener type 0 and the first gets type 1,
                        // so the on-screen button order is the reverse of the type order.
                        NotificationToggleListener secondButtonListener = new NotificationToggleListener(dialogActivity, 0);
                        NotificationToggleListener firstButtonListener = new NotificationToggleListener(dialogActivity, 1);
                        DateFormatter.showOptionDialog(dialogActivity, StringResourceIds.recordingDialogTitle,
                                StringResourceIds.recordingDialogFirstButton, firstButtonListener,
                                StringResourceIds.recordingDialogSecondButton, secondButtonListener);
                    } else {
                        callActivity.callSession.muteRemoteStream(false);
                    }
                }
                return;
        }
    }

    /**
     * The type selects the control handled in onClick and cannot change afterwards.
     */
    public CallControlClickListener(CallActivity callActivity, int type) {
        this.type = type;
        this.activity = callActivity;
    }
}
