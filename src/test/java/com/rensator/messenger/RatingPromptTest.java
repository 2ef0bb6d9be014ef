package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.services.ChatService;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.config.AppConfig;
import app.emoji.AccountFeatures;
import app.emoji.AppPreferences;
import app.ui.ResourceKeys;
import b4.ReviewClient;
import backend.Backend;
import t1.BaseActivity;

/**
 * The rating prompt: back in a chat from a call of two minutes or more, an account that takes part
 * in chats is asked for a review through Play's in-app review, at most once in 182 days.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {
    static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0);
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
    }

    @After
    public void noReview() {
        ReviewClient.available = false;
    }

    /**
     * The user signed in, the app's sync done, and the chat with Bob open; withChat: Bob had
     * written to the user before the user's account was synced.
     */
    private static ActivityController<ChatActivity> openChat(String user, boolean withChat) throws Exception {
        String jid = backend.addUser(user, "secret-a", "Alice", "Smith");
        backend.addUser("bob", "secret-b", "Bob", "Jones");
        if (withChat) {
            backend.call("bob@localhost", "chat", "addChatMessage", new HashMap<String, Object>(Map.of("conversation", jid, "message", "hi", "referenceId", "hi-" + user)));
        }
        Application app = RuntimeEnvironment.getApplication();
        ApiClient client = ApiClient.getInstance(app);
        assertTrue(client.login(user, "secret-a"));
        Account account = client.syncAccounts().get(0);
        Chat chat = client.loadChat("bob@localhost", account, false);
        ChatService service = Robolectric.setupService(ChatService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                service.onBind(new Intent(app, ChatService.class)));
        Intent open = new Intent(app, ChatActivity.class).putExtra(app.getString(ResourceKeys.key_chat_id), chat.getId());
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, open).setup();
        for (int i = 0; i < 100 && AccountFeatures.getInstance(app).account == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    /** The user comes back from a call of two minutes or more (CallActivity.finish sets the flag); returns the review dialogs opened. */
    private static int backFromALongCall(ActivityController<ChatActivity> chat) throws Exception {
        BaseActivity.pinRequired = true;
        chat.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int dialogs = 0;
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            for (Intent started; (started = shadowOf(chat.get()).getNextStartedActivity()) != null; ) {
                if (PlayCoreDialogWrapperActivity.class.getName().equals(started.getComponent().getClassName())) {
                    dialogs++;
                    Robolectric.buildActivity(PlayCoreDialogWrapperActivity.class, started).setup();
                }
            }
        }
        return dialogs;
    }

    @Test
    public void askedOnceAndNotAgainWithinTheInterval() throws Exception {
        ReviewClient.available = true;
        ActivityController<ChatActivity> chat = openChat("alice", true);
        assertEquals(1, backFromALongCall(chat));
        assertEquals(0, backFromALongCall(chat));
    }

    @Test
    public void anAccountWithoutActivityIsNotAsked() throws Exception {
        ReviewClient.available = true;
        ActivityController<ChatActivity> chat = openChat("carol", false);
        assertEquals(0, backFromALongCall(chat));
        assertEquals(0L, AppPreferences.getInstance(chat.get()).getLongSetting(0L, ".last_ask_rating_date"));
    }

    /** Without a Play Store the request fails and nothing shows, but the ask still counts. */
    @Test
    public void noReviewAvailableShowsNothing() throws Exception {
        ActivityController<ChatActivity> chat = openChat("dave", true);
        assertEquals(0, backFromALongCall(chat));
        assertTrue(AppPreferences.getInstance(chat.get()).getLongSetting(0L, ".last_ask_rating_date") > 0L);
    }
}
