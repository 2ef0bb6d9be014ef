/*
 * Runs a bound Android service that keeps background work in step with the login token and turns
 * MessageBus events into notification and call actions. onCreate registers two broadcast receivers
 * and five MessageBus listeners. When a token exists, it also schedules push registration, the
 * connection-stop alarm and sync, and it retries file deletions that failed earlier. onDestroy
 * undoes those registrations; both it and onTaskRemoved clear serviceRunning, may schedule a
 * restart and drop the foreground notification. The onEvent handlers send message, chat,
 * connection, theme and account events on to NotificationHelper, CallNotifyActivity or the
 * foreground-notification methods. foregroundState holds -1 for no foreground notification, or 1
 * for sync, 2 for the message queue and 3 for the isAscomDevice case, and
 * showForegroundNotification, updateForegroundState and stopForegroundNotification keep it
 * current.
 */
package com.rensator.messenger.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;

import app.receivers.HeadsetPlugReceiver;
import app.receivers.OrderedBroadcastReceiver;

import com.rensator.android.library.RensatorService;
import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.messages.CallStatusMessage;
import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.messages.ThemeUpdateMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.messenger.CallNotifyActivity;
import com.rensator.messenger.receivers.ScheduleReceiver;
import com.rensator.messenger.workers.SyncWorker;

import binder.ChatServiceBinder;

import app.emoji.AppPreferences;
import app.emoji.CallManager;
import app.emoji.MessageBus;
import app.device.LocationPushManager;
import app.device.NotificationHelper;
import app.media.CipherHelper;
import app.media.MediaUtils;
import app.store.DatabaseManager;
import t1.BaseActivity;
import app.ui.ResourceKeys;
import app.ui2.BackgroundTaskRunner;
import app.ui2.DispatchTask;

import notifications.NotificationPoster;

import f1.b_2;

import alarms.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import theme.ThemeColor;

import types.MessageType;
import app.model.StatusType;

import p.g_2;
import p.h_2;
import p.l_2;

import errors.AccountException;

import colors.ColorUtils;

import v0.a0_2;

