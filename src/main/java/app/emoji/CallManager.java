/*
 * Runs one conference call at a time over the OWT conference client, with all heavy steps posted
 * to a private background handler. startCall checks the chat and its account, fetches connect
 * info, ICE servers and room data through the API client, works out the front camera aspect ratio,
 * builds the client configuration and posts a join task. Teardown goes endCall, or a server
 * disconnect, then stopCall, each posting a handler task; onCallStopped then clears the call state
 * and posts CALL_ENDED, or CALL_SWITCH when startCall queued another chat. Fields are public and
 * shared with the task objects created here, and synchronized blocks guard the request flags so
 * each request is posted once per call.
 */
package app.emoji;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.messages.CallStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.CallActivity;

import app.media.CallStream;
import app.media.MediaUtils;
import app.media.CameraSettings;
import errors.AccountException;
import errors.ApiException;
import events.CallEventListener;
import app.task.TaskRunner;
import types.CallListener;
import app.config.AppConfig;
import model.CallConfig;
import model.IceServerInfo;
import model.ParticipantInfo;
import model.RoomData;
import app.tasks.AuthErrorRunnable;
import app.support.util.DateFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.webrtc.EglBase;
import org.webrtc.PeerConnection;

import owt.base.ContextInitialization;
import owt.base.MediaConstraints;
import owt.base.OwtError;
import owt.base.Stream;
import owt.conference.ConferenceClient;
import owt.conference.ConferenceClientConfiguration;
import owt.conference.Participant;
import owt.conference.Publication;
import owt.conference.RemoteStream;

public final class CallManager implements ConferenceClient.ConferenceClientObserver, CallEventListener {

    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    public static CallManager instance;

    /**
     * Bound to the looper of the HandlerThread started in the constructor, so posted call actions
     * run one after another in posting order, off the caller's thread.
     */
    public final Handler handler;

    public final ApiClient apiClient;
    public final AppPreferences callSettings;
    public final AccountFeatures session;

    /**
     * Copied from a value cached in MediaUtils, so the package-name check runs at most once; when
     * true, pauseCall and resumeCall leave the video track alone.
     */
    public final boolean handsFreeApp;

    public final AudioManager audioManager;

    public final AssetManager assets;

    /**
     * Set by startCall and cleared again on each of its failure paths, so a rejected start leaves
     * no account behind.
     */
    public Account account = null;
    public CallConfig callInfo = null;
    public RoomData roomInfo = null;
    public Chat chat = null;

    /**
     * Set by pauseCall so a second pause does not overwrite the saved speaker and video state;
     * resumeCall clears it.
     */
    public boolean paused;
    /**
     * Speakerphone state saved on pause; resumeCall only ever switches the speaker back on, never
     * off.
     */
    public boolean speakerWasOn;
    /**
     * True when pauseCall found the own video enabled and muted it, so resumeCall unmutes only
     * what the pause muted.
     */
    public boolean videoPaused;
    // The own video starts on the front camera, so it starts mirrored.
    public boolean mirrorOwnVideo = true;

    /**
     * One task object reused across calls; it is removed before each new post so at most one
     * timeout is pending.
     */
    public CallTimeoutTask callTimeout;
    public boolean roomReady;
    public boolean eglInitialized;
    /**
     * Guards endCall so the unpublish step is posted only once per call.
     */
    public boolean unpublished;
    /**
     * Guards stopCall so the stop task is posted only once per call.
     */
    public boolean stopRequested;
    /**
     * Set by endCall and onServerDisconnected so only the first of them goes on to tear the call
     * down.
     */
    public boolean hangupRequested;
    // Whether this side has raised its hand in the call (AttentionRequestTask sets it).
    public boolean attentionRequested;
    public boolean joining = false;

    public ConferenceClientConfiguration clientConfig;
    public ConferenceClient conferenceClient;
    public EglBase eglBase;
    public CameraSettings localView;
    // Switches the own stream between the device cameras.
    public org.webrtc.OwtCamera1Capturer cameraCapturer;
    public CameraSettings remoteView;

