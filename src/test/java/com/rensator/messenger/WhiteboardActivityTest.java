package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Chat;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.ui.ChatBaseActivity;

/**
 * A whiteboard thread, opened on the main screen; its menu opens the whiteboard, whose page the
 * backend replacement serves at the address chat/getWhiteboardUrl gives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardActivityTest extends SignedInTest {

    @Test
    public void chatMenuOpensTheThreadsWhiteboardPage() throws Exception {
        backend.addUser("bob", "secret-b", "Bob", "Jones");
        backend.setCompany(backend.addUser("alice", "secret-1", "Alice", "Smith"), "acme", "Acme");
        login();
        ChatBaseActivity main = (ChatBaseActivity) StartTest.launch("start-account");
        // a thread with Bob whose settings make it a whiteboard
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        HashMap<String, Object> params = new HashMap<>();
        params.put("subject", "Sketches");
        params.put("extraMembers", Collections.singletonList("bob@localhost"));
        params.put("settings", Collections.singletonMap("whiteboard", true));
        String threadJid = (String) client.apiClient.call(params, "chat", "createThread");
        // the app fetches it, as its sync does
        Chat thread = client.findChatByJid(threadJid, await(client::getCurrentAccount), false, false);
        main.openChat(thread.getId(), false, true, null, -1L);
        shadowOf(Looper.getMainLooper()).idle();
        WhiteboardActivity whiteboard = (WhiteboardActivity) openFromMenu(main, StringResourceIds.hash_a709f53fbab6855ced85d9d508fce3aa, null);
        await(() -> shadowOf(whiteboard.whiteboardView.webView).getLastLoadedUrl());

        String page = loadPage(whiteboard.whiteboardView.webView);
        assertTrue(page.contains("Whiteboard: Sketches"));
        assertTrue(page.contains("<canvas"));
        assertEquals(View.VISIBLE, whiteboard.whiteboardView.webView.getVisibility());
        assertEquals(View.GONE, whiteboard.whiteboardView.progressCircle.getVisibility());
        StartTest.save(whiteboard, "whiteboard");
    }
}
