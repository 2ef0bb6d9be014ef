package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.emoji.AppPreferences;
import app.store.DatabaseManager;
import app.ui.ResourceKeys;
import com.rensator.android.library.ApiClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * The about screen lists the help links the server's configuration stored (ApiClient.syncConfig
 * keeps them per language) and opens a page in the app's web view.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() {
        DatabaseManager.instance = null;
        ApiClient.instance = null;
    }

    @After
    public void tearDown() {
        DatabaseManager.boxStore.close();
        ApiClient.instance = null;
    }

    @Test
    public void storedLinkOpensInTheWebView() {
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.putStringSetting(".faq_link_en", "https://help.example.test/faq");
        preferences.putStringSetting(".privacy_link_en", "https://help.example.test/privacy");

        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).create().get();
        // the back row, then one row per stored link
        assertEquals(3, activity.linksLayout.getChildCount());
        TextView faq = (TextView) activity.linksLayout.getChildAt(1);
        assertEquals("Frequently asked questions", faq.getText().toString());

        faq.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://help.example.test/faq",
                started.getStringExtra(activity.getString(ResourceKeys.key_web_url)));

        activity.linksLayout.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutLinksTheScreenSaysSo() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).create().get();
        assertEquals(2, activity.linksLayout.getChildCount());
        assertEquals("No information is available yet.",
                ((TextView) activity.linksLayout.getChildAt(1)).getText().toString());
    }
}
