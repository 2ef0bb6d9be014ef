/*
 * Runs the full-screen screen for a call in one chat, on top of the shared CallManager session.
 * onCreate reads the chat id from saved extras, binds the controls, and then takes one of two
 * paths. If the session already holds a chat, it rebuilds the UI from that session's streams.
 * Otherwise it requests the START_CALL permission, and the permission reply starts the call on a
 * worker thread. Lifecycle callbacks pause or resume the session and switch audio mode, focus, the
 * proximity sensor and an ongoing-call notification, while a finishing activity always ends the
 * call. Call events from the MessageBus are turned into numbered UI runnables that run on the UI
 * thread.
 */
package com.rensator.messenger;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.receivers.HeadsetPlugReceiver;

import app.connection.MultiListener;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.DrawableResourceIds;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.components.CallWindowLayout;
import com.rensator.android.library.components.ProgressCircle;
import com.rensator.android.library.components.RecordingStatusView;
import com.rensator.android.library.messages.AudioMessage;
import com.rensator.android.library.messages.CallStatusMessage;
import com.rensator.android.library.messages.PermissionMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.services.ChatService;

import app.call.CallWindowView;
import app.call.FloatingPanel;

import t1.BaseActivity;
import app.ui.CallActionRunnable;
import app.ui.CallActivityTask;
import app.ui.CallControlClickListener;
import app.ui.CallStreamRunnable;
import app.ui.UiActionTask2;
import app.ui.RunnableTask;
import app.ui.AnimationIds;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;
import app.ui.IdRes;
import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.ui.ColorResources;

import app.device.BluetoothStatus;
import app.device.NotificationHelper;

import app.emoji.AccountFeatures;
import app.emoji.CallManager;
import app.emoji.MessageBus;
import app.emoji.RoomDataLoadTask;

import app.media.CallStream;
import app.media.MediaUtils;

import app.store.DatabaseManager;

import app.text.TextUtil;

import java.util.Set;

import model.CallConfig;
import theme.ThemeColor;

import app.support.util.DateFormatter;

import types.CallListener;
import types.PermissionRequestType;

import p.h_2;
import p.l_2;

import errors.AccountException;

import colors.ColorUtils;

import app.dialog.DialogUtils;

/**
 * Serves as its own sensor, audio-focus and MessageBus listener. The three bus listeners are added
 * in onCreate once a chat id exists and are removed in onDestroy.
 */
