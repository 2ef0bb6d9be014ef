/*
 * Runs one of many small jobs, chosen by the integer kind passed to the constructor, against a
 * single target object whose expected type depends on that kind. run() casts target to that type,
 * so a kind paired with the wrong target fails with ClassCastException. Several kinds repost the
 * same instance with postOnAnimation or postDelayed, forming a loop that ends only when the
 * target's state says to stop. The chat-settings kinds share one shape: post a UI runnable with
 * step 0, make a blocking server call, then post step 1 on success or step 2 on failure. The
 * progress and table-change kinds compute a value, then notify listeners while holding a lock.
 */
package app.tasks;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.u_2;
import androidx.lifecycle.w_2;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Worker;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.ServiceStartRunnable;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.components.CallWindowLayout;
import com.rensator.android.library.components.ProgressCircle;
import com.rensator.android.library.components.WebImageView;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.xmpp.XmppConnection;
import com.rensator.messenger.ChatSettingsActivity;
import com.rensator.messenger.components.ActionButton;
import com.rensator.messenger.components.AttachmentList;
import com.rensator.messenger.components.AudioAttachment;

import app.call.FloatingPanel;
import app.chat.ui.ChatSettingsActionTask;
import app.chat.ui.ChatSettingsClickListener;
import app.chat.ui.ChatSettingsMessageTask;
import app.chat.ui.ChatSettingsNotifyTask;
import app.chat.ui.ChatSettingsPagerAdapter;
import app.chat.ui.ChatSettingsRunnable2;
import app.chat.ui.ChatSettingsRunnable;
import app.chat.ui.DialogActionListener;
import app.chat.ui.PopupDismissListener;
import util.StringUtils;
import app.dialog.DialogUtils;
import app.dispatch.TaskRunnable;
import app.emoji.ImageCache;
import app.emoji.PublicationEventListener;
import app.model.ChatType;
import errors.AccountException;
import errors.ApiException;
import app.media.TaskExecutor;
import app.media.MediaUtils;
import app.media.ProgressFileInputStream;
import app.media.ProgressFileOutputStream;
import progress.ProgressListener;
import app.tasks2.DispatchTask;
import theme.ThemeColor;
import colors.ColorUtils;
import app.ui2.AttachmentDecryptTask;
import app.ui2.LockableScrollView;
import app.ui2.ViewUpdateTask;

import j0.m_2;
import j0.n_2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import w3.o0_2;

import y6.l_2;

/**
 * Holds only an immutable kind and target, so one instance can be reposted any number of times;
 * all loop state lives in the target.
 */
