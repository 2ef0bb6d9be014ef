package com.rensator.android.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.util.Base64;

import com.rensator.android.library.controllers.AttachmentController;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import javax.crypto.spec.SecretKeySpec;

import app.media.CipherHelper;
import app.media.MediaUtils;
import app.model.UserType;
import app.store.DatabaseManager;

/**
 * Opening a chat for a picked user or a link, and exporting a stored (encrypted) attachment to the
 * public Downloads folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientChatsTest {

    private ApiClient client;
    private DatabaseManager database;
    private Account account;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CipherHelper.cipherMethod = app.getResources().getString(StringResourceIds.c_method);
        CipherHelper.hashMethod = app.getResources().getString(StringResourceIds.h_method);
        CipherHelper.cipher = null;
        CipherHelper.defaultIv = null;
        CipherHelper.deviceId = "4f1c2d9e-device";
        String encoded = Base64.encodeToString(CipherHelper.toKeyBytes(CipherHelper.deviceId + "-signature-platform"), Base64.NO_WRAP);
        CipherHelper.secretKey = new SecretKeySpec(CipherHelper.toKeyBytes(encoded), CipherHelper.cipherMethod);
        DatabaseManager.instance = null;
        database = DatabaseManager.getInstance();
        ApiClient.instance = null;
        client = ApiClient.getInstance(app);

        account = new Account();
        account.setJid("alice@example.test");
        database.saveAccount(account);
    }

    @After
    public void tearDown() {
        DatabaseManager.boxStore.close();
        ApiClient.instance = null;
    }

    @Test
    public void pickedUserGetsOneOneToOneChatAndUnknownJidNone() {
        UserInfo bob = new UserInfo();
        bob.setJid("bob@example.test");
        bob.setConversation("conv-bob");
        bob.setType(UserType.COWORKER);
        bob.setActive(true);
        bob.setAccount(account);
        database.saveUserInfo(bob);

        Chat chat = client.getConferenceChat(account, "bob@example.test");
        assertNotNull(chat);
        assertEquals("bob@example.test", chat.getJid());
        assertEquals(chat.getId(), client.getConferenceChat(account, "bob@example.test").getId());
        assertNull(client.getConferenceChat(account, "nobody@example.test"));
    }

    @Test
    public void exportWritesTheDecryptedFileUnderAFreeName() throws Exception {
        File dir = Files.createTempDirectory("attachments").toFile();
        MediaUtils.baseDir = dir.getPath();
        byte[] content = new byte[100];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        File plain = new File(dir, "report.pdf");
        Files.write(plain.toPath(), content);

        Attachment attachment = new Attachment();
        attachment.setAttachmentId("att-1");
        attachment.setMessageReferenceId("ref-1");
        attachment.setMd5sum(MediaUtils.computeMd5(plain.getPath()));
        attachment.setName("report.pdf");
        attachment.setSize(content.length);
        attachment.setConversation("conv-bob");
        attachment.setAccountJid(account.getJid());
        attachment.setPath(plain.getPath());
        // Saving stores the file encrypted, as a download does.
        client.saveAttachment(attachment, account);
        AttachmentController.initStatics(RuntimeEnvironment.getApplication());
        assertTrue(attachment.getPath().endsWith(AttachmentController.encryptionSuffix));

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertTrue(client.exportAttachment(attachment, false));
        assertTrue(client.exportAttachment(attachment, false));
        assertArrayEquals(content, Files.readAllBytes(new File(downloads, "report.pdf").toPath()));
        assertArrayEquals(content, Files.readAllBytes(new File(downloads, "report(1).pdf").toPath()));

        attachment.setPath(new File(dir, "gone").getPath());
        assertFalse(client.exportAttachment(attachment, false));
    }
}
