package com.rensator.messenger;

import static com.rensator.messenger.Screens.answer;
import static com.rensator.messenger.Screens.await;
import static com.rensator.messenger.Screens.click;
import static com.rensator.messenger.Screens.dialogMessage;
import static com.rensator.messenger.Screens.next;
import static com.rensator.messenger.Screens.returnResult;
import static com.rensator.messenger.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.components.ChatView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.config.AppConfig;
import app.ui.IdRes;
import backend.Backend;

/**
 * Inviting someone by e-mail from the New screen, against the backend replacement: Alice and Bob
 * work at Acme (acme.test), so a new coworker gets an address of that domain. The invitee's chat
 * then offers to resend or cancel the invitation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteTest {
    static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0);
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
        backend.setCompany(backend.addUser("alice@acme.test", "secret-a", "Alice", "Smith"), "acme", "Acme");
        backend.setCompany(backend.addUser("bob@acme.test", "secret-b", "Bob", "Jones"), "acme", "Acme");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
    }

    /** The invite screen from New's coworker row, its domain list loaded from the company. */
    static InviteActivity openInvite(NewActivity newActivity) throws Exception {
        click(newActivity.coworkerLayout);
        InviteActivity invite = next(InviteActivity.class);
        await(() -> !invite.emailInputField.domainAdapter.isEmpty());
        assertEquals("@acme.test", invite.emailInputField.domainAdapter.getItem(0));
        return invite;
    }

    static void send(InviteActivity invite, String localPart, String firstName, String lastName) {
        invite.emailInputField.emailInput.setText(localPart);
        invite.firstNameInput.setText(firstName);
        invite.lastNameInput.setText(lastName);
        click(invite.sendButton);
    }

    @Test
    public void aCoworkerIsInvitedAndTheInvitationResentAndCancelled() throws Exception {
        ActivityController<MainActivity> controller = Screens.start("alice@acme.test", "secret-a");
        MainActivity main = controller.get();
        NewActivity newActivity = NewChatTest.openNew(main);
        InviteActivity invite = openInvite(newActivity);
        StartTest.save(invite, "invite");
        send(invite, "erin", "Erin", "Green");
        InviteSuccessActivity success = started(InviteSuccessActivity.class);
        StartTest.save(success, "invite-success");
        click(success.findViewById(IdRes.invite_success_close_button));
        returnResult(invite, success);
        returnResult(newActivity, invite);
        assertTrue(newActivity.isFinishing());
        controller.pause().stop();
        returnResult(main, newActivity);
        controller.start().resume();

        // the invitee's chat opens, telling that Erin is invited, with the invitation's actions
        ChatView chatView = Screens.chatScreen(main).chatView;
        Chat chat = chatView.chat;
        assertEquals("Erin Green", chat.getSubject());
        await(() -> chatView.chatInfoBarInviteActions.getVisibility() == View.VISIBLE);
        assertTrue(chatView.chatInfoBarText.getText().toString().contains("erin@acme.test"));

        click(chatView.chatInfoBarInviteActions);
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(StringResourceIds.chatInfoPrimary), dialogMessage());

        click(chatView.chatInfoBarInviteActions);
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(StringResourceIds.chatAlertPrimary), dialogMessage());
        assertNull(ApiClient.getInstance(main).findChat(ApiClient.getInstance(main).getCurrentAccount(), chat.getJid()));
    }

    @Test
    public void anEmptyAddressAndAnInvitationOfOneselfAreRefused() throws Exception {
        InviteActivity invite = openInvite(NewChatTest.openNew(Screens.start("alice@acme.test", "secret-a").get()));
        send(invite, "", "Erin", "Green");
        assertEquals(invite.getString(StringResourceIds.hash_9eef2c090fe4adb9226d2576d9fb2dd8), dialogMessage());

        send(invite, "alice", "Alice", "Smith");
        assertEquals(invite.getString(StringResourceIds.hash_0a68f91689b8d60af37d4aebb55cc532),
                dialogMessage());
        assertFalse(invite.isFinishing());
    }
}