    /**
     * Reset to 640 by 480 at the start of every call.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Stays at -1 until the camera scan in startCall finds a ratio; a negative value there makes
     * startCall throw.
     */
    public float aspectRatio;

    public CallStream ownStream;
    public CallStream peerStream;
    public Publication publication;
    /**
     * Stream id to CallStream; onStreamAdded subscribes a remote stream only when its id has no
     * entry here.
     */
    public HashMap streams;
    public HashMap<String, owt.conference.Subscription> streamsByParticipant;
    public HashMap subscriptions;

    /**
     * Keyed by stream id with ParticipantInfo values; getUserInfo goes from here to userInfos
     * using the participant id.
     */
    public HashMap participantsById;
    public HashMap userInfos;

    /**
     * Chat queued by startCall while another call is active; onCallStopped hands it on in a
     * CALL_SWITCH message and clears it.
     */
    public Chat pendingChat;

    public CallListener callListener;
    public CallListener pendingListener;

    public long callStartTime;
    /**
     * Set when a remote stream that takes the watch-only branch of onStreamAdded arrives after the
     * own stream has been published.
     */
    public boolean separateStreamSeen;

    public MediaPlayer ringtonePlayer;

    public boolean audioOnly = false;

    /**
     * The WebRTC context is initialized at most once per manager, not once per call.
     */
    public boolean contextInitialized;

    public CallManager(Context context) {
        HandlerThread handlerThread = new HandlerThread("w");
        // The thread must be started before getLooper, since an unstarted HandlerThread has no
        // looper to bind the handler to.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        apiClient = ApiClient.getInstance(context);
        callSettings = AppPreferences.getInstance(context);
        session = AccountFeatures.getInstance(context);
        if (MediaUtils.handsFreeApp == null) {
            MediaUtils.handsFreeApp = context.getPackageName().contains("androidhandsfree");
        }
        handsFreeApp = MediaUtils.handsFreeApp;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        assets = context.getAssets();

        contextInitialized = false;
    }

    /**
     * Builds the message as text then code in brackets, for example errorMessage "join failed"
     * with code 7 gives "join failed(7)"; the manager argument is not read.
     */
    public static Exception toException(CallManager manager, OwtError error) {
        return new Exception(error.errorMessage + "(" + error.errorCode + ")");
    }

    /**
     * Static teardown that runs under the manager's lock and does nothing when no chat is set, so
     * a repeated call after the state is cleared is a no-op.
     */
    public static void onCallStopped(CallManager manager) {
        synchronized (manager) {
            Chat chat = manager.chat;
            if (chat != null) {
                Account account = manager.account;
                CallConfig callInfo = manager.callInfo;
                if (callInfo != null) {
                    // Room id and token are read before the fields are cleared further down,
                    // because the background task needs them after this method returns.
                    String roomId = callInfo.roomId;
                    String token = callInfo.token;
                    new Thread(new TaskRunner(manager, account, roomId, token, 4)).start();
                }

                CallTimeoutTask callTimeout = manager.callTimeout;
                if (callTimeout != null) {
                    // Removing the pending timeout keeps it from firing against a call that has
                    // already stopped.
                    manager.handler.removeCallbacks(callTimeout);
                }

                System.currentTimeMillis();

                CrashReporter.instance.log("w" + ".callStopped()");

                // A pending chat means this call ends to make room for the next one
                if (manager.pendingChat != null && manager.pendingListener != null) {
                    MessageBus.getInstance().post(new CallStatusMessage(
                            manager.pendingChat, manager.pendingListener, CallStatusMessage.EventType.CALL_SWITCH));
                    manager.pendingChat = null;
                    manager.pendingListener = null;
                } else {
                    MessageBus.getInstance().post(
                            new CallStatusMessage(chat, CallStatusMessage.EventType.CALL_ENDED));
                }

                // Leaves the manager ready for the next startCall; the stream and participant maps
                // are kept and are cleared by startCall instead.
                manager.account = null;
                manager.chat = null;
                manager.conferenceClient = null;
                manager.callInfo = null;
                manager.roomInfo = null;
                manager.clientConfig = null;
                manager.roomReady = false;
                manager.eglInitialized = true;
                manager.unpublished = false;
                manager.stopRequested = false;
                manager.hangupRequested = false;
                manager.joining = false;
                manager.audioOnly = false;
            }
        }
    }

