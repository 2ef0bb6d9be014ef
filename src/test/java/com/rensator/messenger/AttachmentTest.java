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
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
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
import com.rensator.messenger.components.AttachmentList;
import com.rensator.messenger.components.AudioAttachment;
import com.rensator.messenger.components.ChatView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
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

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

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
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import app.emoji.AppPreferences;
import app.media.CipherHelper;
import app.model.ChatTarget;
import app.types.ChecksumStatus;
import app.model.MessageStatus;
import app.store.DatabaseManager;
import app.ui.AttachType;
import app.ui.IdRes;
import app.ui.ResourceKeys;
import app.ui2.AttachmentBubble;
import app.ui2.AttachmentImageView;
import app.ui2.ChatMessageView;
import app.ui2.PanelPopup;
import app.ui2.RecordState;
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
                if (e.getNamespace().startsWith("msrv:") || e.getElementName().equals("geoloc")) bobSees.add(e.getNamespace() + " " + e.toXML().toString().replace("&quot;", "\"").replace("\\/", "/"));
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
        // the sent copy is kept, encrypted, in the app's attachment store
        String encrypted = main.getString(StringResourceIds.attachment_encryption_suffix);
        Attachment sent = await(() -> {
            Attachment stored = sentFile("holiday.jpg");
            return stored != null && stored.getPath().endsWith(encrypted) ? stored : null;
        });
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = new CipherInputStream(new FileInputStream(sent.getPath()), CipherHelper.getAttachmentCipher(sent, Cipher.DECRYPT_MODE))) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        assertEquals(1024, bounds.outWidth);
        assertEquals(683, bounds.outHeight);
    }

    /**
     * With no quality chosen in the settings, the app asks for one; the photo goes out at the
     * quality picked in the panel once its OK is tapped, and Bob is told of it.
     */
    @Test
    public void aPhotoIsSentAtTheQualityPickedInThePanel() throws Exception {
        ChatActivity main = openChatWithBob();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
        attach(main.chatView, AttachType.ATTACH_GALLERY);
        // a name of its own: the server keeps the class's earlier photos in the chat
        File beach = new File(main.getCacheDir(), "beach.png");
        assertTrue(photo(1600, 1200).renameTo(beach));
        pick(main, beach);
        click(main.chatView.sendButton);

        click(SignedInTest.find(PanelPopup.overlayLayout, main.getString(StringResourceIds.quality_medium) + " - 0.92MP"));
        click(SignedInTest.find(PanelPopup.overlayLayout, main.getString(StringResourceIds.picker_panel_button)));
        String payload = seen("msrv:message:attachments");
        assertTrue(payload, payload.contains("\"name\":\"beach.jpg\""));
        await(() -> sentFile("beach.jpg"));
        // her own bubble shows the picture
        await(() -> Screens.find(main, AttachmentImageView.class, bubble -> bubble.thumbnail.getDrawable() != null));
        StartTest.save(main, "attachment-photo-sent");
    }

    /** A PDF from the file picker goes to the server as it is, and Bob is told of it. */
    @Test
    public void aFileIsSent() throws Exception {
        ChatActivity main = openChatWithBob();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File pdf = new File(main.getCacheDir(), "plan.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n% the plan\n".getBytes(StandardCharsets.UTF_8));
        attach(main.chatView, AttachType.ATTACH_FILE);
        pick(main, pdf);
        click(main.chatView.sendButton);

        String payload = seen("msrv:message:attachments");
        assertTrue(payload, payload.contains("\"name\":\"plan.pdf\"") && payload.contains("\"mime\":\"application/pdf\""));
        await(() -> sentFile("plan.pdf"));
    }

    /** A file over the account's size limit that cannot be compressed is refused, naming the limit. */
    @Test
    public void aFileOverTheSizeLimitIsRefused() throws Exception {
        backend.attachmentLimit = 1024;
        ChatActivity main = openChatWithBob();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File big = new File(main.getCacheDir(), "big.pdf");
        Files.write(big.toPath(), new byte[4096]);
        attach(main.chatView, AttachType.ATTACH_FILE);
        pick(main, big);

        String message = ShadowToast.getTextOfLatestToast();
        assertTrue(message, message.startsWith(main.getString(StringResourceIds.send_file_limit_upload)) && message.endsWith("(big.pdf)"));
        assertEquals(0, main.chatView.pendingItems.size());
    }

    /**
     * The voice button opens the recorder; what the microphone took (written here, as Robolectric's
     * recorder writes nothing) is used, sent and announced to Bob.
     */
    @Test
    public void aVoiceMessageIsRecordedAndSent() throws Exception {
        ChatActivity main = openChatWithBob();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        attach(main.chatView, AttachType.ATTACH_VOICE);
        VoiceRecordActivity recorder = Screens.next(VoiceRecordActivity.class);
        click(recorder.recordButton);
        assertEquals(RecordState.RECORDING, recorder.recordButton.getState());
        Files.write(new File(recorder.outputPath).toPath(), "voice".getBytes(StandardCharsets.UTF_8));
        click(recorder.recordButton);
        StartTest.save(recorder, "voice-recorded");
        click(recorder.findViewById(IdRes.voice_record_use_button));
        Screens.returnResult(main, recorder);
        assertEquals(1, main.chatView.pendingItems.size());
        click(main.chatView.sendButton);

        String payload = seen("msrv:message:attachments");
        assertTrue(payload, payload.contains(".m4a\"") && payload.contains("\"mime\":\"audio/"));
    }

    /** The location button takes the device's last fix; the message carries it to Bob. */
    @Test
    public void aLocationIsSent() throws Exception {
        ChatActivity main = openChatWithBob();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        ShadowLocationManager locations = shadowOf(main.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        attach(main.chatView, AttachType.ATTACH_LOCATION);
        assertEquals(1, main.chatView.pendingItems.size());
        click(main.chatView.sendButton);

        String messages = seen("http://jabber.org/protocol/geoloc");
        assertTrue(messages, messages.contains("52.52") && messages.contains("13.405"));
    }

    /** With GPS on and no fix yet, the app waits for the first fix and attaches that. */
    @Test
    public void aLocationIsAttachedOnTheFirstGpsFix() throws Exception {
        ChatActivity main = openChatWithBob();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf(main.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        attach(main.chatView, AttachType.ATTACH_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.137);
        here.setLongitude(11.575);
        // the fix, as the system hands it to the listeners the app registered
        for (LocationListener listener : locations.getLocationUpdateListeners()) listener.onLocationChanged(here);
        assertEquals(1, main.chatView.pendingItems.size());
    }

    /**
     * Bob has the app open when Alice sends him a file with a message (its checksum as her app made
     * it, or none); returns the chat with her, once the message is stored.
     */
    static Chat aliceSends(ApiClient client, String referenceId, String name, String mimeType, byte[] data, String checksum) throws Exception {
        // the server has Bob's presence: a message to him before it would reach no session
        CallActivityTest.online();
        HashMap<String, Object> params = new HashMap<>();
        params.put("conversation", "bob@localhost");
        params.put("userJid", "alice@localhost");
        params.put("message", "for you");
        params.put("checksum", checksum);
        params.put("referenceId", referenceId);
        params.put("attachments", Collections.singletonList(backend.addAttachment("alice@localhost", name, mimeType, data)));
        backend.call("alice@localhost", "chat", "addChatMessageWithAttachments", params);
        Chat chat = await(() -> client.loadChat("alice@localhost", client.getCurrentAccount(), true));
        await(() -> client.getMessageData(referenceId, chat));
        return chat;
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
        ChatActivity chatScreen = openChat(main, client.loadChat("alice@localhost", client.getCurrentAccount(), false));
        aliceSends(client, "ref-plan", "plan.pdf", "application/pdf", pdf, null);

        AttachmentBubble bubble = await(() -> Screens.find(chatScreen, AttachmentBubble.class, b -> b.getAttachment() != null && "plan.pdf".equals(b.getAttachment().getName())));
        // the message arrived live holds its file once, and its bubble shows it once
        ChatMessageView message = Screens.find(chatScreen, ChatMessageView.class, m -> "ref-plan".equals(m.messageData.getReferenceId()));
        assertEquals(1, message.messageData.getAttachments().size());
        int[] shown = {0};
        Screens.find(chatScreen, AttachmentBubble.class, b -> b.getAttachment() != null && "plan.pdf".equals(b.getAttachment().getName()) && ++shown[0] < 0);
        assertEquals(1, shown[0]);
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
        // the viewer gets the decrypted copy through the app's content Uri, not a bare file path
        assertEquals("content", viewer.getData().getScheme());
        try (InputStream opened = main.getContentResolver().openInputStream(viewer.getData())) {
            assertArrayEquals(pdf, opened.readAllBytes());
        }

        ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm removal = alarms.getScheduledAlarms().stream()
                .filter(a -> AttachmentController.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())).findFirst().get();
        assertTrue(removal.getTriggerAtMs() - System.currentTimeMillis() > 50_000);
        alarms.fireAlarm(removal);
        Screens.idle();
        await(() -> !new File(decrypted).exists());
        assertTrue(stored.exists());
    }

    /** The attachments tab of the chat's settings lists the files the server holds for the chat. */
    @Test
    public void theChatsAttachmentsAreListed() throws Exception {
        MainActivity main = Screens.start("bob", "secret-bob").get();
        ApiClient client = ApiClient.getInstance(main);
        Chat chat = aliceSends(client, "ref-listed", "plan.pdf", "application/pdf", "%PDF-1.4".getBytes(StandardCharsets.UTF_8), null);
        ChatActivity chatScreen = openChat(main, chat);
        click(chatScreen.chatView.chatTitleLayout);
        ChatSettingsActivity settings = Screens.next(ChatSettingsActivity.class);
        click(settings.tabButtons[2]);
        // the pager builds the page once it is laid out
        View page = await(() -> Screens.find(settings, View.class, v -> true) == null ? null : settings.settingsAdapter.pageViews[2]);
        AttachmentList list = page.findViewById(IdRes.chat_settings_attachments_list);
        await(() -> !list.adapter.attachments.isEmpty());
        assertEquals("plan.pdf", list.adapter.attachments.get(0).getName());
        await(() -> Screens.find(settings, android.widget.TextView.class, t -> "plan.pdf".equals(t.getText().toString())));
        StartTest.save(settings, "chat-attachments");
    }

    /** A photo of one colour, as a PNG. */
    static byte[] png(int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Bob swipes full screen from one of Alice's photos in their chat to the other. */
    @Test
    public void aChatsPhotosAreSwipedThroughFullScreen() throws Exception {
        MainActivity main = Screens.start("bob", "secret-bob").get();
        ApiClient client = ApiClient.getInstance(main);
        aliceSends(client, "ref-beach", "beach.png", "image/png", png(0xff2060c0), null);
        Chat chat = aliceSends(client, "ref-hills", "hills.png", "image/png", png(0xff20a040), null);
        Attachment hills = client.getMessageData("ref-hills", chat).getAttachments().get(0);

        Intent intent = new Intent(main, ViewMediaActivity.class)
                .putExtra(main.getString(ResourceKeys.key_chat_id), (int) chat.getId())
                .putExtra(main.getString(ResourceKeys.key_attachment_id), (int) hills.getId());
        ViewMediaActivity viewer = Robolectric.buildActivity(ViewMediaActivity.class, intent).setup().get();
        Screens.idle();
        assertEquals(2, viewer.pagerAdapter.getCount());
        assertEquals(hills.getId(), ((Attachment) viewer.pagerAdapter.attachments.get(viewer.selectedIndex)).getId());
        viewer.viewPager.setCurrentItem(1 - viewer.selectedIndex, false);
        Screens.idle();
        assertEquals("beach.png", viewer.labelView.getText().toString());
        StartTest.save(viewer, "view-media");
    }

    /** A voice message from Alice opens in the player, whose button plays it. */
    @Test
    public void aVoiceMessageFromAliceIsPlayed() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity main = Screens.start("bob", "secret-bob").get();
        ApiClient client = ApiClient.getInstance(main);
        Chat chat = aliceSends(client, "ref-memo", "memo.m4a", "audio/mp4", "voice".getBytes(StandardCharsets.UTF_8), null);

        ChatActivity chatScreen = openChat(main, chat);
        AttachmentBubble bubble = await(() -> Screens.find(chatScreen, AttachmentBubble.class, b -> b.getAttachment() != null && "memo.m4a".equals(b.getAttachment().getName())));
        click(bubble.overlay);
        await(() -> bubble.getAttachment().getPath().isEmpty() ? null : true);
        click(bubble);
        VoicePlaybackActivity player = Screens.next(VoicePlaybackActivity.class);
        AudioAttachment audio = player.findViewById(IdRes.voice_playback_attachment_item);
        assertEquals("memo.m4a", audio.getAttachment().getName());
        // the first tap decrypts the stored file, the next plays it
        click(audio.iconView);
        await(() -> audio.url != null && !audio.url.isEmpty());
        click(audio.iconView);
        MediaPlayer playing = await(() -> AudioAttachment.playersByUrl == null ? null : (MediaPlayer) AudioAttachment.playersByUrl.get(audio.url));
        assertTrue(playing.isPlaying());
        StartTest.save(player, "voice-playback");
    }

    /** The glasses in the chat's title show the login QR code for the hands-free device. */
    @Test
    public void theLoginQrCodeIsShown() throws Exception {
        MainActivity main = Screens.start("bob", "secret-bob").get();
        ApiClient client = ApiClient.getInstance(main);
        Chat chat = aliceSends(client, "ref-hello", "hello.txt", "text/plain", "hi".getBytes(StandardCharsets.UTF_8), null);
        ChatActivity chatScreen = openChat(main, chat);
        assertEquals(View.VISIBLE, chatScreen.chatView.chatTitleGlasses.getVisibility());
        click(chatScreen.chatView.chatTitleGlasses);
        QRCodeActivity qr = Screens.next(QRCodeActivity.class);
        Bitmap code = ((android.graphics.drawable.BitmapDrawable) await(qr.qrCodeImage::getDrawable)).getBitmap();
        assertEquals(qr.getString(StringResourceIds.qr_code_ready), qr.actionText.getText().toString());
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))),
                // the screen draws the bare code (no photo of it): read as such
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // secret / login code (of the hands-free device's consumer key) / the chat with Alice
        String[] parts = new String(android.util.Base64.decode(text, 0), StandardCharsets.UTF_8).split("/");
        assertEquals(3, parts.length);
        assertTrue(parts[1], parts[1].startsWith("android-handsfree-"));
        assertEquals("alicec", parts[2]);
        StartTest.save(qr, "qr-code");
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
