package com.rensator.messenger.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.FirebaseMessaging;
import com.rensator.messenger.services.AppRun;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.text.v_2;
import v0.a0_2;

/**
 * The hourly sync: after a reboot BootBroadcastReceiver puts it in the work manager, and when its
 * hour is up the worker syncs the signed-in account's chats and registers its push token.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncWorkerTest {
    private AppRun run;

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppRun.stopBackend();
    }

    @After
    public void tearDown() {
        if (run != null) run.close();
    }

    /** Bob signed in before the device rebooted; the boot broadcast comes, nothing else runs yet. */
    private List<v_2> bootAfterSignIn(boolean signedIn) throws Exception {
        AppRun.backend.addUser("bob", "secret-b", "Bob", "Jones");
        run = new AppRun();
        if (signedIn) assertTrue(run.client.login("bob", "secret-b"));
        run.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        return AppRun.await(() -> {
            List<v_2> work = a0_2.d0(run.app).getUniqueWork("SyncWorker");
            return work.isEmpty() ? null : work;
        });
    }

    /** Runs the worker the request names, on a work manager thread, as it runs when its delay is over. */
    private static ListenableWorker.Result runWork(Context context, v_2 request) throws Exception {
        Callable<Object> work = () -> {
            Worker worker = (Worker) Class.forName(request.spec.c).getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(request.id, Data.EMPTY, request.tags, 0));
            return worker.startWork().get();
        };
        return (ListenableWorker.Result) Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Test
    public void bootSchedulesTheHourlySync() throws Exception {
        v_2 request = bootAfterSignIn(true).get(0);
        assertEquals(SyncWorker.class.getName(), request.spec.c);
        assertEquals(3600000L, request.spec.g);
        assertEquals(3600000L, request.spec.h);
        assertEquals(2, request.spec.j.networkType);
    }

    /** While the phone was off Alice wrote to Bob; when the hour is up the worker fetches their chat. */
    @Test
    public void workerSyncsAndRegistersThePushToken() throws Exception {
        v_2 request = bootAfterSignIn(true).get(0);
        AppRun.backend.addUser("alice", "secret-a", "Alice", "Smith");
        AppRun.backend.push("alice@localhost", "bob@localhost", "missed you", null);
        assertNull(run.client.findChat(run.client.getCurrentAccount(), "alice@localhost"));

        assertTrue(runWork(run.app, request) instanceof ListenableWorker.Result.Success);
        AppRun.await(() -> run.client.findChat(run.client.getCurrentAccount(), "alice@localhost"));
        String token = FirebaseMessaging.getInstance().a();
        AppRun.await(() -> AppRun.backend.devices("bob@localhost").containsValue(token) ? true : null);
    }

    @Test
    public void workerWithoutSignInCancelsTheSync() throws Exception {
        v_2 request = bootAfterSignIn(true).get(0);
        app.emoji.AppPreferences.getInstance(run.app).removeSetting(".token");
        assertTrue(runWork(run.app, request) instanceof ListenableWorker.Result.Success);
        AppRun.await(() -> a0_2.d0(run.app).getUniqueWork("SyncWorker").isEmpty() ? true : null);
    }
}
