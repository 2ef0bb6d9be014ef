package app.emoji;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings live in the app's SharedPreferences, so a new AppPreferences reads what an earlier one
 * wrote, and the settings migrations run only on the first construction.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void settingSurvivesNewInstance() {
        Application app = RuntimeEnvironment.getApplication();
        new AppPreferences(app).putString(".login_domain", "example");

        AppPreferences reopened = new AppPreferences(app);
        assertEquals("example", reopened.getString(".login_domain", ""));
        assertEquals(9, reopened.getInt(0, ".v"));
    }

    @Test
    public void migrationRunsOnlyOnce() {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences first = new AppPreferences(app);
        // Version 1 of the migration removes the pin code; stored after it ran, it stays.
        first.putString(".pin_code", "1234");

        assertEquals("1234", new AppPreferences(app).getString(".pin_code", ""));
    }
}
