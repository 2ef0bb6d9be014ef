/*
 * Shows a full-screen incoming-call screen over other apps, or falls back to a system call
 * notification, for a call message that is at most 90 seconds old. The static showIncomingCall
 * decides which to use and launches the activity with chat, user, message and optional room ids as
 * extras; onCreate reloads those records and registers the instance in a static map of weak
 * references keyed by chat jid. While it is shown, lifecycle callbacks, the proximity sensor and
 * message-bus events switch between ringing (vibration plus ringtone) and a silent notification.
 * The screen closes on timeout, when the call is answered, declined or ended, or when the owner
 * joins or rejects it.
 */
package com.rensator.messenger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.CallStatusMessage;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.MessagePayload;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.Avatar;
import com.rensator.messenger.components.CallAnswerView;
import com.rensator.messenger.components.CustomTextView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import app.emoji.AppPreferences;
import app.emoji.MessageBus;

import app.device.NotificationHelper;

import app.media.MediaUtils;

import app.store.DatabaseManager;

import app.text.TextUtil;

import t1.BaseActivity;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;
import app.ui.TaskRunnable;
import app.ui.VibrateRunnable;

import widgets.AnswerListener;

import theme.ThemeColor;

import types.CallListener;
import app.model.ChatType;
import types.MessageType;
import types.PayloadType;

import org.apache.commons.text.lookup.f_2;

import errors.AccountException;

import colors.ColorUtils;

