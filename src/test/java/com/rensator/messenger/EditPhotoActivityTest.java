package com.rensator.messenger;

import static com.rensator.messenger.Screens.await;
import static com.rensator.messenger.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.ui.IdRes;
import app.ui.ResourceKeys;

/**
 * A photo picked, cropped to its square and saved: Alice's own, from her profile (user/setAvatar),
 * and her group's, from its settings (chat/setThreadAvatar).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPhotoActivityTest extends SignedInTest {

    /** Grants the gallery, picks a 300 x 200 photo in the chooser, crops and saves it. */
    static void pickAndSave(EditPhotoActivity editor) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffd04020);
        File file = new File(editor.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult chooser = await(() -> shadowOf(editor).getNextStartedActivityForResult());
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        await(() -> editor.photoView.bitmap);
        Screens.idle();
        StartTest.save(editor, "edit-photo");
        click(find(editor.rootLayout, editor.getString(StringResourceIds.edit_photo_action_button)));
    }

    /** The image the server keeps at that link, fetched as the app fetches it. */
    static Bitmap fetch(String link) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fetched.png");
        return BitmapFactory.decodeFile(ApiClient.getInstance(RuntimeEnvironment.getApplication()).apiClient.download(link, file.getPath(), null, null).getPath());
    }

    @Test
    public void ownPhotoIsPickedCroppedAndSaved() throws Exception {
        backend.setCompany(backend.addUser("alice", "secret-1", "Alice", "Smith"), "acme", "Acme");
        login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        SettingsActivity settings = (SettingsActivity) openFromMainMenu(StringResourceIds.hash_2dbd104f493c2aa21050d0ad21dba1a4, null);
        settings.findViewById(IdRes.settings_profile_settings).performClick();
        EditProfileActivity profile = (EditProfileActivity) next(settings, null);
        click(profile.profilePagerAdapter.avatar);
        EditPhotoActivity editor = (EditPhotoActivity) next(profile, null);
        assertEquals(editor.getString(StringResourceIds.edit_profile_photo_title), ((android.widget.TextView) editor.findViewById(IdRes.edit_photo_activity_label)).getText().toString());
        click(find(editor.rootLayout, editor.getString(StringResourceIds.choose_photo)));
        pickAndSave(editor);

        ApiClient client = ApiClient.getInstance(editor);
        Account account = client.getCurrentAccount();
        String avatar = await(() -> {
            String url = client.apiClient.getUser(account, "alice@localhost").getAvatarUrl();
            return url == null || url.isEmpty() ? null : url;
        });
        Bitmap saved = fetch(avatar);
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // saved, the screen hands its result back
        await(() -> shadowOf(editor).getResultCode() == Activity.RESULT_OK);
    }

    @Test
    public void groupPhotoIsPickedCroppedAndSaved() throws Exception {
        backend.setCompany(backend.addUser("alice", "secret-1", "Alice", "Smith"), "acme", "Acme");
        backend.setCompany(backend.addUser("bob", "secret-2", "Bob", "Jones"), "acme", "Acme");
        login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = (MainActivity) StartTest.launch(null);
        ApiClient client = ApiClient.getInstance(main);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userJid", "alice@localhost");
        params.put("subject", "Team");
        params.put("extraMembers", Collections.singletonList("bob@localhost"));
        String threadJid = (String) client.apiClient.call(params, "chat", "createThread");
        Chat chat = await(() -> client.findChatByJid(threadJid, client.getCurrentAccount(), false, false));
        main.openChat(chat.getId(), false, true, null, -1);
        Screens.idle();
        click(Screens.chatScreen(main).chatView.chatTitleLayout);
        ChatSettingsActivity settings = Screens.next(ChatSettingsActivity.class);
        click(settings.settingsAdapter.pageViews[0].findViewById(IdRes.chat_settings_edit_photo_text));
        EditPhotoActivity editor = (EditPhotoActivity) next(settings, null);
        assertEquals(chat.getId(), editor.getIntent().getLongExtra(editor.getString(ResourceKeys.key_chat_id), -1));
        pickAndSave(editor);

        String avatar = await(() -> {
            String url = client.findChat(client.getCurrentAccount(), threadJid).getAvatarUrl();
            return url == null || url.isEmpty() ? null : url;
        });
        Bitmap saved = fetch(avatar);
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
    }
}
