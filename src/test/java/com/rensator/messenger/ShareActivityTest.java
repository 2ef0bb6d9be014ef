package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import app.emoji.AppPreferences;
import app.media.CipherHelper;
import app.ui.IdRes;
import app.ui.ResourceKeys;
import app.ui2.ChatListItem;
import backend.Backend;

/**
 * Another app shares into the messenger: the share screen lists the signed-in account's chats and
 * the chosen chat receives what was shared as its draft (text, or a vCard as a file) before the
 * app opens that chat; a share without content is refused, and a set PIN locks the share screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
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

    /** Alice signed in with a group chat "team"; returns it. */
    static Chat signIn() throws Exception {
        backend.addUser("alice", "secret-a", "Alice", "Smith");
        backend.addUser("bob", "secret-b", "Bob", "Jones");
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(client.login("alice", "secret-a"));
        StartTest.launch("share-main");
        // the account is stored by the sync that the start runs in the background
        Account account = ForwardActivityTest.await(client::getCurrentAccount);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userJid", account.getJid());
        params.put("subject", "team");
        params.put("extraMembers", Collections.singletonList("bob@localhost"));
        return client.findChatByJid((String) client.apiClient.call(params, "chat", "createThread"), account, false, true);
    }

    /** The share intent as another app sends it, resolved through the manifest. */
    static Intent share(String action, String type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).setType(type).setPackage(app.getPackageName());
        return intent.setComponent(app.getPackageManager().resolveActivity(intent, 0).activityInfo.getComponentName());
    }

    /**
     * Taps the team's row of the share list and returns the screen the app opens then (the backend
     * still holds the last test's chats, which Alice's account of the same name is in).
     */
    static Intent choose(ShareActivity share, Chat team) throws Exception {
        for (int i = 0; i < share.chatList.getChildCount(); i++) {
            if (team.equals(((ChatListItem) share.chatList.getChildAt(i)).getChat())) share.chatList.performItemClick(share.chatList.getChildAt(i), i, i);
        }
        ForwardActivityTest.await(() -> share.isFinishing() ? true : null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String draft(Chat chat) {
        return CipherHelper.decryptDefault(AppPreferences.getInstance(RuntimeEnvironment.getApplication())
                .getString(".draft_message_for_chat_" + AppPreferences.getChatKey(chat), ""));
    }

    @Test
    public void sharedTextArrivesInTheChosenChat() throws Exception {
        Chat team = signIn();
        Intent send = share(Intent.ACTION_SEND, "text/plain").putExtra(Intent.EXTRA_TEXT, "lunch at noon");
        assertEquals(ShareActivity.class.getName(), send.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StartTest.save(share, "share");
        assertEquals("Alice Smith", share.companyName.getText().toString());
        assertEquals(1, share.chatAdapter.getCount());

        Intent next = choose(share, team);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(team.getId(), next.getLongExtra(share.getString(ResourceKeys.key_chat_id), -1));
        assertEquals("lunch at noon", draft(team));
    }

    @Test
    public void selectedTextAndAVCardArriveTooAndEmptySharesAreRefused() throws Exception {
        Chat team = signIn();
        Intent process = share(Intent.ACTION_PROCESS_TEXT, "text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "marked words");
        choose(Robolectric.buildActivity(ShareActivity.class, process).setup().get(), team);
        assertEquals("marked words", draft(team));

        Uri card = Uri.parse("content://contacts.app/cards/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(card,
                new ByteArrayInputStream("BEGIN:VCARD\nFN:Carol Diaz\nEND:VCARD\n".getBytes(StandardCharsets.UTF_8)));
        choose(Robolectric.buildActivity(ShareActivity.class, share(Intent.ACTION_SEND, "text/x-vcard")
                .putExtra(Intent.EXTRA_STREAM, card)).setup().get(), team);
        ArrayList<String> files = new ArrayList<>();
        for (String path : AppPreferences.getInstance(RuntimeEnvironment.getApplication())
                .getStringSet(".draft_attachments_for_chat_" + AppPreferences.getChatKey(team), new java.util.HashSet<>())) {
            files.add(CipherHelper.decryptDefault(path));
        }
        assertEquals(1, files.size());
        assertTrue(files.get(0).endsWith("/Carol_Diaz.vcf"));
        assertTrue(new String(Files.readAllBytes(new File(files.get(0)).toPath()), StandardCharsets.UTF_8).contains("FN:Carol Diaz"));

        ShareActivity empty = Robolectric.buildActivity(ShareActivity.class, share(Intent.ACTION_SEND_MULTIPLE, "image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>())).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(empty.getString(com.rensator.android.library.StringResourceIds.hash_6609dd239e143d00002123326c5e4aad), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSetPinLocksTheShareUntilItIsEntered() throws Exception {
        Chat team = signIn();
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        synchronized (CipherHelper.pinIvLock) {
            prefs.putStringSetting(".pin_code", CipherHelper.encryptWithKey("2580", CipherHelper.getPinIv()));
        }
        prefs.putBooleanSetting(".use_pin", true);
        PinActivity.lastAuthTime = 0;

        Intent send = share(Intent.ACTION_SEND, "text/plain").putExtra(Intent.EXTRA_TEXT, "after the pin");
        ShareActivity locked = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        assertTrue(locked.isFinishing());
        Intent pin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        PinActivity pinActivity = Robolectric.buildActivity(PinActivity.class, pin).setup().get();
        for (int ring : new int[] {IdRes.number_two_pin_ring, IdRes.number_five_pin_ring, IdRes.number_eight_pin_ring, IdRes.number_zero_pin_ring}) {
            pinActivity.findViewById(ring).performClick();
        }
        Intent unlocked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), unlocked.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, unlocked).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        choose(share, team);
        assertEquals("after the pin", draft(team));
    }
}
