package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.config.AppConfig;
import com.rensator.messenger.components.CustomListView;
import app.ui.IdRes;
import app.ui.ResourceKeys;
import app.ui2.ChatListItem;
import backend.Backend;
import t1.BaseActivity;

/**
 * From Bob's profile Alice opens the group chats she shares with him (the backend's
 * getSharedThreadsWithUser) and opens one of them; for a user the store lacks the screen says so.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatsActivityTest {
    static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0);
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
    }

    @After
    public void end() {
        StartTest.closeApp();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
    }

    static String thread(ApiClient client, Account account, String subject, List<String> members) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userJid", account.getJid());
        params.put("subject", subject);
        params.put("extraMembers", members);
        return (String) client.apiClient.call(params, "chat", "createThread");
    }

    @Test
    public void sharedChatsOfAUserAreListedAndOpen() throws Exception {
        backend.addUser("alice", "secret-a", "Alice", "Smith");
        backend.addUser("bob", "secret-b", "Bob", "Jones");
        backend.addUser("carol", "secret-c", "Carol", "Diaz");
        // Alice answered the newsletter question on an earlier start: its dialog is not this test's
        backend.call("alice@localhost", "user", "setNewsletter", new HashMap<String, Object>(Map.of("newsletter", false)));
        Application app = RuntimeEnvironment.getApplication();
        ApiClient client = ApiClient.getInstance(app);
        assertTrue(client.login("alice", "secret-a"));
        BaseActivity main = (BaseActivity) StartTest.launch("chats-main");
        // the account is stored by the sync that the start runs in the background
        Account account = ForwardActivityTest.await(client::getCurrentAccount);
        thread(client, account, "team", Collections.singletonList("bob@localhost"));
        thread(client, account, "carol only", Collections.singletonList("carol@localhost"));
        thread(client, account, "lunch", java.util.Arrays.asList("bob@localhost", "carol@localhost"));
        UserInfo bob = client.fetchUserInfo("bob@localhost", account, false);

        main.openProfile(null, bob);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        profile.profileMenu.getMenu().performIdentifierAction(IdRes.profile_menu_common_group_chats, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        ChatsActivity chats = Robolectric.buildActivity(ChatsActivity.class, next).setup().get();
        List<String> subjects = ForwardActivityTest.await(() -> {
            List<String> found = new ArrayList<>();
            for (Chat chat : chats.chatsAdapter.getAllChats()) found.add(chat.getSubject());
            return found.size() == 2 ? found : null;
        });
        Collections.sort(subjects);
        assertEquals(java.util.Arrays.asList("lunch", "team"), subjects);
        StartTest.save(chats, "chats");
        CustomListView list = chats.findViewById(IdRes.chats_activity_list);
        ChatListItem row = (ChatListItem) list.getChildAt(0);
        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(row.getChat().getId(), open.getLongExtra(app.getString(ResourceKeys.key_chat_id), -1));
        assertTrue(chats.isFinishing());

        // a user the store does not hold: the screen says so over an empty list
        Intent unknown = new Intent(app, ChatsActivity.class).putExtra(app.getString(ResourceKeys.key_selected_users), 999L);
        ChatsActivity none = Robolectric.buildActivity(ChatsActivity.class, unknown).setup().get();
        ForwardActivityTest.await(() -> none.placeholder.getVisibility() == android.view.View.VISIBLE ? true : null);
        assertEquals(app.getString(com.rensator.android.library.StringResourceIds.hash_359f16e0960adee8f22f91624a78961e),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(none.chatsAdapter.getAllChats().isEmpty());
    }
}