    /**
     * Not synchronized; the first caller's context supplies the services held for the rest of the
     * process.
     */
    public static CallManager getInstance(final Context context) {
        if (CallManager.instance == null) {
            CallManager.instance = new CallManager(context);
        }

        return CallManager.instance;
    }

    public synchronized void stopCall() {
        // Only the first stop request of a call posts the stop task; later calls return at once
        // until the flag is reset.
        if (stopRequested) return;

        stopRequested = true;

        handler.post(new CallActionTask(this, 1));
    }

    public void endCall() {
        // The hangup flag is checked and set in its own lock, so a second endCall returns before
        // logging.
        synchronized (this) {
            if (hangupRequested) return;

            hangupRequested = true;
        }

        CrashReporter.instance.log("w" + ".endCall()");

        synchronized (this) {
            // A separate guard for the unpublish step, also set only once per call.
            if (unpublished) return;

            unpublished = true;

            CrashReporter.instance.log("w" + ".unpublishOwnStream()");

            // With no published own stream there is nothing to unpublish, so the call goes
            // straight to stopCall.
            if (ownStream == null) {
                stopCall();

                return;
            }

            handler.post(new CallActionTask(this, 0));
        }
    }

    /**
     * Returns the id of the first mixed stream met in HashMap order, which is unspecified when
     * several exist; null when the map is not yet created or holds no mixed stream.
     */
    public String getActiveStreamId() {
        if (streams == null) return null;

        Iterator iterator = streams.keySet().iterator();
        while (iterator.hasNext()) {
            String streamId = (String) iterator.next();
            CallStream stream = (CallStream) streams.get(streamId);

            if (stream.isMixedStream()) return streamId;
        }

        return null;
    }

    /**
     * Two-step lookup from stream id to ParticipantInfo to UserInfo; a null participant id is
     * looked up under the empty-string key, and either map being absent gives null.
     */
    public UserInfo getUserInfo(String streamId) {
        if (participantsById == null) return null;
        if (userInfos == null) return null;

        ParticipantInfo participantInfo = (ParticipantInfo) participantsById.get(streamId);
        if (participantInfo == null) return null;

        return (UserInfo) userInfos.get(participantInfo.id != null ? participantInfo.id : "");
    }

    public boolean hasChat() {
        return chat != null;
    }

    public boolean isRoomActive() {
        return roomInfo != null && roomInfo.hasViews;
    }

    /**
     * True only when room data exists and its recordingId is non-null and non-empty.
     */
    public boolean hasRoomToken() {
        if (roomInfo == null) return false;

        final String roomToken = roomInfo.recordingId;
        if (roomToken == null) return false;
        if (roomToken.isEmpty()) return false;

        return true;
    }

    public void muteTrack(MediaConstraints.TrackKind trackKind) {
        CrashReporter.instance.log("w" + ".mute() trackKind:" + trackKind.kind);

        // Nothing to mute until there is both an own stream and a publication; the outcome is
        // reported through TrackDisableCallback.
        if (ownStream == null) return;
        if (publication == null) return;

        publication.mute(trackKind, new TrackDisableCallback(this, trackKind));
    }

