package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.rensator.android.library.ApiClient;
import com.rensator.messenger.services.ChatService;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.emoji.AccountFeatures;
import app.emoji.AppPreferences;

/**
 * Drives the app's screens as a user does: the launcher start with a stored login, the screens
 * one opens from another and their results, and waiting for the background work a tap starts.
 */
final class Screens {
    private Screens() {
    }

    /**
     * Logs in at the backend replacement, having fetched its configuration as the login screen
     * does, and starts from the launcher; returns the main screen's controller.
     */
    static ActivityController<MainActivity> start(String username, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiClient.getInstance(app).syncConfig(true);
        if (!ApiClient.getInstance(app).login(username, password)) throw new AssertionError("login failed");
        // the user answered the reporting, notification and newsletter questions on an earlier start
        ApiClient client = ApiClient.getInstance(app);
        String jid = client.apiClient.getAccounts().get(0).getJid();
        client.apiClient.call(new HashMap<>(Map.of("userJid", jid, "newsletter", false)), "user", "setNewsletter");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppPreferences.getInstance(app).putBoolean(".report_asked_consent", true);
        ChatService service = Robolectric.setupService(ChatService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                service.onBind(new Intent(app, ChatService.class)));
        Robolectric.buildActivity(RootActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        idle();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        await(() -> AccountFeatures.getInstance(app).account);
        // and the start's sync is over, as a user's first tap comes after it
        await(() -> ApiClient.getInstance(app).isSyncing() ? null : true);
        return main;
    }

    /** The chat the main screen opened: on a phone a ChatActivity, shown. */
    static ChatActivity chatScreen(Activity main) {
        Intent intent = SignedInTest.started(main, ChatActivity.class);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        idle();
        return chat;
    }

    /** The screen that the last tap started, opened as Android would open it. */
    static <T extends Activity> T next(Class<T> type) {
        return nextController(type).get();
    }

    static <T extends Activity> ActivityController<T> nextController(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** The screen that a tap started from a background thread, once it is started. */
    static <T extends Activity> T started(Class<T> type) throws Exception {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        return next(type);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** The first shown view of the screen, laid out on a phone's 480 x 800, for which the check holds. */
    static <T extends View> T find(Activity activity, Class<T> type, Predicate<T> check) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return find(root, type, check);
    }

    private static <T extends View> T find(View view, Class<T> type, Predicate<T> check) {
        if (type.isInstance(view) && view.isShown() && check.test(type.cast(view))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, check);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks a button of the dialog shown last. */
    static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        dialog.getButton(button).performClick();
        idle();
    }

    /** The message of the dialog shown last (waiting for one), which is then closed. */
    static String dialogMessage() throws Exception {
        AlertDialog dialog = await(ShadowAlertDialog::getLatestAlertDialog);
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.dismiss();
        ShadowAlertDialog.reset();
        return message;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first non-null answer within 15 s, the main looper's clock moving on meanwhile. */
    static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 150; i++) {
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("timed out");
    }
}
