/*
 * An abstract Activity base that the app's screens extend to share lifecycle bookkeeping, chat
 * service start and binding, PIN-lock gating, window flag handling, and long-press context menus.
 * A static list of weak references to live instances is pruned in onCreate, isAnyActivityResumed
 * and onDestroy. When that list first gains an entry, an APP_TO_FOREGROUND ConnectionMessage is
 * posted, and when onDestroy empties it, an APP_TO_BACKGROUND one. onCreate loads preferences and
 * the API client, restores saved window flags and registers for four MessageBus event types that
 * onDestroy unregisters; onStart binds ChatService and onStop or onDestroy unbinds it.
 * onCreateContextMenu stores the pressed view in ColorUtils.contextView, and onContextItemSelected
 * reads it back, dispatching on item titles, then clears it.
 */
package t1;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.rensator.android.library.ServiceStartRunnable;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.controllers.AttachmentController;
import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.android.library.messages.ExceptionMessage;
import com.rensator.android.library.messages.ThemeUpdateMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.ChatMember;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.CallNotifyActivity;
import com.rensator.messenger.DetailsActivity;
import com.rensator.messenger.EditProfileActivity;
import com.rensator.messenger.ForwardActivity;
import com.rensator.messenger.LoginActivity;
import com.rensator.messenger.MainActivity;
import com.rensator.messenger.OtpActivity;
import com.rensator.messenger.PinActivity;
import com.rensator.messenger.ProfileActivity;
import com.rensator.messenger.RegisterActivity;
import com.rensator.messenger.RootActivity;
import com.rensator.messenger.ShareActivity;
import com.rensator.messenger.ViewMediaActivity;
import com.rensator.messenger.VoicePlaybackActivity;
import com.rensator.messenger.components.ChatView;
import com.rensator.messenger.services.ChatService;
import com.rensator.messenger.workers.SyncWorker;

import io.sentry.Sentry;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.receivers.OrderedBroadcastReceiver;
import app.config.AppConfig;
import app.support.util.DateFormatter;
import app.emoji.AccountFeatures;
import app.emoji.CallManager;
import app.emoji.MessageBus;
import app.types.ChatMemberType;
import types.MessageType;
import types.PermissionRequestType;
import app.model.UserType;
import errors.AccountException;
import q6.ColorUtils;
import app.store.DatabaseManager;
import app.media.MediaUtils;
import app.text.TextUtil;
import app.ui2.DateMarkerView;
import app.ui2.AttachmentBubble;
import app.ui2.ChatListItem;
import app.ui2.SearchResultView;
import app.ui2.ChatMessageView;
import app.ui2.UserThumbnail;
import app.dialog.DialogUtils;
import app.device.NotificationHelper;
import app.ui.DialogClickHandler;
import app.ui.ActivityMaintenanceTask;
import app.ui.ChatBaseActivity;
import app.ui.ChatDialogClickListener;
import app.ui.ChatServiceConnection;
import app.ui.DialogClickListener2;
import app.ui.ResourceKeys;
import app.ui.ReviewFlowCallback;
import app.ui.RunnableTask;
import app.ui.SystemUiVisibilityListener;