    public void notifyFlashChanged(boolean on) {
        CrashReporter.instance.log("w" + ".onFlashChanged() Enabled:" + on);

        CallStatusMessage.EventType eventType = on
                ? CallStatusMessage.EventType.STREAM_CAMERA_FLASH_ON
                : CallStatusMessage.EventType.STREAM_CAMERA_FLASH_OFF;
        // Posted with the current chat and own stream as they stand, either of which may be null.
        MessageBus.getInstance().post(new CallStatusMessage(chat, ownStream, eventType));
    }

    /**
     * Does nothing when no call is active or the call is already paused.
     */
    public void pauseCall() {
        CrashReporter.instance.log("w" + ".onPause()");

        if (!hasChat()) return;

        if (paused) return;

        paused = true;

        if (audioManager != null) {
            speakerWasOn = audioManager.isSpeakerphoneOn();
        }

        if (ownStream != null && !handsFreeApp) {
            // Records whether video was on at pause time; only then is the video track muted.
            videoPaused = ownStream.isVideoEnabled();

            if (videoPaused) {
                muteTrack(MediaConstraints.TrackKind.VIDEO);
            }
        }
    }

    public void resumeCall() {
        CrashReporter.instance.log("w" + ".onResume()");

        // Cleared without checks, so resume works even when no pause was recorded.
        paused = false;

        if (audioManager != null) {
            if (speakerWasOn) {
                audioManager.setSpeakerphoneOn(true);
            }
        }

        if (!handsFreeApp) {
            if (videoPaused) {
                // While a switch to another chat is pending the current call is ending, so its
                // video is not turned back on.
                if (pendingChat == null) {
                    unmuteTrack(MediaConstraints.TrackKind.VIDEO);
                }
            }
        }
    }
    /**
     * Returns false when the call is rejected, true when a join or switch is under way or the
     * setup was handed to stopCall, and throws when the API or camera lookup fails. Every
     * rejection before the join step clears account, chat and callListener again, so hasChat is
     * false afterwards.
     */
    public boolean startCall(
            final CallActivity context, final Chat chat, final CallListener listener)
            throws CameraAccessException, ApiException {
        CrashReporter.instance.log("w" + ".startCall()");

        if (chat == null) return false;

        // With a call already active and a listener given, the new chat is queued and the current
        // call ended; onCallStopped later posts CALL_SWITCH for it. Without a listener the request
        // is refused.
        if (hasChat()) {
            CrashReporter.instance.log("w" + ".requestSwitchCall()");
            if (listener != null) {
                pendingChat = chat;
                pendingListener = listener;

                endCall();

                return true;
            }

            return false;
        }

        this.chat = chat;
        this.callListener = listener;

        try {
            // An AccountException is swallowed here; the null account check below turns it into a
            // false return.
            account = this.chat.getAccount();
        } catch (AccountException e) {
            // the account stays unset and is rejected below
        }

        if (account == null) {
            this.chat = null;
            this.callListener = null;

            return false;
        }

        // Per-call flags are reset before any network call, so leftovers from the previous call
        // cannot block endCall or stopCall.
        paused = false;
        speakerWasOn = false;
        videoPaused = false;
        roomReady = false;
        eglInitialized = true;
        callStartTime = 0;
        separateStreamSeen = false;
        unpublished = false;
        stopRequested = false;
        hangupRequested = false;
        joining = false;
        audioOnly = false;

        // Give up on the call when it is not set up within 30 seconds
        if (callTimeout != null) handler.removeCallbacks(callTimeout);
        // The timeout task is created on first use and reused, then posted 30000 ms ahead.
        handler.postDelayed(
                callTimeout == null ? (callTimeout = new CallTimeoutTask(this)) : callTimeout, 30000);

        CallConfig config;
        try {
            // An API failure clears the partly set call state and is rethrown to the caller.
            config = apiClient.fetchWebRtcConnectInfo(chat);
        } catch (ApiException call_ex) {
            account = null;
            this.chat = null;
            this.callListener = null;

            throw call_ex;
        }

        if (config == null) {
            account = null;
            this.chat = null;
            this.callListener = null;

            return false;
        }

        callInfo = config;
        audioOnly = callInfo.audioOnly;

        // A null or empty token or room id rejects the call, since the join and teardown tasks use
        // both.
        if (callInfo.token == null) {
            account = null;
            this.chat = null;
            this.callListener = null;

            return false;
        }

        if (callInfo.token.isEmpty()) {
            account = null;
            this.chat = null;
            this.callListener = null;

            return false;
        }

        if (callInfo.roomId == null) {
            account = null;
            this.chat = null;
            this.callListener = null;

            return false;
        }

        if (callInfo.roomId.isEmpty()) {
            account = null;
            this.chat = null;
            this.callListener = null;

            return false;
        }

        String roomId = callInfo.roomId;

        List<IceServerInfo> iceServerInfos;
        try {
            // A null or empty ICE server list rejects the call; an ApiException clears state and
            // is rethrown as above.
            iceServerInfos = this.apiClient.getIceServersForRoom(account, roomId);

            if (iceServerInfos == null) {
                account = null;
                this.chat = null;
                this.callListener = null;

                return false;
            }

            if (iceServerInfos.isEmpty()) {
                account = null;
                this.chat = null;
                this.callListener = null;

                return false;
            }
        } catch (ApiException call_ex) {
            account = null;
            this.chat = null;
            this.callListener = null;

            throw call_ex;
        }

        RoomData roomData = this.apiClient.fetchWebRtcRoom(account, roomId);
        if (roomData == null) {
            account = null;
            this.chat = null;
            this.callListener = null;

            return false;
        }

        roomInfo = roomData;

        MessageBus.getInstance().post(
                new CallStatusMessage(chat, CallStatusMessage.EventType.RETRIEVED_ROOM_DATA));

        // The maps are created once and cleared for each call, so nothing from the previous call
        // is seen by the new one.
        if (streamsByParticipant == null) streamsByParticipant = new HashMap();
        else streamsByParticipant.clear();

        if (streams == null) streams = new HashMap();
        else streams.clear();

        if (subscriptions == null) subscriptions = new HashMap();
        else subscriptions.clear();

        if (participantsById == null) participantsById = new HashMap();
        else participantsById.clear();

        if (userInfos == null) userInfos = new HashMap();
        else userInfos.clear();

        videoWidth = 640;
        videoHeight = 480;
        aspectRatio = -1;

        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String[] cameraIds = cameraManager.getCameraIdList();

        // Ratio of the last non-front camera, used when there is no front camera
        float fallbackRatio = -1;
        if (cameraIds != null) {
            boolean facingFront;
            // Cameras are scanned in the order the system lists them; the first front-facing
            // camera decides the ratio and ends the loop.
            for (String id : cameraIds) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);

                Integer cameraDirection = characteristics.get(CameraCharacteristics.LENS_FACING);
                facingFront = false;
                if (cameraDirection != null) {
                    facingFront = cameraDirection == CameraCharacteristics.LENS_FACING_FRONT;
                }

                // The largest JPEG output size gives the ratio, 4:3 when none is listed
                int w = 4;
                int h = 3;
                Size[] outputSizes = characteristics.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.JPEG);
                if (outputSizes != null) {
                    for (Size size : outputSizes) {
                        // The start area is 4 times 3, so any listed size larger than 12 pixels
                        // replaces it; for example sizes 1920x1080 and 4032x3024 end at 4032x3024,
                        // giving 4032/3024 = 1.333.
                        int prevArea = w * h;
                        int newArea = size.getWidth() * size.getHeight();
                        if (newArea > prevArea) {
                            w = size.getWidth();
                            h = size.getHeight();
                        }
                    }
                }

