package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.rensator.android.library.StringResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.emoji.AppPreferences;
import app.ui.WebPermissionChromeClient;
import io.zaurus.messenger.R;

/**
 * The help links the server's configuration names (public/getConfig, asked for on the login
 * screen) are listed on the about screen, and a tapped one shows its page, which the backend
 * replacement serves, in the app's web view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebActivityTest extends SignedInTest {

    @Test
    public void aboutLinkFromTheServersConfigShowsItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend.addUser("alice", "secret-1", "Alice", "Smith");
        assertEquals(LoginActivity.class, StartTest.launch("start-fresh").getClass());
        String faq = await(() -> {
            String link = AppPreferences.getInstance(app).getStringSetting(".faq_link_en", "");
            return link.isEmpty() ? null : link;
        });
        login();
        AboutActivity about = (AboutActivity) openFromMainMenu(StringResourceIds.hash_2966be25b86c26caaf2e43198a3501af, "about");

        TextView faqRow = (TextView) find(about.linksLayout, app.getString(R.string.about_faq));
        faqRow.performClick();
        WebActivity web = (WebActivity) next(about, null);
        assertEquals(faq, web.webUrl);
        assertTrue(loadPage(web.webView).contains("<title>faq</title>"));
        assertEquals(View.VISIBLE, web.webView.getVisibility());
        assertEquals(View.GONE, web.progressCircle.getVisibility());

        // the camera and microphone test page may use them
        find(about.linksLayout, app.getString(R.string.about_test_video)).performClick();
        WebActivity video = (WebActivity) next(about, null);
        assertTrue(shadowOf(video.webView).getWebChromeClient() instanceof WebPermissionChromeClient);
        assertTrue(loadPage(video.webView).contains("<title>testVideo</title>"));
    }
}
