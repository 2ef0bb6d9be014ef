/*
 * Builds and posts the app's Android notifications: grouped incoming-message notifications with a
 * summary, incoming-call notifications, notification channels on Android 8 and later, and launcher
 * badge broadcasts. Incoming messages are filtered in showMessageNotification and collected in
 * pendingMessages. A debounced task is then posted on a private background handler, and
 * updateNotifications turns the whole list into one notification per chat plus a summary posted
 * under id 0. onExpired, cancelChatNotifications and cancelAllNotifications shrink the same list
 * under its own lock, then either rebuild what remains or clear it. A partial wake lock is taken
 * whenever a message is queued or a call notification is shown.
 */
package app.device;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import com.rensator.android.library.controllers.LifespanController;
import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.ThemeData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.R;
import com.rensator.messenger.CallActivity;
import com.rensator.messenger.CallNotifyActivity;
import com.rensator.messenger.MainActivity;
import com.rensator.messenger.RootActivity;
import com.rensator.messenger.components.ChatView;
import com.rensator.messenger.receivers.DeleteNotificationReceiver;
import com.rensator.messenger.receivers.MessageReplyBroadcastReceiver;
import com.rensator.messenger.services.ChatService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.config.AppConfig;
import app.common.LabelConfig;
import models.StyledRange;
import theme.ThemeColor;

import app.emoji.AppPreferences;
import app.emoji.CallManager;
import app.emoji.ImageCache;

import errors.AccountException;

import listeners.LifespanListener;

import p.c_2;
import p.g_2;
import p.h_2;
import p.i_2;
import p.j_2;
import p.k_2;
import p.l_2;
import p.t_2;
import p.u_2;

import app.media.MediaUtils;

import app.sort.SortComparator;

import app.text.TextUtil;

import colors.ColorUtils;

import types.MessageType;
import app.model.SortOrder;

import app.ui.ArrayResources;
import app.ui.ChatUpdateRunnable;
import app.device.CompatHelper;
import app.ui.DrawableIds;
import app.ui.AnimationIds;
import app.ui.ResourceKeys;

/**
 * Registers itself in LifespanController.listeners from the constructor, so onExpired is invoked
 * for expiring message references.
 */
public final class NotificationHelper implements LifespanListener {

    /**
     * Filled lazily by getInstance. The Context passed on the first call is the one kept; contexts
     * passed on later calls are ignored.
     */
    public static NotificationHelper instance;

    public final Context context;
    /**
     * Handler on the dedicated HandlerThread started in the constructor, so the debounced
     * BadgeUpdateTask runs and the call reminder run off the main thread.
     */
    public final Handler handler;
    public final t_2 notifier;
    public final AppPreferences preferences;

    public final NotificationManager notificationManager;
    /**
     * On Android 8 and later these hold NotificationManager.IMPORTANCE_* values used for channels;
     * on older releases they hold Notification.PRIORITY_* values used by
     * createNotificationBuilder. getMessagePriority returns one of them, or -100 when message
     * notifications are switched off.
     */
    public final int backgroundImportance;
    public final int generalImportance;
    public final int defaultImportance;

    /**
     * Messages that the current notifications are built from. Every read and write synchronizes on
     * this list. showMessageNotification appends to it, updateNotifications reads it, and the
     * cancel and expiry paths remove from it.
     */
    public final ArrayList<MessageData> pendingMessages = new ArrayList<>();

    /**
     * Fetched on first use in getAccountColor and reused afterwards.
     */
    public ApiClient accountController;

    public Bitmap logoBitmap;
    public Bitmap wearBackground;

    /**
     * Created on the first updateWakeLock(true) call; only touched inside that synchronized
     * method.
     */
    public PowerManager.WakeLock wakeLock;

    /**
     * Both arrays are built lazily. noVibratePattern is {0}, used by pre-Android 8 builders
     * whenever vibration is off.
     */
    public long[] vibrationPattern;
    public long[] noVibratePattern;

    /**
     * Created once and reused. Each new schedule first removes the pending post of the same
     * instance, so at most one run of each is queued.
     */
    public BadgeUpdateTask notifyRunnable;
    public BadgeUpdateTask clearRunnable;

    /**
     * Reminder posted for the latest call notification. A new call or cancelCallNotification
     * removes it before it runs.
     */
    public ChatUpdateRunnable callReminderRunnable;

    public NotificationHelper(final Context context) {

        this.context = context;

        // The thread must be started before getLooper is read, since HandlerThread.getLooper
        // returns null for a thread that is not alive.
        HandlerThread thread = new HandlerThread("e");
        thread.start();

        handler = new Handler(thread.getLooper());

        this.notifier = new t_2(context);

        this.preferences = AppPreferences.getInstance(context);

        // Channels exist only from Android 8 (O). Older releases get priority constants and a null
        // notificationManager, so ensureChannel and assignChannelGroup may only be reached on O
        // and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            backgroundImportance = NotificationManager.IMPORTANCE_MIN;
            generalImportance = NotificationManager.IMPORTANCE_DEFAULT;
            defaultImportance = NotificationManager.IMPORTANCE_HIGH;
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The stored channel version decides a one-time cleanup. For example, a stored 0
            // deletes "conversation_channel_0" and the six other ids with suffix 0, then stores
            // 20, so the branch is skipped on every later start. Only channels carrying that one
            // stored number are deleted.
            int channelsVersion = preferences.getIntSetting(0, ".notification_channels_version");
            if(channelsVersion < 20) {
                // Clean up old notification channels
                notificationManager.deleteNotificationChannel("conversation_channel_" + channelsVersion);
                notificationManager.deleteNotificationChannel("thread_channel_" + channelsVersion);
                notificationManager.deleteNotificationChannel("silent_conversation_channel_" + channelsVersion);
                notificationManager.deleteNotificationChannel("silent_thread_channel_" + channelsVersion);
                notificationManager.deleteNotificationChannel("background_service_channel_" + channelsVersion);
                notificationManager.deleteNotificationChannel("general_channel_" + channelsVersion);
                notificationManager.deleteNotificationChannel("error_channel_" + channelsVersion);
                preferences.putIntSetting(20, ".notification_channels_version");
            }

            // Passing false creates only channels that are missing; channels already registered
            // keep their settings.
            createAllChannels(false);
        } else {
            backgroundImportance = Notification.PRIORITY_MIN;
            generalImportance = Notification.PRIORITY_DEFAULT;
            defaultImportance = Notification.PRIORITY_HIGH;
            notificationManager = null;
        }