public class ChatService extends RensatorService
        implements MessageStatusMessage.MessageStatusListener,
        ChatStatusMessage.ChatStatusListener,
        ConnectionMessage.ConnectionListener,
        ThemeUpdateMessage.ThemeUpdateListener,
        AccountStatusMessage.AccountListener {

    /**
     * Created by the first scheduleConnectionStop call and reused after that, so later calls can
     * cancel the alarm already armed before setting a new one. It is static, so every caller in
     * the process shares it.
     */
    public static PendingIntent stopConnectionIntent;

    public AppPreferences preferences;
    public HeadsetPlugReceiver headsetReceiver;
    public OrderedBroadcastReceiver restrictionsReceiver;
    public NotificationHelper notificationHelper;
    /**
     * Set true at the end of onCreate and false in onDestroy and onTaskRemoved. It is static, so
     * other code can read it without holding a service reference.
     */
    public static boolean serviceRunning;

    /**
     * -1 means no foreground notification; otherwise it holds the last ackState given to
     * showForegroundNotification. It is assigned there before the token check, so it can hold a
     * state even when nothing was posted.
     */
    public int foregroundState = -1;

    /**
     * Built around this service instance and returned to every client by onBind.
     */
    public final ChatServiceBinder binder = new ChatServiceBinder(this);

    @Override
    public final IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Assigned first, because updateForegroundState and the three static getters below read
        // rensatorClient.
        rensatorClient = ApiClient.getInstance(this);

        preferences = AppPreferences.getInstance(this);
        notificationHelper = NotificationHelper.getInstance(this);

        headsetReceiver = new HeadsetPlugReceiver();
        // Both receivers are unregistered in onDestroy, and headsetReceiver is unregistered there
        // without a null check, so this registration has to happen for every created service.
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        restrictionsReceiver = new OrderedBroadcastReceiver();
        registerReceiver(restrictionsReceiver, new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));

        // With a stored token the logged-in background work is prepared; without one, the else
        // branch handles the SyncWorker work and sets the badge count to zero.
        if (preferences.hasToken()) {
            LocationPushManager.getInstance(this).registerPush();

            // Arms the alarm aimed at ScheduleReceiver; scheduleConnectionStop itself decides when
            // to skip, for example during an active call.
            scheduleConnectionStop(this);

            SyncWorker.scheduleSync(this);

            // Show outstanding notifications when syncing
            notificationHelper.scheduleDelayedUpdate();
        } else {
            // Cancel the unique "SyncWorker" work
            a0_2 workManager = a0_2.d0(this);
            b_2 cancelWork = new b_2(workManager, "SyncWorker", 1);
            workManager.l.e(cancelWork);

            notificationHelper.updateBadgeCount(0);
        }

        // Retry removing files whose earlier deletion failed
        AppPreferences filePreferences = AppPreferences.getInstance(this);
        // Entries are stored unresolved and turned into a file path by CipherHelper.decryptDefault. A
        // missing setting yields an empty set and the loop is skipped.
        HashSet<String> plannedRemovals = filePreferences.getStringSetSetting(".planned_file_removal", new HashSet<>());
        // Entries whose file no longer exists or deletes successfully are dropped, and only
        // entries whose delete fails are kept for the next onCreate. For example, with three
        // entries where one file is missing, one deletes and one fails, the setting is rewritten
        // with just the failing entry.
        if (!plannedRemovals.isEmpty()) {
            HashSet<String> remaining = new HashSet<>();
            for (String entry : plannedRemovals) {
                String path = CipherHelper.decryptDefault(entry);
                File file = new File(path);
                if (file.exists() && !file.delete() && !remaining.contains(path)) {
                    remaining.add(entry);
                }
            }
            if (remaining.isEmpty()) {
                // When every entry was handled the key is removed, so the next start reads the
                // empty default and skips the loop.
                filePreferences.removeSetting(".planned_file_removal");
            } else {
                filePreferences.putStringSetSetting(".planned_file_removal", remaining);
            }
        }

        // onDestroy removes exactly these five types, so a type added here needs a matching
        // removeListener there.
        MessageBus.getInstance().addListener(this, MessageStatusMessage.getType());
        MessageBus.getInstance().addListener(this, ChatStatusMessage.getType());
        MessageBus.getInstance().addListener(this, ConnectionMessage.getType());
        MessageBus.getInstance().addListener(this, ThemeUpdateMessage.getType());
        MessageBus.getInstance().addListener(this, AccountStatusMessage.getType());

        serviceRunning = true;

        // Only when isAscomDevice is true does startup go on: the service moves straight to
        // foreground state 3 and passes code 6 to a BackgroundTaskRunner on a new thread.
        if (!MediaUtils.isAscomDevice()) return;

        showForegroundNotification(3);

        new Thread(new BackgroundTaskRunner(this, 6)).start();
    }

    @Override
    public final void onDestroy() {
        // Null-guarded like the event handlers, so teardown does not depend on the field having
        // been set.
        if (notificationHelper == null)
            notificationHelper = NotificationHelper.getInstance(this);

        // The two ids passed here are Integer.MAX_VALUE - 1, the same id
        // stopForegroundNotification passes, and Integer.MAX_VALUE, the same id that call action 6
        // in onStartCommand passes.
        notificationHelper.notifier.a(2147483646);
        notificationHelper.notifier.a(Integer.MAX_VALUE);

        // Remove notifications of messages with a lifespan
        final NotificationHelper helper = notificationHelper;
        // Holding the pendingMessages lock stops other users of the list from changing it while it
        // is scanned and trimmed. The UPDATED branch of onEvent(MessageStatusMessage) takes the
        // same lock.
        synchronized (helper.pendingMessages) {
            if (!helper.pendingMessages.isEmpty()) {
                ArrayList<MessageData> lifespanMessages = new ArrayList<>();
                // Messages with a lifespan are gathered in a separate list and removed after the
                // loop, because removing from a collection while a for-each loop walks it fails on
                // the standard collections.
                for (MessageData data : helper.pendingMessages) {
                    if (!data.hasLifespan())
                        continue;

                    Chat chat;
                    try {
                        // A failed chat lookup still lets the message be removed; only the
                        // per-chat notifier call is skipped.
                        chat = data.getChat();
                    } catch (AccountException e) {
                        chat = null;
                    }
                    if (chat != null)
                        helper.notifier.a((int) chat.getId());

                    lifespanMessages.add(data);
                }
                // Once removal leaves the list empty, id 0 is passed to notifier; otherwise
                // updateNotifications(false) runs over the messages that remain.
                if (!lifespanMessages.isEmpty()) {
                    helper.pendingMessages.removeAll(lifespanMessages);
                    if (helper.pendingMessages.isEmpty()) {
                        helper.notifier.a(0);
                    } else {
                        helper.updateNotifications(false);
                    }
                }
            }
        }

        unregisterReceiver(headsetReceiver);
        if (restrictionsReceiver != null)
            unregisterReceiver(restrictionsReceiver);

        MessageBus.getInstance().removeListener(this, MessageStatusMessage.getType());
        MessageBus.getInstance().removeListener(this, ChatStatusMessage.getType());
        MessageBus.getInstance().removeListener(this, ConnectionMessage.getType());
        MessageBus.getInstance().removeListener(this, ThemeUpdateMessage.getType());
        MessageBus.getInstance().removeListener(this, AccountStatusMessage.getType());

        serviceRunning = false;

        // scheduleRestart acts only when a token exists and isAscomDevice is true, so on other
        // devices the service stays down after this.
        scheduleRestart();

        // Runs after serviceRunning is cleared and resets foregroundState to -1.
        stopForegroundNotification();

        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // start stays false for a null intent, which Android passes when it recreates a
        // START_STICKY service, so such restarts return to the foreground only through the
        // isAscomDevice check.
        boolean start = false;

        if (intent != null) {
            // Check if service should be started in foreground
            start = intent.getBooleanExtra(getResources().getString(ResourceKeys.key_start_service_foreground), false);

            // -1 is the default when the extra is missing. Any other id is looked up, and an
            // unknown id leaves chat null, so no call action runs.
            long chatId = intent.getLongExtra(getResources().getString(ResourceKeys.key_chat_id), -1L);
            Chat chat = null;
            if (chatId != -1L)
                chat = DatabaseManager.getInstance().getChat(chatId);

            // Handle call action for the given chat
            if (chat != null) {
                int callAction = intent.getIntExtra(getResources().getString(ResourceKeys.key_call_action_type), -1);
                // Action 4 passes the room-id extra to CallNotifyActivity.sendInBackground,
                // cancels the call notification and posts DECLINED_CALL. Action 5 only cancels the
                // call notification. Action 6 ends the call only when CallManager holds this same
                // chat, then passes Integer.MAX_VALUE to notifier. Any other value, including the
                // -1 default, does nothing.
                if (callAction == 4) {
                    CallNotifyActivity.sendInBackground(this, chat,
                            intent.getStringExtra(getResources().getString(ResourceKeys.key_webtrc_room_id)));
                    notificationHelper.cancelCallNotification(chat);
                    MessageBus.getInstance().post(new CallStatusMessage(chat, CallStatusMessage.EventType.DECLINED_CALL));
                } else if (callAction == 5) {
                    notificationHelper.cancelCallNotification(chat);
                } else if (callAction == 6) {
                    CallManager callManager = CallManager.getInstance(this);
                    if (chat.equals(callManager.chat))
                        callManager.endCall();
                    notificationHelper.notifier.a(Integer.MAX_VALUE);
                }
            }
        }

        final boolean isAscom = MediaUtils.isAscomDevice();
        boolean hasToken = preferences.hasToken();

        // Check if service should be started in foreground for Ascom
        if ((start || isAscom) && hasToken) {
            // Start service in foreground
            showForegroundNotification(3);
            // Only a foreground start returns START_STICKY, which asks the system to recreate the
            // service if it is killed.
            return START_STICKY;
        }

        // Every other path recomputes the state from device, sync and queue status, so a
        // notification shown for an earlier command may stay or be removed here.
        updateForegroundState(false);
        return START_NOT_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // Unlike onDestroy, this leaves the receivers and MessageBus listeners registered; it
        // handles only the running flag, the restart and the foreground notification.
        serviceRunning = false;

        scheduleRestart();

        stopForegroundNotification();

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onEvent(final MessageStatusMessage message) {
        final MessageData messageData = message.getMessageData();
        if (messageData == null) // Invalid event
            return;

        MessageStatusMessage.EventType eventType = message.getEventType();

        if (notificationHelper == null)
            notificationHelper = NotificationHelper.getInstance(this);

        // For RECEIVED, a message from someone else may open the call screen or show a
        // notification, while the user's own message clears that chat's notifications. Both kinds
        // then go through the call-notification and attachment steps.
        if (eventType == MessageStatusMessage.EventType.RECEIVED) {

            Chat chat = null;
            try {
                chat = messageData.getChat();
            } catch (AccountException e) {
                // Invalid account exception
            }

            if (chat == null) // Invalid chat
                return;

            if (!messageData.isOwner()) {

                Account account = null;
                try {
                    account = chat.getAccount();
                } catch (AccountException e) {
                    // Invalid account exception
                }

                if (account == null) // Invalid account
                    return;

                final StatusType statusType = account.getStatus();
                // Only BUSY and OFFLINE count as not online; any other status, including null,
                // counts as online.
                final boolean isOnline = statusType != StatusType.BUSY && statusType != StatusType.OFFLINE;

                // A conference start from someone else, while online and not muted, returns at
                // once, so no message notification, call-notification cancel or attachment
                // download happens for it.
                if (messageData.getType() == MessageType.CONFERENCE_STARTED && isOnline && !notificationHelper.isChatMuted(chat)) {
                    // Do not show message notification and show incoming call screen instead
                    CallNotifyActivity.showIncomingCall(this, messageData, chat);
                    return;
                }

                if (messageData.getType() == MessageType.CONFERENCE_REJECTED) {
                    // Conference rejected, status message needs to be sent as well
                    MessageBus.getInstance().post(new CallStatusMessage(chat, CallStatusMessage.EventType.DECLINED_CALL));
                }

                // Only show notification if account is not offline
                if (isOnline)
                    notificationHelper.showMessageNotification(messageData);

            } else {
                // Dismiss notifications when message is from self
                notificationHelper.cancelChatNotifications(chat.getId());
            }

            // Cancel call notification if appropriate
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    (
                        (messageData.getType() == MessageType.CONFERENCE_JOINED && messageData.isOwner()) ||
                        (messageData.getType() == MessageType.CONFERENCE_REJECTED && messageData.isOwner()) ||
                        messageData.getType() == MessageType.CONFERENCE_ENDED
                    )
            ) {
                // Reached only on Android 10 (API 29, Q) or later, when this user joined or
                // rejected a conference, or when any conference ended.
                notificationHelper.cancelCallNotification(chat);
            }

            // Download attachments if necessary
            List<Attachment> attachments = messageData.getAttachments();
            // getAttachments is used without a null check, so it must return a list, which may be
            // empty.
            if (!attachments.isEmpty()) {
                if (preferences == null)
                    preferences = AppPreferences.getInstance(this);
                // The setting defaults to an empty string, which turns downloads off just as NEVER
                // does. WIFI downloads only when the active network is available, connected and of
                // WiFi type; ALWAYS downloads on any network; any other value leaves download
                // false.
                String option = preferences.getStringSetting(".download_attachments", "");
                if (!option.isEmpty() && !option.equals("NEVER")) {
                    // Checked first for every option, so ALWAYS also depends on it.
                    if (MediaUtils.isNetworkAvailable(this)) {
                        boolean download = false;
                        if (option.equals("WIFI")) {
                            // Download option is WiFi, check network type
                            NetworkInfo networkInfo = MediaUtils.getNetworkInfo(this);
                            if (networkInfo != null) {
                                if (networkInfo.isAvailable() && networkInfo.isConnected() &&
                                        networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                    // Network type is WiFi
                                    download = true;
                                }
                            }
                        } else if (option.equals("ALWAYS")) {
                            download = true;
                        }
                        if (download) {
                            for (final Attachment attachment : attachments) {
                                // Each attachment gets its own thread running DispatchTask with
                                // code 9; three attachments start three threads at once.
                                new Thread(new DispatchTask(9, this, attachment)).start();
                            }
                        }
                    }
                }
            }
        }

        else if (eventType == MessageStatusMessage.EventType.UPDATED) {
            // Acts only on updates that mark a message deleted or seen, and only while that
            // message is still in pendingMessages. The removal then follows the same steps as in
            // onDestroy.
            if (messageData.isDeleted() || messageData.isHasSeen()) {
                // Cancel notification if message was deleted or was set seen
                final NotificationHelper helper = notificationHelper;
                synchronized (helper.pendingMessages) {
                    // Checking contains first keeps the notifier calls from running for messages
                    // that were never pending.
                    if (helper.pendingMessages.contains(messageData)) {
                        helper.pendingMessages.remove(messageData);

                        Chat chat = null;
                        try {
                            chat = messageData.getChat();
                        } catch (AccountException e) {
                            // Invalid account exception
                        }
                        if (chat != null)
                            helper.notifier.a((int) chat.getId());

                        if (helper.pendingMessages.isEmpty()) {
                            helper.notifier.a(0);
                        } else {
                            helper.updateNotifications(false);
                        }
                    }
                }
            }
        }

        else if (eventType == MessageStatusMessage.EventType.EXPIRED) {
            // Possible because of a lifespan set on messages
            notificationHelper.onExpired(messageData.getReferenceId());
        }

        else if (eventType == MessageStatusMessage.EventType.REJECTED) {
            final NotificationHelper helper = notificationHelper;
            // Posts an error notification on "error_channel_20" with id 2147483644
            // (Integer.MAX_VALUE - 3). If createNotificationBuilder returns null, nothing is shown.
            int titleRes = StringResourceIds.hash_6609dd239e143d00002123326c5e4aad;
            int textRes = StringResourceIds.hash_b8b7824237cbfb2a90c536c3141251df;
            h_2 builder = helper.createNotificationBuilder("error_channel_20", true);
            if (builder != null) {
                Context context = helper.context;
                String title = context.getResources().getString(titleRes);
                String text = context.getResources().getString(textRes);
                builder.f(title);
                builder.e(text);
                g_2 textStyle = new g_2(0);
                textStyle.b = h_2.d(title);
                textStyle.f = h_2.d(text);
                builder.j(textStyle);
                builder.h(helper.getLogoBitmap());
                l_2 style = new l_2();
                style.e = helper.getWearBackground();
                style.a(builder);
                builder.g = helper.createMainIntent();
                builder.t = ColorUtils.getColor(ThemeColor.MAIN);
                Notification notification = builder.b();
                helper.notifier.b(2147483644, notification);
            }
        }
    }

    @Override
    public void onEvent(final ChatStatusMessage message) {
        Chat chat = message.getChat();
        if (chat == null) // Invalid chat
            return;

        final ChatStatusMessage.EventType eventType = message.getEventType();

        // NEW and UPDATED schedule a delayed notification update and, if the chat has been seen,
        // cancel its notifications at once. DELETED and KICKED only cancel. Other event types are
        // ignored.
        if (eventType == ChatStatusMessage.EventType.NEW ||
                eventType == ChatStatusMessage.EventType.UPDATED) {
            if (notificationHelper == null)
                notificationHelper = NotificationHelper.getInstance(this);

            // Display possible message notifications
            notificationHelper.scheduleDelayedUpdate();

            // Cancel chat notifications if chat has been seen
            if (chat.isHasSeen())
                notificationHelper.cancelChatNotifications(chat.getId());
        }

        else if (eventType == ChatStatusMessage.EventType.DELETED ||
                eventType == ChatStatusMessage.EventType.KICKED) {
            // Cancel chat notifications
            if (notificationHelper == null)
                notificationHelper = NotificationHelper.getInstance(this);
            notificationHelper.cancelChatNotifications(chat.getId());
        }
    }

    @Override
    public void onEvent(final ConnectionMessage message) {
        ConnectionMessage.EventType eventType = message.getEventType();

        // Sync and queue starts show state 1 or 2 only while no activity is resumed, while a queue
        // retry shows state 2 in all cases. The matching end events and the foreground and
        // background switches leave it to updateForegroundState to keep, change or drop the
        // notification.
        if (eventType == ConnectionMessage.EventType.SYNC_START) {
            if (!BaseActivity.isAnyActivityResumed()) {
                showForegroundNotification(1);
            }
            return;
        }

        if (eventType == ConnectionMessage.EventType.SYNC_END) {
            // Once sync ends, registerPush is called again and the notification update is
            // scheduled before the foreground state is recomputed.
            LocationPushManager.getInstance(this).registerPush();

            if (notificationHelper == null)
                notificationHelper = NotificationHelper.getInstance(this);
            notificationHelper.scheduleDelayedUpdate();

            updateForegroundState(false);
            return;
        }

        if (eventType == ConnectionMessage.EventType.MESSAGE_QUEUE_START) {
            if (!BaseActivity.isAnyActivityResumed()) {
                showForegroundNotification(2);
            }
            return;
        }

        if (eventType == ConnectionMessage.EventType.MESSAGE_QUEUE_RETRY) {
            showForegroundNotification(2);
            return;
        }

        if (eventType == ConnectionMessage.EventType.MESSAGE_QUEUE_END) {
            updateForegroundState(false);
            return;
        }

        if (eventType == ConnectionMessage.EventType.LOGGED_IN) {
            // Remove connection lost generic notification
            if (notificationHelper == null)
                notificationHelper = NotificationHelper.getInstance(this);
            notificationHelper.notifier.a(2147483645);
            return;
        }

        if (eventType == ConnectionMessage.EventType.APP_TO_FOREGROUND ||
                eventType == ConnectionMessage.EventType.APP_TO_BACKGROUND) {
            updateForegroundState(false);
            return;
        }
    }

    @Override
    public void onEvent(final ThemeUpdateMessage message) {
        // Rebuild the foreground notification for the new theme
        if (foregroundState > -1) {
            // forceUpdate is needed because the state number does not change on a theme switch;
            // without it updateForegroundState would skip the rebuild.
            updateForegroundState(true);
        }
    }

    @Override
    public void onEvent(final AccountStatusMessage message) {
        // Other account event types are ignored.
        if (message.getEventType() == AccountStatusMessage.EventType.CURRENT) {
            // Refresh the Ascom foreground notification
            if (MediaUtils.isAscomDevice() && preferences.hasToken()) {
                showForegroundNotification(3);
            }
        }
    }

    /**
     * All three static getters return the same rensatorClient field that onCreate assigns.
     */
    public static ApiClient getRensatorClient(final ChatService chatService) {
        return chatService.rensatorClient;
    }
    public static ApiClient getServiceClient(final ChatService chatService) {
        return chatService.rensatorClient;
    }
    public static ApiClient getChatClient(final ChatService chatService) {
        return chatService.rensatorClient;
    }

    /**
     * Restarts apply only when a token exists and isAscomDevice is true.
     */
    public final void scheduleRestart() {
        // Schedule restart for Ascom
        if (preferences == null)
            preferences = AppPreferences.getInstance(this);

        if (!preferences.hasToken()) return;

        if (!MediaUtils.isAscomDevice()) return;

        Intent intent = new Intent(this, ChatService.class);
        intent.addCategory("restoreChatService");
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent,
        // since the restoreChatService category is part of the intent's identity. The alarm fires
        // 2000 ms (two seconds) after now.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Preferences.scheduleAlarm(this, System.currentTimeMillis() + 2000, pendingIntent, true);
    }

    /**
     * ackState chooses the body text: 1 and 2 each have their own string, and any other value,
     * such as 3, uses a third one. The title is always app_name.
     */
    public final void showForegroundNotification(final int ackState) {
        foregroundState = ackState;

        // Check if user is logged in
        if (preferences == null)
            preferences = AppPreferences.getInstance(this);

        if (!preferences.hasToken())
            return;

        if (notificationHelper == null)
            notificationHelper = NotificationHelper.getInstance(this);

        int titleRes = ResourceKeys.app_name;

        int stringRes;
        if (ackState == 1)
            stringRes = StringResourceIds.hash_bc9441e5d80a82bc4f6c4bb8157da292;

        else if (ackState == 2)
            stringRes = StringResourceIds.hash_dc9a1481ae5201a75fa5f3336da8a861;

        else
            stringRes = StringResourceIds.hash_0f5b2faed5799a52fd4b8de4318c011f;

        // Build notification
        final NotificationHelper helper = notificationHelper;
        // Uses background_service_channel_20. A null builder means nothing is posted, while
        // foregroundState keeps the new value.
        h_2 builder = helper.createNotificationBuilder("background_service_channel_20", false);
        Notification notification;
        if (builder == null) {
            notification = null;
        } else {
            Context context = helper.context;
            builder.f(context.getResources().getString(titleRes));
            builder.e(context.getResources().getString(stringRes));
            builder.h(helper.getLogoBitmap());
            l_2 style = new l_2();
            style.e = helper.getWearBackground();
            style.a(builder);
            builder.g = helper.createMainIntent();
            builder.t = ColorUtils.getColor(ThemeColor.MAIN);
            builder.q = true;
            builder.r = true;
            builder.g(2, true);
            builder.g(8, true);
            builder.l = false;
            builder.k = -2;
            notification = builder.b();
        }
        if (notification == null) return;

        NotificationPoster.post(this, notification);
    }

    public final void updateForegroundState(final boolean forceUpdate) {
        if (preferences == null)
            preferences = AppPreferences.getInstance(this);

        // Update foreground notification

        int newState = -1;
        // The first matching state wins: 3 when isAscomDevice is true and a token exists, 1 while
        // syncing with no activity resumed, 2 while the queue runs and it is either retrying or
        // has no resumed activity, and -1 otherwise.
        if (MediaUtils.isAscomDevice() && preferences.hasToken()) {
            newState = 3;

        } else if (rensatorClient.syncing &&
                !BaseActivity.isAnyActivityResumed()) {
            newState = 1;

        } else if (rensatorClient.queueRunning &&
                (rensatorClient.queueRetry ||
                !BaseActivity.isAnyActivityResumed())) {
            newState = 2;
        }

        // An unchanged state does nothing unless forced. For example, 1 to -1 stops the
        // notification, 1 to 2 reposts it with the queue text, and -1 to -1 does nothing even when
        // forced.
        if (foregroundState != newState || forceUpdate) {
            if (newState > -1) {
                // Update notification
                showForegroundNotification(newState);

            } else if (foregroundState > -1) {
                // Stop showing notification
                stopForegroundNotification();
            }
        }
    }

    public final void stopForegroundNotification() {
        // stopForeground(true) asks Android to leave the foreground and remove that notification.
        // The notifier call after it uses the same id as in onDestroy.
        stopForeground(true);
        foregroundState = -1;

        if (notificationHelper == null)
            notificationHelper = NotificationHelper.getInstance(this);
        notificationHelper.notifier.a(2147483646);
    }

    /**
     * Synchronized on the class because stopConnectionIntent is static and shared. Skipped when
     * isAscomDevice is true or while CallManager.instance holds a chat. Otherwise each call
     * cancels the alarm armed before, if any, and sets a new RTC_WAKEUP alarm 300000 ms (five
     * minutes) from now, so repeated calls push the stop back instead of stacking alarms.
     */
    public static synchronized void scheduleConnectionStop(final Context context) {
        if (MediaUtils.isAscomDevice()) return;

        // Check if a call is active
        CallManager callManager = CallManager.instance;
        if (callManager != null && callManager.hasChat())
            return;

        // Schedule stop connection alarm
        if (stopConnectionIntent == null) {
            Intent intent = new Intent(context, ScheduleReceiver.class);
            intent.addCategory("STOP_XMPP_CONNECTION");
            intent.putExtra(context.getResources().getString(ResourceKeys.key_request_type), 23);

            stopConnectionIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        } else {
            // On the first call there is no earlier alarm to cancel, so this branch only runs once
            // the intent exists.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                try {
                    alarmManager.cancel(stopConnectionIntent);
                } catch (Exception e) {
                }
            }
        }

        long triggerTime = System.currentTimeMillis() + 300000L;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            try {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, stopConnectionIntent);
            } catch (Exception e) {
            }
        }
    }
}