public class CallActivity extends BaseActivity
        implements SensorEventListener, AudioManager.OnAudioFocusChangeListener,
        PermissionMessage.PermissionListener, CallStatusMessage.CallStatusListener,
        AudioMessage.AudioListener
{
    public static final int NO_FLAGS = 0;
    // The call window layout's default mode.
    public static final int DEFAULT_MODE = 0;

    /**
     * Returns the same TOP theme color that onCreate paints behind the chat subject bar.
     */
    @Override
    public final int getThemeColorIndex() {
        return(ColorUtils.getColor(ThemeColor.TOP));
    }

    /**
     * Hidden together with the subject bar while in picture-in-picture and shown again on leaving
     * it.
     */
    public LinearLayout bottomLayout;

    /**
     * Built lazily by showOwnVideoWindow and set back to null by removeOwnVideoWindow, so a null
     * value means the next show rebuilds both the panel and the stream view it holds.
     */
    public FloatingPanel ownVideoWindow;
    public CallWindowView ownStreamView;

    public CallWindowLayout callWindowLayout;

    public CustomTextView chatSubjectView;
    public ImageView attentionRequestButton;
    public ImageView virtualBackgroundButton;
    public ImageView muteVideoButton;
    public ImageView muteAudioButton;
    public RecordingStatusView recordingStatusView;
    public ImageView recordButton;

    /**
     * Holds -1 when there is no chat. It is written to the saved state under key_chat_id and read
     * back in onCreate, so a recreated activity reopens the same chat.
     */
    public long chatId;
    public Chat currentChat;
    /**
     * Set in applyChat from the user of the chat's account and passed to the own stream view.
     */
    public UserInfo remoteUser;

    public PowerManager.WakeLock wakeLock;
    public SensorManager sensorManager;
    public Sensor proximitySensor;

    public AudioManager audioManager;
    public AudioAttributes audioAttributes;
    public AudioFocusRequest audioFocusRequest;
    /**
     * Set from the grant result on API 26 and later, then kept current by onAudioFocusChange.
     */
    public boolean hasAudioFocus;
    /**
     * The speakerphone state this screen wants. It is reapplied when audio focus comes back and is
     * recomputed whenever headset or Bluetooth state changes.
     */
    public boolean speakerphoneEnabled;
    /**
     * Captured at the end of onCreate and written back to the AudioManager in finish, so leaving
     * the call restores the speaker state found on entry.
     */
    public boolean initialSpeakerphoneState;

    public HeadsetPlugReceiver headsetReceiver;

    public BluetoothStatus bluetoothHelper;
    public NotificationHelper notificationHelper;
    public AccountFeatures callRecordingHelper;

    /**
     * Derived from an integer resource on the 0–255 scale divided by 255f; for example, a resource
     * value of 191 gives an alpha of about 0.75 for every control button.
     */
    public float buttonAlpha;

    public CallManager callSession;

    /**
     * Created in onCreate with the no-argument constructor, so it posts to the main looper.
     */
    public Handler handler;
    /**
     * Created once and reused on every loss of audio focus instead of allocating a new runnable
     * each time.
     */
    public CallActionRunnable speakerRunnable;

    /**
     * Handles an action code carried in an intent. Codes 2 and 3 post an ANSWERED_CALL event, code
     * 6 ends the session's call if it has one, and other codes only lead to the notification
     * cancel at the end. The chat is looked up only for an id other than -1, so with -1 nothing is
     * posted or cancelled.
     */
    public final void handleCallAction(final int action, final long chatId) {

        Chat chat = null;
        if(chatId != -1) {
            // Makes sure an ApiClient instance exists before the database lookup.
            if(libraryController == null)
                libraryController = ApiClient.getInstance(this);
            chat = DatabaseManager.getInstance().getChat(chatId);
        }

        switch(action) {
            case 3:
            case 2:
            {
                if(chat != null) {
                    MessageBus.getInstance().post(new CallStatusMessage(chat,
                            CallStatusMessage.EventType.ANSWERED_CALL));
                }
                break;
            }
            case 6:
            {
                if(callSession.hasChat())
                    callSession.endCall();
                break;
            }
        }

        // Cancels the call notification for this chat whatever the action code was, as long as the
        // chat was found.
        if(chat != null)
            notificationHelper.cancelCallNotification(chat);
    }

    /**
     * Requests voice-call audio focus, and is called from onResume. On API 26 and later it reuses
     * the request built in onCreate and returns if that request is missing; an exception leaves
     * hasAudioFocus unchanged. Older releases register this activity as the focus listener for
     * STREAM_VOICE_CALL.
     */
    public final void acquireAudioFocus() {

        if(audioManager == null)
            return;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(audioFocusRequest == null)
                return;
            try {
                hasAudioFocus = (audioManager.requestAudioFocus(audioFocusRequest) ==
                        AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
            }catch(Exception ignored) {}
        }else {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * A PROXIMITY_SCREEN_OFF wake lock turns the screen off while held; onSensorChanged holds it
     * when something is close to the sensor.
     */
    public final void setWakeLockHeld(boolean held) {

        if(held) {

            if(wakeLock == null) {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                if(powerManager == null)
                    return;
                wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                        "CallActivity");
            }

            // The isHeld check avoids stacking acquires on the reference-counted lock, which would
            // each need their own release. The ten-minute timeout lets the lock lapse even if
            // release never comes.
            if(!wakeLock.isHeld())
                wakeLock.acquire(10 * 60 * 1_000L /*10 minutes*/);

        }else {
            if(wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        }
    }

    /**
     * Switches between call audio (MODE_IN_COMMUNICATION, with volume keys bound to the voice-call
     * stream) and normal audio with the default stream. Each setter runs only when the current
     * value differs, so repeated calls from the lifecycle methods and finish cost nothing.
     */
    public final void setCallAudioMode(boolean callAudioMode) {

        if(callAudioMode) {
            if(audioManager != null && audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            if(getVolumeControlStream() != AudioManager.STREAM_VOICE_CALL) {
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            }
        }else {
            if(audioManager != null && audioManager.getMode() != AudioManager.MODE_NORMAL) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
            if(getVolumeControlStream() != AudioManager.USE_DEFAULT_STREAM_TYPE) {
                setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
            }
        }
    }

    /**
     * Passing true posts an ongoing-call notification with an end-call action; passing false
     * cancels it. Both use Integer.MAX_VALUE as the id, so the cancel reaches the notification
     * that was posted. Nothing is posted when the session has no chat or the builder cannot be
     * created.
     */
    public final void showCallNotification(boolean showNotification) {

        Chat chat = callSession.chat;

        if(showNotification && chat != null) {
            h_2 mBuilder = notificationHelper.createNotificationBuilder(
                    "general_channel_20", true);
            if(mBuilder == null)
                return;

            Context context = notificationHelper.context;

            mBuilder.f(context.getResources().getString(StringResourceIds.ongoing_call));
            mBuilder.e(context.getResources().getString(StringResourceIds.call_with) + " " + chat.getSubject());
            mBuilder.h(notificationHelper.getLogoBitmap());

            l_2 notificationStyle = new l_2();
            notificationStyle.e = BitmapFactory.decodeResource(context.getResources(),
                    DrawableIds.wear_background);
            notificationStyle.a(mBuilder);

            // The end-call action is a broadcast built by NotificationHelper with action code 7
            // for this chat.
            mBuilder.a(DrawableIds.icon_call_decline_small,
                    context.getResources().getString(StringResourceIds.end_call),
                    notificationHelper.createActionIntent(chat, null, 7));

            // SINGLE_TOP makes a tap deliver the intent to a running instance through onNewIntent.
            // The intent carries no extras, so onNewIntent returns at its null-extras check and
            // only the resume path runs.
            Intent notificationIntent = new Intent(context, CallActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_IMMUTABLE satisfies the mutability flag that newer Android releases require on
            // PendingIntents. FLAG_UPDATE_CURRENT replaces any earlier pending intent with request
            // code 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.g = pendingIntent;

            mBuilder.g(2, true);

            // If the account lookup fails, null is passed to getAccountColor.
            Account account = null;
            try {
                account = chat.getAccount();
            } catch (AccountException ignored) {
            }
            mBuilder.t = notificationHelper.getAccountColor(account);

            Notification notification = mBuilder.b();
            notificationHelper.notifier.b(Integer.MAX_VALUE, notification);
        }else {
            notificationHelper.notifier.a(Integer.MAX_VALUE);
        }
    }

    /**
     * Lazily builds the own-stream view and the floating panel around it, then shows the panel
     * once. The early return keeps views from being added to an activity that is going away.
     */
    public final void showOwnVideoWindow() {

        if(isFinishing() || isDestroyed())
            return;

        if(ownStreamView == null) {
            ownStreamView = new CallWindowView(this);
            ownStreamView.updateNameVisibility(false);
            ownStreamView.setOwner(true);
            ownStreamView.setVideoSizeCallBack(new MultiListener(this));
            ownStreamView.setId(View.generateViewId());
            if(remoteUser != null)
                ownStreamView.setUserInfo(remoteUser);
            if(callSession.ownStream != null)
                ownStreamView.setStream(callSession.ownStream);
        }

        if(ownVideoWindow == null) {

            int outlineWidth = getResources().getDimensionPixelSize(DimenIds.call_window_own_outline);

            // The aspect follows orientation. For a 640×480 session video it is 640/480 ≈ 1.33 in
            // landscape and 480/640 = 0.75 in portrait.
            float aspect;
            if(MediaUtils.isLandscape(this)) {
                aspect = (float) callSession.videoWidth / callSession.videoHeight;
            }else {
                aspect = (float) callSession.videoHeight / callSession.videoWidth;
            }

            ownVideoWindow = new FloatingPanel(this);
            ownVideoWindow.setKeyListener(this);
            ownVideoWindow.setSize(getResources().getDimensionPixelSize(DimenIds.call_window_own_window_size));
            ownVideoWindow.setMargin(getResources().getDimensionPixelSize(DimenIds.call_window_own_window_margin));
            ownVideoWindow.setAspect(aspect);
            ownVideoWindow.setFullscreen(true);
            ownVideoWindow.setBoundingLayout(callWindowLayout);
            ownVideoWindow.setPadding(outlineWidth, outlineWidth, outlineWidth, outlineWidth);
            ownVideoWindow.setBackgroundColor(TextUtil.getColorCompat(getResources(), ColorResources.white_button_background));
            ownVideoWindow.setId(View.generateViewId());
            ownVideoWindow.addView(ownStreamView);
        }

        // Only a panel that is detached or not marked shown is displayed again, so repeated calls
        // do not re-add it.
        if(ownVideoWindow.getParent() == null || !ownVideoWindow.shown) {
            ownVideoWindow.shown = true;
            ownVideoWindow.updateBounds(true);
        }
    }

    /**
     * Marks the panel hidden, cancels any pending inertia animation and detaches the panel from
     * its WindowManager. It then drops both references, and a second call does nothing. Entering
     * picture-in-picture, pausing while finishing, stopping, destroying and finish all call it.
     */
    public final void removeOwnVideoWindow() {

        if(ownVideoWindow != null) {
            ownVideoWindow.shown = false;
            if(ownVideoWindow.inertiaRunnable != null)
                ownVideoWindow.removeCallbacks(ownVideoWindow.inertiaRunnable);

            if(ownVideoWindow.windowManager != null && ownVideoWindow.getParent() != null)
                ownVideoWindow.windowManager.removeView(ownVideoWindow);

            ownVideoWindow = null;
            ownStreamView = null;
        }
    }

    /**
     * Each failed precondition finishes the activity: a null chat, a session already bound to this
     * chat, no microphone, or a microphone in use. The last two also show a message first.
     */
    public final void startCall(final Chat chat2, final CallListener callType) {

        if(chat2 == null) {
            finish();
            return;
        }

        if(chat2.equals(callSession.chat)) {
            finish();
            return;
        }

        if(!MediaUtils.hasMicrophone(this)) {
            DialogUtils.showMessage(this,
                    StringResourceIds.no_active_microphone_found_please_connect_microphone,
                    false, true);
            finish();
            return;
        }

        if(!MediaUtils.isMicrophoneAvailable(this)) {
            DialogUtils.showMessage(this, StringResourceIds.microphone_is_in_use,
                    false, true);
            finish();
            return;
        }

        // The screen is kept awake before the call setup runs on its own thread, so the setup does
        // not block the UI thread. CallActivityTask is started here with mode 1.
        setKeepScreenAwake(true);

        Thread startThread = new Thread(new CallActivityTask(this, chat2, callType, 1));
        startThread.start();
    }

    /**
     * Does nothing without an active chat or picture-in-picture support. On API 26 and later it
     * asks for a 4:3 window and shows a toast if the system refuses. An IllegalStateException from
     * either path shows the same toast.
     */
    public final void enterPipMode() {
        if(callSession == null || !callSession.hasChat())
            return;

        if(!MediaUtils.hasPictureInPicture(this))
            return;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                org.apache.commons.text.lookup.f_2.p();
                PictureInPictureParams.Builder paramsBuilder = org.apache.commons.text.lookup.f_2.d();
                Rational ratio = new Rational(4, 3);
                org.apache.commons.text.lookup.f_2.s(paramsBuilder, ratio);
                if (!enterPictureInPictureMode(paramsBuilder.build())) {
                    DialogUtils.showToast(this, StringResourceIds.pictue_in_picture_mode_is_not_supported);
                }
            } else {
                enterPictureInPictureMode();
            }
        }catch(IllegalStateException illegalStateException) {
            DialogUtils.showToast(this, StringResourceIds.pictue_in_picture_mode_is_not_supported);
        }
    }

    /**
     * Makes a chat current by resolving its account and then the account's user. A missing chat,
     * account or user finishes the activity and returns false. On success it refreshes the
     * subject, the own-stream user and the record button; the null checks let it run before or
     * after the views are bound.
     */
    public final boolean applyChat(Chat chat) {

        currentChat = chat;

        if(currentChat == null) {
            finish();
            return(false);
        }

        Account account = null;
        try {
            account = currentChat.getAccount();
        }catch (AccountException ignored) {}
        if(account == null) {
            finish();
            return(false);
        }

        remoteUser = null;
        try {
            remoteUser = account.getUser();
        }catch (AccountException ignored) {}
        if(remoteUser == null) {
            finish();
            return(false);
        }

        if(chatSubjectView != null)
            chatSubjectView.setText(currentChat.getSubject());

        if(ownStreamView != null)
            ownStreamView.setUserInfo(remoteUser);

        // Update recording allowed status
        if(recordButton != null) {
            // The record button is shown only when conference recording is allowed for this chat.
            if(callRecordingHelper.isConferenceRecordingAllowed(currentChat))
                recordButton.setVisibility(View.VISIBLE);
            else
                recordButton.setVisibility(View.GONE);
        }

        return(true);
    }

    /**
     * Enabling fetches the manager and the proximity sensor lazily and registers only if the
     * device has that sensor. Disabling unregisters every sensor for this listener and releases
     * the wake lock, so the screen does not stay off after the call.
     */
    public final void setProximitySensorEnabled(boolean enabled) {

        if(enabled) {
            if(sensorManager == null)
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            if(sensorManager == null)
                return;

            if(proximitySensor == null)
                proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if(this.proximitySensor != null)
                sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

        }else {
            if(sensorManager != null && this.proximitySensor != null)
                sensorManager.unregisterListener(this);
            setWakeLockHeld(false);
        }
    }

    /**
     * The singletons and the headset receiver are set up before any early return, because
     * onDestroy unregisters the receiver without checking. A call action in the extras is handled
     * even when no chat id is present; the activity finishes afterwards.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_call);

        callSession = CallManager.getInstance(this);
        notificationHelper = NotificationHelper.getInstance(this);
        callRecordingHelper = AccountFeatures.getInstance(this);

        // Register headset Receiver
        IntentFilter intentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        headsetReceiver = new HeadsetPlugReceiver();
        registerReceiver(headsetReceiver, intentFilter);

        handler = new Handler();

        initialSpeakerphoneState = false;

        final BaseBundle extras = getSavedExtras();
        chatId = extras.getLong(getResources().getString(ResourceKeys.key_chat_id), -1);

        int actionType = extras.getInt(getResources().getString(ResourceKeys.key_call_action_type), -1);
        if(actionType != -1)
            handleCallAction(actionType, chatId);

        if(chatId == -1) {
            finish();
            return;
        }

        MessageBus.getInstance().addListener(this, CallStatusMessage.getType());
        MessageBus.getInstance().addListener(this, PermissionMessage.getType());
        MessageBus.getInstance().addListener(this, AudioMessage.getType());

        RelativeLayout mainLayout = (RelativeLayout) findViewById(IdRes.call_activity_layout);
        bottomLayout = (LinearLayout) mainLayout.findViewById(IdRes.call_bottom_layout);

        // Turns the integer resource on the 0–255 scale into the shared button alpha; see the
        // field.
        buttonAlpha = getResources().getInteger(AnimationIds.call_activity_button_alpha) / 255f;

        // Chat Subject
        chatSubjectView = (CustomTextView) mainLayout.findViewById(IdRes.call_chat_subject);
        chatSubjectView.setBackgroundColor(ColorUtils.getColor(ThemeColor.TOP));
        chatSubjectView.setAlpha(buttonAlpha);

        // End Call
        ImageView endCallButton = (ImageView) mainLayout.findViewById(IdRes.end_call_button);
        // Each control shares CallControlClickListener and is told apart by the index passed with
        // this activity; the end-call button keeps full opacity.
        endCallButton.setOnClickListener(new CallControlClickListener(this, 0));

        // Switch camera
        final ImageView switchCameraButton = (ImageView) mainLayout.findViewById(IdRes.call_switch_camera_button);
        switchCameraButton.setAlpha(buttonAlpha);
        switchCameraButton.setOnClickListener(new CallControlClickListener(this, 1));

        virtualBackgroundButton = (ImageView) mainLayout.findViewById(IdRes.call_virtual_background_button);
        virtualBackgroundButton.setAlpha(buttonAlpha);
        virtualBackgroundButton.setOnClickListener(new CallControlClickListener(this, 2));

        // Attention request
        attentionRequestButton = (ImageView) mainLayout.findViewById(IdRes.call_attention_request_button);
        attentionRequestButton.setAlpha(buttonAlpha);
        attentionRequestButton.setOnClickListener(new CallControlClickListener(this, 3));

        // Mute video
        muteVideoButton = (ImageView) mainLayout.findViewById(IdRes.call_mute_video_button);
        muteVideoButton.setAlpha(buttonAlpha);
        muteVideoButton.setOnClickListener(new CallControlClickListener(this, 4));

        // Mute audio
        muteAudioButton = (ImageView) mainLayout.findViewById(IdRes.call_mute_audio_button);
        muteAudioButton.setAlpha(buttonAlpha);
        muteAudioButton.setOnClickListener(new CallControlClickListener(this, 5));

        // Recording status
        recordingStatusView = (RecordingStatusView) mainLayout.findViewById(IdRes.call_recording_status_view);

        // Picture in picture
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && MediaUtils.hasPictureInPicture(this)) {
            final ImageView switchPipButton = (ImageView) mainLayout.findViewById(IdRes.call_pip_button);
            switchPipButton.setAlpha(buttonAlpha);
            switchPipButton.setVisibility(View.VISIBLE);
            switchPipButton.setOnClickListener(new CallControlClickListener(this, 6));
        }

        // Record
        recordButton = (ImageView) mainLayout.findViewById(IdRes.call_record_button);
        recordButton.setOnClickListener(new CallControlClickListener(this, 7));

        final ProgressCircle cpuLoadProgress = (ProgressCircle) mainLayout.findViewById(IdRes.call_cpu_load_progress);
        cpuLoadProgress.setVisibility(View.GONE);

        callWindowLayout = (CallWindowLayout) mainLayout.findViewById(IdRes.call_window_layout);
        callWindowLayout.setAllowSingleStreamFocus(true);
        callWindowLayout.setMode(prefs.getInt(0, ".call_window_layout_mode"));

        // Runs only after the views are bound, so the subject text and record button visibility
        // are filled in here.
        if(!applyChat(DatabaseManager.getInstance().getChat(chatId))) {
            finish();
            return;
        }

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The focus request is built once with voice-communication speech attributes.
        // acquireAudioFocus reuses it and onDestroy abandons it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            audioFocusRequest = org.apache.commons.text.lookup.f_2.h(
                    org.apache.commons.text.lookup.f_2.g().setAudioAttributes(audioAttributes))
                    .setOnAudioFocusChangeListener(this)
                    .build();
        }

        hasAudioFocus = false;

        // Shares one static BluetoothStatus, created on first use.
        if(BluetoothStatus.instance == null)
            BluetoothStatus.instance = new BluetoothStatus(this);
        bluetoothHelper = BluetoothStatus.instance;

        // When the session already holds a chat, the UI is rebuilt from session state: buttons,
        // placeholder, recording state, remote streams and the own stream. Otherwise the screen
        // shows a calling placeholder, and the permission reply in onEvent(PermissionMessage)
        // starts the call.
        if(callSession.hasChat()) {

            // The attention-request button needs both a multi-user chat and an active room.
            if(currentChat != null && currentChat.isMultiUserChat() && callSession.isRoomActive()) {
                attentionRequestButton.setVisibility(View.VISIBLE);
            }else {
                attentionRequestButton.setVisibility(View.GONE);
            }

            // The virtual background button needs an active room and the background blur feature
            // on the account.
            if(callSession.isRoomActive()) {
                Account account = callRecordingHelper.account;
                if(account != null && account.getFeatureConferenceBackgroundBlur()) {
                    virtualBackgroundButton.setVisibility(View.VISIBLE);
                }else {
                    virtualBackgroundButton.setVisibility(View.GONE);
                }
            }else {
                virtualBackgroundButton.setVisibility(View.GONE);
            }

            if(callSession.isRoomActive())
                callWindowLayout.setPlaceholder(-1);
            else
                callWindowLayout.setPlaceholder(StringResourceIds.joining_call);

            // Update recording status
            boolean callRecordingActivated = callSession.hasRoomToken();
            if(callRecordingActivated)
                recordButton.setImageResource(DrawableResourceIds.emoji_1f534);
            else
                recordButton.setImageResource(DrawableResourceIds.emoji_26aa);
            recordingStatusView.setRecording(callRecordingActivated);

            // The streams map is read again for each key, and any key whose value is null is
            // skipped.
            Set<String> keys = callSession.streams != null
                    ? callSession.streams.keySet() : null;
            if(keys != null && !keys.isEmpty()) {
                for(String streamId : keys) {
                    CallStream stream = callSession.streams != null
                            ? (CallStream) callSession.streams.get(streamId) : null;
                    if(stream == null)
                        continue;
                    callWindowLayout.addStream(stream);
                }
            }

            if(callSession.ownStream != null) {
                CallStream startingStream = callSession.ownStream;

                // The floating own-video panel is shown only while the room is not yet active.
                if(!callSession.isRoomActive()) {
                    if(ownStreamView != null)
                        ownStreamView.setStream(startingStream);
                    showOwnVideoWindow();
                }

                if(callSession.attentionRequested)
                    attentionRequestButton.setImageResource(DrawableIds.hand_down_icon);

                // The mute icons reflect the own stream. Audio shows muted when the stream has no
                // audio track or audio is disabled.
                if(!startingStream.isVideoEnabled())
                    muteVideoButton.setImageResource(DrawableIds.icon_video_mute_grey);

                if(!startingStream.stream.hasAudio() || !startingStream.audioEnabled)
                    muteAudioButton.setImageResource(DrawableResourceIds.icon_microphone_mute_grey);
            }

        }else {
            callWindowLayout.setPlaceholder(StringResourceIds.calling);
            DateFormatter.requestPermission(this, PermissionRequestType.START_CALL);
        }

        setFullscreen(true);

        setCallAudioMode(true);

        setProximitySensorEnabled(true);

        // Captured after call audio mode is set, for finish to restore.
        if(audioManager != null)
            initialSpeakerphoneState = audioManager.isSpeakerphoneOn();
    }

    /**
     * Only START_CALL replies matter. On a grant, audio goes to a connected Bluetooth or wired
     * headset with the speaker off, and to the speakerphone otherwise. A Bluetooth headset also
     * starts SCO before the video call starts. A denial shows a message and finishes.
     */
    @Override
    public void onEvent(final PermissionMessage permissionMessage) {

        PermissionRequestType requestType = permissionMessage.getPermissionRequestType();

        if(requestType == PermissionRequestType.START_CALL) {

            if(permissionMessage.isGranted()) {

                boolean bluetoothConnected = bluetoothHelper.isHeadsetConnected();

                if(bluetoothConnected || HeadsetPlugReceiver.pluggedIn)
                    speakerphoneEnabled = false;
                else
                    speakerphoneEnabled = true;

                if(audioManager != null) {
                    audioManager.setSpeakerphoneOn(speakerphoneEnabled);
                    if(bluetoothConnected)
                        audioManager.startBluetoothSco();
                }

                startCall(currentChat, CallListener.VIDEO);
            }else {
                DialogUtils.showMessage(this, StringResourceIds.permission_denied,
                        false, true);
                finish();
            }
        }
    }

    /**
     * Reapplies the speaker rule from the permission handler when headset state changes, but only
     * while the session has a chat.
     */
    @Override
    public void onEvent(final AudioMessage audioMessage) {

        if(callSession == null || audioManager == null)
            return;

        if(audioMessage == null)
            return;

        audioMessage.isHeadsetPluggedIn();
        audioMessage.headsetHasMicrophone();

        if(!callSession.hasChat())
            return;

        if(bluetoothHelper.isHeadsetConnected() || HeadsetPlugReceiver.pluggedIn)
            speakerphoneEnabled = false;
        else
            speakerphoneEnabled = true;
        audioManager.setSpeakerphoneOn(speakerphoneEnabled);
    }

    /**
     * Gaining focus reapplies the wanted speaker state. Any other change, whether a loss, a
     * transient loss or ducking, clears the flag and runs action 0 of CallActionRunnable one
     * second later on the main handler.
     */
    @Override
    public final void onAudioFocusChange(int focusChange) {

        if(focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            hasAudioFocus = true;
            if(audioManager != null)
                audioManager.setSpeakerphoneOn(speakerphoneEnabled);
        }else {
            hasAudioFocus = false;
            // Handle the focus loss after a short delay
            if(speakerRunnable == null)
                speakerRunnable = new CallActionRunnable(this, 0);
            handler.postDelayed(speakerRunnable, 1_000L);
        }
    }

    /**
     * A missing chat id or the same chat id only replays the action code in the extras. A
     * different chat becomes current and START_CALL is requested again, so its permission reply
     * starts the new call. The notification tap intent has no extras and returns early.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(isFinishing())
            return;

        final BaseBundle extras = intent.getExtras();
        if(extras == null)
            return;

        long chatId2 = extras.getLong(getResources().getString(ResourceKeys.key_chat_id), -1);
        if(chatId2 == -1 || chatId2 == chatId) {

            int actionType = extras.getInt(getResources().getString(ResourceKeys.key_call_action_type), -1);
            if(actionType != -1) {
                // Reads the id again, so -1 reaches handleCallAction when the extras lack it, and
                // no chat is looked up then.
                long chatId = extras.getLong(getResources().getString(ResourceKeys.key_chat_id), -1);
                handleCallAction(actionType, chatId);
            }
            return;
        }

        chatId = chatId2;

        ApiClient.getInstance(this);

        Chat chat = DatabaseManager.getInstance().getChat(chatId);
        if(!applyChat(chat)) {
            finish();
            return;
        }

        DateFormatter.requestPermission(this, PermissionRequestType.START_CALL);
    }

    /**
     * When the user leaves the app, for example by pressing Home, this tries picture-in-picture;
     * enterPipMode does its own support and session checks.
     */
    @Override
    public final void onUserLeaveHint () {
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || MediaUtils.hasPictureInPicture(this))) {
            enterPipMode();
        }
    }

    /**
     * In picture-in-picture the subject bar, the controls and the own-video overlay are removed.
     * On return they come back and, while the room is not active, action 1 runs one second later.
     */
    @Override
    public final void onPictureInPictureModeChanged (boolean isInPictureInPictureMode, Configuration newConfig) {

        if(isInPictureInPictureMode) {
            chatSubjectView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            removeOwnVideoWindow();

        }else {
            chatSubjectView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            if(!callSession.isRoomActive())
                handler.postDelayed(new CallActionRunnable(this, 1), 1_000L);
        }
    }

    /**
     * A finishing activity ends the call and undoes the screen, audio and overlay setup.
     * Otherwise, unless in picture-in-picture (not checked before Android N), the call is paused,
     * fullscreen is left and the ongoing-call notification is posted. In picture-in-picture the
     * call keeps running.
     */
    @Override
    public final void onPause() {
        super.onPause();

        if(isFinishing()) {
            callSession.endCall();
            setKeepScreenAwake(false);
            setCallAudioMode(false);
            removeOwnVideoWindow();
        }else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isInPictureInPictureMode()) {
            callSession.pauseCall();
            setFullscreen(false);
            showCallNotification(true);
        }
    }

    /**
     * Reverses the non-finishing pause: resumes the call, restores call audio, cancels the
     * notification, wakes the screen and shows over the lock screen, then requests audio focus
     * last.
     */
    @Override
    public final void onResume() {
        super.onResume();

        callSession.resumeCall();
        setCallAudioMode(true);
        showCallNotification(false);
        setTurnScreenOn(true);
        setShowWhenLocked(true);
        setKeepScreenAwake(true);
        setFullscreen(true);

        // Passes the activity's fullscreen state on to the floating panel.
        if(ownVideoWindow != null)
            ownVideoWindow.setFullscreen(fullscreen);

        acquireAudioFocus();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(getResources().getString(ResourceKeys.key_chat_id), chatId);
    }

    /**
     * Repeats the finishing teardown from onPause; removeOwnVideoWindow does nothing by then.
     */
    @Override
    public final void onStop() {
        super.onStop();

        if(isFinishing()) {
            callSession.endCall();
            setKeepScreenAwake(false);
            setCallAudioMode(false);
            removeOwnVideoWindow();
        }
    }

    /**
     * Releases the stream views and stops Bluetooth SCO if a headset is connected. It then removes
     * the bus listeners, tears down if finishing and unregisters the headset receiver. Focus is
     * abandoned through the same API-level path that requested it, and disabling the sensor also
     * releases the wake lock.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        if(callWindowLayout != null)
            callWindowLayout.release();

        if(ownStreamView != null)
            ownStreamView.release();

        if(audioManager != null && bluetoothHelper != null && bluetoothHelper.isHeadsetConnected())
            audioManager.stopBluetoothSco();

        MessageBus.getInstance().removeListener(this, CallStatusMessage.getType());
        MessageBus.getInstance().removeListener(this, PermissionMessage.getType());
        MessageBus.getInstance().removeListener(this, AudioMessage.getType());

        if(isFinishing()) {
            callSession.endCall();
            setKeepScreenAwake(false);
            setCallAudioMode(false);
            removeOwnVideoWindow();
        }

        unregisterReceiver(headsetReceiver);

        if(audioManager != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if(audioFocusRequest != null)
                    audioManager.abandonAudioFocusRequest(audioFocusRequest);
            }else {
                audioManager.abandonAudioFocus(this);
            }
        }
        hasAudioFocus = false;

        removeOwnVideoWindow();
        setProximitySensorEnabled(false);
    }

    /**
     * Restores the speaker state found on entry and undoes the call setup before finishing. It
     * also schedules ChatService to stop its connection.
     */
    @Override
    public final void finish() {

        speakerphoneEnabled = initialSpeakerphoneState;

        if(audioManager != null)
            audioManager.setSpeakerphoneOn(speakerphoneEnabled);

        // pinRequired is set only when a separate stream was seen and the call lasted at least two
        // minutes. A call started 150,000 ms ago passes, since 150,000 ≥ 120,000, while one of
        // 90,000 ms does not.
        long callDuration = System.currentTimeMillis() - callSession.callStartTime;
        if(callSession.separateStreamSeen && (callDuration >= 2 * 60 * 1_000L))
            pinRequired = true;

        removeOwnVideoWindow();
        setCallAudioMode(false);
        setProximitySensorEnabled(false);
        showCallNotification(false);
        setKeepScreenAwake(false);
        ChatService.scheduleConnectionStop(this);

        super.finish();
    }

    /**
     * Maps each call status event to a UI action. runOnUiThread runs at once on the UI thread and
     * posts otherwise. Most events return after scheduling their action. Declined calls, phone
     * calls and recording changes fall through to the stream checks below.
     */
    @Override
    public void onEvent(final CallStatusMessage callStatusMessage) {
        CallStatusMessage.EventType eventType = callStatusMessage.getEventType();

        if(eventType == CallStatusMessage.EventType.CALL_STARTED) {
            runOnUiThread(new CallActionRunnable(this, 2));
            return;
        }else if(eventType == CallStatusMessage.EventType.CALL_SWITCH) {
            Chat chat = callStatusMessage.getChat();
            CallListener callListener = callStatusMessage.getCallType();
            // A call switch runs CallActivityTask in mode 0 after 500 ms, posted through the call
            // window layout.
            callWindowLayout.postDelayed(new CallActivityTask(this, chat, callListener, 0), 500L);
            return;
        }else if(eventType == CallStatusMessage.EventType.CALL_ENDED) {
            runOnUiThread(new CallActionRunnable(this, 3));
            return;
        }else if(eventType == CallStatusMessage.EventType.SERVER_DISCONNECTED) {
            runOnUiThread(new CallActionRunnable(this, 4));
            return;
        } else if(eventType == CallStatusMessage.EventType.CALL_TIMED_OUT) {
            runOnUiThread(new CallActionRunnable(this, 5));
            return;
        }else if(eventType == CallStatusMessage.EventType.RETRIEVED_ROOM_DATA) {
            runOnUiThread(new RunnableTask(9, this, callStatusMessage));
            return;
        }else if(eventType == CallStatusMessage.EventType.CALL_WINDOW_LAYOUT_MODE_CHANGED) {
            runOnUiThread(new CallActionRunnable(this, 6));
            return;
        } else if(eventType == CallStatusMessage.EventType.DECLINED_CALL) {

            final Chat chat = callStatusMessage.getChat();
            if(chat == null)
                return;

            // A decline counts only for the current one-to-one chat; declines in group chats or
            // other chats are ignored.
            if(!chat.equals(currentChat) || chat.isMultiUserChat())
                return;

            runOnUiThread(new CallActionRunnable(this, 7));
        }else if(eventType == CallStatusMessage.EventType.STARTED_PHONE_CALL) {
                runOnUiThread(new CallActionRunnable(this, 8));
        }else if(eventType == CallStatusMessage.EventType.SETTING_UP_CALL) {
            return;
        }else if(eventType == CallStatusMessage.EventType.RECORDING_STARTED ||
                eventType == CallStatusMessage.EventType.RECORDING_STOPPED) {

            // Update recording status
            runOnUiThread(new UiActionTask2(1, this,
                    eventType == CallStatusMessage.EventType.RECORDING_STARTED));

            // A recording change also reloads the room data on a new thread, using the current
            // call's room id.
            CallConfig callInfo = callSession.callInfo;
            if(callInfo != null) {
                String roomName = callInfo.roomId;
                new Thread(new RoomDataLoadTask(callSession, roomName)).start();
            }
        }

        // Only events that carry a CallStream go on. Added and removed events are handled for any
        // stream; the rest act only on the session's own stream.
        Object streamObj = callStatusMessage.getStream();
        if(!(streamObj instanceof CallStream))
            return;

        CallStream callStream = (CallStream) streamObj;
        String streamId = callStream.getStreamId();

        if(eventType == CallStatusMessage.EventType.OWN_STREAM_ADDED) {
            runOnUiThread(new CallStreamRunnable(this, callStream, 0));
        }else if(eventType == CallStatusMessage.EventType.REMOTE_STREAM_ADDED) {
            runOnUiThread(new CallStreamRunnable(this, callStream, 1));
        }else if(eventType == CallStatusMessage.EventType.REMOTE_STREAM_REMOVED) {
            runOnUiThread(new CallStreamRunnable(this, callStream, 2));
        }else {
            if(callSession.ownStream == null)
                return;
            if(!streamId.equals(callSession.ownStream.getStreamId()))
                return;

            if(eventType == CallStatusMessage.EventType.STREAM_ENABLED_VIDEO) {
                runOnUiThread(new CallActionRunnable(this, 9));
            }else if(eventType == CallStatusMessage.EventType.STREAM_DISABLED_VIDEO) {
                runOnUiThread(new CallActionRunnable(this, 10));
            }else if(eventType == CallStatusMessage.EventType.STREAM_ENABLED_AUDIO) {
                runOnUiThread(new CallActionRunnable(this, 11));
            }else if(eventType == CallStatusMessage.EventType.STREAM_DISABLED_AUDIO) {
                runOnUiThread(new CallActionRunnable(this, 12));
            }else if(eventType == CallStatusMessage.EventType.STREAM_ATTENTION_REQUEST_ON) {
                runOnUiThread(new CallActionRunnable(this, 13));
            }else if(eventType == CallStatusMessage.EventType.STREAM_ATTENTION_REQUEST_OFF) {
                runOnUiThread(new CallActionRunnable(this, 14));
            }else if(eventType == CallStatusMessage.EventType.VIRTUAL_BACKGROUND_ON) {
                runOnUiThread(new CallActionRunnable(this, 15));
            }else if(eventType == CallStatusMessage.EventType.VIRTUAL_BACKGROUND_OFF) {
                runOnUiThread(new CallActionRunnable(this, 16));
            }
        }
    }

    /**
     * A reading below half the sensor's maximum range counts as near. With a 5 cm range the
     * threshold is 2.5, so a reading of 0 pauses the call and turns the screen off, and a reading
     * of 5 resumes it. Every event calls one branch or the other.
     */
    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {

        if(proximitySensor == null)
            return;

        if(sensorEvent.values[0] < proximitySensor.getMaximumRange()/2f) {
            callSession.pauseCall();
            setWakeLockHeld(true);
        }else {
            callSession.resumeCall();
            setWakeLockHeld(false);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * During a call, Back first returns the window layout to mode 0 and ends the call only when it
     * is already in mode 0. The key is consumed either way; without a chat the default handling
     * runs.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK && callSession.hasChat()) {

            if(callWindowLayout.getMode() != 0) {
                callWindowLayout.setMode(0);
            }else {
                callSession.endCall();
            }
            return(true);
        }

        return super.onKeyDown(keyCode, event);
    }
}