public class CallNotifyActivity extends BaseActivity implements SensorEventListener, AnswerListener,
        AudioManager.OnAudioFocusChangeListener, MessageStatusMessage.MessageStatusListener,
        CallStatusMessage.CallStatusListener {

    public Vibrator vibrator;
    public final long[] vibratePattern = { 0, 1000 };
    public VibrateRunnable vibrateRunnable;
    public VibrateRunnable timeoutRunnable;
    public Handler handler;
    public SensorManager sensorManager;
    public Sensor proximitySensor;
    public AudioManager audioManager;
    public Ringtone ringtone;
    public VibrationEffect vibrationEffect;
    public PowerManager.WakeLock wakeLock;

    public NotificationHelper notifier;

    /**
     * Maps chat jid to a WeakReference of the showing activity, so the map does not keep finished
     * activities alive; created lazily in onCreate and read under the same lock.
     */
    public static HashMap activeActivities;

    public long messageId;
    public MessageData messageData;
    public long chatId;
    public Chat chat;
    public long userId;
    public UserInfo user;
    public Avatar avatarView;
    public CustomTextView nameView;
    public Account account;

    public String roomId;

    /**
     * Returns true only if a live screen is registered for jid; dead references are removed first,
     * so the map shrinks as activities are collected.
     */
    public static boolean isActiveForJid(String jid) {
        synchronized ("CallNotifyActivity") {
            if (activeActivities == null) {
                return false;
            }
            // Remove inactive activities
            for (Iterator<String> iterator = ((Set<String>) activeActivities.keySet()).iterator(); iterator.hasNext(); ) {
                final String key = iterator.next();
                final CallNotifyActivity activity = (CallNotifyActivity) ((WeakReference) activeActivities.get(key)).get();
                if (activity == null) {
                    iterator.remove();
                }
            }
            if (!activeActivities.containsKey(jid)) {
                return false;
            }
            return ((WeakReference) activeActivities.get(jid)).get() != null;
        }
    }

    /**
     * Does nothing for null data or a chat whose account cannot be resolved; otherwise the send
     * runs on a new raw thread, not on the caller's thread.
     */
    public static void sendInBackground(final Context context, final Chat chat, final String sendData) {
        if (sendData == null) {
            return;
        }
        final ApiClient libraryController = ApiClient.getInstance(context);
        Account acc = null;
        try { acc = chat.getAccount(); } catch (AccountException e) { }
        if (acc == null) {
            return;
        }
        final Account account = acc;

        new Thread(new TaskRunnable(libraryController, account, sendData)).start();
    }

    public static void showIncomingCall(final Context context, final MessageData message, final Chat chat) {
        synchronized ("CallNotifyActivity") {
            if (!MediaUtils.isUnsupportedDevice(context)) {
                return;
            }
            final Date created = message.getCreated();
            if (created == null) {
                return;
            }
            // Call age in milliseconds; beyond 90000 ms (90 s) the call is treated as missed and
            // shown as an ordinary message notification, e.g. a call created 100 s ago gives
            // 100000 > 90000.
            final long timeSinceCreated = System.currentTimeMillis() - created.getTime();
            if (timeSinceCreated > 90000L) {
                NotificationHelper.getInstance(context).showMessageNotification(message);
                return;
            }

            UserInfo callUser = null;
            try { callUser = message.getUser(); } catch (AccountException e) { }

            if (callUser == null) {
                return;
            }

            String roomId = null;

            // Room id is optional: only conference messages carry it, and a null value is simply
            // not put into the intent.
            final MessagePayload payload = message.getMessagePayload(PayloadType.CONFERENCE);
            if (payload != null) {
                roomId = payload.getRoomId();
            }

            final AppPreferences prefs = AppPreferences.getInstance(context);
            final boolean show_on_other_apps = Settings.canDrawOverlays(context);
            final boolean use_screen_setting = prefs.getBooleanSetting(".call_notification_use_screen", true);
            // The screen is used only if the general setting (default on) is on and the versioned
            // disable flag (default off) is not set.
            final boolean use_screen = use_screen_setting && !prefs.getBooleanSetting(AppPreferences.getVersionSettingKey("disableCallNotifyScreen", "checked"), false);

            // Without overlay permission or with the screen disabled, only the system call
            // notification is shown.
            if (!show_on_other_apps || !use_screen) {
                NotificationHelper.getInstance(context).showCallNotification(chat, callUser, roomId, 0);

            } else {
                // A screen already showing for this chat is not started twice.
                if (isActiveForJid(chat.getJid())) {
                    return;
                }
                final Intent callIntent = new Intent(context, CallNotifyActivity.class);
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                callIntent.setAction(Intent.ACTION_MAIN);
                callIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                callIntent.addCategory(message.getReferenceId());
                // These extras use the same resource keys that onCreate and onSaveInstanceState
                // read and write.
                callIntent.putExtra(context.getResources().getString(ResourceKeys.key_chat_id), chat.getId());
                callIntent.putExtra(context.getResources().getString(ResourceKeys.key_user_id), callUser.getId());
                callIntent.putExtra(context.getResources().getString(ResourceKeys.key_message_id), message.getId());
                if (roomId != null) {
                    callIntent.putExtra(context.getResources().getString(ResourceKeys.key_webtrc_room_id), roomId);
                }
                context.startActivity(callIntent);
            }
        }
    }

    @Override
    public final int getThemeColorIndex() {
        return ColorUtils.getColor(ThemeColor.TOP);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_notify);

        final Window window = getWindow();
        // Overlay window types need the draw-over-apps permission; the two flags are cleared so
        // the screen can take focus and touch input.
        if (window != null && Settings.canDrawOverlays(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY);
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        // Phones are locked to portrait; large screens keep their current orientation.
        if (!MediaUtils.isLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        notifier = NotificationHelper.getInstance(this);
        handler = new Handler();

        final BaseBundle args = getSavedExtras();
        // Missing ids default to -1; each of message, chat and user must load from the database,
        // or the screen finishes at once.
        messageId = args.getLong(getResources().getString(ResourceKeys.key_message_id), -1);
        chatId = args.getLong(getResources().getString(ResourceKeys.key_chat_id), -1);
        userId = args.getLong(getResources().getString(ResourceKeys.key_user_id), -1);
        roomId = args.getString(getResources().getString(ResourceKeys.key_webtrc_room_id), null);
        if (messageId != -1) {
            messageData = DatabaseManager.getInstance().getMessageData(messageId);
        }
        if (messageData == null) {
            finish();
            return;
        }
        if (chatId != -1) {
            chat = DatabaseManager.getInstance().getChat(chatId);
        }
        if (chat == null) {
            finish();
            return;
        }
        if (userId != -1) {
            user = DatabaseManager.getInstance().getUserInfo(userId);
        }
        if (user == null) {
            finish();
            return;
        }

        final Date created = messageData.getCreated();
        if (created == null) {
            finish();
            return;
        }
        // Remaining ring time from the same 90 s window, e.g. a call created 30 s ago leaves 60000
        // ms before the timeout task runs.
        long timeLeft = 90000L - (System.currentTimeMillis() - created.getTime());
        if (timeLeft <= 0) {
            finish();

            // An expired call with the main screen not visible brings the app to its root activity
            // instead of leaving nothing on screen.
            if (!MainActivity.isVisible) {
                final Intent mainIntent = new Intent(this, RootActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
            }
            return;
        }

        // Run the timeout task once the call has expired
        if (timeoutRunnable == null) {
            timeoutRunnable = new VibrateRunnable(this, 1);
        }
        handler.postDelayed(timeoutRunnable, timeLeft);

        MessageBus.getInstance().addListener(this, MessageStatusMessage.getType());
        MessageBus.getInstance().addListener(this, CallStatusMessage.getType());

        final RelativeLayout main = findViewById(IdRes.notify_activity_layout);
        main.setBackgroundColor(ColorUtils.getColor(ThemeColor.TOP));

        avatarView = main.findViewById(IdRes.notify_activity_avatar);
        avatarView.setShowStatus(false);
        avatarView.setDefaultBackground(ColorUtils.getColor(ThemeColor.TOP));
        avatarView.setUser(user);

        nameView = main.findViewById(IdRes.notify_activity_name);
        // Group calls show caller name, a blank line and the chat subject; other chats show only
        // the subject.
        String chatName = chat.getType() == ChatType.GROUP && user != null ?
                (TextUtil.getUserDisplayName(this, user) + "\n\n" + chat.getSubject()) : chat.getSubject();
        // Names over 100 characters are cut to 100 plus an ellipsis character.
        if (chatName.length() > 100) {
            chatName = chatName.substring(0, 100) + "\u2026";
        }
        nameView.setText(chatName);

        final CustomTextView labelView = main.findViewById(IdRes.notify_activity_label);
        labelView.setText(getResources().getString(ResourceKeys.app_name) + " " + getResources().getString(StringResourceIds.hash_688436f713d8749381154ef81bf8f7d8).toLowerCase());

        final CallAnswerView callAnswerView = main.findViewById(IdRes.notify_activity_call_answer_view);
        callAnswerView.setAnswerListener(this);
        callAnswerView.setCallType(CallListener.VIDEO);
        callAnswerView.setSimpleMode(prefs.getBooleanSetting(".simple_call_notify_screen", false));

        // "none" means silent, any other non-empty value is a ringtone URI, and the empty default
        // uses the system default ringtone.
        final String sound = prefs.getStringSetting(".call_notification_sound", "");
        if (sound.equals("none")) {
            ringtone = null;
        } else if (!sound.isEmpty()) {
            ringtone = RingtoneManager.getRingtone(this, Uri.parse(sound));
        } else {
            ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        }

        // Request audio focus for the ringtone
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // On API 26 and later focus is requested through an AudioFocusRequest built with
        // ringtone-usage attributes; older versions use the legacy stream-based request with this
        // activity as listener.
        if (audioManager != null) { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final AudioFocusRequest.Builder focusRequestBuilder = f_2.g();
            f_2.w(focusRequestBuilder, this);
            f_2.u(focusRequestBuilder);
            final AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
            attributesBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE);
            attributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            attributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            f_2.v(focusRequestBuilder, attributesBuilder.build());
            f_2.x(audioManager, focusRequestBuilder.build());
        } else {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }}

        // The user is reloaded here, and for contact or coworker chats it is fetched through the
        // library controller if the database has none.
        if (userId != -1) {
            user = DatabaseManager.getInstance().getUserInfo(userId);
        }

        if (chatId != -1) {
            chat = DatabaseManager.getInstance().getChat(chatId);
            if (chat == null) {
                finish();
                return;
            }
            setNotificationActive(false);
            try { account = chat.getAccount(); } catch (AccountException e) { }
            if (user == null && (chat.getType() == ChatType.CONTACT || chat.getType() == ChatType.COWORKER)) {
                user = libraryController.getUserInfo(account, chat.getJid());
            }
        }

        try { account = chat.getAccount(); } catch (AccountException e) { }
        setNotificationActive(false);
        // Alerts themselves start in onResume; only sensor listening starts here.
        setProximityListening(true);

        // Registration is the last step, so a screen that finished early in onCreate never appears
        // in the map.
        final String jid = chat.getJid();
        synchronized ("CallNotifyActivity") {
            if (activeActivities == null) {
                activeActivities = new HashMap();
            }
            activeActivities.put(jid, new WeakReference<CallNotifyActivity>(this));
        }
    }

    @Override
    public final void onDestroy() {
        // The call notification is cancelled only on a real finish, not when the system destroys
        // the activity for recreation.
        if (chat != null && isFinishing()) {
            setNotificationActive(false);
        }
        // Releases everything onCreate or onResume set up: alerts, audio focus, the pending
        // timeout, bus listeners, the sensor and the wake lock.
        stopAlerts();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        MessageBus.getInstance().removeListener(this, MessageStatusMessage.getType());
        MessageBus.getInstance().removeListener(this, CallStatusMessage.getType());
        setProximityListening(false);
        super.onDestroy();
    }

    /**
     * Creates the proximity screen-off wake lock lazily; if no power manager is available holding
     * is silently skipped. Each acquire has a 10-minute timeout, so it never stays held past that
     * even without a release.
     */
    public final void setWakeLockHeld(boolean held) {
        synchronized ("CallNotifyActivity") {
            if (held) {
                if (wakeLock == null) {
                    final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    if (powerManager == null) {
                        return;
                    }
                    wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "CallNotifyActivity");
                }
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire(10 * DateUtils.MINUTE_IN_MILLIS);
                }
            } else {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }

    /**
     * true posts the system call notification as a fallback while the screen is hidden or covered;
     * false cancels it.
     */
    public final void setNotificationActive(boolean active) {
        if (active) {
            notifier.showCallNotification(chat, user, roomId, 0);
        } else {
            notifier.cancelCallNotification(chat);
        }
    }

    /**
     * Vibration follows its setting (default on); any pending vibrate callback is removed before
     * posting so only one copy is queued. The ringtone is not restarted if already playing.
     */
    public final void startAlerts() {
        if (prefs.getBooleanSetting(".call_notification_vibrate", true)) {
            if (vibrateRunnable != null) {
                handler.removeCallbacks(vibrateRunnable);
            }
            if (vibrateRunnable == null) {
                vibrateRunnable = new VibrateRunnable(this, 0);
            }
            handler.post(vibrateRunnable);
        }
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
        }
    }

    /**
     * Null checks allow calls from onStop or onDestroy after onCreate finished early, before these
     * fields were set.
     */
    public final void stopAlerts() {
        if (handler != null && vibrateRunnable != null) {
            handler.removeCallbacks(vibrateRunnable);
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
    }

    /**
     * Manager and sensor are fetched once and reused; devices without a proximity sensor just get
     * no sensor events. Turning listening off also releases the wake lock.
     */
    public final void setProximityListening(boolean listen) {
        if (listen) {
            if (sensorManager == null) {
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            }
            if (sensorManager == null) {
                return;
            }
            if (proximitySensor == null) {
                proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            }
            if (proximitySensor != null) {
                sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } else {
            if (sensorManager != null && proximitySensor != null) {
                sensorManager.unregisterListener(this);
            }
            setWakeLockHeld(false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Back in front: the fallback notification is cancelled and ringing resumes, with the
        // screen turned on over the lock screen and kept awake.
        if (chat != null) {
            setNotificationActive(false);
        }
        startAlerts();
        setTurnScreenOn(true); setShowWhenLocked(true); setKeepScreenAwake(true);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Leaving without finishing (e.g. another app on top) swaps ringing for the call
        // notification so the call is not lost.
        if (chat != null && !isFinishing()) {
            setNotificationActive(true);
            stopAlerts();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        stopAlerts();
    }

    /**
     * Saves the ids under the launch-intent keys, so onCreate can reload the same records after
     * recreation.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(getResources().getString(ResourceKeys.key_user_id), userId);
        outState.putLong(getResources().getString(ResourceKeys.key_chat_id), chatId);
        outState.putLong(getResources().getString(ResourceKeys.key_message_id), messageId);
        outState.putString(getResources().getString(ResourceKeys.key_webtrc_room_id), roomId);
    }

    @Override
    public final void finish() {
        super.finish();
        // Removing the jid entry lets showIncomingCall open a new screen for this chat afterwards.
        if (chat != null) {
            final String jid = chat.getJid();
            synchronized ("CallNotifyActivity") {
                if (activeActivities != null) {
                    activeActivities.remove(jid);
                }
            }
        }
    }

    /**
     * Only the chat id is passed to CallActivity; this screen finishes right after starting it.
     */
    public final void openCallScreen() {
        final Intent callIntent = new Intent(this, CallActivity.class);
        callIntent.putExtra(getResources().getString(ResourceKeys.key_chat_id), chatId);
        callIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(callIntent);
        finish();
    }

    @Override
    public void onEvent(MessageStatusMessage messageStatusMessage) {

        final MessageStatusMessage.EventType eventType = messageStatusMessage.getEventType();
        // Only newly received messages that belong to this chat are considered.
        if (eventType != MessageStatusMessage.EventType.RECEIVED) {
            return;
        }

        final MessageData message = messageStatusMessage.getMessageData();
        if (message == null) {
            return;
        }

        Chat messageChat = null;
        try { messageChat = message.getChat(); } catch (AccountException e) { }
        if (messageChat == null || chatId < 1 || messageChat.getId() != chatId) {
            return;
        }

        UserInfo messageUser = null;
        try { messageUser = message.getUser(); } catch (AccountException e) { }
        if (messageUser == null) {
            return;
        }

        // Since && binds tighter than ||, this finishes when the owner joined or rejected, when
        // the caller (userId) left, or when the conference ended for any sender.
        if (message.getType() == MessageType.CONFERENCE_JOINED && message.isOwner() ||
                message.getType() == MessageType.CONFERENCE_REJECTED && message.isOwner() ||
                message.getType() == MessageType.CONFERENCE_LEFT && messageUser.getId() == userId ||
                message.getType() == MessageType.CONFERENCE_ENDED) {
            finish();
        }
    }

    @Override
    public void onEvent(CallStatusMessage callMessage) {
        final CallStatusMessage.EventType eventType = callMessage.getEventType();
        // Answer or decline from elsewhere for this chat, e.g. via the notification, closes this
        // screen.
        if (eventType == CallStatusMessage.EventType.ANSWERED_CALL || eventType == CallStatusMessage.EventType.DECLINED_CALL) {
            final Chat dismissedChat = callMessage.getChat();
            if (dismissedChat != null && dismissedChat.getId() == chatId) {
                finish();
            }
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (proximitySensor != null) {
            // Near means a reading below half the sensor's range, e.g. range 5.0 gives threshold
            // 2.5, so 0.0 is near. Near silences ringing, shows the notification and holds the
            // wake lock to turn the screen off; far reverses all three.
            if (event.values[0] < proximitySensor.getMaximumRange() / 2) {
                setNotificationActive(true);
                stopAlerts();
                setWakeLockHeld(true);
            } else {
                setNotificationActive(false);
                startAlerts();
                setWakeLockHeld(false);
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) { }

    @Override
    public final void onAudioFocusChange(int focusState) { }
}