        // The contains check keeps the listener registered once even if a second instance is
        // constructed.
        final ArrayList listeners = LifespanController.listeners;
        synchronized (listeners) {
            if(!listeners.contains(this)) {
                listeners.add(this);
            }
        }
    }

    public static NotificationHelper getInstance(final Context context) {
        if(NotificationHelper.instance == null) {
            NotificationHelper.instance = new NotificationHelper(context);
        }
        return NotificationHelper.instance;
    }

    /**
     * Debounces the BadgeUpdateTask built with 1: every call pushes its run to 2 s after the
     * latest call. For example, calls at 0 s and 1.5 s give a single run at 3.5 s.
     */
    public void scheduleDelayedUpdate() {
        if(clearRunnable == null) {
            clearRunnable = new BadgeUpdateTask(this, 1);
        } else {
            handler.removeCallbacks(clearRunnable);
        }
        handler.postDelayed(clearRunnable, 2000L);
    }

    /**
     * Drops every pending message whose reference id matches. A message whose chat can't be
     * resolved is still removed; only the per-chat notifier call for it is skipped.
     */
    @Override
    public void onExpired(final String referenceId) {
        synchronized (pendingMessages) {
            ArrayList<MessageData> toRemove = new ArrayList<>();
            for(MessageData messageData : pendingMessages) {
                if(referenceId.equals(messageData.getReferenceId())) {
                    toRemove.add(messageData);
                    Chat chat = null;
                    try {
                        chat = messageData.getChat();
                    } catch (AccountException ignored) {}
                    if(chat == null) {
                        continue;
                    }
                    // The chat id is the same id under which updateNotifications posts that chat's
                    // notification.
                    notifier.a((int) chat.getId());
                }
            }
            // When nothing is left, notifier.a gets 0, the summary id. Otherwise the rest are
            // rebuilt with false, which routes them to the silent channels in updateNotifications.
            if(!toRemove.isEmpty()) {
                pendingMessages.removeAll(toRemove);
                if(pendingMessages.isEmpty()) {
                    notifier.a(0);
                } else {
                    updateNotifications(false);
                }
            }
        }
        // This runs even when no message matched the reference id.
        scheduleDelayedUpdate();
    }

    /**
     * Posts the incoming-call notification for a chat under an id offset from the chat id. It
     * holds the wake lock and schedules a ChatUpdateRunnable 4 s later, carrying the action, chat,
     * user and room id.
     */
    public void showCallNotification(final Chat chat, final UserInfo userInfo, final String roomId, final int action) {
        final Context context = this.context;
        String title;
        String text;
        String channelId;
        // Group calls use the thread call channel and append the subject to the group call string.
        // One-to-one calls use the conversation call channel and replace the %%username%%
        // placeholder with the subject.
        if(chat.isMultiUserChat()) {
            title = chat.getSubject();
            text = context.getResources().getString(R.string.incoming_group_call) + " " + chat.getSubject();
            channelId = "call_thread_channel_20";
        } else {
            title = chat.getSubject();
            text = context.getResources().getString(R.string.incoming_call).replace("%%username%%", chat.getSubject());
            channelId = "call_conversation_channel_20";
        }

        // A null builder means no notification is posted at all, and neither the wake lock nor the
        // reminder is touched.
        final h_2 builder = createNotificationBuilder(channelId, true);
        if(builder == null) {
            return;
        }

        builder.f(title);
        builder.e(text);

        Bitmap bitmap = null;

        // A caller's avatar is scaled to 64 dp. A group chat with no caller uses the chat avatar
        // exactly as loaded. If neither image loads, the cached 24 dp logo is used.
        if(userInfo != null) {
            bitmap = ImageCache.getInstance(context).loadBitmap(userInfo.getAvatarUrl());
            if(bitmap != null) {
                final int size = MediaUtils.dpToPx(context, 64.0F);
                bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
            }
        } else if(chat.isMultiUserChat()) {
            bitmap = ImageCache.getInstance(context).loadBitmap(chat.getAvatarUrl());
        }

        if(bitmap == null) {
            bitmap = getLogoBitmap();
        }

        builder.h(bitmap);

        // Decodes the wear background on every call instead of using the cached getWearBackground
        // bitmap.
        final l_2 notificationStyle = new l_2();
        notificationStyle.e = BitmapFactory.decodeResource(context.getResources(), DrawableIds.wear_background);
        notificationStyle.a(builder);

        // Buttons are added only when MediaUtils.isUnsupportedDevice is true. Groups get a single
        // Open button, while one-to-one calls get Answer and Reject. Command 3 opens CallActivity
        // and command 5 goes to ChatService, as chosen in createActionIntent.
        if(MediaUtils.isUnsupportedDevice(context)) {
            if(chat.isMultiUserChat()) {
                builder.a(DrawableIds.icon_video_call_small,
                        context.getResources().getString(R.string.open),
                        createActionIntent(chat, roomId, 3));
            } else {
                builder.a(DrawableIds.icon_video_call_small,
                        context.getResources().getString(R.string.answer),
                        createActionIntent(chat, roomId, 3));

                builder.a(DrawableIds.icon_call_decline_small,
                        context.getResources().getString(R.string.reject),
                        createActionIntent(chat, roomId, 5));
            }
        }

        Intent callIntent;
        // On Android 10 (Q) and later, or when the call screen preference is off, a tap opens
        // MainActivity; otherwise it opens CallNotifyActivity. Adding the chat jid as a category
        // keeps each chat's PendingIntent distinct even though every one uses request code 0.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                !AppPreferences.getInstance(context).getBooleanSetting(".call_notification_use_screen", true)) {
            callIntent = new Intent(context, MainActivity.class);
        } else {
            callIntent = new Intent(context, CallNotifyActivity.class);
        }
        callIntent.addCategory(chat.getJid());
        callIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        callIntent.putExtra(context.getResources().getString(ResourceKeys.key_chat_id), chat.getId());
        builder.g = PendingIntent.getActivity(context, 0, callIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Account account = null;
        try {
            account = chat.getAccount();
        } catch (AccountException e) {}
        builder.t = getAccountColor(account);
        // The delete intent carries command 6, which createActionIntent routes to ChatService.
        builder.y.deleteIntent = createActionIntent(chat, roomId, 6);

        // Acquired here, but released only by cancelCallNotification when a reminder is still
        // pending.
        updateWakeLock(true);

        final Notification notification = builder.b();
        // Call notifications use ids offset from the chat notification ids
        final int notificationId = ((int) chat.getId()) + 1073741823;

        notifier.b(notificationId, notification);

        // Only one reminder is ever pending: the previous call's runnable is removed before the
        // new one is posted.
        if(callReminderRunnable != null) {
            handler.removeCallbacks(callReminderRunnable);
            callReminderRunnable = null;
        }

        callReminderRunnable = new ChatUpdateRunnable(this, action, chat, userInfo, roomId);
        handler.postDelayed(callReminderRunnable, 4000L);
    }

    /**
     * Queues one incoming message for display. It returns early for a duplicate, when message
     * notifications are off (setting 2), when the chat's own switch is off, when the chat is open
     * on screen, or for conference events of the chat currently held by CallManager. Otherwise it
     * adds the message, takes the wake lock and debounces the rebuild task.
     */
    public void showMessageNotification(final MessageData messageData) {

        synchronized (pendingMessages) {
            // Duplicates are detected with MessageData.equals through contains.
            if(pendingMessages.contains(messageData)) {
                return;
            }
        }

        Chat chat = null;

        try {
            chat = messageData.getChat();
        } catch (AccountException ignored) {}

        if(chat == null) {
            return;
        }

        final AppPreferences appPreferences = preferences;
        // Priority 2 disables message notifications
        if(appPreferences.getIntSetting(0, ".message_notification_priority") == 2) {
            return;
        }

        // An empty chat key skips the per-chat switch entirely. A missing setting counts as
        // enabled.
        final String chatKey = AppPreferences.getChatKey(chat);
        if(!chatKey.isEmpty()) {
            if(!appPreferences.getBooleanSetting(".notifications_for_chat_" + chatKey, true)) {
                return;
            }
        }

        boolean showNotification = true;

        // A live ChatView that is visible, in mode 0 and showing a chat with the same id
        // suppresses the notification. Dead references are collected and removed after the loop,
        // because removing them during iteration would throw ConcurrentModificationException.
        if(ChatView.weakViews != null && !ChatView.weakViews.isEmpty()) {

            final ArrayList<WeakReference<ChatView>> brokenWeakReferences = new ArrayList<>();

            for(WeakReference<ChatView> weakReference : ChatView.weakViews) {
                final ChatView chatView = weakReference.get();
                if(chatView == null) {
                    brokenWeakReferences.add(weakReference);
                    continue;
                }
                if(chatView.visible && chatView.mode == 0) {
                    final Chat selectedChat = chatView.getChatData();
                    if(selectedChat != null) {
                        // Don't show notification if the chat is visible
                        if(selectedChat.getId() == chat.getId()) {
                            showNotification = false;
                        }
                    }
                }
            }

            if(!brokenWeakReferences.isEmpty()) {
                ChatView.weakViews.removeAll(brokenWeakReferences);
            }
        }
        if(!showNotification) {
            return;
        }

        final MessageType messageType = messageData.getType();

        // Conference event messages are skipped only when they belong to the chat
        // CallManager.instance currently holds; conference events for other chats go through.
        if(messageType == MessageType.CONFERENCE_STARTED || messageType == MessageType.CONFERENCE_ENDED ||
                messageType == MessageType.CONFERENCE_JOINED || messageType == MessageType.CONFERENCE_LEFT ||
                messageType == MessageType.CONFERENCE_REJECTED ||
                messageType == MessageType.CONFERENCE_RECORDING_STARTED || messageType == MessageType.CONFERENCE_RECORDING_STOPPED) {
            final CallManager callManager = CallManager.instance;
            if(callManager != null) {
                if(chat.equals(callManager.chat)) {
                    return;
                }
            }
        }

        // Messages are added before the delayed task runs, so a burst is shown together. For
        // example, messages at 0 s and 0.8 s cause one BadgeUpdateTask(this, 0) run at about 1.8
        // s.
        synchronized (pendingMessages) {
            pendingMessages.add(messageData);
        }

        updateWakeLock(true);

        if(notifyRunnable == null) {
            notifyRunnable = new BadgeUpdateTask(this, 0);
        } else {
            handler.removeCallbacks(notifyRunnable);
        }
        handler.postDelayed(notifyRunnable, 1000L);
    }

    /**
     * Uses the same 1073741823 offset as showCallNotification. The wake lock is released only when
     * a reminder was still pending; otherwise it stays held until its timeout.
     */
    public void cancelCallNotification(final Chat chat) {
        final int notificationId = ((int) chat.getId()) + 1073741823;
        notifier.a(notificationId);

        if(callReminderRunnable != null) {
            handler.removeCallbacks(callReminderRunnable);
            callReminderRunnable = null;
            updateWakeLock(false);
        }
    }

    /**
     * Calls notifier.a with the summary id first, then with each pending message's chat id, and
     * finally empties the list. An empty list returns right after the summary call. Messages whose
     * chat can't be resolved are skipped.
     */
    public void cancelAllNotifications() {
        notifier.a(0);
        synchronized (pendingMessages) {
            if(pendingMessages.isEmpty()) {
                return;
            }
            for (MessageData messageData : pendingMessages) {
                Chat chat = null;
                try {
                    chat = messageData.getChat();
                } catch (AccountException ignored) {}
                if(chat == null) {
                    continue;
                }
                notifier.a((int) chat.getId());
            }
            pendingMessages.clear();
        }
    }

    /**
     * On Android 8 and later, only the small icon is set before returning, so sound, vibration,
     * lights and importance come from the channel. On older releases each known channel id is
     * mimicked by hand, and hasAlert false removes both sound and vibration. Returns null only
     * when the importance is -100 or lower, which only getMessagePriority produces.
     */
    public h_2 createNotificationBuilder(final String channelId, final boolean hasAlert) {

        Context context = this.context;

        final h_2 builder = new h_2(context, channelId);
        builder.y.icon = DrawableIds.logo;

        if(Build.VERSION.SDK_INT >= 26) {
            return builder;
        }

        AppPreferences prefs = this.preferences;

        boolean allowVibrate = true;
        boolean useBadge = true;
        Uri sound = null;
        int importance;

        // The two message channels read the vibrate preference and use the user-chosen message
        // priority. Call channels always vibrate at high importance, silent channels never
        // vibrate, the background channel is minimal with no lights, and unknown ids fall back to
        // general importance with vibration.
        if(channelId.equals("conversation_channel_20")) {
            allowVibrate = prefs.getBooleanSetting(".new_message_notification_vibrate", true);
            if(hasAlert) {
                sound = getNotificationSound(channelId);
            }
            importance = getMessagePriority();

        } else if(channelId.equals("thread_channel_20")) {
            allowVibrate = prefs.getBooleanSetting(".new_message_notification_vibrate", true);
            if(hasAlert) {
                sound = getNotificationSound(channelId);
            }
            importance = getMessagePriority();

        } else if(channelId.equals("call_thread_channel_20") ||
                channelId.equals("call_conversation_channel_20")) {
            allowVibrate = true;
            if(hasAlert) {
                sound = getNotificationSound(channelId);
            }
            importance = defaultImportance;

        } else if(channelId.equals("silent_conversation_channel_20")) {
            allowVibrate = false;
            importance = getMessagePriority();

        } else if(channelId.equals("silent_thread_channel_20")) {
            allowVibrate = false;
            importance = getMessagePriority();

        } else if(channelId.equals("background_service_channel_20")) {
            allowVibrate = false;
            useBadge = false;
            importance = backgroundImportance;

        } else if(channelId.equals("general_channel_20")) {
            importance = generalImportance;
            if(hasAlert) {
                sound = getNotificationSound(channelId);
            }

        } else if(channelId.equals("error_channel_20")) {
            importance = defaultImportance;
            if(hasAlert) {
                sound = getNotificationSound(channelId);
            }

        } else {
            importance = generalImportance;
            allowVibrate = true;
            if(hasAlert) {
                sound = getNotificationSound(channelId);
            }
        }

        // For example, with the message priority setting at 2, getMessagePriority returns -100,
        // this returns null, and the callers return without posting.
        if(importance <= -100) {
            return null;
        }

        // Vibration is off when either the channel disallows it or the caller passed hasAlert
        // false. The {0} pattern means zero wait and no buzz.
        if(!allowVibrate || !hasAlert) {
            if(noVibratePattern == null) {
                noVibratePattern = new long[]{0};
            }
            builder.y.vibrate = noVibratePattern;
        } else {
            builder.y.vibrate = getVibrationPattern();
        }

        // Only the background service channel skips lights. The light flag is set only when both
        // the on and off durations are non-zero; otherwise it is cleared.
        if (useBadge) {
            final AppConfig appConfig = AppConfig.getInstance();
            int ledColor = appConfig.colorAccent;
            int ledOn = context.getResources().getInteger(AnimationIds.notification_led_on);
            int ledOff = context.getResources().getInteger(AnimationIds.notification_led_off);
            builder.y.ledARGB = ledColor;
            builder.y.ledOnMS = ledOn;
            builder.y.ledOffMS = ledOff;
            if(ledOn != 0 && ledOff != 0) {
                builder.y.flags |= Notification.FLAG_SHOW_LIGHTS;
            } else {
                builder.y.flags &= ~Notification.FLAG_SHOW_LIGHTS;
            }
        }

        if(sound != null) {
            builder.i(sound);
        }

        builder.k = importance;
        builder.v = channelId;
        builder.g(Notification.FLAG_AUTO_CANCEL, true);

        return builder;
    }

    /**
     * Registers one channel on Android 8 and later, dereferencing notificationManager without a
     * check. An existing channel is left untouched unless forceRecreate is true, and then only its
     * name is refreshed, plus silencing for the silent and background ids. A new channel gets full
     * vibration, light, sound and group settings. An unknown id returns without registering
     * anything.
     */
    public void ensureChannel(final String channelId, final boolean forceRecreate) {

        final NotificationManager notificationManager = this.notificationManager;

        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        if(channel != null) {
            if (!forceRecreate) {
                return;
            }
        }

        String name = "";
        // Message and call channels are created with defaultImportance; the background, general
        // and error channels pass their own value further down.
        int importance = defaultImportance;
        Context context = this.context;
        if(channelId.equals("conversation_channel_20")) {
            name = context.getResources().getString(R.string.conversations);
            if (channel == null) {
                app.ui.NotificationHelper.noOpAlt();
                channel = app.ui.NotificationHelper.createChannel(channelId, name, importance);
                CompatHelper.enableVibration(channel);
                channel.setVibrationPattern(getVibrationPattern());
                app.ui.NotificationHelper.enableLights(channel);
                channel.setLightColor(AppConfig.getInstance().colorAccent);

                // Uses the default notification sound with USAGE_NOTIFICATION audio attributes. On
                // a device with no default sound, the channel keeps whatever sound the platform
                // gives it.
                final Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (sound != null) {
                    final AudioAttributes.Builder audioAttributeBuilder = new AudioAttributes.Builder();
                    audioAttributeBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
                    channel.setSound(sound, audioAttributeBuilder.build());
                }

                // Creates message_group first if the platform doesn't have it yet.
                assignChannelGroup(channel, "message_group");
            } else {
                channel.setName(name);
            }
        } else if(channelId.equals("thread_channel_20")) {
            name = context.getResources().getString(LabelConfig.getInstance().threadChannelName);
            if (channel == null) {
                app.ui.NotificationHelper.noOpAlt();
                channel = app.ui.NotificationHelper.createChannel(channelId, name, importance);
                CompatHelper.enableVibration(channel);
                channel.setVibrationPattern(getVibrationPattern());
                app.ui.NotificationHelper.enableLights(channel);
                channel.setLightColor(AppConfig.getInstance().colorAccent);

                final Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (sound != null) {
                    final AudioAttributes.Builder audioAttributeBuilder = new AudioAttributes.Builder();
                    audioAttributeBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
                    channel.setSound(sound, audioAttributeBuilder.build());
                }

                assignChannelGroup(channel, "message_group");
            } else {
                channel.setName(name);
            }
        } else if(channelId.equals("silent_conversation_channel_20")) {
            name = context.getResources().getString(R.string.silent_conversations);
            if (channel == null) {
                app.ui.NotificationHelper.noOpAlt();
                channel = app.ui.NotificationHelper.createChannel(channelId, name, importance);
                app.ui.NotificationHelper.disableVibration(channel);
                app.ui.NotificationHelper.disableLights(channel);
                assignChannelGroup(channel, "message_group");
            } else {
                channel.setName(name);
            }
            // Silencing is applied to both newly built and already registered silent channels, so
            // a forced recreate keeps them quiet.
            CompatHelper.silenceChannel(channel);
        } else if(channelId.equals("silent_thread_channel_20")) {
            name = context.getResources().getString(LabelConfig.getInstance().silentThreadChannelName);
            if (channel == null) {
                app.ui.NotificationHelper.noOpAlt();
                channel = app.ui.NotificationHelper.createChannel(channelId, name, importance);
                app.ui.NotificationHelper.disableVibration(channel);
                app.ui.NotificationHelper.disableLights(channel);
                assignChannelGroup(channel, "message_group");
            } else {
                channel.setName(name);
            }
            CompatHelper.silenceChannel(channel);
        } else if(channelId.equals("call_conversation_channel_20")) {
            name = context.getResources().getString(R.string.call_conversations);
            if (channel == null) {
                app.ui.NotificationHelper.noOpAlt();
                channel = app.ui.NotificationHelper.createChannel(channelId, name, importance);
                CompatHelper.enableVibration(channel);
                channel.setVibrationPattern(getVibrationPattern());
                app.ui.NotificationHelper.enableLights(channel);
                channel.setLightColor(AppConfig.getInstance().colorAccent);

                final Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (sound != null) {
                    final AudioAttributes.Builder audioAttributeBuilder = new AudioAttributes.Builder();
                    audioAttributeBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
                    channel.setSound(sound, audioAttributeBuilder.build());
                }

                assignChannelGroup(channel, "call_group");
            } else {
                channel.setName(name);
            }
        } else if(channelId.equals("call_thread_channel_20")) {
            name = context.getResources().getString(LabelConfig.getInstance().callThreadChannelName);
            if (channel == null) {
                app.ui.NotificationHelper.noOpAlt();
                channel = app.ui.NotificationHelper.createChannel(channelId, name, importance);
                CompatHelper.enableVibration(channel);
                channel.setVibrationPattern(getVibrationPattern());
                app.ui.NotificationHelper.enableLights(channel);
                channel.setLightColor(AppConfig.getInstance().colorAccent);

                final Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (sound != null) {
                    final AudioAttributes.Builder audioAttributeBuilder = new AudioAttributes.Builder();
                    audioAttributeBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
                    channel.setSound(sound, audioAttributeBuilder.build());
                }

                assignChannelGroup(channel, "call_group");
            } else {
                channel.setName(name);
            }
        } else if(channelId.equals("background_service_channel_20")) {
            name = context.getResources().getString(R.string.background_service);
            if (channel == null) {
                app.ui.NotificationHelper.noOpAlt();
                channel = app.ui.NotificationHelper.createChannel(channelId, name, backgroundImportance);
                app.ui.NotificationHelper.disableVibration(channel);
                app.ui.NotificationHelper.disableLights(channel);
                app.ui.NotificationHelper.disableBadge(channel);
                app.ui.NotificationHelper.setImportanceNone(channel);
            } else {
                channel.setName(name);
            }
            CompatHelper.silenceChannel(channel);
        } else if(channelId.equals("general_channel_20")) {
            name = context.getResources().getString(R.string.general);
            if (channel == null) {
                app.ui.NotificationHelper.noOpAlt();
                channel = app.ui.NotificationHelper.createChannel(channelId, name, generalImportance);
                app.ui.NotificationHelper.disableVibration(channel);
                app.ui.NotificationHelper.disableLights(channel);
            } else {
                channel.setName(name);
            }
        } else if(channelId.equals("error_channel_20")) {
            name = context.getResources().getString(R.string.error);
            if (channel == null) {
                app.ui.NotificationHelper.noOpAlt();
                channel = app.ui.NotificationHelper.createChannel(channelId, name, defaultImportance);
                CompatHelper.enableVibration(channel);
                channel.setVibrationPattern(getVibrationPattern());
                app.ui.NotificationHelper.enableLights(channel);
                channel.setLightColor(AppConfig.getInstance().colorAccent);

                final Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (sound != null) {
                    final AudioAttributes.Builder audioAttributeBuilder = new AudioAttributes.Builder();
                    audioAttributeBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
                    channel.setSound(sound, audioAttributeBuilder.build());
                }
            } else {
                channel.setName(name);
            }
        } else {
            return;
        }

        // Only the four message channels are hidden on the lock screen and show badges; every
        // other channel has badges disabled. All channels have do-not-disturb bypass turned off.
        if(channelId.equals("conversation_channel_20") ||
                channelId.equals("thread_channel_20") ||
                channelId.equals("silent_conversation_channel_20") ||
                channelId.equals("silent_thread_channel_20")) {
            app.ui.NotificationHelper.setLockscreenHidden(channel);
            app.ui.NotificationHelper.enableBadge(channel);
        } else {
            app.ui.NotificationHelper.disableBadge(channel);
        }

        app.ui.NotificationHelper.disableBypassDnd(channel);

        // For a channel that already exists, re-registering it lets the platform pick up the
        // refreshed name.
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Runs ensureChannel for all nine current ids. Channel groups are created on demand inside
     * ensureChannel through assignChannelGroup.
     */
    public void createAllChannels(final boolean forceRecreate) {

        ensureChannel("conversation_channel_20", forceRecreate);
        ensureChannel("thread_channel_20", forceRecreate);
        ensureChannel("silent_conversation_channel_20", forceRecreate);
        ensureChannel("silent_thread_channel_20", forceRecreate);
        ensureChannel("call_conversation_channel_20", forceRecreate);
        ensureChannel("call_thread_channel_20", forceRecreate);
        ensureChannel("background_service_channel_20", forceRecreate);
        ensureChannel("general_channel_20", forceRecreate);
        ensureChannel("error_channel_20", forceRecreate);
    }

    /**
     * Builds a call-action PendingIntent. Commands 5, 6 and 7 go to ChatService and the others go
     * to CallActivity, each carrying the chat id, the optional room id and the command.
     */
    public PendingIntent createActionIntent(final Chat chat, final String roomId, final int command) {

        final Context context = this.context;

        Intent actionIntent;
        // Commands 5, 6 and 7 are handled by the chat service, the others open the call screen
        final boolean useService = command == 5 || command == 6 || command == 7;
        if(useService) {
            actionIntent = new Intent(context, ChatService.class);
        } else {
            actionIntent = new Intent(context, CallActivity.class);
        }

        // The jid plus the command number becomes a category, so the answer and reject intents for
        // one chat ("…3" and "…5") are separate PendingIntents despite sharing request code 0.
        // FLAG_UPDATE_CURRENT then refreshes the extras of an existing one.
        actionIntent.addCategory(chat.getJid() + command);
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        actionIntent.putExtra(context.getResources().getString(ResourceKeys.key_chat_id), chat.getId());
        if(roomId != null) {
            actionIntent.putExtra(context.getResources().getString(ResourceKeys.key_webtrc_room_id), roomId);
        }

        final String actionKey = context.getResources().getString(ResourceKeys.key_call_action_type);
        // The stored action type is zero-based
        actionIntent.putExtra(actionKey, command - 1);

        if(useService) {
            return PendingIntent.getService(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
    }

    /**
     * Returns the main color of the account's theme. A null account, a missing theme, or a color
     * of -1 all fall back to ColorUtils.getColor(ThemeColor.MAIN).
     */
    public int getAccountColor(final Account account) {
        final Context context = this.context;
        if(account != null) {
            if(accountController == null) {
                accountController = ApiClient.getInstance(context);
            }
            ThemeData themeData = accountController.getThemeData(account.getThemeId());
            if(themeData != null) {
                final int themeColor = themeData.getMainColor();
                if(themeColor != -1) {
                    return themeColor;
                }
            }
        }
        return ColorUtils.getColor(ThemeColor.MAIN);
    }

    /**
     * Maps the message priority setting: 0 (the default) gives defaultImportance, 2 gives -100,
     * and any other value, such as 1, gives generalImportance.
     */
    public int getMessagePriority() {
        final int messagePriority = preferences.getIntSetting(0, ".message_notification_priority");
        // Priority 2 disables message notifications
        if(messagePriority == 2) {
            return -100;
        }
        if(messagePriority == 0) {
            return defaultImportance;
        }
        return generalImportance;
    }

    /**
     * Only thread_channel_20 reads the group sound setting; every other id reads the message sound
     * setting. "none" gives null (no sound), an empty value gives the default notification sound,
     * and any other value is parsed as a URI.
     */
    public Uri getNotificationSound(final String channelId) {

        boolean isThread = channelId.equals("thread_channel_20");

        final String ringtoneUri = isThread ? preferences.getStringSetting(".new_group_notification_sound", "") :
                preferences.getStringSetting(".new_message_notification_sound", "");

        if(ringtoneUri != null && !ringtoneUri.equals("none")) {
            if(ringtoneUri.isEmpty()) {
                return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }

            return Uri.parse(ringtoneUri);
        }

        return null;
    }

    /**
     * The per-id category keeps each notification's delete PendingIntent separate under request
     * code 0, and the id extra tells DeleteNotificationReceiver which notification was dismissed.
     * The summary uses id 0.
     */
    public PendingIntent createDeleteIntent(final int notificationId) {
        final Context context = this.context;

        Intent intent = new Intent(context, DeleteNotificationReceiver.class);
        intent.addCategory("deleteIntent" + notificationId);
        intent.putExtra(context.getResources().getString(ResourceKeys.key_notification_id), notificationId);

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns the first launcher activity that belongs to this package, or null if none is found
     * or if any Throwable is raised during the query.
     */
    public String getLauncherActivityName() {
        Context context = this.context;
        try {
            final PackageManager packageManager = context.getPackageManager();
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            final List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);
            for (final ResolveInfo resolveInfo : infoList) {
                if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                    return resolveInfo.activityInfo.name;
                }
            }
        } catch (Throwable e) {
            //ignore
        }
        return null;
    }

    /**
     * Decoded and scaled to 24 dp once, then cached. Used as the large-icon fallback for calls and
     * for the summary.
     */
    public Bitmap getLogoBitmap() {

        if(logoBitmap == null) {
            final Context context = this.context;
            logoBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.logo);
            final int size = MediaUtils.dpToPx(context, 24.0F);
            logoBitmap = Bitmap.createScaledBitmap(logoBitmap, size, size, true);
        }

        return logoBitmap;
    }

    /**
     * Platform pattern semantics: wait 0 ms, vibrate 200 ms, pause 500 ms, vibrate 200 ms.
     */
    public long[] getVibrationPattern() {

        if(vibrationPattern == null) {
            vibrationPattern = new long[]{0, 200, 500, 200};
        }

        return vibrationPattern;
    }

    /**
     * MainActivity is the target while it is visible; otherwise RootActivity is. CLEAR_TOP drops
     * any activities stacked above the target.
     */
    public PendingIntent createMainIntent() {
        Intent startIntent;
        if (MainActivity.isVisible) {
            startIntent = new Intent(context, MainActivity.class);
        } else {
            startIntent = new Intent(context, RootActivity.class);
        }

        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The chat jid category keeps intents for different chats distinct. The chat id extra is left
     * out when isMultiple is true, and the account id extra is added only when messages come from
     * a single account and the account can be resolved.
     */
    public PendingIntent createContentIntent(Chat chat, boolean isMultiple, boolean isFromMultipleAccounts) {
        Intent startIntent;
        if (MainActivity.isVisible) {
            startIntent = new Intent(context, MainActivity.class);
        } else {
            startIntent = new Intent(context, RootActivity.class);
        }

        startIntent.addCategory(chat.getJid());
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!isMultiple) {
            startIntent.putExtra(context.getResources().getString(ResourceKeys.key_chat_id), chat.getId());
        }

        if (!isFromMultipleAccounts) {
            Account account = null;
            try {
                account = chat.getAccount();
            } catch (AccountException ignored) {}
            if (account != null) {
                startIntent.putExtra(context.getResources().getString(ResourceKeys.key_account_id), account.getId());
            }
        }
        return PendingIntent.getActivity(this.context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Decoded once and cached for the summary's fallback background.
     */
    public Bitmap getWearBackground() {
        if (wearBackground == null) {
            wearBackground = BitmapFactory.decodeResource(context.getResources(), DrawableIds.wear_background);
        }
        return wearBackground;
    }

    /**
     * The mute setting is read as follows: -1 (missing) means not muted, 0 means muted with no
     * end, and a future time in milliseconds means muted until then. A past time counts as
     * expired: both of the chat's settings are removed and false is returned, so the next call
     * sees -1.
     */
    public boolean isChatMuted(Chat chat) {
        AppPreferences appPreferences = preferences;
        String chatKey = AppPreferences.getChatKey(chat);
        if (chatKey.isEmpty()) {
            return false;
        }

        long muteUntil = appPreferences.getLongSetting(-1L, ".mute_chat_" + chatKey);
        if (muteUntil == -1) {
            return false;
        } else if (muteUntil == 0) {
            return true;
        } else if (System.currentTimeMillis() < muteUntil) {
            return true;
        }
        appPreferences.removeSetting(".notifications_for_chat_" + chatKey);
        appPreferences.removeSetting(".mute_chat_" + chatKey);
        return false;
    }

    /**
     * Rebuilds every message notification from pendingMessages. The messages are grouped by chat,
     * and the newest message decides the summary's chat, channel and avatar. When masking applies,
     * only a count summary is posted. Otherwise each chat gets its own notification under its id,
     * with reply and car actions where content is allowed, and a summary under id 0. The muted
     * argument is passed as hasAlert, and false forces the silent channels.
     */
    public void updateNotifications(boolean muted) {
        ArrayList<Chat> chats = new ArrayList<>();
        HashMap<String, ArrayList<MessageData>> chatMessages = new HashMap<>();

        int messageCount;
        MessageData newestMessageData = null;
        boolean useContext = false;
        Account prevAccount = null;
        boolean isFromMultipleAccounts = false;
        UserInfo prevUserInfo = null;
        boolean isFromMultipleUsers = false;
        // Everything needed later is copied out while holding the lock, so the posting work below
        // runs without it.
        synchronized (pendingMessages) {
            if (pendingMessages.isEmpty()) {
                return;
            }
            messageCount = pendingMessages.size();
            Chat tempChat;
            Account account;
            UserInfo userInfo;
            for (MessageData messageData : pendingMessages) {
                try {
                    tempChat = messageData.getChat();
                    userInfo = messageData.getUser();
                    // The first user is remembered. The first message from a different user id
                    // sets isFromMultipleUsers, and it then stays true.
                    if (!isFromMultipleUsers) {
                        if (prevUserInfo == null || prevUserInfo.getId() == userInfo.getId()) {
                            prevUserInfo = userInfo;
                        } else {
                            isFromMultipleUsers = true;
                        }
                    }
                    account = tempChat.getAccount();
                    if (!isFromMultipleAccounts) {
                        if (prevAccount == null || prevAccount.getJid().equals(account.getJid())) {
                            prevAccount = account;
                        } else {
                            isFromMultipleAccounts = true;
                        }
                    }
                    // The strictly latest created time wins; on a tie the earlier entry in the
                    // list is kept.
                    if ((newestMessageData == null)
                            || (messageData.getCreated().getTime() > newestMessageData.getCreated().getTime())) {
                        newestMessageData = messageData;
                    }
                    // Set to true as soon as any message's account is missing or has either
                    // notification-context flag off.
                    if (account == null || !account.isShowNotificationContext() || !account.getFeatureShowNotificationContext()) {
                        useContext = true;
                    }
                    if (!chats.contains(tempChat)) {
                        chats.add(tempChat);
                    }
                    // Messages are bucketed by chat jid, while chats holds each distinct chat
                    // once, compared with Chat.equals.
                    if (!chatMessages.containsKey(tempChat.getJid())) {
                        chatMessages.put(tempChat.getJid(), new ArrayList<>());
                    }
                    ArrayList<MessageData> tmpMessages = chatMessages.get(tempChat.getJid());
                    tmpMessages.add(messageData);
                } catch (AccountException e) {
                    // Skip messages whose chat, user or account can't be resolved
                }
            }
        }

        if (chatMessages.isEmpty() || newestMessageData == null) {
            return;
        }

        Chat newestChat = null;
        try {
            newestChat = newestMessageData.getChat();
        } catch (AccountException ignored) {}
        if (newestChat == null) {
            return;
        }

        Account newestAccount = null;
        try {
            newestAccount = newestChat.getAccount();
        } catch (AccountException ignored) {}
        if (newestAccount == null) {
            return;
        }

        // True when muted is false or the newest chat is muted. So the rebuilds from onExpired and
        // cancelChatNotifications, which pass false, always use silent channels.
        boolean groupSilent = !muted || isChatMuted(newestChat);

        String newestChannelId;

        // For example, an unmuted alerting call with a newest one-to-one message selects
        // conversation_channel_20, and the same call with muted false selects
        // silent_conversation_channel_20.
        if (!groupSilent && newestMessageData.getType() == MessageType.CONFERENCE_STARTED) {
            newestChannelId = newestChat.isMultiUserChat() ? "thread_channel_20" : "conversation_channel_20";
        } else if (newestChat.isMultiUserChat()) {
            newestChannelId = groupSilent ? "silent_thread_channel_20" : "thread_channel_20";
        } else {
            newestChannelId = groupSilent ? "silent_conversation_channel_20" : "conversation_channel_20";
        }

        h_2 singleBuilder = createNotificationBuilder(newestChannelId, muted);
        if (singleBuilder == null) {
            return;
        }

        CharSequence summaryText = "";
        boolean isFrom = false;
        final g_2 groupSummary = new g_2(1);

        // More than one distinct chat switches to the multi-chat title and to per-line sender
        // prefixes.
        if (chats.size() > 1) {
            isFrom = true;
        }

        AppPreferences appPreferences = preferences;
        boolean maskNotification = appPreferences.getBooleanSetting(".mask_notifications", false);
        // Masking applies when the preference is on, or when some account hides context and all
        // messages come from a single account.
        if (useContext && !isFromMultipleAccounts) {
            maskNotification = true;
        }
        k_2 summaryStyle;
        String text;
        if (maskNotification) {
            // For example, 3 pending messages give "3 " followed by the new-messages string; a
            // single message uses the new-message string.
            if (messageCount > 1) {
                text = messageCount + " " + context.getResources().getString(R.string.new_messages);
            } else {
                text = context.getResources().getString(R.string.new_message);
            }
            groupSummary.d(text);
            summaryText = TextUtils.concat("", text);
            summaryStyle = groupSummary;
        } else {
            // With several chats, they are sorted by date descending before their notifications
            // are built.
            if (chats.size() > 1) {
                Collections.sort(chats, new SortComparator(SortOrder.DATE_DESCENDING, 0));
            }
            for (Chat chatData : chats) {
                Account account = null;
                try {
                    account = chatData.getAccount();
                } catch (AccountException ignored) {}
                ArrayList<MessageData> messageContainers = chatMessages.get(chatData.getJid());
                int messageCount1 = messageContainers.size();
                final g_2 chatSummary = new g_2(1);
                long circleTime = chatData.getLastMessage().getTime();

                // Full content is allowed only when the chat's account exists and both of its
                // notification-context flags are true; otherwise only counts are shown for this
                // chat.
                boolean useContext1 = true;
                if (account == null || !account.isShowNotificationContext() || !account.getFeatureShowNotificationContext()) {
                    useContext1 = false;
                }

                i_2 conversation;
                if (!useContext1) {
                    conversation = new i_2("");
                    String messageString;
                    if (messageCount1 > 1) {
                        messageString = messageCount1 + " " + context.getResources().getString(R.string.new_messages);
                    } else {
                        messageString = context.getResources().getString(R.string.new_message);
                    }
                    groupSummary.d(messageString);
                    chatSummary.d(messageString);
                    if (messageString != null) {
                        ((List) conversation.e).add(messageString);
                    }
                } else {
                    conversation = new i_2(chatData.getSubject());
                    // Messages are sorted oldest first, so each one is appended in order.
                    // circleTime ends up as the later of the chat's last message time and the
                    // newest pending message time.
                    Collections.sort(messageContainers, new SortComparator(SortOrder.DATE_ASCENDING, 1));
                    for (MessageData messageData : messageContainers) {
                        UserInfo fromUser;
                        try {
                            fromUser = messageData.getUser();
                        } catch (AccountException ignored) {
                            continue;
                        }
                        long messageDate = messageData.getCreated().getTime();
                        if (messageDate > circleTime) {
                            circleTime = messageDate;
                        }
                        // A message whose user can't be resolved has already been skipped by the
                        // continue above, so it adds no line at all.
                        CharSequence messageString = TextUtil.createMessageText(context, messageData, false, true);

                        String addToRaw = messageString.toString();
                        if (addToRaw != null) {
                            ((List) conversation.e).add(addToRaw);
                        }

                        // summaryText is overwritten for each message. After the loop it holds the
                        // last line built, with a styled "user: " prefix in group chats, and that
                        // text carries into the next chat and into the summary.
                        if (chatData.isMultiUserChat()) {
                            String userString = fromUser.toString() + ": ";
                            summaryText = TextUtils.concat(TextUtil.createStyledSpannable(userString, 0, userString.length()), messageString);
                        } else {
                            summaryText = messageString;
                        }
                        chatSummary.d(summaryText);

                        ArrayList<StyledRange> styles = new ArrayList<>();
                        String fromText;

                        // In multi-chat mode, group lines are prefixed "subject(user): " and
                        // one-to-one lines "user: ". In a single group chat the prefix is "user:
                        // ", and a single one-to-one chat gets no prefix. The prefix is styled
                        // over its full length.
                        if (isFrom) {
                            if (chatData.isMultiUserChat()) {
                                fromText = chatData.getSubject() + "(" + fromUser.toString() + "): ";
                                styles.add(new StyledRange(1, 0, fromText.length()));
                            } else {
                                fromText = fromUser.toString() + ": ";
                                styles.add(new StyledRange(1, 0, fromText.length()));
                            }
                        } else if (chatData.isMultiUserChat()) {
                            fromText = fromUser.toString() + ": ";
                            styles.add(new StyledRange(1, 0, fromText.length()));
                        } else {
                            fromText = "";
                        }
                        groupSummary.d(TextUtils.concat(TextUtil.applySpanStyles(styles,
                                Spannable.Factory.getInstance().newSpannable(fromText)), messageString));
                    }
                }
                if (useContext1) {
                    chatSummary.b = h_2.d(chatData.getSubject());
                }
                if (messageCount1 > 1) {
                    chatSummary.c = h_2.d(messageCount1 + " "
                            + context.getResources().getString(R.string.new_messages));
                    chatSummary.d = true;
                } else {
                    chatSummary.c = h_2.d(context.getResources().getString(R.string.new_message));
                    chatSummary.d = true;
                }

                // Every per-chat notification uses newestChannelId, so all chats in one rebuild
                // share the summary's channel.
                h_2 singleChatBuilder = new h_2(context, newestChannelId);
                singleChatBuilder.y.icon = DrawableIds.logo;

                if (useContext1) {
                    singleChatBuilder.f(chatData.getSubject());

                    // The reply action is added only for chats that show full content. The jid
                    // category keeps each chat's broadcast distinct under request code 16, and
                    // FLAG_MUTABLE is needed so the platform can attach the typed reply to the
                    // intent.
                    Intent replyIntent = new Intent(context, MessageReplyBroadcastReceiver.class);
                    replyIntent.addCategory(chatData.getJid());
                    replyIntent.putExtra(context.getResources().getString(ResourceKeys.key_chat_id), chatData.getId());
                    PendingIntent replyPendingIntent = PendingIntent.getBroadcast(context, 16, replyIntent, PendingIntent.FLAG_MUTABLE);

                    String resultKey = context.getResources().getString(ResourceKeys.key_message_reply);
                    HashSet<String> mAllowedDataMimeTypes = new HashSet<>();
                    Bundle mAllowDataDefault = new Bundle();
                    if (resultKey == null) {
                        throw new IllegalArgumentException("Result key can't be null");
                    }

                    String replyText;
                    if (chatData.isMultiUserChat()) {
                        replyText = context.getResources().getString(R.string.reply_to) + " " + chatData.getSubject();
                    } else {
                        replyText = context.getResources().getString(R.string.reply_to_account) + " " + chatData.getSubject();
                    }

                    int sendIcon = DrawableIds.icon_balloon_white;
                    // A resource id of 0 gives a null icon.
                    IconCompat icon = sendIcon == 0 ? null : IconCompat.b(sendIcon);

                    Bundle tmpExtras = new Bundle();
                    CharSequence charReplyText = h_2.d(replyText);

                    final u_2 remoteInput = new u_2(resultKey, replyText, null, true, mAllowDataDefault, mAllowedDataMimeTypes);
                    ArrayList<u_2> remoteInputs = new ArrayList<>();
                    remoteInputs.add(remoteInput);

                    ArrayList<u_2> dataOnlyRemoteInputs = new ArrayList<>();
                    ArrayList<u_2> textInputs = new ArrayList<>();
                    // An input is sorted as data-only only when its d is false, its choices c are
                    // null or empty, and its set f is non-empty; all other inputs go to
                    // textInputs. An empty group becomes a null array.
                    for (u_2 current : remoteInputs) {
                        // Inputs without free-form text and choices that only accept data
                        boolean dataOnly;
                        if (!current.d) {
                            CharSequence[] choices = current.c;
                            Set allowedTypes;
                            dataOnly = (choices == null || choices.length == 0)
                                    && (allowedTypes = current.f) != null && !allowedTypes.isEmpty();
                        } else {
                            dataOnly = false;
                        }
                        if (dataOnly) {
                            dataOnlyRemoteInputs.add(current);
                        } else {
                            textInputs.add(current);
                        }
                    }
                    u_2[] dataOnlyInputsArr = dataOnlyRemoteInputs.isEmpty()
                            ? null : dataOnlyRemoteInputs.toArray(new u_2[dataOnlyRemoteInputs.size()]);
                    u_2[] textInputsArr = textInputs.isEmpty()
                            ? null : textInputs.toArray(new u_2[textInputs.size()]);

                    final c_2 action = new c_2(icon,
                            charReplyText, replyPendingIntent, tmpExtras,
                            textInputsArr,
                            dataOnlyInputsArr,
                            true, 0, true, false);

                    singleChatBuilder.b.add(action);
                }

                // Each chat's notification is posted under its chat id cast to int, so chat 42
                // uses id 42, which cancelChatNotifications and onExpired pass to notifier.a.
                singleChatBuilder.e(summaryText);
                singleChatBuilder.y.when = circleTime;
                singleChatBuilder.v = newestChannelId;
                singleChatBuilder.j(chatSummary);
                singleChatBuilder.t = getAccountColor(account);
                singleChatBuilder.q = true;
                singleChatBuilder.r = true;
                singleChatBuilder.g = createContentIntent(chatData, false, false);
                singleChatBuilder.g(Notification.FLAG_AUTO_CANCEL, true);
                singleChatBuilder.n = "message_group";
                singleChatBuilder.w = Notification.GROUP_ALERT_SUMMARY;

                // The heard and reply broadcasts are explicit package-and-action intents that
                // include stopped packages. Using the chat id as the request code keeps each
                // chat's intents apart.
                Intent messageDeliveredIntent = new Intent();
                messageDeliveredIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                messageDeliveredIntent.setPackage("io.zaurus.messenger");
                messageDeliveredIntent.setAction("io.zaurus.messenger.ACTION_MESSAGE_HEARD");
                messageDeliveredIntent.putExtra(context.getResources().getString(ResourceKeys.key_chat_id), chatData.getId());
                // The chat id as request code keeps each chat's intent distinct, and the update flag
                // refreshes its extras. FLAG_MUTABLE lets the receiver fill in data.
                conversation.b = PendingIntent.getBroadcast(context, (int) chatData.getId(), messageDeliveredIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                Intent messageReplyIntent = new Intent();
                messageReplyIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                messageReplyIntent.setPackage("io.zaurus.messenger");
                messageReplyIntent.setAction("io.zaurus.messenger.ACTION_MESSAGE_REPLY");
                messageReplyIntent.putExtra(context.getResources().getString(ResourceKeys.key_chat_id), chatData.getId());
                PendingIntent messageReply = PendingIntent.getBroadcast(context, (int) chatData.getId(), messageReplyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                String resultKey = context.getResources().getString(ResourceKeys.key_message_reply);
                HashSet<String> mAllowedDataMimeTypes = new HashSet<>();
                Bundle mAllowDataDefault = new Bundle();
                if (resultKey == null) {
                    throw new IllegalArgumentException("Result key can't be null");
                }

                String replyText = context.getResources().getString(R.string.reply_to_account) + " " + chatData.getSubject();

                // The preset quick-reply choices come from the message_reply_presets array
                // resource.
                String[] replyChoices = context.getResources().getStringArray(ArrayResources.message_reply_presets);
                conversation.a = new u_2(resultKey, replyText, replyChoices, true,
                        mAllowDataDefault, mAllowedDataMimeTypes);

                conversation.c = messageReply;

                // The conversation's collected lines are copied into a String array, and its f
                // value becomes the single participant for the car extender.
                j_2 carExtender = new j_2();
                List lines = (List) conversation.e;
                String[] messages = (String[]) lines.toArray(new String[lines.size()]);
                String[] participants = {(String) conversation.f};
                carExtender.d = new i_2(messages, conversation.a, conversation.c, conversation.b, participants, conversation.d);
                carExtender.c(singleChatBuilder);

                // Each per-chat delete intent carries that chat's id.
                singleChatBuilder.y.deleteIntent = createDeleteIntent((int) chatData.getId());

                Notification notification = singleChatBuilder.b();
                notifier.b((int) chatData.getId(), notification);
            }
            summaryStyle = groupSummary;
        }
        // Masked summaries get an empty title. With several chats the title is the multi-chat
        // string; otherwise it is the newest chat's subject.
        String summaryTitle;
        if (maskNotification) {
            summaryTitle = "";
        } else if (isFrom) {
            summaryTitle = context.getResources().getString(R.string.new_messages_from_multiple_chats);
        } else {
            summaryTitle = newestChat.getSubject();
        }
        summaryStyle.b = h_2.d(summaryTitle);
        if (messageCount > 1) {
            summaryStyle.c = h_2.d(messageCount + " "
                    + context.getResources().getString(R.string.new_messages));
            summaryStyle.d = true;
        } else {
            summaryStyle.c = h_2.d(context.getResources().getString(R.string.new_message));
            summaryStyle.d = true;
        }

        singleBuilder.j(summaryStyle);

        // With an empty (masked) title, the count text goes through f; otherwise the last message
        // line goes through e and the title through f.
        if (summaryTitle.isEmpty()) {
            singleBuilder.f(summaryText);
        } else {
            singleBuilder.e(summaryText);
            singleBuilder.f(summaryTitle);
        }
        // The message count is stored both as text and as a number.
        singleBuilder.i = h_2.d(String.valueOf(messageCount));
        singleBuilder.y.when = newestMessageData.getCreated().getTime();

        Bitmap newestBitmap = null;
        // An avatar is loaded only when the summary isn't masked and every message comes from one
        // user. A group chat with an avatar uses the chat's image; otherwise the newest sender's
        // image is used.
        if (!maskNotification && !isFromMultipleUsers) {
            if (newestChat.isMultiUserChat() && !newestChat.getAvatarUrl().isEmpty()) {
                newestBitmap = ImageCache.getInstance(context).loadBitmap(newestChat.getAvatarUrl());
            } else {
                UserInfo newestUser = null;
                try {
                    newestUser = newestMessageData.getUser();
                } catch (AccountException ignored) {}
                if (newestUser != null && !newestUser.getAvatarUrl().isEmpty()) {
                    newestBitmap = ImageCache.getInstance(context).loadBitmap(newestUser.getAvatarUrl());
                }
            }
        }
        // Without an avatar, the summary falls back to the cached wear background and the 24 dp
        // logo.
        l_2 notificationStyle = new l_2();
        if (newestBitmap != null) {
            notificationStyle.e = newestBitmap;
            final int size = MediaUtils.dpToPx(context, 64.0F);
            singleBuilder.h(Bitmap.createScaledBitmap(newestBitmap, size, size, true));
        } else {
            notificationStyle.e = getWearBackground();
            singleBuilder.h(getLogoBitmap());
        }
        notificationStyle.a(singleBuilder);

        // With several chats the content intent carries no chat id, and with several accounts it
        // carries no account id.
        singleBuilder.g = createContentIntent(newestChat, isFrom, isFromMultipleAccounts);

        singleBuilder.t = getAccountColor(newestAccount);
        singleBuilder.q = true;
        singleBuilder.r = true;
        singleBuilder.n = "message_group";
        singleBuilder.o_3 = true;
        singleBuilder.w = Notification.GROUP_ALERT_SUMMARY;
        singleBuilder.j = messageCount;

        PendingIntent deletePendingIntent = createDeleteIntent(0);
        singleBuilder.y.deleteIntent = deletePendingIntent;

        Notification singleNotification = singleBuilder.b();
        // The summary is posted under id 0, the id every cancel path passes to notifier.a to clear
        // it.
        notifier.b(0, singleNotification);

    }

    /**
     * Calls notifier.a with the chat id first. With no pending messages it also calls it with 0
     * and stops. Otherwise it removes that chat's messages; if none matched it returns, if the
     * list is now empty the summary id is passed too, and if others remain the rest is rebuilt
     * silently.
     */
    public void cancelChatNotifications(final long chatId) {
        notifier.a((int) chatId);
        synchronized (pendingMessages) {
            if (pendingMessages.isEmpty()) {
                notifier.a(0);
                return;
            }
            ArrayList<MessageData> readyToDelete = new ArrayList<>();
            Chat chat;
            for(MessageData messageData: pendingMessages) {
                try {
                    chat = messageData.getChat();
                } catch (AccountException ignored) {
                    continue;
                }
                if(chat.getId() != chatId) {
                    continue;
                }
                readyToDelete.add(messageData);
            }
            if (readyToDelete.isEmpty()) {
                return;
            }
            pendingMessages.removeAll(readyToDelete);
            if(pendingMessages.isEmpty()) {
                notifier.a(0);
            } else {
                updateNotifications(false);
            }
        }
    }

    /**
     * Pushes a badge count to the home screen launcher. Nothing is sent when the launcher activity
     * can't be found, and any Throwable is swallowed.
     */
    public void updateBadgeCount(final int count) {
        Context context = this.context;
        try {
            final String componentName = getLauncherActivityName();
            if (componentName == null) {
                return;
            }

            // Two manufacturer names get their launchers' own broadcast or content-provider call;
            // every other device gets the generic BADGE_COUNT_UPDATE broadcast with the package
            // and class names.
            final String MANUFACTURER = Build.MANUFACTURER;

            if (MANUFACTURER.equalsIgnoreCase("sony")) {
                final Intent intent = new Intent();
                intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", componentName);
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", (count > 0));
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
                context.sendBroadcast(intent);
            } else if (MANUFACTURER.equalsIgnoreCase("huawei")) {
                final Bundle localBundle = new Bundle();
                localBundle.putString("package", context.getPackageName());
                localBundle.putString("class", componentName);
                localBundle.putInt("badgenumber", count);
                context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                        "change_badge", null, localBundle);
            } else {
                final Intent localIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                localIntent.putExtra("badge_count", count);
                localIntent.putExtra("badge_count_package_name", context.getPackageName());
                localIntent.putExtra("badge_count_class_name", componentName);
                context.sendBroadcast(localIntent);
            }
        } catch (final Throwable t) {
            // Never crash the app for this
        }
    }

    /**
     * Creates message_group or call_group on first use, then places the channel in it. For any
     * other id that doesn't exist yet, it returns without setting a group.
     */
    public void assignChannelGroup(final NotificationChannel channel, final String groupId) {
        final NotificationManager notificationManager = this.notificationManager;

        final List<NotificationChannelGroup> groups = notificationManager.getNotificationChannelGroups();
        boolean found = false;
        for(NotificationChannelGroup group : groups) {
            if(groupId.equals(group.getId())) {
                found = true;
                break;
            }
        }

        if(!found) {
            if(groupId.equals("message_group")) {
                final NotificationChannelGroup conversationsGroup = app.ui.NotificationHelper.createMessageGroup();
                notificationManager.createNotificationChannelGroup(conversationsGroup);
            } else if(groupId.equals("call_group")) {
                final NotificationChannelGroup callGroup = app.ui.NotificationHelper.createCallGroup();
                notificationManager.createNotificationChannelGroup(callGroup);
            } else {
                return;
            }
        }

        channel.setGroup(groupId);
    }

    /**
     * True takes the lock, creating it on first use, and acquires it with a 600000 ms (10 minute)
     * timeout only if it isn't already held. False releases it only when it is held. A null
     * context or power service leaves it unset.
     */
    public synchronized void updateWakeLock(final boolean notification) {

        if(notification) {
            if(wakeLock == null) {
                final Context context = this.context;
                if(context == null) {
                    return;
                }
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if(pm == null) {
                    return;
                }
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "e");
            }
            if(wakeLock != null) {
                if(!wakeLock.isHeld()) {
                    wakeLock.acquire(600000L);
                }
            }
        } else {
            if(wakeLock != null) {
                if(wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }
}
