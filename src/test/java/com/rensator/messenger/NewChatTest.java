package com.rensator.messenger;

import static com.rensator.messenger.Screens.await;
import static com.rensator.messenger.Screens.click;
import static com.rensator.messenger.Screens.dialogMessage;
import static com.rensator.messenger.Screens.next;
import static com.rensator.messenger.Screens.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.xmpp.XmppConnection;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import app.ui.IdRes;
import app.ui.ResourceKeys;
import backend.Backend;
import config.InviteUser;

/**
 * Starting something new and creating a group chat, from the main screen's New button, against
 * the backend replacement and prosody: Alice (company Acme) has Bob as coworker, Carol (company
 * Beta) as contact and Dave (no company) as private contact.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewChatTest {
    static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0);
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
        String alice = backend.addUser("alice", "secret-a", "Alice", "Smith");
        backend.setCompany(alice, "acme", "Acme");
        backend.setCompany(backend.addUser("bob", "secret-b", "Bob", "Jones"), "acme", "Acme");
        String carol = backend.addUser("carol", "secret-c", "Carol", "White");
        backend.setCompany(carol, "beta", "Beta");
        backend.addContact(alice, carol);
        backend.addContact(alice, backend.addUser("dave", "secret-d", "Dave", "Brown"));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
    }

    /** The main screen's New button: a company account may start every kind of chat. */
    static NewActivity openNew(MainActivity main) {
        click(main.findViewById(IdRes.new_button));
        NewActivity newActivity = next(NewActivity.class);
        for (View row : new View[] {newActivity.coworkerLayout, newActivity.contactLayout, newActivity.privateLayout, newActivity.groupLayout}) {
            assertEquals(View.VISIBLE, row.getVisibility());
        }
        return newActivity;
    }

    static NewChatActivity openNewChat(MainActivity main) {
        click(openNew(main).groupLayout);
        return next(NewChatActivity.class);
    }

    static List<String> listed(AddParticipantsActivity add) {
        List<String> names = new ArrayList<>();
        for (Object user : add.adapter.contacts) names.add(String.valueOf(user));
        return names;
    }

    @Test
    public void groupChatIsCreatedWithThePickedCoworkerJoinedAndListed() throws Exception {
        ActivityController<MainActivity> controller = Screens.start("alice", "secret-a");
        MainActivity main = controller.get();
        NewActivity newActivity = openNew(main);
        click(newActivity.groupLayout);
        NewChatActivity newChat = next(NewChatActivity.class);
        // the toggles take the backend's default thread settings
        await(() -> newChat.loaded);
        StartTest.save(newChat, "new-chat");

        click(newChat.findViewById(IdRes.new_chat_members_add));
        AddParticipantsActivity add = next(AddParticipantsActivity.class);
        await(() -> listed(add).contains("Bob Jones"));
        click(ChatSettingsTest.row(add, "Bob Jones"));
        click(add.findViewById(IdRes.add_participants_choose_button));
        returnResult(newChat, add);
        assertEquals("[Bob Jones]", newChat.selectedUsers.toString());

        newChat.subjectField.setText("Planning");
        click(newChat.createButton);
        await(newChat::isFinishing);
        returnResult(newActivity, newChat);
        assertTrue(newActivity.isFinishing());
        controller.pause().stop();
        returnResult(main, newActivity);
        controller.start().resume();

        // the new chat opens (on a phone in its own screen), stands in the list, has Bob as member
        // and its room is joined
        Chat chat = Screens.chatScreen(main).chatView.chat;
        assertEquals("Planning", chat.getSubject());
        assertTrue(main.mainView.chatListAdapter.filteredChats.contains(chat));
        List<String> members = new ArrayList<>();
        for (Object member : ApiClient.getChatMembers(chat)) members.add(String.valueOf(member));
        assertTrue(members.toString(), members.contains("Bob Jones"));
        XmppConnection xmpp = ApiClient.getInstance(main).getXmppConnection(ApiClient.getInstance(main).getCurrentAccount(), false);
        await(() -> xmpp.rooms.containsKey(chat.getJid()));
    }

    /** Emptying the members field drops everyone picked, those invited by e-mail too. */
    @Test
    public void clearingTheMembersFieldDropsTheInvitees() throws Exception {
        NewChatActivity newChat = openNewChat(Screens.start("alice", "secret-a").get());
        click(newChat.findViewById(IdRes.new_chat_members_add));
        AddParticipantsActivity add = next(AddParticipantsActivity.class);
        Intent picked = new Intent().putExtra(newChat.getString(ResourceKeys.key_invite_users),
                new Parcelable[] {new InviteUser(1, "erin@example.com", "Erin", "Gray")});
        shadowOf(newChat).receiveResult(add.getIntent(), Activity.RESULT_OK, picked);
        assertEquals(1, newChat.selectedGroups.size());
        newChat.membersInput.setText("");
        assertTrue(newChat.selectedGroups.isEmpty());
    }

    @Test
    public void anEmptySubjectIsRefused() throws Exception {
        MainActivity main = Screens.start("alice", "secret-a").get();
        NewChatActivity newChat = openNewChat(main);
        newChat.subjectField.setText("");
        click(newChat.createButton);
        assertEquals(newChat.getString(AppConfig.getInstance().requiredFieldMessage), dialogMessage());
        assertTrue(newChat.createButton.isEnabled());
        assertFalse(newChat.isFinishing());
    }

    /**
     * The picker lists the account's coworkers and contacts the chat allows (private contacts
     * not, once the chat's private toggle is off), narrows them by a search, and stops at the
     * thread's member limit (here 2: Alice and one more).
     */
    @Test
    public void participantsAreOfferedByKindAndSearchWithinTheLimit() throws Exception {
        backend.memberLimit = 2;
        try {
            NewChatActivity newChat = openNewChat(Screens.start("alice", "secret-a").get());
            click(newChat.allowPrivateToggle);
            click(newChat.findViewById(IdRes.new_chat_members_add));
            AddParticipantsActivity add = next(AddParticipantsActivity.class);
            await(() -> listed(add).size() == 2);
            assertEquals("[Bob Jones, Carol White]", listed(add).toString());

            add.searchField.setText("car");
            await(() -> listed(add).size() == 1);
            assertEquals("[Carol White]", listed(add).toString());
            add.searchField.setText("");
            await(() -> listed(add).size() == 2);

            click(ChatSettingsTest.row(add, "Bob Jones"));
            click(ChatSettingsTest.row(add, "Carol White"));
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(2)"));
            assertEquals("[Bob Jones]", add.adapter.selectedUsers.toString());
            StartTest.save(add, "add-participants");
        } finally {
            backend.memberLimit = 50;
        }
    }
}
