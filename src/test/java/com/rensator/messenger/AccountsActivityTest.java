package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import app.store.DatabaseManager;
import app.ui2.AccountView;
import backend.Backend;

/**
 * Alice's login holds two accounts, her own and her work one. From the main screen's account bar she
 * picks the work account and the app switches to it; or she removes the work account: its password
 * is checked (a wrong one is refused), she confirms twice, the server forgets it and the app
 * restarts with her own account alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsActivityTest {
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

    /** Signs Alice in with both accounts and opens the account list from the main screen. */
    static AccountsActivity openAccounts(MainActivity[] main) throws Exception {
        backend.addUser("alice", "secret-a", "Alice", "Smith");
        backend.addUser("alice.work", "secret-w", "Alice", "Work");
        backend.addAccount("alice@localhost", "alice.work@localhost");
        // Alice answered the newsletter question on an earlier start: its dialog is not this test's
        backend.call("alice@localhost", "user", "setNewsletter", new HashMap<String, Object>(Map.of("newsletter", false)));
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ApiClient.getInstance(app).login("alice", "secret-a"));
        main[0] = (MainActivity) StartTest.launch("accounts-main");
        ForwardActivityTest.await(() -> main[0].actionBar.companyLayout.isEnabled() ? true : null);
        // the start's sync is over (one still running would store a removed account again)
        ForwardActivityTest.await(() -> ApiClient.getInstance(app).isSyncing() ? null : true);
        main[0].actionBar.companyLayout.performClick();
        return Robolectric.buildActivity(AccountsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    static AccountView row(AccountsActivity accounts, String jid) {
        for (int i = 0; i < accounts.accountsLayout.getChildCount(); i++) {
            AccountView row = (AccountView) accounts.accountsLayout.getChildAt(i);
            if (row.getAccount().getJid().equals(jid)) return row;
        }
        throw new AssertionError("no row for " + jid);
    }

    @Test
    public void pickingAnAccountSwitchesTheApp() throws Exception {
        MainActivity[] main = new MainActivity[1];
        AccountsActivity accounts = openAccounts(main);
        StartTest.save(accounts, "accounts");
        assertEquals(2, accounts.accountsLayout.getChildCount());
        row(accounts, "alice.work@localhost").performClick();
        assertTrue(accounts.isFinishing());

        shadowOf(main[0]).receiveResult(shadowOf(main[0]).getNextStartedActivityForResult().intent,
                shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        ForwardActivityTest.await(() -> "alice.work@localhost".equals(client.getCurrentAccount().getJid()) ? true : null);
        ForwardActivityTest.await(() -> main[0].actionBar.companyName.getText().toString().equals("Alice Work") ? true : null);
    }

    @Test
    public void removingAnAccountChecksItsPasswordAndTheServerForgetsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountsActivity accounts = openAccounts(new MainActivity[1]);
        row(accounts, "alice.work@localhost").performLongClick();
        LoginActivity check = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        StartTest.save(check, "accounts-remove");
        assertEquals(35, check.requestType);

        check.passwordEdit.setText("wrong");
        check.loginButton.performClick();
        String refused = app.getString(StringResourceIds.hash_9ce1c8e91f28895273515c592a8af852);
        ForwardActivityTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && refused.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()) ? true : null);

        check.passwordEdit.setText("secret-w");
        check.loginButton.performClick();
        AlertDialog confirm = ForwardActivityTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Remove") ? ShadowAlertDialog.getLatestAlertDialog() : null);
        assertEquals("Remove alice.work@localhost from this device?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("alice.work@localhost and its chats will be removed from this device.", shadowOf(again).getMessage().toString());
        shadowOf(app).clearNextStartedActivities();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent restart = ForwardActivityTest.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("alice.work@localhost has been removed from this device. Your other accounts stay signed in.", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(MainActivity.class, restart).setup();
        List<String> left = ForwardActivityTest.await(() -> {
            List<String> jids = new ArrayList<>();
            for (Account account : DatabaseManager.getInstance().getAccounts()) jids.add(account.getJid());
            return jids.size() == 1 ? jids : null;
        });
        assertEquals("alice@localhost", left.get(0));
    }
}
