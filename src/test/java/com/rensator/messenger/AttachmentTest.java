package com.rensator.messenger;

import static com.rensator.messenger.Screens.await;
import static com.rensator.messenger.Screens.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.controllers.AttachmentController;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.messenger.components.ChatView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;

import app.config.AppConfig;
import app.emoji.AppPreferences;
import app.model.ChatTarget;
import app.types.ChecksumStatus;
import app.model.MessageStatus;
import app.store.DatabaseManager;
import app.ui.AttachType;
import app.ui.ResourceKeys;
import app.ui2.AttachmentBubble;
import app.ui2.SpecialInputButton;
import app.ui2.SpecialInputPopup;
import backend.Backend;
import gallalio.GallaLio;

/**
 * Attachments in a 1:1 chat between Alice (the app) and Bob (a plain Smack connection, as the app
 * keeps one login per process): sent from the chat's attach panel, uploaded to the backend
 * replacement and announced to Bob over prosody.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentTest {
    static Backend backend;
    XMPPTCPConnection bob;
    /** The payloads (namespace and XML) of the messages Bob gets. */
    final List<String> bobSees = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0);
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
        backend.setCompany(backend.addUser("alice", "secret-alice", "Alice", "Acme"), "acme", "Acme");
        backend.setCompany(backend.addUser("bob", "secret-bob", "Bob", "Acme"), "acme", "Acme");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
    }

    @After
    public void disconnectBob() {
        backend.attachmentLimit = 10 * 1024 * 1024;
        if (bob != null) bob.disconnect();
    }

    /** Bob is online; Alice starts the app and opens her chat with him. */
    ChatActivity openChatWithBob() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiClient client = ApiClient.getInstance(app);
        AppConfig config = AppConfig.getInstance();
        assertTrue(client.login("bob", "secret-bob"));
        bob = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(config.xmppDomain).setHostAddress(InetAddress.getByName(config.host)).setPort(config.xmppPort)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCustomX509TrustManager(GallaLio.getTrustManager(config.host)).build());
        bob.connect().login("bob", AppPreferences.getInstance(app).getStringSetting(".token_secret", ""), Resourcepart.from("test"));
        // as present as his phone was (the app's priority), whose session the server may still keep
        Presence presence = new Presence(Presence.Type.available);
        presence.setPriority(1);
        bob.sendStanza(presence);
        bob.addAsyncStanzaListener(stanza -> {
            for (ExtensionElement e : stanza.getExtensions()) {
                if (e.getNamespace().startsWith("msrv:")) bobSees.add(e.getNamespace() + " " + e.toXML().toString().replace("&quot;", "\"").replace("\\/", "/"));
            }
        }, stanza -> stanza instanceof Message);

        MainActivity main = Screens.start("alice", "secret-alice").get();
        return openChat(main, client.loadChat("bob@localhost", client.getCurrentAccount(), false));
    }

    /**
     * The chat on its own screen, as a phone opens it from the list. Its frames come one after
     * another on the clock: the list's smooth scroll to a sent message would otherwise run frames
     * that move the clock on without an idle ever reaching its end.
     */
    static ChatActivity openChat(Activity from, Chat chat) {
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(from, ChatActivity.class).putExtra(from.getString(ResourceKeys.key_chat_id), chat.getId());
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen;
    }

    /** The attach panel's button of that kind, tapped. */
    static void attach(ChatView chatView, AttachType type) {
        click(chatView.specialInputToggle);
        View page = SpecialInputPopup.pager.getChildAt(type == AttachType.ATTACH_FILE ? 1 : 0);
        click(find(page, type));
    }

    static View find(View view, AttachType type) {
        if (view instanceof SpecialInputButton && ((SpecialInputButton) view).getSpecialInputType() == type) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The picker the app started gets the file the user picks. */
    static void pick(Activity activity, File file) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Screens.idle();
    }

    /** A photo of noise, which PNG cannot make small. */
    static File photo(int width, int height) throws Exception {
        Random random = new Random(1);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The stored file of that name whose message the server has confirmed. */
    static Attachment sentFile(String name) {
        for (Object o : DatabaseManager.getInstance().getMessageDataBox().getAll()) {
            MessageData m = (MessageData) o;
            if (m.getStatus() != MessageStatus.SENT) continue;
            for (Attachment a : m.getAttachments()) if (name.equals(a.getName())) return a;
        }
        return null;
    }

    String seen(String namespace) throws Exception {
        return await(() -> {
            for (String payload : bobSees) if (payload.startsWith(namespace + " ")) return payload;
            return null;
        });
    }

    /**
     * A gallery photo larger than the server takes is compressed at the upload quality the
     * settings chose (low), uploaded, and Bob is told of it.
     */
    @Test
    public void aPhotoTooLargeForTheServerIsCompressedSentAndAnnounced() throws Exception {
        backend.attachmentLimit = 2 * 1024 * 1024;
        ChatActivity main = openChatWithBob();
        AppPreferences.getInstance(main).putInt(ChatTarget.LOW.ordinal(), ".upload_photo_quality");
        AppPreferences.getInstance(main).putInt(ChatTarget.LOW.ordinal(), ".upload_video_quality");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
        attach(main.chatView, AttachType.ATTACH_GALLERY);
        pick(main, photo(2400, 1600));
        assertEquals(1, main.chatView.pendingItems.size());
        StartTest.save(main, "attachment-pending");
        click(main.chatView.sendButton);

        // Bob is told of a JPEG that the app made from the photo, its longer side cut to 1024
        String payload = seen("msrv:message:attachments");
        assertTrue(payload, payload.contains("\"name\":\"holiday.jpg\"") && payload.contains("\"mime\":\"image/jpeg\""));
        Attachment sent = await(() -> sentFile("holiday.jpg"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sent.getPath(), bounds);
        assertEquals(1024, bounds.outWidth);
        assertEquals(683, bounds.outHeight);
    }

    /**
     * Bob has the app open when Alice sends him a file with a message (its checksum as her app made
     * it, or none); returns the chat with her, once the message is stored.
     */
    static Chat aliceSends(ApiClient client, String referenceId, String name, String mimeType, byte[] data, String checksum) throws Exception {
        await(() -> client.getXmppConnection(client.getCurrentAccount(), false) != null && client.getXmppConnection(client.getCurrentAccount(), false).state == 1);
        HashMap<String, Object> params = new HashMap<>();
        params.put("conversation", "bob@localhost");
        params.put("userJid", "alice@localhost");
        params.put("message", "for you");
        params.put("checksum", checksum);
        params.put("referenceId", referenceId);
        params.put("attachments", Collections.singletonList(backend.addAttachment("alice@localhost", name, mimeType, data)));
        backend.call("alice@localhost", "chat", "addChatMessageWithAttachments", params);
        try {
        Chat chat = await(() -> client.loadChat("alice@localhost", client.getCurrentAccount(), true));
        await(() -> client.getMessageData(referenceId, chat));
        return chat;
        } catch (AssertionError e) {
            System.err.println("DBG chat " + client.loadChat("alice@localhost", client.getCurrentAccount(), true) + " state " + client.getXmppConnection(client.getCurrentAccount(), false).state);
            for (Object o : DatabaseManager.getInstance().getMessageDataBox().getAll()) System.err.println("DBG msg " + ((MessageData) o).getReferenceId() + " " + ((MessageData) o).getStatus() + " " + ((MessageData) o).getType() + " " + ((MessageData) o).getAttachments().size());
            throw e;
        }
    }

    /**
     * Alice sends Bob (the app) a PDF. Bob taps it in their chat: the app asks the server for its
     * link, fetches it with the authorised GET and stores it encrypted, and a decrypted copy opens
     * in a viewer. That copy is removed when its alarm fires a minute later.
     */
    @Test
    public void aFileFromAliceIsDownloadedStoredEncryptedAndOpened() throws Exception {
        byte[] pdf = "%PDF-1.4\n% the plan\n".getBytes(StandardCharsets.UTF_8);
        MainActivity main = Screens.start("bob", "secret-bob").get();
        ApiClient client = ApiClient.getInstance(main);
        Chat chat = aliceSends(client, "ref-plan", "plan.pdf", "application/pdf", pdf, null);

        ChatActivity chatScreen = openChat(main, chat);
        AttachmentBubble bubble = await(() -> Screens.find(chatScreen, AttachmentBubble.class, b -> b.getAttachment() != null));
        click(bubble.overlay);
        Attachment attachment = bubble.getAttachment();
        File stored = new File(await(() -> attachment.getPath().isEmpty() ? null : attachment.getPath()));
        assertTrue(stored.getName().endsWith(main.getString(StringResourceIds.attachment_encryption_suffix)));
        assertFalse(Arrays.equals(pdf, Files.readAllBytes(stored.toPath())));
        String decrypted = await(() -> AttachmentController.findExistingFile(main, attachment).isEmpty() ? null : AttachmentController.findExistingFile(main, attachment));
        assertArrayEquals(pdf, Files.readAllBytes(new File(decrypted).toPath()));
        StartTest.save(chatScreen, "attachment-received");

        click(bubble);
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(decrypted, viewer.getData().getPath());

        ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm removal = alarms.getScheduledAlarms().stream()
                .filter(a -> AttachmentController.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())).findFirst().get();
        assertTrue(removal.getTriggerAtMs() - System.currentTimeMillis() > 50_000);
        alarms.fireAlarm(removal);
        Screens.idle();
        await(() -> !new File(decrypted).exists());
        assertTrue(stored.exists());
    }

    /** A message whose text does not give the checksum its sender sent is reported to the server. */
    @Test
    public void aChecksumMismatchIsReported() throws Exception {
        MainActivity main = Screens.start("bob", "secret-bob").get();
        ApiClient client = ApiClient.getInstance(main);
        Chat chat = aliceSends(client, "ref-tampered", "notes.txt", "text/plain", "notes".getBytes(StandardCharsets.UTF_8), "0000");
        await(() -> client.getMessageData("ref-tampered", chat).getChecksumStatus() == ChecksumStatus.REPORTED_INVALID);
    }
}