public abstract class BaseActivity extends Activity implements ThemeUpdateMessage.ThemeUpdateListener,
        AccountStatusMessage.AccountListener, ConnectionMessage.ConnectionListener,
        ExceptionMessage.ExceptionListener {

    /**
     * Never assigned in this class. While it is null, onResume skips onChatServiceBound and
     * showErrorAndStopService returns without acting.
     */
    public ChatService chatService;
    /**
     * Created once in onCreate and passed to bindService in onStart and to unbindService in onStop
     * or onDestroy.
     */
    public ChatServiceConnection chatServiceConnection;
    /**
     * Guards unbindService so it runs at most once across onStop and onDestroy; each unbind resets
     * it to false. Nothing in this class sets it to true.
     */
    public boolean serviceBound;

    /**
     * True from onResume until onPause or onStop. isAnyActivityResumed reads it on every live
     * instance.
     */
    public boolean resumed = false;

    public com.rensator.android.library.ApiClient libraryController;
    public app.emoji.AppPreferences prefs;

    public app.emoji.CrashReporter logger;

    /**
     * Static and shared by all instances. It holds WeakReference objects to BaseActivity, is
     * created lazily in onCreate, and drops cleared references whenever a scan finds them.
     */
    public static ArrayList activeActivities;

    public int resultCode;

    /**
     * Kept across calls so resetIdleTimer can cancel the earlier post before posting again.
     */
    public ActivityMaintenanceTask idleRunnable;

    /**
     * Saved in onSaveInstanceState only when non-empty, restored in onCreate, and forwarded as an
     * extra by restartApp.
     */
    public String redirectUrlSuffix;

    /**
     * Each of these four flags is updated by its setter, saved in onSaveInstanceState and
     * reapplied from the saved bundle in onCreate.
     */
    public boolean fullscreen = false;
    public boolean keepScreenAwake = false;
    public boolean showWhenLocked = false;
    public boolean turnScreenOn = false;
    public Handler handler;
    /**
     * Static, so it blocks error handling across all activities. showErrorAndStopService sets it
     * to true, onEvent(ExceptionMessage) checks it, and only restartApp clears it.
     */
    public static boolean errorHandling;
    public SystemUiVisibilityListener systemUiListener;
    public Runnable delayedRunnable;

    public int retryCount;
    /**
     * Saved and restored like the other window flags. When it is restored as true, onCreate sets
     * window brightness to 1f directly instead of calling a setter.
     */
    public boolean highScreenBrightness = false;

    public long lastUpdateTime;

    public static boolean pinRequired;
    public static boolean launchedFromRoot;

    // Already shown dialog
    public Dialog currentDialog;

    public int pendingCounter;
    public Runnable pendingRunnable;

    /**
     * The bundle handed to onCreate, which is the whole saved instance state. getSavedExtras
     * returns it ahead of the intent extras.
     */
    public Bundle savedState;

    /**
     * Returns false when no activity has ever been created. Otherwise it reports whether any
     * still-reachable instance has resumed set.
     */
    public static boolean isAnyActivityResumed() {
        if(activeActivities == null){
            return false;
        }
        List activeList = null;

        boolean active = false;

        Iterator it = activeActivities.iterator();

        // Cleared references are gathered into a second list instead of being removed inside the
        // loop. Removing through the list while iterating it would throw
        // ConcurrentModificationException on the next call to it.next().
        for(WeakReference weakActivity; it.hasNext();) {
            weakActivity = (WeakReference)it.next();

            BaseActivity activity = (BaseActivity) weakActivity.get();

            if (activity != null) {
                if (activity.resumed) {
                    active = true;
                }
            }
            else {
                if(activeList == null) {
                    activeList = new ArrayList();
                }
                activeList.add(weakActivity);
            }
        }

        if (activeList != null && !activeList.isEmpty()) {
            activeActivities.removeAll(activeList);
        }

        return active;
    }

    /**
     * The field is stored before the window checks, so onWindowFocusChanged and
     * onSaveInstanceState still see the requested state when no decor view exists yet. The
     * visibility listener is attached once, on the first call that finds a decor view.
     */
    public final void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;

        Window window = this.getWindow();

        View decorView = window == null? null : window.getDecorView();
        if(decorView == null) {
            return;
        }

        if(systemUiListener == null) {
            systemUiListener = new SystemUiVisibilityListener(this);
            decorView.setOnSystemUiVisibilityChangeListener(systemUiListener);
        }

        decorView.setSystemUiVisibility(
                fullscreen?
                    // Hide the nav bar and status bar
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    // Immersive mode, one can swipe the bars back with user interaction
                    | View.SYSTEM_UI_FLAG_IMMERSIVE :
                    // Revert all
                    View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Like the two setters below, it records the field first and touches the window flag only when
     * a window exists. The recorded value is then saved even if nothing could be applied.
     */
    public final void setKeepScreenAwake(boolean keepScreenAwake) {
        this.keepScreenAwake = keepScreenAwake;

        Window window = this.getWindow();
        if(window != null) {
            if (keepScreenAwake) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    public final void setShowWhenLocked(boolean showWhenLocked) {
        this.showWhenLocked = showWhenLocked;

        Window window = this.getWindow();
        if(window != null) {
            if (this.showWhenLocked) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }
    }

    @Override
    public final void setTurnScreenOn(boolean turnScreenOn) {
        this.turnScreenOn = turnScreenOn;

        Window window = this.getWindow();
        if(window != null) {
            if (this.turnScreenOn) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        }
    }

    /**
     * Decides whether this screen must give way to PinActivity. PinActivity, login-type screens,
     * RootActivity and CallNotifyActivity are never locked. During an active call nothing is
     * locked, and a verified call still refreshes lastAuthTime. If PinActivity is visible without
     * requirePinAgain, it is brought back. Otherwise, when the user is not recently authenticated
     * and the ".use_pin" preference is on, the PIN screen starts. onResume calls this with true.
     */
    public final void checkPinLock(boolean verified) {
        if(this instanceof PinActivity || isAuthScreen() || this instanceof RootActivity ||
                this instanceof CallNotifyActivity) {
            return;
        }
        CallManager callManager = CallManager.instance;
        boolean callActive = callManager != null && callManager.hasChat();
        if(callActive) {
            if(verified) {
                PinActivity.lastAuthTime = System.currentTimeMillis();
            }
            return;
        }
        // This check comes before the recent-authentication check. A PIN screen that is still
        // visible is therefore restored even if lastAuthTime would count as recent.
        if(PinActivity.isVisible && !PinActivity.requirePinAgain) {
            startPinActivity();
            return;
        }
        if(!PinActivity.isRecentlyAuthenticated()) {
            boolean usePin = prefs.getBooleanSetting(".use_pin", false);
            if(usePin) {
                startPinActivity();
                return;
            }
        }
        // Reached only when no lock was triggered. Each verified pass here stamps the current time
        // into PinActivity.lastAuthTime.
        if(verified) {
            PinActivity.lastAuthTime = System.currentTimeMillis();
        }
    }

    /**
     * Launches PinActivity with request type 17, the code onActivityResult also treats as a PIN
     * result by refreshing lastAuthTime. SINGLE_TOP reuses a PinActivity already on top instead of
     * stacking a second one.
     */
    public final void startPinActivity() {
        Intent intent = new Intent(this, PinActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle extras = new Bundle();
        extras.putInt(this.getResources().getString(ResourceKeys.key_request_type), 17);

        // A chat screen passes its open chat id so the chat can be reopened after unlocking.
        // restartApp later forwards PinActivity.chatId unless it is -1, and -1 is skipped here
        // too.
        if(this instanceof ChatBaseActivity) {
            ChatView chatView = ((ChatBaseActivity) this).chatView;
            if(chatView != null) {
                long chatId = chatView.getChatId();
                if (chatId != -1) {
                    extras.putLong(this.getResources().getString(ResourceKeys.key_chat_id), chatId);
                }
            }
        }
        else if(this instanceof ShareActivity) {
            // A share screen copies the incoming action, type and extras so the shared content
            // survives the detour through the PIN screen.
            Intent currentIntent = getIntent();

            String action = currentIntent.getAction();
            if (action != null) {
                intent.setAction(action);
            }

            String type = currentIntent.getType();
            if (type != null) {
                intent.setType(type);
            }

            Bundle currentExtras = currentIntent.getExtras();
            if (currentExtras != null) {
                // putAll runs after the request type was stored. An incoming extra under the same
                // key would therefore overwrite that value.
                extras.putAll(currentExtras);
            }
        }

        intent.putExtras(extras);

        this.startActivity(intent);
        // This screen finishes instead of staying under the PIN screen.
        // overridePendingTransition(0, 0) then suppresses the switch animation.
        this.finish();

        this.overridePendingTransition(0, 0);
    }

    /**
     * LoginActivity counts as a login-type screen unless its mode equals 35. OtpActivity and
     * RegisterActivity always count.
     */
    public final boolean isAuthScreen() {
        if(this instanceof LoginActivity){
            return (((LoginActivity) this).mode != 35);
        }
        return this instanceof OtpActivity || this instanceof RegisterActivity;
    }

    /**
     * Works as a debounce: each call removes the pending idleRunnable and posts it again 1000 ms
     * later, so the task runs only a second after the last call. It is called from onCreate,
     * onResume and every onUserInteraction. It needs handler, which onCreate assigns before its
     * own call.
     */
    public final void resetIdleTimer() {
        if(this instanceof RootActivity || isAuthScreen()) {
            return;
        }

        if(idleRunnable == null) {
            // On the first call nothing has been posted yet, so the runnable is only created, and
            // there is nothing to remove.
            idleRunnable = new ActivityMaintenanceTask(this, 0);
        } else {
            handler.removeCallbacks(idleRunnable);
        }

        handler.postDelayed(idleRunnable, 1000L);
    }

    /**
     * Never returns null. It returns the saved state if present, else the intent extras, else a
     * new empty Bundle.
     */
    public final Bundle getSavedExtras() {
        Bundle extras = savedState;
        if (extras == null) {
            Intent intent = getIntent();
            if (intent != null) {
                extras = intent.getExtras();
            }
            if (extras == null) {
                extras = new Bundle();
            }
        }
        return extras;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        savedState = savedInstanceState;

        // The static serviceRunning flag avoids redundant starts. startService can throw
        // IllegalStateException when the app is not allowed to start services from the background,
        // so that exception is swallowed and onStart tries again.
        if(!ChatService.serviceRunning) {
            try {
                Intent intent = new Intent(this, ChatService.class);
                startService(intent);
            } catch(IllegalStateException ignored) {}
        }

        prefs = app.emoji.AppPreferences.getInstance(this);

        handler = new Handler();

        libraryController = com.rensator.android.library.ApiClient.getInstance(this);

        String className = this.getClass().getSimpleName();
        app.emoji.CrashReporter crashReporter = app.emoji.CrashReporter.instance;
        logger = crashReporter;
        // The activity tag is set on Sentry only when the crash reporter is enabled with a nonzero
        // report level. Logging on the next line happens regardless.
        if (crashReporter.reportLevel != 0 && crashReporter.enabled) {
            Sentry.setTag("activity", className);
        }
        logger.log(className + ".onCreate()" + " savedInstanceState:" +
                (savedInstanceState != null));

        chatServiceConnection = new ChatServiceConnection(this);

        if (activeActivities == null) {
            activeActivities = new ArrayList();
        }

        List activeList = null;

        boolean addActivity = true;

        Iterator it = activeActivities.iterator();

        // Checks whether this instance is already registered and prunes cleared references. It
        // collects them first and removes them after the loop for the same iteration reason as in
        // isAnyActivityResumed.
        for(WeakReference weakActivity; it.hasNext();) {
            weakActivity = (WeakReference)it.next();

            BaseActivity activity = (BaseActivity)weakActivity.get();

            if (activity != null) {
                if (activity == this) {
                    addActivity = false;
                }
            }
            else {
                if(activeList == null) {
                    activeList = new ArrayList();
                }
                activeList.add(weakActivity);
            }
        }

        if(activeList != null && !activeList.isEmpty()) {
            activeActivities.removeAll(activeList);
        }

        if(addActivity) {
            activeActivities.add(new WeakReference(this));

            // The foreground event fires only when this addition makes the list size exactly 1.
            // For example, a list holding one cleared reference is pruned to 0, this instance is
            // added, the size becomes 1, and APP_TO_FOREGROUND is posted.
            if (activeActivities.size() == 1) {
                MessageBus.getInstance().post(new ConnectionMessage(
                        ConnectionMessage.EventType.APP_TO_FOREGROUND));
                app.emoji.CrashReporter.instance.log("App to foreground");
            }
        }

        // Each flag is reapplied only when it was saved as true, since a fresh window already has
        // the false state.
        if(savedInstanceState != null) {
            fullscreen = savedInstanceState.getBoolean(this.getResources().getString(
                    ResourceKeys.key_fullscreen), false);
            if(fullscreen) {
                setFullscreen(true);
            }

            keepScreenAwake = savedInstanceState.getBoolean(this.getResources().getString(
                    ResourceKeys.key_keep_screen_awake), false);
            if(keepScreenAwake) {
                setKeepScreenAwake(true);
            }

            turnScreenOn = savedInstanceState.getBoolean(this.getResources().getString(
                    ResourceKeys.key_turn_screen_on), false);
            if(turnScreenOn) {
                setTurnScreenOn(true);
            }

            highScreenBrightness = savedInstanceState.getBoolean(this.getResources().getString(
                    ResourceKeys.key_high_screen_brightness), false);
            if(highScreenBrightness) {
                highScreenBrightness = true;

                Window window = this.getWindow();
                if(window != null) {
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.screenBrightness = 1f;
                    window.setAttributes(layoutParams);
                }
            }

            showWhenLocked = savedInstanceState.getBoolean(this.getResources().getString(
                    ResourceKeys.key_show_when_locked), false);
            if(showWhenLocked) {
                setShowWhenLocked(true);
            }

            redirectUrlSuffix = savedInstanceState.getString(this.getResources().getString(
                    ResourceKeys.key_redirect_url_suffix));

            redirectUrlSuffix = savedInstanceState.getString(this.getResources().getString(
                    ResourceKeys.key_redirect_url_suffix));
        }

        final Window window = this.getWindow();

        if(window != null) {
            // setStatusBarColor takes effect only while the window draws system bar backgrounds
            // and FLAG_TRANSLUCENT_STATUS is unset, so both flags are adjusted before the color is
            // set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // The subclass supplies the color through getThemeColorIndex, and it is darkened
            // before use as the status bar color.
            window.setStatusBarColor(TextUtil.darkenColor(getThemeColorIndex()));
        }
        resetIdleTimer();

        // These four registrations are matched by the four removeListener calls in onDestroy. A
        // subclass that skips super.onDestroy would stay registered.
        MessageBus.getInstance().addListener(this, ThemeUpdateMessage.getType());
        MessageBus.getInstance().addListener(this, AccountStatusMessage.getType());
        MessageBus.getInstance().addListener(this, ConnectionMessage.getType());
        MessageBus.getInstance().addListener(this, ExceptionMessage.getType());

        // Passes true to force a restrictions check on every creation. onResume passes false, so
        // there the check runs only after OrderedBroadcastReceiver.received is set.
        checkAppRestrictions(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        logger.log(getClass().getSimpleName() + ".onResume()");

        // Set before the checks below so isAnyActivityResumed already counts this screen while
        // they run.
        resumed = true;

        // A service bound during an earlier start is still referenced. The hook is repeated so
        // subclasses can refresh on each resume, not only on the first bind.
        if(chatService != null){
            onChatServiceBound();
        }

        checkAppRestrictions(false);

        Window window = this.getWindow();
        if (window != null) {
            // FLAG_SECURE keeps the window out of screenshots and recent-app previews. It is added
            // when either the secure-windows or the PIN preference is on, and cleared otherwise,
            // so turning both off takes effect on the next resume.
            if (prefs.getBooleanSetting(".secure_windows", false)
                    || prefs.getBooleanSetting(".use_pin", false)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }

        checkPinLock(true);

        // Every screen except RootActivity and login-type screens calls
        // ChatService.scheduleConnectionStop on resume.
        if(!(this instanceof RootActivity)) {
            if(!isAuthScreen()) {
                ChatService.scheduleConnectionStop(this);
            }
        }

        // Warn about root risks until they are accepted
        if (isAuthScreen() || this instanceof MainActivity) {
            // The warning repeats on each resume of a login-type screen or MainActivity until
            // ".accepted_root_risks" is stored. The two DialogClickListener2 instances differ only
            // in their mode argument, 0 and 1.
            if(MediaUtils.rooted) {
                if (!prefs.getBooleanSetting(".accepted_root_risks", false)) {
                    final DialogClickListener2 positiveListener = new DialogClickListener2(BaseActivity.this, 0);

                    final DialogClickListener2 negativeListener = new DialogClickListener2(BaseActivity.this, 1);

                    DateFormatter.showThreeButtonDialog(BaseActivity.this,
                            StringResourceIds.hash_777058851184dd7475617b38e9f3a9cf,
                            StringResourceIds.hash_31cfc5b3470b06c0207a99a315679a47,
                            StringResourceIds.hash_f1e47848c97b991e3367b7d288c123bd,
                            positiveListener,
                            StringResourceIds.hash_6695d2778ff254ca94703b49929d70bc,
                            negativeListener);
                }
            }
        }

        resetIdleTimer();
    }

    @Override
    public void onPause() {
        super.onPause();

        logger.log(getClass().getSimpleName() + ".onPause()");

        resumed = false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // These keys match the ones read in onCreate. A rename on one side silently loses the
        // state after recreation.
        savedInstanceState.putBoolean(this.getResources().getString(ResourceKeys.key_fullscreen), fullscreen);
        savedInstanceState.putBoolean(this.getResources().getString(ResourceKeys.key_keep_screen_awake), keepScreenAwake);
        savedInstanceState.putBoolean(this.getResources().getString(ResourceKeys.key_turn_screen_on), turnScreenOn);
        savedInstanceState.putBoolean(this.getResources().getString(ResourceKeys.key_high_screen_brightness), highScreenBrightness);
        savedInstanceState.putBoolean(this.getResources().getString(ResourceKeys.key_show_when_locked), showWhenLocked);

        // An empty or null suffix is not written. onCreate then reads null for it.
        if(!(redirectUrlSuffix == null) && !redirectUrlSuffix.isEmpty()) {
            savedInstanceState.putString(this.getResources().getString(
                    ResourceKeys.key_redirect_url_suffix), redirectUrlSuffix);
        }
    }

    /**
     * Final, so every screen gets the same start and bind sequence.
     */
    @Override
    public final void onStart() {
        super.onStart();

        logger.log(getClass().getSimpleName() + ".onStart()");

        if(!ChatService.serviceRunning) {
            try {
                Intent intent = new Intent(this, ChatService.class);
                startService(intent);
            } catch(IllegalStateException ignored) {}
        }

        Intent intent = new Intent(this,
                ChatService.class);
        // Flags of 0 omit BIND_AUTO_CREATE, so the bind only connects to a service that already
        // exists. That is why the service is started just above.
        bindService(intent, chatServiceConnection, 0);
    }

    @Override
    public void onStop() {
        super.onStop();

        logger.log(getClass().getSimpleName() + ".onStop() isFinishing: " + isFinishing());

        resumed = false;

        if(serviceBound) {
            unbindService(chatServiceConnection);
            serviceBound = false;
        }
    }

    /**
     * The decor view goes to MediaUtils.recycleView before super.onDestroy tears the window down.
     */
    @Override
    public void onDestroy() {
        Window window = this.getWindow();
        MediaUtils.recycleView(window == null ? null : window.getDecorView());

        super.onDestroy();

        logger.log(getClass().getSimpleName() + ".onDestroy() isFinishing: " + isFinishing());

        resumed = false;

        if(serviceBound) {
            unbindService(chatServiceConnection);
            serviceBound = false;
        }

        // Only a finishing activity leaves the list. When it is destroyed for recreation instead,
        // its entry stays until the weak reference clears and a later scan prunes it.
        if (isFinishing()) {
            if(activeActivities != null) {
                // Reached when the list was already emptied elsewhere. The background event is
                // posted without any pruning.
                if(activeActivities.isEmpty()) {
                    MessageBus.getInstance().post(new ConnectionMessage(
                            ConnectionMessage.EventType.APP_TO_BACKGROUND));
                    app.emoji.CrashReporter.instance.log("App to background");
                }
                else {
                    List activeList = new ArrayList();
                    Iterator it = activeActivities.iterator();

                    // Removes both this instance and any cleared references. For example, the list
                    // [this, cleared] loses both, ends empty, and APP_TO_BACKGROUND is posted.
                    for (WeakReference weakActivity; it.hasNext(); ) {
                        weakActivity = (WeakReference) it.next();

                        BaseActivity activity = (BaseActivity) weakActivity.get();

                        if (activity != null) {
                            if (activity == this) {
                                activeList.add(weakActivity);
                            }
                        } else {
                            activeList.add(weakActivity);
                        }
                    }

                    if (!activeList.isEmpty()) {
                        int diff = activeList.size();
                        activeActivities.removeAll(activeList);
                    }

                    if (activeActivities.isEmpty()) {
                        MessageBus.getInstance().post(new ConnectionMessage(
                                ConnectionMessage.EventType.APP_TO_BACKGROUND));
                        app.emoji.CrashReporter.instance.log("App to background");
                    }
                }
            }
        }

        // dismiss all open dialogs
        if(!(this instanceof RootActivity)) {
            // Every screen except RootActivity dismisses whatever entries in
            // DateFormatter.pendingDialogs are still showing. Dialogs already hidden are left
            // alone.
            ArrayList dialogs = DateFormatter.pendingDialogs;
            if (dialogs != null && !dialogs.isEmpty()) {
                for (Dialog d : (ArrayList<Dialog>) dialogs) {
                    if(d.isShowing()) {
                        d.dismiss();
                    }
                }
            }
        }

        MessageBus.getInstance().removeListener(this, ThemeUpdateMessage.getType());
        MessageBus.getInstance().removeListener(this, AccountStatusMessage.getType());
        MessageBus.getInstance().removeListener(this, ConnectionMessage.getType());
        MessageBus.getInstance().removeListener(this, ExceptionMessage.getType());
        // Called after this instance's four removals so that MessageBus.removeAllStaleListeners
        // also runs on every destroy.
        MessageBus.getInstance().removeAllStaleListeners();
    }

    /**
     * Empty hook for subclasses. onResume calls it whenever chatService is non-null.
     */
    public void onChatServiceBound(){
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        logger.log(this.getClass().getSimpleName() + ".onActivityResult()" + " RESULT_OK: " +
                (resultCode == Activity.RESULT_OK));

        switch(requestCode) {
            // Request code 17 is the one startPinActivity sends. A successful result counts as
            // fresh authentication.
            case 17: {
                if(resultCode == RESULT_OK) {
                    PinActivity.lastAuthTime = System.currentTimeMillis();
                }
                break;
            }

            // Request code 26 is used by forwardMessage and by the attachment forward action. A
            // returned chat id other than -1 opens MainActivity on that chat.
            case 26: {
                if(resultCode == RESULT_OK && data != null) {
                    long chatId = data.getLongExtra(this.getResources().getString(
                            ResourceKeys.key_chat_id), -1);
                    if(chatId != -1) {
                        Intent intent = new Intent(this, MainActivity.class);
                        Bundle extras = new Bundle();
                        extras.putLong(this.getResources().getString(ResourceKeys.key_chat_id),
                                chatId);
                        intent.putExtras(extras);
                        this.startActivity(intent);
                    }
                }
                break;
            }

            default: {
                // For request code 29, a successful result with data starts
                // ActivityMaintenanceTask mode 4 on a new thread instead of the UI thread.
                if (requestCode == 29) {
                    if (resultCode == RESULT_OK && data != null) {
                        new Thread(new ActivityMaintenanceTask(this, 4)).start();
                    }
                }
                break;
            }
        }
    }

    /**
     * The request code is the ordinal of a PermissionRequestType. Codes out of range, negative ones
     * included, raise IndexOutOfBoundsException and go to super instead.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequestType request = null;
        try {
            request = PermissionRequestType.values()[requestCode];
        } catch (IndexOutOfBoundsException ignored) {}

        if (request != null) {
            // Pairs each permission with its grant result by index and skips permissions that have
            // no matching result. A value of 0 is PackageManager.PERMISSION_GRANTED, so the
            // boolean passed on means granted.
            for (int index = 0; index < permissions.length; index++) {
                if (index < grantResults.length) {
                    DateFormatter.onPermissionResult(this, permissions[index], request,
                            grantResults[index] == 0);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Non-sticky immersive mode drops its flags once the user reveals the bars. Regaining
        // focus while fullscreen is requested sets them again.
        if(hasFocus && fullscreen) {
            setFullscreen(true);
        }
    }

    @Override
    public void onUserInteraction() {
        // Each touch or key event restarts the idle delay through resetIdleTimer.
        super.onUserInteraction();

        resetIdleTimer();
    }

    /**
     * Subclasses supply the color that onCreate darkens for the status bar.
     */
    public abstract int getThemeColorIndex();

    /**
     * Every item is added with the pressed view's id as item id and an entity id cast to int as
     * order. onContextItemSelected ignores both and matches on titles, so the two methods must use
     * identical string resources. The pressed view is kept in the static ColorUtils.contextView
     * for the selection handler.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu,
                                    View originalView, ContextMenu.ContextMenuInfo contextMenuInfo) {
        if (originalView == null) {
            return;
        }

        ColorUtils.contextView = originalView;

        if (originalView instanceof ChatListItem) {
            ChatListItem item = (ChatListItem) originalView;
            ColorUtils.addChatMenuItems(contextMenu, this, item.getId(), item.getChat());
        } else if (originalView instanceof ChatMessageView) {
            ChatMessageView item = (ChatMessageView) originalView;
            ColorUtils.addMessageMenuItems(contextMenu, this, item.getId(), item.getMessageData());
        } else if (originalView instanceof AttachmentBubble) {

            AttachmentBubble item = (AttachmentBubble) originalView;
            long id = item.getId();

            Attachment attachment = item.getAttachment();
            // A missing or rejected attachment gets no items at all. The menu then stays empty.
            if (attachment == null || attachment.isRejected()) {
                return;
            }

            // A failed account lookup leaves account null. The attachment menu is still built,
            // just without the item that needs account.getCanShare().
            Account account = null;
            try {
                account = attachment.getAccount();
            } catch (AccountException e) {
                // Empty
            }

            // Without a local path, the only path-dependent item is the one onContextItemSelected
            // answers with downloadAttachment(false). With a path, the open item uses a different
            // title in ViewMediaActivity than elsewhere; both titles lead to the same open logic.
            if (attachment.getPath() == null || attachment.getPath().isEmpty()) {
               contextMenu.add(Menu.NONE, (int) id, (int) attachment.getId(),
                       this.getResources().getString(
                       StringResourceIds.hash_f27503eea62ebe0b311597c02f14ce78));
            }
            else {
                if (this instanceof ViewMediaActivity) {
                    contextMenu.add(Menu.NONE, (int) id, (int) attachment.getId(),
                            this.getResources().getString(
                            StringResourceIds.hash_d1a5f9e801e854a4c4da9a534973e6d7));
                } else {
                    contextMenu.add(Menu.NONE, (int) id, (int) attachment.getId(),
                            this.getResources().getString(
                            StringResourceIds.hash_48158014dea43f86e9f5a393383c2f74));
                }

                if (account != null && account.getCanShare()) {
                    contextMenu.add(Menu.NONE, (int) id, (int) attachment.getId(),
                            this.getResources().getString(
                            StringResourceIds.hash_3e9b2fddcb1fac192378b683b6e87f59));
                }
            }

            // The forward item needs a positive attachment id. Worked example: in
            // ViewMediaActivity an attachment with empty path and id 5 gets exactly two items, the
            // download item and the forward item.
            if(attachment.getId() > 0) {
                contextMenu.add(Menu.NONE, (int) id, (int) attachment.getId(),
                        this.getResources().getString(
                        StringResourceIds.hash_5a9a0993c0d63da7c638a069e2498fea));
            }

            if(attachment.getPath() != null && !attachment.getPath().isEmpty()) {
                contextMenu.add(Menu.NONE, (int) id, (int) attachment.getId(),
                        this.getResources().getString(
                        StringResourceIds.hash_1900c6f19b58f6ef0d06a29c5a06e3ab));
            }
        } else if (originalView instanceof SearchResultView) {
            SearchResultView item = (SearchResultView) originalView;

            Object data = item.getData();

            if (data instanceof Chat) {
                Chat chat = (Chat) data;

                ColorUtils.addChatMenuItems(contextMenu, this, item.getId(), chat);
            } else if (data instanceof MessageData) {
                MessageData messageData = (MessageData) data;

                if (messageData.getType() != MessageType.STANDARD) {
                    messageData.getType();
                }

                ColorUtils.addMessageMenuItems(contextMenu, this, item.getId(), messageData);
            }
        } else if (originalView instanceof UserThumbnail) {
            UserThumbnail item = (UserThumbnail) originalView;
            UserInfo userInfo = item.getUserInfo();
            Chat chat = item.getChat();

            Account account = null;
            try {
                account = chat == null? null : chat.getAccount();
            } catch (AccountException e) {
                // Empty
            }

            int id = item.getId();
            // A thumbnail without user info gets no items. The account lookups above have already
            // run by then.
            if(userInfo == null) {
                return;
            }

            UserInfo ownUserInfo = null;
            try {
                ownUserInfo = account == null? null : account.getUser();
            } catch (AccountException e) {
                // Empty
            }

            // type is the viewer's own role in the chat and userType the pressed user's role. Both
            // stay null outside a chat or when no ChatMember row exists, and then only the profile
            // item is shown.
            ChatMemberType type = null;
            ChatMemberType userType = null;
            if(chat != null) {
                ChatMember ownMember = ownUserInfo == null ? null :
                        DatabaseManager.getInstance().getChatMember(chat.getId(), ownUserInfo.getId());
                type = ownMember == null ? null : ownMember.getChatMemberType();

                ChatMember member = DatabaseManager.getInstance().getChatMember(chat.getId(), userInfo.getId());
                userType = member == null ? null : member.getChatMemberType();
            }

            contextMenu.add(Menu.NONE, id, (int) userInfo.getId(),
                        this.getResources().getString(
                        StringResourceIds.hash_9f2413f7651674d635fa06766594d2e7));

            // Once canManageMember allows it, a non-PRIVATE user who is neither owner nor admin
            // gets the item answered with ChatActionTask flag true. An admin gets the flag-false
            // item instead. Every non-owner also gets the item that opens a
            // UserActionClickListener confirmation. For example, a manageable ADMIN gets the
            // flag-false item plus the confirmation item.
            if(type != null && userType != null) {
                boolean allowUserAction = ColorUtils.canManageMember(account, chat, userInfo, type);
                boolean allowAdmin = allowUserAction && userInfo.getType() != UserType.PRIVATE &&
                        userType != ChatMemberType.OWNER && userType != ChatMemberType.ADMIN;
                if (allowAdmin) {
                    contextMenu.add(Menu.NONE, id, (int) userInfo.getId(),
                            this.getResources().getString(
                            StringResourceIds.hash_f5aa1133aa4c8cdfcc64aabb7dda5139));
                } else {
                    boolean allowNotAdmin = allowUserAction && userType == ChatMemberType.ADMIN;
                    if (allowNotAdmin) {
                        contextMenu.add(Menu.NONE, id, (int) userInfo.getId(),
                                this.getResources().getString(
                                StringResourceIds.hash_321f1f5e5ca68bab2e91a81ddbacbf99));
                    }
                }

                boolean allowRemove = allowUserAction && userType != ChatMemberType.OWNER;
                if (allowRemove) {
                    contextMenu.add(Menu.NONE, id, (int) userInfo.getId(),
                            this.getResources().getString(
                            StringResourceIds.hash_1063e38cb53d94d386f21227fcd84717));
                }
            }
        }
    }

    /**
     * Returns false when no context view was recorded. Otherwise it clears the view and returns
     * true, even when no title matched.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        View originalView = ColorUtils.contextView;
        if(originalView == null) {
            return false;
        }

        if(originalView instanceof ChatMessageView){
            ChatMessageView messageBubble = (ChatMessageView) originalView;
            MessageData messageData = messageBubble.getMessageData();

            // Dispatch compares the title with the same resource strings onCreateContextMenu used.
            // The last branch of each group matches by substring, so any title containing either
            // string opens details in mode 3.
            if (item.getTitle().equals(this.getResources().getString(
                    StringResourceIds.hash_e3172b3344a006cdc2ce58c860c743e3))) {
                // Copy message body to clipboard
                Chat chat = null;
                // Failed chat or account lookups leave null, and copyText then receives a null
                // account instead of the flow being aborted.
                try {
                    chat = messageData.getChat();
                } catch (AccountException e) {
                    // Empty
                }
                Account account = null;
                try {
                    account = chat == null ? null : chat.getAccount();
                } catch (AccountException e) {
                    // Empty
                }
                ColorUtils.copyText(this, messageData.getMessage(), account);
            } else if (item.getTitle().equals(this.getResources().getString(
                    StringResourceIds.hash_50b54ddf4910dd66352d8ce73ca99cc7))) {
                openMessageDetails(messageData, 2);
            } else if (item.getTitle().equals(this.getResources().getString(
                    StringResourceIds.hash_dcb8e1b17ec9001dcf2031f9db4189b0))) {
                openMessageDetails(messageData, 1);
            } else if (item.getTitle().equals(this.getResources().getString(
                    StringResourceIds.hash_f0a56e00294cd939b5428eaa856da231))) {
                DateFormatter.handleMessageAction(this, messageData);
            } else if (item.getTitle().equals(this.getResources().getString(
                    StringResourceIds.hash_3e9b2fddcb1fac192378b683b6e87f59))) {
                shareMessage(messageData);
            } else if (item.getTitle().equals(this.getResources().getString(
                    StringResourceIds.hash_5a9a0993c0d63da7c638a069e2498fea))) {
                forwardMessage(messageData);
            } else if (item.getTitle().equals(this.getResources().getString(
                    StringResourceIds.hash_e317a97798762988f978986fdaab441e))) {
                ColorUtils.showMessageInfo(this, messageData);
            } else if (item.getTitle().toString().contains(this.getResources().getString(
                    StringResourceIds.hash_6063684c4ecd8e5c803414da4dad3dc5)) ||
                    item.getTitle().toString().contains(this.getResources().getString(
                            StringResourceIds.hash_09fba1602f8adae9800b4412114a3283))){
                openMessageDetails(messageData, 3);
            }
        } else if(originalView instanceof DateMarkerView) {
            DateMarkerView addonBubble = (DateMarkerView) originalView;
            MessageData messageData = addonBubble.getMessageData();

            String markerText = addonBubble.getMarkerText();

            // A date marker without message data consumes nothing and returns false. The stored
            // view is not cleared on this path.
            if(messageData == null){
                return false;
            }
            if (item.getTitle().equals(this.getResources().getString(
                    StringResourceIds.hash_e3172b3344a006cdc2ce58c860c743e3))) {
                // Copy marker text to clipboard
                Chat chat = null;
                try {
                    chat = messageData.getChat();
                } catch (AccountException e) {
                    // Empty
                }
                Account account = null;
                try {
                    account = chat == null ? null : chat.getAccount();
                } catch (AccountException e) {
                    // Empty
                }
                ColorUtils.copyText(this, markerText, account);
            } else if (item.getTitle().equals(this.getResources().getString(
                    StringResourceIds.hash_3e9b2fddcb1fac192378b683b6e87f59))) {
                // Sharing marker text uses the controller's current account for mention
                // replacement, not the account of the message's chat as the copy branch does.
                Account account = libraryController.getCurrentAccount();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, TextUtil.replaceMentions(this, markerText, account, null));
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, this.getResources().getString(
                        StringResourceIds.hash_3e9b2fddcb1fac192378b683b6e87f59)));
            } else if (item.getTitle().equals(this.getResources().getString(
                    StringResourceIds.hash_e317a97798762988f978986fdaab441e))) {
                ColorUtils.showMessageInfo(this, messageData);
            } else if (item.getTitle().toString().contains(this.getResources().getString(
                    StringResourceIds.hash_6063684c4ecd8e5c803414da4dad3dc5)) ||
                    item.getTitle().toString().contains(this.getResources().getString(
                            StringResourceIds.hash_09fba1602f8adae9800b4412114a3283))){
                openMessageDetails(messageData, 3);
            }
        } else if (originalView instanceof AttachmentBubble) {
            AttachmentBubble attachmentBubble = (AttachmentBubble) originalView;
            Attachment attachment = attachmentBubble.getAttachment();

            if (item.getTitle().equals(this.getResources().getString(
                    StringResourceIds.hash_48158014dea43f86e9f5a393383c2f74))
                    || item.getTitle().equals(this.getResources().getString(
                    StringResourceIds.hash_d1a5f9e801e854a4c4da9a534973e6d7))) {
                // Worked cases: a null or empty path triggers downloadAttachment(true); a missing
                // file whose path ends with the encryption suffix looks for a decrypted copy and
                // decrypts only if none exists; a missing file without that suffix is downloaded;
                // an existing file opens directly.
                if (attachment != null) {
                    String path = attachment.getPath();
                    if (path == null) {
                        attachmentBubble.downloadAttachment(true);
                    } else if(path.isEmpty()) {
                        attachmentBubble.downloadAttachment(true);
                    } else if (!new File(path).exists()) {
                        AttachmentController.initStatics(this);
                        if (path.endsWith(AttachmentController.encryptionSuffix)) {
                            String decrypted = AttachmentController.findExistingFile(this, attachment);

                            if(decrypted.isEmpty()) {
                                attachmentBubble.decryptAttachment(true);
                            } else {
                                // Decrypted file to be opened
                                openAttachment(attachment);
                            }
                        } else {
                            attachmentBubble.downloadAttachment(true);
                        }
                    }
                    else {
                        openAttachment(attachment);
                    }
                }
                else{
                    DialogUtils.showToast(this, StringResourceIds.hash_3a8ae818b911ff4d56b8431c1e655d1d);
                }
            } else if (item.getTitle().equals(this.getResources().getString(
                    StringResourceIds.hash_f27503eea62ebe0b311597c02f14ce78))) {
                attachmentBubble.downloadAttachment(false);
            } else if (item.getTitle().equals(this.getResources().getString(
                    StringResourceIds.hash_1900c6f19b58f6ef0d06a29c5a06e3ab))) {
                com.rensator.android.library.ApiClient controller =
                        com.rensator.android.library.ApiClient.getInstance(attachmentBubble.context);
                // Exports the bubble's own attachment field. The success or failure message is
                // chosen by the boolean result, and the name of the locally read attachment is
                // appended when it is non-null.
                if(controller.exportAttachment(attachmentBubble.attachment, true)) {
                    DialogUtils.showMessage(this,
                            this.getResources().getString(
                                    StringResourceIds.hash_bcbdf134fc9b6fbb6728bac7b1756618) +
                                    (attachment == null? "" : " " + attachment.getName()),
                            false, false);
                }
                else {
                    DialogUtils.showMessage(this,
                            this.getResources().getString(
                            StringResourceIds.hash_54499cf5227efd592296296b8708be42) +
                                    (attachment == null? "" : " " + attachment.getName()),
                            false, false);
                }
            } else if (item.getTitle().equals(this.getResources().getString(
                    StringResourceIds.hash_5a9a0993c0d63da7c638a069e2498fea))) {
                if(attachment != null) {
                    Intent intent = new Intent(this, ForwardActivity.class);
                    intent.putExtra(this.getResources().getString(
                            ResourceKeys.key_attachment_id), attachment.getId());
                    // Request code 26 sends the chosen chat id back to onActivityResult, which
                    // opens it in MainActivity.
                    this.startActivityForResult(intent, 26);
                }
            } else if (item.getTitle().equals(this.getResources().getString(
                    StringResourceIds.hash_3e9b2fddcb1fac192378b683b6e87f59))) {
                Uri attachmentUri = ColorUtils.getAttachmentUri(this, attachment);

                // No content URI means no share intent, only a toast.
                if(attachmentUri == null) {
                    DialogUtils.showToast(this, StringResourceIds.hash_b5830472fac1299a7a7296bce342a4dd);
                }
                else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
                    intent.setType(attachment.getMime());
                    startActivity(Intent.createChooser(intent, this.getResources().getString(
                            StringResourceIds.hash_3e9b2fddcb1fac192378b683b6e87f59)));
                }
            }
        } else if (originalView instanceof UserThumbnail) {
            UserThumbnail userThumbnail = (UserThumbnail) originalView;
            UserInfo userInfo = userThumbnail.getUserInfo();

            Chat chat = userThumbnail.getChat();

            Account account = null;
            try {
                account = chat == null ? null : chat.getAccount();
            } catch (AccountException e) {
                // Empty
            }

            UserInfo userOfAccount = null;
            try {
                userOfAccount = account == null ? null : account.getUser();
            } catch (AccountException e) {
                // Empty
            }

            // The roles are recomputed at selection time with the same rules as when the menu was
            // built. An action runs only if its conditions still hold now, while the profile item
            // works without any membership.
            ChatMemberType accountUserType = null;
            ChatMemberType selectedUserType = null;

            if (chat != null) {
                ChatMember member = userOfAccount == null ? null :
                        DatabaseManager.getInstance().getChatMember(chat.getId(), userOfAccount.getId());
                if (member != null) {
                    accountUserType = member.getChatMemberType();
                }

                member = DatabaseManager.getInstance().getChatMember(chat.getId(), userInfo.getId());
                if (member != null) {
                    selectedUserType = member.getChatMemberType();
                }
            }

            if (item.getTitle().equals(this.getResources().getString(
                    StringResourceIds.hash_9f2413f7651674d635fa06766594d2e7))) {
                openProfile(chat, userInfo);
            }
            else if(accountUserType != null && selectedUserType != null) {
                boolean allowUserAction = ColorUtils.canManageMember(account, chat, userInfo, accountUserType);
                if (item.getTitle().equals(this.getResources().getString(
                        StringResourceIds.hash_f5aa1133aa4c8cdfcc64aabb7dda5139)) &&
                        (allowUserAction && (userInfo.getType() != UserType.PRIVATE &&
                                selectedUserType != ChatMemberType.OWNER &&
                                selectedUserType != ChatMemberType.ADMIN))) {
                    // Member changes run as ChatActionTask on a new thread; the boolean picks
                    // between the two management actions offered in the menu.
                    new Thread(new app.emoji.ChatActionTask(this, chat, userInfo, true)).start();
                } else if (item.getTitle().equals(this.getResources().getString(
                        StringResourceIds.hash_321f1f5e5ca68bab2e91a81ddbacbf99)) &&
                        (allowUserAction && (selectedUserType == ChatMemberType.ADMIN))) {
                    new Thread(new app.emoji.ChatActionTask(this, chat, userInfo, false)).start();
                } else if (item.getTitle().equals(this.getResources().getString(
                        StringResourceIds.hash_1063e38cb53d94d386f21227fcd84717)) &&
                        (allowUserAction && selectedUserType != ChatMemberType.OWNER)) {
                    app.attachments.UserActionClickListener dialogClickListener = new app.attachments.UserActionClickListener(
                            this, chat, userInfo);
                    DateFormatter.showOptionDialog(this, StringResourceIds.hash_2c3353d0a4fceb4ba43ab857227d6364,
                            StringResourceIds.hash_0809740c3dae22fd94fb5a4ce192d088,
                            dialogClickListener,
                            StringResourceIds.hash_0238864729430361a6877dd0edfb2df2, null);
                }
            }
        } else if (originalView instanceof SearchResultView) {
            SearchResultView dataItem = (SearchResultView) originalView;

            Object data = dataItem.getData();

            if (data instanceof Chat) {
                Chat chat = (Chat) data;
                // The three direct actions run app.attachments.ChatActionTask modes 0, 1 and 2 on
                // new threads, and two different titles both map to mode 2. The remaining three
                // first ask for confirmation through ChatDialogClickListener with modes 2, 0 and
                // 1.
                if (item.getTitle().equals(this.getResources().getString(
                        StringResourceIds.hash_cf9cc1bd9ce637806b20d2c6ee483756))) {
                    new Thread(new app.attachments.ChatActionTask(0, chat, this)).start();
                } else if (item.getTitle().equals(this.getResources().getString(
                        StringResourceIds.hash_8461171c27ff382645156023049ffa41))) {
                    new Thread(new app.attachments.ChatActionTask(1, chat, this)).start();
                } else if (item.getTitle().equals(this.getResources().getString(
                        StringResourceIds.hash_cb019ddc97c9df508c2162e66426ea2b))
                        || item.getTitle().equals(this.getResources().getString(
                        StringResourceIds.hash_ef3cb36f5d22a37dc3469d3e7b821aee))) {
                    new Thread(new app.attachments.ChatActionTask(2, chat, this)).start();
                } else if (item.getTitle().equals(this.getResources().getString(
                        AppConfig.getInstance().chatActionTitle))) {
                    ChatDialogClickListener dialogClickListener =
                            new ChatDialogClickListener(2, chat, this);
                    DateFormatter.showOptionDialog(this, AppConfig.getInstance().chatActionMessage,
                            StringResourceIds.hash_0809740c3dae22fd94fb5a4ce192d088,
                            dialogClickListener,
                            StringResourceIds.hash_0238864729430361a6877dd0edfb2df2, null);
                } else if (item.getTitle().equals(this.getResources().getString(
                        StringResourceIds.hash_b354ff8d8051613669b290b5505edafc))) {
                    ChatDialogClickListener dialogClickListener =
                            new ChatDialogClickListener(0, chat, this);
                    DateFormatter.showOptionDialog(this, StringResourceIds.hash_23168a1f67fa98fce01fc34cc2303c17,
                            StringResourceIds.hash_0809740c3dae22fd94fb5a4ce192d088,
                            dialogClickListener,
                            StringResourceIds.hash_0238864729430361a6877dd0edfb2df2, null);
                } else if (item.getTitle().equals(this.getResources().getString(
                        StringResourceIds.hash_082395629c205fe203172db7de8af935))) {
                    ChatDialogClickListener dialogClickListener =
                            new ChatDialogClickListener(1, chat, this);
                    DateFormatter.showOptionDialog(this, StringResourceIds.hash_cc3a02f954a47c4a1a4978e09220cd7f,
                            StringResourceIds.hash_0809740c3dae22fd94fb5a4ce192d088,
                            dialogClickListener,
                            StringResourceIds.hash_0238864729430361a6877dd0edfb2df2, null);
                }
            } else if (data instanceof MessageData) {

                MessageData messageData = (MessageData) data;

                if (item.getTitle().equals(this.getResources().getString(
                        StringResourceIds.hash_e3172b3344a006cdc2ce58c860c743e3))) {
                    // Copy message body to clipboard

                    Chat chat = null;
                    try {
                        chat = messageData.getChat();
                    } catch (AccountException e) {
                        // Empty
                    }
                    Account account = null;
                    try {
                        account = chat == null ? null : chat.getAccount();
                    } catch (AccountException e) {
                        // Empty
                    }
                    ColorUtils.copyText(this, messageData.getMessage(), account);
                } else if (item.getTitle().equals(this.getResources().getString(
                        StringResourceIds.hash_dcb8e1b17ec9001dcf2031f9db4189b0))) {
                    openMessageDetails(messageData, 1);
                } else if (item.getTitle().equals(this.getResources().getString(
                        StringResourceIds.hash_f0a56e00294cd939b5428eaa856da231))) {
                    DateFormatter.handleMessageAction(this, messageData);
                } else if (item.getTitle().equals(this.getResources().getString(
                        StringResourceIds.hash_3e9b2fddcb1fac192378b683b6e87f59))) {
                    shareMessage(messageData);
                } else if (item.getTitle().equals(this.getResources().getString(
                        StringResourceIds.hash_5a9a0993c0d63da7c638a069e2498fea))) {
                    forwardMessage(messageData);
                } else if (item.getTitle().equals(this.getResources().getString(
                        StringResourceIds.hash_e317a97798762988f978986fdaab441e))) {
                    ColorUtils.showMessageInfo(this, messageData);
                } else if (item.getTitle().toString().contains(this.getResources().getString(
                        StringResourceIds.hash_6063684c4ecd8e5c803414da4dad3dc5)) ||
                        item.getTitle().toString().contains(this.getResources().getString(
                                StringResourceIds.hash_09fba1602f8adae9800b4412114a3283))){
                    openMessageDetails(messageData, 3);
                }
            }
        }

        // User handled
        ColorUtils.contextView = null;
        return true;
    }

    public final void shareMessage(MessageData messageData) {
        Location location = null;

        double latitude = messageData.getLatitude();
        double longitude = messageData.getLongitude();
        // Location is attached only when neither coordinate is infinite.
        if (!Double.isInfinite(latitude) &&
                !Double.isInfinite(longitude)) {
            location = new Location("LatLong");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
        }

        ArrayList<Uri> shareUris = new ArrayList<>();
        String mimeType = null;

        boolean multipleMimes = false;

        for(Attachment attachment : messageData.getAttachments()) {

            String path = attachment.getPath();
            if (path == null || path.isEmpty()) {
                continue;
            }

            if (mimeType == null) {
                mimeType = attachment.getMime();
            } else if (!mimeType.equals(attachment.getMime())) {
                // Multiple file types, send as */*
                multipleMimes = true;
            }

            Uri uri = ColorUtils.getAttachmentUri(this, attachment);
            if (uri == null) {
                continue;
            }

            shareUris.add(uri);
        }

        if (shareUris.isEmpty()) {
            mimeType = "text/plain";
        } else if (multipleMimes) {
            mimeType = "*/*";
        }

        Intent intent = new Intent();
        // More than one URI requires ACTION_SEND_MULTIPLE with an ArrayList extra. One URI uses
        // ACTION_SEND with a single EXTRA_STREAM.
        intent.setAction(shareUris.size() > 1 ?
                Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);

        String text = messageData.getMessage();
        if(location != null) {
            // The coordinates are appended as a query link after the message text, with a null
            // text treated as empty.
            text = (text == null? "" : text) + " " +
                "http://maps.google.com/?q=" + location.getLatitude() + "," + location.getLongitude();
        }

        if (text != null && !text.isEmpty()) {
            Chat chat = null;
            try {
                chat = messageData.getChat();
            } catch (AccountException e) {
                // Empty
            }
            Account account = null;
            try {
                account = chat == null ? null : chat.getAccount();
            } catch (AccountException e) {
                // Empty
            }
            // Mentions are rewritten through TextUtil.replaceMentions with the chat's account.
            // That account is null when either lookup failed.
            intent.putExtra(Intent.EXTRA_TEXT, TextUtil.replaceMentions(this, text, account, null));
        }

        if (!shareUris.isEmpty()) {
            if (shareUris.size() == 1) {
                intent.putExtra(Intent.EXTRA_STREAM, shareUris.get(0));
            } else {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
            }
        }

        intent.setType(mimeType);
        startActivity(Intent.createChooser(intent, this.getResources().getString(
                StringResourceIds.hash_3e9b2fddcb1fac192378b683b6e87f59)));
    }

    public final void forwardMessage(MessageData messageData) {
        if (messageData == null) {
            return;
        }

        Chat chat = null;
        try {
            chat = messageData.getChat();
        } catch (AccountException e) {
            // Empty
        }

        Intent intent = new Intent(this, ForwardActivity.class);

        Bundle extras = new Bundle();
        extras.putLong(this.getResources().getString(
                ResourceKeys.key_message_id), messageData.getId());

        // The source chat id is passed under key_hide_chats so ForwardActivity can leave it out.
        // Request code 26 brings the chosen chat back to onActivityResult.
        if (chat != null) {
            long[] chatIds = new long[]{chat.getId()};
            extras.putLongArray(this.getResources().getString(
                    ResourceKeys.key_hide_chats), chatIds);
        }

        intent.putExtras(extras);
        startActivityForResult(intent, 26);
    }

    public final void openAttachment(Attachment attachment) {
        // 1 = image, 2 = video, 3 = audio
        int type = TextUtil.getAttachmentType(attachment.getMime());

        Uri attachmentUri;

        // Type 3 goes to VoicePlaybackActivity by attachment id; no URI or MIME resolution is
        // needed there.
        if (type == 3) {
            Intent intent = new Intent(this, VoicePlaybackActivity.class);

            Bundle extras = new Bundle();
            extras.putLong(this.getResources().getString(
                    ResourceKeys.key_attachment_id), attachment.getId());

            intent.putExtras(extras);

            this.startActivity(intent);
        }
        else {
            String mime;

            // Images and videos use a wildcard MIME type. Other files need a real local path, a
            // decrypted copy when the attachment is encrypted, and take their MIME type from that
            // path or, failing that, from the attachment.
            if (type == 1) {
                mime = "image/*";
            } else if (type == 2) {
                mime = "video/*";
            } else {
                String path;
                if(AttachmentController.isEncrypted(this, attachment)) {
                    path = AttachmentController.findExistingFile(this, attachment);
                }
                else if(attachment.getPath() != null){
                    path = attachment.getPath();
                }
                else{
                    path = "";
                }

                if (path.isEmpty()) {
                    DialogUtils.showToast(this, StringResourceIds.hash_3a8ae818b911ff4d56b8431c1e655d1d);
                    return;
                }

                mime = MediaUtils.getMimeType(path);
                if (mime == null) {
                    mime = attachment.getMime();
                }
            }

            if (mime == null) {
                DialogUtils.showToast(this, StringResourceIds.hash_3a8ae818b911ff4d56b8431c1e655d1d);
                return;
            }

            attachmentUri =
                    ColorUtils.getAttachmentUri(this, attachment);
            if (attachmentUri == null) {
                DialogUtils.showToast(this, StringResourceIds.hash_3a8ae818b911ff4d56b8431c1e655d1d);
                return;
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(attachmentUri, mime);
            // Grants the receiving app read access to the content URI. ActivityNotFoundException,
            // raised when no installed app handles the type, becomes a toast.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                DialogUtils.showToast(this, StringResourceIds.hash_bd2be5051d7fcf3dfe7152f6ee7c63a4);
            }
        }
    }

    public final void openMessageDetails(MessageData messageData, int mode) {
        Intent intent = new Intent(this, DetailsActivity.class);
        intent.putExtra(this.getResources().getString(ResourceKeys.key_message_id), messageData.getId());
        // Callers pass 1 to 3, and the extra stores 0 to 2.
        intent.putExtra(this.getResources().getString(ResourceKeys.key_mode), mode - 1);
        startActivity(intent);
    }

    public final void openProfile(Chat chat, UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }

        Account account = null;
        try {
            account = userInfo.getAccount();
        } catch (AccountException e) {
            // Empty
        }

        // When the user's jid equals the owning account's jid, EditProfileActivity opens instead
        // of ProfileActivity.
        if (account != null && account.getJid().equals(userInfo.getJid())) {
            // Own profile
            this.startActivity(new Intent(this, EditProfileActivity.class));
            return;
        }

        if(userInfo.isDeleted()) {
            DialogUtils.showMessage(this,
                    StringResourceIds.hash_b45253fed34978aef934db634a43fb5c, true, true);
        }
        else {
            Intent intent = new Intent(this, ProfileActivity.class);
            // The user id goes under key_selected_users, and the chat id is added only when a chat
            // is known.
            intent.putExtra(this.getResources().getString(ResourceKeys.key_selected_users),
                    userInfo.getId());
            if(chat != null){
                intent.putExtra(this.getResources().getString(ResourceKeys.key_chat_id), chat.getId());
            }
            this.startActivity(intent);
        }
    }

    public final void requestInAppReview() {
        Context applicationContext = getApplicationContext();
        // Prefers the application context over the activity context.
        Context context = applicationContext == null ? this : applicationContext;

        app.messaging.ReviewHelper reviewHelper = new app.messaging.ReviewHelper(new b4.ReviewClient(context));
        b4.ReviewClient client = (b4.ReviewClient) reviewHelper.client;

        m0.PlayLogger reviewLogger = b4.ReviewClient.logger;
        reviewLogger.debug("requestInAppReview (%s)", new Object[]{client.packageName});

        z3.ServiceBinder binder = client.binder;
        tasks.RoomData task;
        // When the client has no service binder, a task is created already carrying a ReviewError.
        // The ReviewFlowCallback attached below therefore runs on both paths.
        if (binder == null) {
            reviewLogger.error("Play Store app is either not installed or not the official version");
            e4.ReviewError error = new e4.ReviewError(-1, 1);
            task = new tasks.RoomData(1);
            task.setException(error);
        } else {
            listeners.TaskSource taskSource = new listeners.TaskSource();
            binder.execute(new w3.ReviewRequestTask(client, taskSource, taskSource, 3), taskSource);
            task = taskSource.task;
        }

        task.addCompleteListener(new ReviewFlowCallback(this, reviewHelper));
    }

    public final void askForRating(boolean fromConfig) {
        Account account = AccountFeatures.getInstance(this).account;
        // Only accounts with activity are asked.
        if (account == null || !account.isHasActivity()) {
            return;
        }

        long now = System.currentTimeMillis();

        // A missing stored date reads as 0, so an account never asked passes the interval check at
        // once.
        long last = prefs.getLongSetting(0L, ".last_ask_rating_date");
        // Ask at most once every 182 days
        if (now - last < 15724800000L) {
            return;
        }

        // The timestamp is stored before anything is shown, so a failed or dismissed review still
        // waits out the full interval.
        prefs.putLongSetting(now, ".last_ask_rating_date");

        // Config-triggered requests are deferred by one second through ActivityMaintenanceTask
        // mode 1, provided onCreate has created the handler.
        if(fromConfig && handler != null){
            handler.postDelayed(new ActivityMaintenanceTask(this, 1), 1000L);
            return;
        }

        requestInAppReview();
    }

    public final void showNewsletterDialog(Account account) {
        // Returns without a dialog for accounts that cannot subscribe. The two DialogClickHandler
        // instances carry the account with modes 0 and 1.
        if(!account.isCanSubscribeNewsletter()) {
            return;
        }

        final DialogClickHandler positiveListener = new DialogClickHandler(this, account, 0);

        DialogClickHandler negativeListener = new DialogClickHandler(this, account, 1);

        DateFormatter.buildAlertDialog(this,
                getString(StringResourceIds.hash_ffb7e666a70151215b4c55c6268d7d72),
                getString(StringResourceIds.hash_717532a23eaf5c4a25271f9b6c8ecc0e),
                getString(StringResourceIds.hash_d518047b65465e371339a86c891e632b),
                positiveListener,
                getString(StringResourceIds.hash_f734eb01c9b9d0d81e39b6d9cb4981a6),
                negativeListener, true);
    }

    public final void restartApp(boolean registerServices) {
        if(isFinishing()) {
            return;
        }

        // Clearing the static flag lets showErrorAndStopService and onEvent(ExceptionMessage) act
        // on the next error.
        errorHandling = false;

        Intent currentIntent = getIntent();
        String action;
        String type;
        Bundle extras;

        if(currentIntent != null) {
            action = currentIntent.getAction();
            type = currentIntent.getType();
            extras = currentIntent.getExtras();
        } else {
            // Without an intent, action and type become empty strings, and the target is always
            // MainActivity.
            action = "";
            type = "";
            extras = null;
        }

        Intent intent;
        // A send action with both a type and extras goes to ShareActivity so the shared content is
        // kept. Everything else goes to MainActivity, with CLEAR_TOP.
        if ((Intent.ACTION_SEND.equals(action) ||
                Intent.ACTION_SEND_MULTIPLE.equals(action)) &&
                type != null && extras != null) {
            intent = new Intent(this, ShareActivity.class);
        }
        else {
            intent = new Intent(this, MainActivity.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(action);
        intent.setType(type);

        if (extras != null) {
            intent.putExtras(extras);
        }
        if(redirectUrlSuffix != null && !redirectUrlSuffix.isEmpty()) {
            intent.putExtra(this.getResources().getString(
                    ResourceKeys.key_redirect_url_suffix), redirectUrlSuffix);
        }

        if(this instanceof PinActivity){
            long chatId = ((PinActivity) this).chatId;
            if(chatId != -1){
                intent.putExtra(this.getResources().getString(
                        ResourceKeys.key_chat_id), chatId);
            }
        }

        // This activity is not finished here. onEvent(AccountStatusMessage) calls finish itself
        // right after.
        startActivity(intent);

        if(registerServices){
            app.device.LocationPushManager.getInstance(this).registerPush();

            SyncWorker.scheduleSync(this);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown, and final keeps subclasses from adding
        // one.
        return false;
    }

    @Override
    public void onEvent(final ThemeUpdateMessage message) {
        // runOnUiThread runs ActivityMaintenanceTask mode 2 at once when already on the UI thread
        // and posts it otherwise.
        runOnUiThread(new ActivityMaintenanceTask(this, 2));
    }

    public final void checkAppRestrictions(boolean forceCheck) {
        RestrictionsManager restrictionsManager =
                (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE);
        // Returns quietly when the system offers no RestrictionsManager.
        if (restrictionsManager == null) {
            return;
        }

        // The actual read happens in RunnableTask mode 8 on a new thread.
        if (forceCheck || OrderedBroadcastReceiver.received) {
            new Thread(new RunnableTask(8, this, restrictionsManager)).start();
        }
    }

    public final void showErrorAndStopService(boolean raiseSoftware, boolean init, boolean stop, errors.ErrorInfo operationException) {
        // Three guards apply in turn: login-type screens, an error already being handled by any
        // activity, and no bound service.
        if(isAuthScreen()){
            return;
        }

        if(errorHandling){
            return;
        }

        if(chatService == null){
            return;
        }

        // Set before any work so a second error arriving meanwhile is ignored. Only restartApp
        // resets it.
        errorHandling  = true;

        View decorView = null;

        app.popup.ProgressPanel progressPanel = null;

        // A progress panel over the decor view is shown only when raiseSoftware is true and a
        // window exists. Otherwise null is handed to ServiceStartRunnable.
        if (raiseSoftware) {
            Window window = this.getWindow();
            decorView = window == null ? null : window.getDecorView();
        }

        ChatService service = chatService;
        if (decorView != null) {
            progressPanel = new app.popup.ProgressPanel(this, decorView,
                    StringResourceIds.hash_e7cabf6731bf2d504ef75edf1547d340, 1);
            progressPanel.show();
        }

        if (service.notificationHelper == null) {
            service.notificationHelper = NotificationHelper.getInstance(service);
        }
        // All notifications are cleared and the badge count is set to 0 before any error
        // notification is posted.
        service.notificationHelper.cancelAllNotifications();
        service.notificationHelper.notifier.manager.cancelAll();
        service.notificationHelper.updateBadgeCount(0);

        if (operationException != null) {
            NotificationHelper helper = service.notificationHelper;
            p.h_2 builder = helper.createNotificationBuilder("error_channel_20", true);
            if (builder != null) {
                Context helperContext = helper.context;
                String title = helperContext.getResources()
                        .getString(StringResourceIds.hash_6d121fe45d7f6216dc36855b8d2f88c5);
                int code = operationException.code;
                String text;
                // Codes 1, 4, 5, 6, 7, 8 and 10 each have their own text; any other code, 2 for
                // example, uses the last string.
                if (code == 1) {
                    text = helperContext.getResources()
                            .getString(StringResourceIds.hash_231ac802a32bd93733c60b9e28167b55);
                } else if (code == 4) {
                    text = helperContext.getResources()
                            .getString(StringResourceIds.hash_b19b38489ea9e42acf687483bf17c5e0);
                } else if (code == 5) {
                    text = helperContext.getResources()
                            .getString(StringResourceIds.hash_fa856ede036ca4d512d22a0bca3e8cdd);
                } else if (code == 6) {
                    text = helperContext.getResources()
                            .getString(StringResourceIds.hash_615598a3c269bdadc12cdc8948929b6b);
                } else if (code == 7) {
                    text = helperContext.getResources()
                            .getString(StringResourceIds.hash_faade016c052f02d7dfc208cdb6c5775);
                } else if (code == 8) {
                    text = helperContext.getResources()
                            .getString(StringResourceIds.hash_1dd0d64a964d60d2c69b7a72ccf1ccb0);
                } else if (code == 10) {
                    text = helperContext.getResources()
                            .getString(StringResourceIds.hash_aa83f779b15793056016c775186fd8a0);
                } else {
                    text = helperContext.getResources()
                            .getString(StringResourceIds.hash_47e9816042a1c608d653b67c06c0434c);
                }
                builder.f(title);
                builder.e(text);
                p.g_2 style = new p.g_2(0);
                style.b = p.h_2.d(title);
                style.f = p.h_2.d(text);
                builder.j(style);
                builder.h(helper.getLogoBitmap());
                p.l_2 extender = new p.l_2();
                extender.e = helper.getWearBackground();
                extender.a(builder);
                builder.g = helper.createMainIntent();
                builder.t = colors.ColorUtils.getThemeColor(theme.ThemeColor.MAIN);
                Notification notification = builder.b();
                // A fixed id means a later error notification replaces this one instead of adding
                // another.
                helper.notificationManager.notify(2147483645, notification);
            }
        }

        // Pending reconnects are cancelled before ServiceStartRunnable takes over on a new thread
        // with the stop and init flags.
        ChatService.getRensatorClient(service).cancelReconnect();
        new Thread(new ServiceStartRunnable(service, stop, this, progressPanel, init)).start();
    }

    @Override
    public void onEvent(ExceptionMessage message) {
        Exception e = message.getException();
        // Only ErrorInfo exceptions are handled. The errorHandling check here avoids queuing
        // RunnableTask mode 0 while an error is already being handled.
        if(e instanceof errors.ErrorInfo) {
            if (!BaseActivity.errorHandling) {
                runOnUiThread(new RunnableTask(0,
                        this, (errors.ErrorInfo) e));
            }
        }
    }

    @Override
    public void onEvent(ConnectionMessage message) {
        ConnectionMessage.EventType eventType = message.getEventType();
        // CONFIG_UPDATE runs ActivityMaintenanceTask mode 3 on the UI thread. CLEARED_CACHE
        // finishes every screen except RootActivity and MainActivity.
        if(eventType == ConnectionMessage.EventType.CONFIG_UPDATE) {
            runOnUiThread(new ActivityMaintenanceTask(this, 3));
        }
        else if(eventType == ConnectionMessage.EventType.CLEARED_CACHE && !(this instanceof RootActivity) && !(this instanceof MainActivity)){
            finish();
        }
    }

    @Override
    public void onEvent(AccountStatusMessage message) {
        // Only RootActivity reacts. For NEW, UPDATED or CURRENT it restarts into MainActivity or
        // ShareActivity and finishes itself, and the isFinishing check stops a second event from
        // doing it twice.
        if(this instanceof RootActivity) {
            AccountStatusMessage.EventType eventType = message.getEventType();
            if(eventType == AccountStatusMessage.EventType.NEW || eventType == AccountStatusMessage.EventType.UPDATED || eventType == AccountStatusMessage.EventType.CURRENT) {
                if (!isFinishing()) {
                    restartApp(false);
                    finish();
                }
            }
        }
    }

    public final void showNeedToUpdateMessages(){
        String key = "showNeedToUpdateMessages";
        Locale locale = Locale.getDefault();
        String language = locale.toString();

        // Looks up the message stored for the current locale string, for example "de_DE", and
        // falls back to the "en_US" key when it is null or empty.
        String message = prefs.getStringSetting(app.emoji.AppPreferences.getVersionSettingKey(key, language),
                null);
        if(message == null || message.isEmpty()) {
            message = prefs.getStringSetting(app.emoji.AppPreferences.getVersionSettingKey(key, "en_US"), null);
        }

        if(message != null){
            // Stored text holds the two characters backslash and n, which become real line breaks;
            // "Update\\nnow" is shown on two lines.
            message = message.replace("\\n", "\n");
        }

        if(message != null && !message.isEmpty()) {
            // The message is posted as RunnableTask mode 7 a second later, and only when
            // currentDialog is absent or not showing.
            if(currentDialog == null || !currentDialog.isShowing()) {
                handler.postDelayed(new RunnableTask(7, this, message), 1000L);
            }
        }
    }

}