public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch in run(). Kinds with no matching case, such as 4 or 10, run the default
     * branch, which expects a ViewUpdateTask target.
     */
    public final int kind;
    public final Object target;

    public BackgroundTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Proceeds only when tracker.b() is true and the flag f is consumed. It reads the invalidated
     * ids inside a database transaction while holding the read lock, then, after the lock is
     * released, passes a non-empty id set to every value registered in j.
     */
    private void notifyObservers() {
        boolean hasChanges;
        n_2 tracker = (n_2) this.target;
        Lock lock = tracker.a.h.readLock();
        checks.ColorUtils.checkNotNull(lock, "readWriteLock.readLock()");
        lock.lock();
        Set invalidatedIds;
        try {
            if (!tracker.b()) {
                return;
            }
            // compareAndSet lets only one caller consume a pending refresh, so concurrent runs
            // collapse into one read. If the flag is already false, there is nothing to do.
            if (tracker.f.compareAndSet(true, false)) {
                if (tracker.a.h().X().G()) {
                    return;
                }
                m0.b_2 database = tracker.a.h().X();
                // R() comes before the read and e() runs in every case. P() is reached only if
                // collectInvalidatedIds returns normally, so a thrown exception skips P().
                database.R();
                try {
                    invalidatedIds = collectInvalidatedIds();
                    database.P();
                } finally {
                    database.e();
                }
            } else {
                return;
            }
        } catch (IllegalStateException unused) {
            invalidatedIds = l_2.a;
        } catch (SQLiteException unused2) {
            invalidatedIds = l_2.a;
        } finally {
            lock.unlock();
            ((n_2) this.target).getClass();
        }
        if (invalidatedIds.isEmpty()) {
            hasChanges = false;
        } else {
            hasChanges = true;
        }
        if (hasChanges) {
            n_2 observedTracker = (n_2) this.target;
            // Iteration runs while holding j's monitor, and each entry's value receives the same
            // id set.
            synchronized (observedTracker.j) {
                Iterator it = observedTracker.j.iterator();
                while (true) {
                    l.e_2 entries = (l.e_2) it;
                    if (!entries.hasNext()) {
                        break;
                    }
                    ((m_2) ((Map.Entry) entries.next()).getValue()).a(invalidatedIds);
                }
            }
        }
    }

    /**
     * Ends one sync pass. It clears the syncing flag and reloads the company when the pass is
     * forced or pending and the account has an active company. Then, at most once per client, it
     * starts a per-account task for each account in callback that has an active company.
     */
    private void syncCompanyAccounts() {
        ((ApiClient) ((ServiceStartRunnable) this.target).service).setSyncing(false);
        ServiceStartRunnable starter = (ServiceStartRunnable) this.target;
        if ((starter.forced || ((ApiClient) starter.service).syncPending) && ((Account) starter.activity).getCompanyActive()) {
            ServiceStartRunnable companyStarter = (ServiceStartRunnable) this.target;
            // A null from loadCompany aborts the whole pass through finishSync(), so
            // setUpdating(false) and the account loop are skipped.
            if (((ApiClient) companyStarter.service).loadCompany((Account) companyStarter.activity, true) == null) {
                ((ApiClient) ((ServiceStartRunnable) this.target).service).finishSync();
                return;
            }
            ((ApiClient) ((ServiceStartRunnable) this.target).service).applyCompany();
        }
        ((ApiClient) ((ServiceStartRunnable) this.target).service).setUpdating(false);
        ServiceStartRunnable accountsStarter;
        // The check and the set of accountsSyncStarted happen in one synchronized block, so two
        // concurrent runs cannot both reach the account loop. When notify is false, the sync is
        // finished instead.
        synchronized ("g") {
            accountsStarter = (ServiceStartRunnable) this.target;
            if (((ApiClient) accountsStarter.service).accountsSyncStarted) {
                return;
            }
            if (!accountsStarter.notify) {
                ((ApiClient) accountsStarter.service).finishSync();
                return;
            }
            ((ApiClient) accountsStarter.service).accountsSyncStarted = true;
        }
        // callback is treated as a List of Account. Each TaskRunnable of kind 10 gets this
        // instance and its account and is handed to TaskExecutor.
        for (Account account : (List<Account>) accountsStarter.callback) {
            if (account.getCompanyActive()) {
                TaskExecutor.execute(new TaskRunnable(10, this, account), null);
            }
        }
    }

    /**
     * Computes the fraction bytes/total and notifies listeners only when it is at most 1 and
     * differs from the stored progress. Example: 512 of 2048 bytes gives 0.25, and a total of 0 or
     * below gives 0. A value above 1, as when bytes exceeds total, is dropped without notifying.
     */
    private void notifyProgressChanged() {
        float progress;
        ProgressFileOutputStream stream = (ProgressFileOutputStream) this.target;
        long totalBytes = stream.total;
        if (totalBytes < 1) {
            progress = 0.0f;
        } else {
            progress = ((float) stream.bytes) / ((float) totalBytes);
        }
        if (progress <= 1.0f) {
            ProgressFileOutputStream currentStream = (ProgressFileOutputStream) this.target;
            // Exact float comparison skips repeated values, so listeners hear each change once.
            // The comparison happens before the lock is taken; the store and the notify happen
            // under the listeners monitor.
            if (progress != currentStream.progress) {
                synchronized (currentStream.listeners) {
                    ProgressFileOutputStream lockedStream = (ProgressFileOutputStream) this.target;
                    lockedStream.progress = progress;
                    Iterator it = lockedStream.listeners.iterator();
                    while (it.hasNext()) {
                        ((ProgressListener) it.next()).onProgress(progress);
                    }
                }
            }
        }
    }

    /**
     * Same computation as notifyProgressChanged, applied to a ProgressFileInputStream. Example:
     * 300 of 1200 bytes yields 0.25 and is sent only if the stored progress was different.
     */
    private void notifyProgressListeners() {
        float progress;
        ProgressFileInputStream stream = (ProgressFileInputStream) this.target;
        long totalBytes = stream.total;
        if (totalBytes < 1) {
            progress = 0.0f;
        } else {
            progress = ((float) stream.bytes) / ((float) totalBytes);
        }
        if (progress <= 1.0f) {
            ProgressFileInputStream currentStream = (ProgressFileInputStream) this.target;
            if (progress != currentStream.progress) {
                synchronized (currentStream.listeners) {
                    ProgressFileInputStream lockedStream = (ProgressFileInputStream) this.target;
                    lockedStream.progress = progress;
                    Iterator it = lockedStream.listeners.iterator();
                    while (it.hasNext()) {
                        ((ProgressListener) it.next()).onProgress(progress);
                    }
                }
            }
        }
    }

    /**
     * Reads the first column of every log row flagged invalidated = 1 into a new set and closes
     * the cursor whether or not reading throws. When any id was found, it calls r() on h. A null h
     * throws IllegalStateException, which notifyObservers catches.
     */
    public final z6.h_2 collectInvalidatedIds() {
        n_2 tracker = (n_2) this.target;
        z6.h_2 ids = new z6.h_2();
        Cursor cursor = tracker.a.n(new m0.a_2("SELECT * FROM room_table_modification_log WHERE invalidated = 1;"), null);
        try {
            while (cursor.moveToNext()) {
                ids.add(Integer.valueOf(cursor.getInt(0)));
            }
        } catch (Throwable th) {
            checks.ColorUtils.closeFinally(cursor, th);
            throw th;
        }
        checks.ColorUtils.closeFinally(cursor, null);
        o0_2.d(ids);
        // h is needed only when ids were found; an empty set returns without touching h.
        if (!ids.isEmpty()) {
            if (((n_2) this.target).h != null) {
                m0.i_2 cleanupStatement = ((n_2) this.target).h;
                if (cleanupStatement != null) {
                    cleanupStatement.r();
                } else {
                    throw new IllegalArgumentException("Required value was null.".toString());
                }
            } else {
                throw new IllegalStateException("Required value was null.".toString());
            }
        }
        return ids;
    }

    /**
     * Each case casts target to the type its kind expects and returns when it finishes. The
     * looping cases keep running only by reposting this.
     */
    @Override
    public final void run() {
        int kind = this.kind;
        Object pendingValue = null;
        Account account = null;
        List list = null;
        switch (kind) {
            case 0:
                // Forces an update on the DelayedTask, then redraws it.
                DelayedTask delayedTask = (DelayedTask) this.target;
                delayedTask.update(true);
                delayedTask.invalidateSelf();
                return;
            case 1:
                // Runs one frame of an auto-scroll loop. It stops by clearing o once the
                // scroller's end time g plus i has passed or f() returns false; otherwise it
                // scrolls the list and reposts itself.
                b0.c_2 scrollHelper = (b0.c_2) this.target;
                if (!scrollHelper.o) {
                    return;
                }
                // On the first frame after m is set, the scroller restarts: its start and
                // last-frame times become now, and g = -1 disables the end-time test below.
                if (scrollHelper.m) {
                    scrollHelper.m = false;
                    b0.a_2 startScroller = scrollHelper.a;
                    startScroller.getClass();
                    startScroller.e = AnimationUtils.currentAnimationTimeMillis();
                    startScroller.g = -1;
                    startScroller.f = startScroller.e;
                    startScroller.h = 0.5f;
                }
                b0.a_2 scroller = scrollHelper.a;
                if ((scroller.g > 0 && AnimationUtils.currentAnimationTimeMillis() > scroller.g + ((long) scroller.i)) || !scrollHelper.f()) {
                    scrollHelper.o = false;
                    return;
                }
                // A one-time cancel event (action 3, ACTION_CANCEL) makes the view drop any touch
                // in progress before the scrolling begins.
                if (scrollHelper.n) {
                    scrollHelper.n = false;
                    long uptimeMillis = SystemClock.uptimeMillis();
                    MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                    scrollHelper.c.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                b0.a_2 deltaScroller = scrollHelper.a;
                // An f of zero means the restart never ran, and no delta can be computed from it.
                if (deltaScroller.f == 0) {
                    throw new RuntimeException("Cannot compute scroll delta before calling start()");
                }
                long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                float value = deltaScroller.a(currentAnimationTimeMillis);
                long elapsed = currentAnimationTimeMillis - deltaScroller.f;
                deltaScroller.f = currentAnimationTimeMillis;
                // The scroll distance is (4v − 4v²) × elapsed ms × d, where v comes from a(now),
                // and the factor peaks at 1 when v = 0.5. Example: v 0.5, 16 ms elapsed and d 2
                // give 1 × 16 × 2 = 32 pixels.
                scrollHelper.q.scrollListBy((int) (((value * 4.0f) + ((-4.0f * value) * value)) * ((float) elapsed) * deltaScroller.d));
                View view = scrollHelper.c;
                Field field = z.n_2.a;
                // Posting itself for the next animation frame continues the loop; only the early
                // returns above end it.
                view.postOnAnimation(this);
                return;
            case 2:
                w_2 liveData = (w_2) this.target;
                // Takes the pending value d and resets d to w_2.h under lock a, so a value set
                // concurrently is either taken now or left for a later run.
                synchronized (liveData.a) {
                    Object value2 = liveData.d;
                    liveData.d = w_2.h;
                    pendingValue = value2;
                }
                w_2 dispatchingData = (w_2) this.target;
                dispatchingData.getClass();
                w_2.a("setValue");
                dispatchingData.c = pendingValue;
                // e guards against re-entry. A nested dispatch only sets f, and the outer loop
                // then restarts its pass over the observers until a pass completes with f still
                // false.
                if (!dispatchingData.e) {
                    dispatchingData.e = true;
                    while (true) {
                        dispatchingData.f = false;
                        l.g_2 observers = dispatchingData.b;
                        observers.getClass();
                        l.d_2 observerIterator = new l.d_2(observers);
                        observers.c.put(observerIterator, Boolean.FALSE);
                        while (observerIterator.hasNext()) {
                            ((u_2) ((Map.Entry) observerIterator.next()).getValue()).getClass();
                            if (dispatchingData.f) {
                                break;
                            }
                        }
                        if (!dispatchingData.f) {
                            break;
                        }
                    }
                    dispatchingData.e = false;
                    return;
                }
                dispatchingData.f = true;
                return;
            case 3:
                // When counter b is zero, it sets c and sends ON_PAUSE. If counter a is also zero
                // and c is set, it sends ON_STOP and sets d. A run with b nonzero can still send
                // ON_STOP if c was set earlier.
                ProcessLifecycleOwner processLifecycleOwner = (ProcessLifecycleOwner) this.target;
                int resumedCount = processLifecycleOwner.b;
                androidx.lifecycle.h_2 pauseEvent = androidx.lifecycle.h_2.ON_PAUSE;
                if (resumedCount == 0) {
                    processLifecycleOwner.c = true;
                    processLifecycleOwner.f.h(pauseEvent);
                }
                if (processLifecycleOwner.a == 0 && processLifecycleOwner.c) {
                    processLifecycleOwner.f.h(androidx.lifecycle.h_2.ON_STOP);
                    processLifecycleOwner.d = true;
                    return;
                }
                return;
            case 5:
                notifyObservers();
                return;
            case 6:
                ViewPager viewPager = (ViewPager) this.target;
                // Scroll state 0 is SCROLL_STATE_IDLE; r() runs after the state is reset.
                viewPager.setScrollState(0);
                viewPager.r();
                return;
            case 7:
                Worker worker = (Worker) this.target;
                // The result of g() goes to e.i. Any Throwable, errors included, goes to e.j
                // instead, so nothing escapes run().
                try {
                    u0.l_2 result = worker.g();
                    worker.e.i(result);
                } catch (Throwable th) {
                    worker.e.j(th);
                }
                return;
            case 8:
                u0.n_2 logger = u0.n_2.a();
                int tag = w0.c_2.d;
                logger.getClass();
                ((w0.c_2) this.target).c.g0();
                return;
            case 9:
                syncCompanyAccounts();
                return;
            case 11:
                // Rotates the call stream views every 500 ms while mode is 1 and at least two
                // views exist. Otherwise it removes pendingTask from the layout's queue, if one is
                // set, and the loop ends.
                CallWindowLayout callWindowLayout = (CallWindowLayout) this.target;
                if (callWindowLayout.mode != 1 || callWindowLayout.streamViews.size() < 2) {
                    BackgroundTask rotationTask = callWindowLayout.pendingTask;
                    if (rotationTask != null) {
                        callWindowLayout.removeCallbacks(rotationTask);
                        return;
                    }
                    return;
                }
                callWindowLayout.rotateViews(false);
                callWindowLayout.postDelayed(this, 500);
                return;
            case 12:
                // Runs one inertia step. Speed decays by a factor of 0.9 per 16 ms frame and snaps
                // to 0 below 0.1, and the panel moves along angle, given in degrees. Example:
                // speed 10 becomes 9, then 8.1; from 0.11 the next value, 0.099, ends the glide.
                FloatingPanel floatingPanel = (FloatingPanel) this.target;
                double speed = floatingPanel.speed * 0.8999999761581421d;
                if (speed < 0.1d) {
                    speed = 0.0d;
                }
                if (speed > 0.0d) {
                    double radians = (floatingPanel.angle * 3.141592653589793d) / 180.0d;
                    double cos = Math.cos(radians) * speed;
                    double sin = Math.sin(radians) * speed;
                    floatingPanel.speed = speed;
                    floatingPanel.posX = (float) (((double) floatingPanel.posX) + cos);
                    floatingPanel.posY = (float) (((double) floatingPanel.posY) + sin);
                    floatingPanel.updatePosition();
                    floatingPanel.postDelayed(this, 16);
                    return;
                }
                // Clearing the deltas, speed and angle leaves the panel at rest, ready for the
                // next fling.
                floatingPanel.deltaX = 0.0f;
                floatingPanel.deltaY = 0.0f;
                floatingPanel.speed = 0.0d;
                floatingPanel.angle = 0.0d;
                return;
            case 13:
                ProgressCircle progressCircle = (ProgressCircle) this.target;
                progressCircle.sweepAngle = ColorUtils.toAngle(progressCircle.progress);
                progressCircle.invalidate();
                return;
            case 14:
                // Looks up the cached path for the url. Unless the view is detached, it posts a
                // DispatchTask of kind 9 that carries the path and the cache to the view.
                WebImageView webImageView = (WebImageView) this.target;
                ImageCache instance = ImageCache.getInstance(webImageView.context);
                String existingImagePath = instance.getExistingImagePath(webImageView.url);
                if (!webImageView.detached) {
                    webImageView.post(new DispatchTask(9, this, existingImagePath, instance));
                    return;
                }
                return;
            case 15:
                ((PublicationEventListener) this.target).parent.owner.call.stopCall();
                return;
            case 16:
                notifyProgressListeners();
                return;
            case 17:
                notifyProgressChanged();
                return;
            case 18:
                XmppConnection xmppConnection = (XmppConnection) this.target;
                // Connects when a network is available, and an IllegalStateException from
                // connect() schedules a reconnect instead of propagating. With no network, it
                // disconnects with false.
                if (MediaUtils.isNetworkAvailable(xmppConnection.context)) {
                    try {
                        ((XmppConnection) this.target).connect();
                        return;
                    } catch (IllegalStateException unused) {
                        xmppConnection.scheduleReconnect();
                        return;
                    }
                } else {
                    xmppConnection.disconnect(false);
                    return;
                }
            case 19:
                TaskRunnable taskRunnable = (TaskRunnable) this.target;
                ((ChatSettingsPagerAdapter) ((PopupDismissListener) taskRunnable.target).target).settingsActivity.releaseDialog();
                DialogUtils.showMessage(((ChatSettingsPagerAdapter) ((PopupDismissListener) taskRunnable.target).target).activity, StringResourceIds.hash_fa80dc18779edb90ce1715e48d1a2175);
                return;
            case 20:
                // Leaves a group. It posts step 0, then asks the server to remove the chat's own
                // account. On success it deletes the chat locally and finishes settings with
                // (true, 2); otherwise it posts step 1. A null or non-group chat, a missing
                // account, a false result or an ApiException all count as failure.
                DialogActionListener leaveListener = (DialogActionListener) this.target;
                ((ChatSettingsClickListener) leaveListener.target).panel.activity.runOnUiThread(new ChatSettingsRunnable(this, 0));
                ChatSettingsPagerAdapter leavePanel = ((ChatSettingsClickListener) leaveListener.target).panel;
                ApiClient apiClient = leavePanel.apiClient;
                Chat chat = leavePanel.chat;
                apiClient.getClass();
                boolean left = false;
                if (chat != null && chat.getType() == ChatType.GROUP) {
                    try {
                        account = chat.getAccount();
                    } catch (AccountException unused2) {
                    }
                    if (account != null) {
                        ArrayList arrayList = new ArrayList();
                        arrayList.add(account.getJid());
                        // An ApiException counts as not removed.
                        boolean removed = false;
                        try {
                            removed = apiClient.api.removeMembers(chat.getJid(), account.getJid(), arrayList);
                        } catch (ApiException unused8) {
                        }
                        if (removed) {
                            apiClient.deleteChat(account, chat.getJid());
                            left = true;
                        }
                    }
                }
                if (left) {
                    ChatSettingsPagerAdapter resultPanel = ((ChatSettingsClickListener) leaveListener.target).panel;
                    ChatSettingsActivity chatSettingsActivity = resultPanel.settingsActivity;
                    if (chatSettingsActivity != null) {
                        chatSettingsActivity.finishWithResult(true, 2);
                        return;
                    }
                    return;
                }
                ((ChatSettingsClickListener) leaveListener.target).panel.activity.runOnUiThread(new ChatSettingsRunnable(this, 1));
                return;
            case 21:
                // Closes a group thread in the same shape as kind 20, but only when the chat's
                // account is an owner or admin. On success the chat is marked closed and saved
                // before settings finishes with (true, 2); on failure step 1 is posted.
                DialogActionListener closeListener = (DialogActionListener) this.target;
                ((ChatSettingsClickListener) closeListener.target).panel.activity.runOnUiThread(new ChatSettingsNotifyTask(this, 0));
                ChatSettingsPagerAdapter closePanel = ((ChatSettingsClickListener) closeListener.target).panel;
                ApiClient closeClient = closePanel.apiClient;
                Chat closeChat = closePanel.chat;
                closeClient.getClass();
                boolean closed = false;
                if (closeChat != null && closeChat.getType() == ChatType.GROUP) {
                    Account chatAccount = null;
                    try {
                        chatAccount = closeChat.getAccount();
                    } catch (AccountException unused3) {
                    }
                    if (chatAccount != null && (closeChat.isOwner() || closeChat.isAdmin())) {
                        String threadJid = closeChat.getJid();
                        String userJid = chatAccount.getJid();
                        ApiClient2 api = closeClient.api;
                        HashMap params = StringUtils.mapOf(api, "threadJid", threadJid, "userJid", userJid);
                        Object closeResult = null;
                        try {
                            // request() does not declare ApiException, so the catch needs a throw site
                            if (false) {
                                throw (ApiException) null;
                            }
                            closeResult = api.request(params, "chat", "closeThread");
                        } catch (ApiException unused4) {
                        }
                        // A null or String result counts as failure; any other result is cast to
                        // Boolean and its value decides.
                        if (closeResult != null && !(closeResult instanceof String) ? ((Boolean) closeResult).booleanValue() : false) {
                            closeChat.setClosed(true);
                            closeClient.saveChat(closeChat);
                            closed = true;
                        }
                    }
                }
                if (closed) {
                    ChatSettingsPagerAdapter closedPanel = ((ChatSettingsClickListener) closeListener.target).panel;
                    ChatSettingsActivity closedActivity = closedPanel.settingsActivity;
                    if (closedActivity != null) {
                        closedActivity.finishWithResult(true, 2);
                        return;
                    }
                    return;
                }
                ((ChatSettingsClickListener) closeListener.target).panel.activity.runOnUiThread(new ChatSettingsNotifyTask(this, 1));
                return;
            case 22:
                // Hides the thread. It posts step 0, then posts step 1 when hideThread returns
                // true, or step 2 otherwise.
                DialogActionListener archiveListener = (DialogActionListener) this.target;
                ((ChatSettingsClickListener) archiveListener.target).panel.activity.runOnUiThread(new ChatSettingsActionTask(this, 0));
                if (ApiClient.getInstance(((ChatSettingsClickListener) archiveListener.target).panel.context).hideThread(((ChatSettingsClickListener) archiveListener.target).panel.chat)) {
                    ((ChatSettingsClickListener) archiveListener.target).panel.activity.runOnUiThread(new ChatSettingsActionTask(this, 1));
                    return;
                } else {
                    ((ChatSettingsClickListener) archiveListener.target).panel.activity.runOnUiThread(new ChatSettingsActionTask(this, 2));
                    return;
                }
            case 23:
                // Hides the conversation in the same three-step shape, with the result of
                // hideConversation choosing step 1 or step 2.
                DialogActionListener clearListener = (DialogActionListener) this.target;
                ((ChatSettingsClickListener) clearListener.target).panel.activity.runOnUiThread(new ChatSettingsMessageTask(this, 0));
                // An ApiException counts as not removed, like a false result.
                boolean removed = false;
                try {
                    removed = ApiClient.getInstance(((ChatSettingsClickListener) clearListener.target).panel.context).hideConversation(((ChatSettingsClickListener) clearListener.target).panel.chat);
                } catch (ApiException unused6) {
                }
                if (removed) {
                    ((ChatSettingsClickListener) clearListener.target).panel.activity.runOnUiThread(new ChatSettingsMessageTask(this, 1));
                    return;
                } else {
                    ((ChatSettingsClickListener) clearListener.target).panel.activity.runOnUiThread(new ChatSettingsMessageTask(this, 2));
                    return;
                }
            case 24:
                DialogActionListener deleteListener = (DialogActionListener) this.target;
                ((ChatSettingsClickListener) deleteListener.target).panel.activity.runOnUiThread(new ChatSettingsRunnable2(this, 0));
                // An ApiException from hideAndBlockChat leaves blocked false, so the failure step
                // 2 is posted.
                boolean blocked = false;
                try {
                    blocked = ApiClient.getInstance(((ChatSettingsClickListener) deleteListener.target).panel.context).hideAndBlockChat(((ChatSettingsClickListener) deleteListener.target).panel.chat);
                } catch (ApiException unused7) {
                }
                if (blocked) {
                    ((ChatSettingsClickListener) deleteListener.target).panel.activity.runOnUiThread(new ChatSettingsRunnable2(this, 1));
                    return;
                } else {
                    ((ChatSettingsClickListener) deleteListener.target).panel.activity.runOnUiThread(new ChatSettingsRunnable2(this, 2));
                    return;
                }
            case 25:
                // With a normal theme set, it is applied together with pressedTheme; otherwise
                // pressedTheme is applied with false.
                ActionButton actionButton = (ActionButton) this.target;
                ThemeColor themeColor = actionButton.normalTheme;
                if (themeColor != null) {
                    ColorUtils.applyThemeColor(actionButton, themeColor, actionButton.pressedTheme);
                    return;
                } else {
                    ColorUtils.applyThemeColor(actionButton, actionButton.pressedTheme, false);
                    return;
                }
            case 26:
                TaskRunnable listTask = (TaskRunnable) this.target;
                // A sourceType of 2 loads the list's chat attachments and 3 loads the Account in
                // payload. Any other type loads nothing but still marks the list loaded, resets
                // the layout, updates the placeholder and shows the message.
                int sourceType = ((AttachmentList) listTask.target).sourceType;
                if (sourceType == 2) {
                    list = ((AttachmentList) listTask.target).client.getAttachmentsForChat(((AttachmentList) listTask.target).chat);
                } else if (sourceType == 3) {
                    list = ((AttachmentList) listTask.target).client.getAttachments((Account) listTask.payload);
                }
                if (list != null) {
                    ((AttachmentList) listTask.target).adapter.addAttachments(list);
                }
                ((AttachmentList) listTask.target).loaded = true;
                AttachmentList.resetLayout((AttachmentList) listTask.target);
                ((AttachmentList) listTask.target).updatePlaceholder();
                DialogUtils.showMessage(((AttachmentList) listTask.target).context, StringResourceIds.hash_64e0b9bc128b489b66fa6489848ed474);
                return;
            case 27:
                AttachmentDecryptTask attachmentDecryptTask = (AttachmentDecryptTask) this.target;
                // The message is shown before the holder's overlay is hidden.
                DialogUtils.showMessage(attachmentDecryptTask.holder.context, StringResourceIds.hash_927de03552204b1e22dd47cc687a3dc7);
                attachmentDecryptTask.holder.hideOverlay();
                return;
            case 28:
                // Runs a playback tick every 15 ms while the player is playing. It moves the
                // indicator to position/duration and updates the elapsed and remaining text.
                // Example: at 30000 of 120000 ms the indicator sits at 0.25 and the remaining time
                // shows minus 90000 ms formatted.
                AudioAttachment audioAttachment = (AudioAttachment) this.target;
                if (audioAttachment.player != null) {
                    try {
                        if (((AudioAttachment) this.target).player.isPlaying()) {
                            long currentPosition = (long) ((AudioAttachment) this.target).player.getCurrentPosition();
                            ((AudioAttachment) this.target).timeLine.setIndicatorPos(((float) currentPosition) / ((float) ((AudioAttachment) this.target).duration));
                            ((AudioAttachment) this.target).currentTimeView.setText(MediaUtils.formatDuration(currentPosition));
                            long remaining = ((AudioAttachment) this.target).duration - currentPosition;
                            // Once nothing remains, the text is pinned to "0:00" rather than
                            // showing a negative time.
                            if (remaining > 0) {
                                ((AudioAttachment) this.target).remainingTimeView.setText("-" + MediaUtils.formatDuration(remaining));
                            } else {
                                ((AudioAttachment) this.target).remainingTimeView.setText("0:00");
                            }
                            ((AudioAttachment) this.target).postDelayed(this, 15);
                            return;
                        }
                    } catch (IllegalStateException unused5) {
                    }
                    // Reached when the player is not playing or throws IllegalStateException.
                    // Playback stops and no repost happens; a null player ends the loop without
                    // stopping.
                    audioAttachment.stopPlayback();
                }
                return;
            default:
                // 130 is View.FOCUS_DOWN, so the view scrolls to its bottom, and atBottom records
                // that.
                ViewUpdateTask viewUpdateTask = (ViewUpdateTask) this.target;
                ((LockableScrollView) viewUpdateTask.target).fullScroll(130);
                ((LockableScrollView) viewUpdateTask.target).atBottom = true;
                return;
        }
    }
}