                float r = (float) w / (float) h;

                if (facingFront) {
                    aspectRatio = r;

                    break;
                }

                fallbackRatio = r;
            }
        }

        // Only when no front camera was found is the last other camera's ratio used.
        if (aspectRatio < 0 && fallbackRatio > 0) {
            aspectRatio = fallbackRatio;
        }

        // No camera gave a ratio, so the call cannot size its video and startCall fails with a
        // camera error.
        if (aspectRatio < 0) throw new CameraAccessException(
                CameraAccessException.CAMERA_ERROR,
                "Unable to retrieve front camera aspect ratio");

        List<PeerConnection.IceServer> iceServers = new ArrayList();
        Iterator it = iceServerInfos.iterator();
        while(it.hasNext()) {
            IceServerInfo serverInfo = (IceServerInfo)it.next();
            String address = serverInfo.url;
            // Missing URL, username or password fields are replaced with empty strings before
            // building each ICE server entry.
            if (address == null) address = "";
            String username = serverInfo.username;
            if (username == null) username = "";
            String password = serverInfo.password;
            if (password == null) password = "";

            iceServers.add(new PeerConnection.IceServer(address, username, password));
        }
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);

        // Context setup uses one EGL context for both encoder and decoder and runs once per
        // manager, guarded by contextInitialized.
        if (!contextInitialized) {
            if (eglBase == null) {
                eglBase = org.webrtc.e_2.a();
            }

            EglBase.Context eglContext = eglBase.getEglBaseContext();

            ContextInitialization.create()
                    .setApplicationContext(context)
                    .setVideoHardwareAccelerationOptions(eglContext, eglContext)
                    .initialize();

            contextInitialized = true;
        }

        ConferenceClientConfiguration.Builder configBuilder = ConferenceClientConfiguration.builder();

        configBuilder.setRTCConfiguration(rtcConfig);

        // A custom SSL context is built from the configured certificate only when the app config
        // turns it on.
        if (AppConfig.getInstance().customSslEnabled) {
            SSLContext sslContext = DateFormatter
                    .createSslContext(AppConfig.getInstance().sslCertificate);

            configBuilder.setSSLContext(sslContext);
        }

        clientConfig = configBuilder.build();

        // The call fields are checked again under the lock because onCallStopped, which holds the
        // same lock, can clear them; any gap hands the call to stopCall and still returns true.
        synchronized (this) {
            CrashReporter.instance.log("w" + ".joinRoom() Start");

            if (callInfo == null) {
                stopCall();

                return true;
            }

            if (callInfo.token == null) {
                stopCall();

                return true;
            }

            if (callInfo.token.isEmpty()) {
                stopCall();

                return true;
            }

            if (clientConfig == null) {
                stopCall();

                return true;
            }

            // With the chat still set, listeners are told setup has begun and the join runs on the
            // handler with the token; otherwise the call is stopped.
            if (hasChat()) {
                MessageBus.getInstance().post(
                        new CallStatusMessage(this.chat, CallStatusMessage.EventType.SETTING_UP_CALL));

                handler.post(new RoomJoinTask(this, callInfo.token));
            } else {
                stopCall();
            }
        }

        return true;
    }

    @Override
    public void onMessageReceived(String message, String from, String to) {
        CrashReporter.instance.log("w" + ".onMessageReceived()");
    }

    @Override
    public void onParticipantJoined(Participant participant) {
        CrashReporter.instance.log("w" + ".onParticipantJoined()");
    }

    /**
     * Acts at most once per call and only while a call is active; the SERVER_DISCONNECTED message
     * is posted before the teardown task is queued.
     */
    @Override
    public void onServerDisconnected() {
        CrashReporter.instance.log("w" + ".onServerDisconnected()");

        synchronized (this) {
            if (hangupRequested) return;
            if (!hasChat()) return;

            hangupRequested = true;
        }

        MessageBus.getInstance().post(
                new CallStatusMessage(CallStatusMessage.EventType.SERVER_DISCONNECTED));

        handler.post(new CallActionTask(this, 3));
    }

    @Override
    public void onStreamAdded(RemoteStream rs) {
        if (rs == null) return;

        CallStream remoteStream = new CallStream(rs);

        // The own published stream coming back from the server is ignored.
        if (ownStream != null && ownStream.equals(remoteStream)) return;

        boolean isMixedStream = remoteStream.isMixedStream();
        boolean isScreenShare = remoteStream.isScreenShare();
        boolean isSeparateStream = remoteStream.isSeparateStream();

        // Screen share, mixed and separate streams, or any stream while the room has no views, are
        // logged and go on to subscription below; any other stream is only watched for its end,
        // plays sound type 2 and is not subscribed.
        if (isScreenShare || isMixedStream || isSeparateStream || !isRoomActive()) {
            String audioType = null;
            Stream.StreamSourceInfo sourceInfo = null;
            try {
                // Failure to read the source info is ignored because it only feeds the log line.
                sourceInfo = rs.getStreamSourceInfo();
            } catch (Exception e) {
                // the source info is only needed for the log line
            }
            if (sourceInfo != null && sourceInfo.audioSourceInfo != null) {
                audioType = sourceInfo.audioSourceInfo.type;
            }

            CrashReporter.instance.log("w" + ".onStreamAdded()" +
                    " Audio:" + audioType +
                    " Video:" + remoteStream.getVideoSource() +
                    " isMixedStream:" + isMixedStream +
                    " isScreenShare:" + isScreenShare +
                    " isSeparateStream:" + isSeparateStream);
        } else {
            if (publication != null) separateStreamSeen = true;

            rs.addObserver(new StreamEndObserver(this));

            playCallSound(2);

            return;
        }

        // Subscription is posted only for stream ids not yet in the streams map, so a repeated
        // report of the same stream does not subscribe twice.
        if (streams.get(remoteStream.getId()) == null) {
            synchronized (this) {
                CrashReporter.instance.log("w" + ".subscribeRemoteStream() Start");

                handler.post(new SubscribeTask(this, remoteStream, rs));
            }
        }

        // Participant details are synced only for non-mixed streams.
        if (!isMixedStream) this.updateUser(remoteStream);
    }

    public void playCallSound(final int soundType) {
        {
            {
                // Sounds play only when the session has an account with the conference call sounds
                // feature; with no account they stay silent.
                Account localAccount = session.account;

                boolean disableSounds = (localAccount == null) ?
                        true :
                        !localAccount.getFeatureConferenceCallSounds();

                if (disableSounds) return;
            }
        }

        // The sound itself is handled on the call handler, after any earlier posted call actions.
        handler.post(new AuthErrorRunnable(soundType, 2, this));
    }

    /**
     * Starts recording the first mixed stream, audio only when muted is set; it needs room
     * details. The request runs on its own thread.
     */
    public void muteRemoteStream(boolean muted) {
        // Nothing is sent without a mixed stream to act on or without call info for the room id.
        String remoteStreamId = getActiveStreamId();
        if (remoteStreamId == null) return;

        if (this.callInfo == null) return;

        String roomId = this.callInfo.roomId;

        // The request runs on a new thread, so this method returns before it finishes; the room id
        // was read beforehand, so a later clearing of callInfo does not affect it.
        new Thread(new ChatActionTask(this, roomId, remoteStreamId, muted, 0)).start();
    }

    public void unmuteTrack(MediaConstraints.TrackKind trackKind) {
        CrashReporter.instance.log("w" + ".unmute() trackKind:" + trackKind.kind);

        // Mirror of muteTrack: needs both own stream and publication, and reports through
        // TrackEnableCallback.
        if (ownStream == null) return;
        if (publication == null) return;

        publication.unmute(trackKind, new TrackEnableCallback(this, trackKind));
    }

    /**
     * The lock only covers starting the thread; the sync work itself runs on that new thread
     * without holding it.
     */
    public synchronized void updateUser(CallStream remoteStream) {
        CrashReporter.instance.log("w" + ".updateUser()");

        new Thread(new RoomStreamSyncTask(this, remoteStream)).start();
    }
}
