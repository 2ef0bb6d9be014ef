package ipc;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.SparseArray;

import app.ui2.DispatchTask;
import binder.MessengerProxy;

import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;

/**
 * The binding to the messaging service. state is 0 before binding, 1 while binding, 2 when bound,
 * 3 after an idle unbind and 4 once failed. Requests queue until the binding is made, then wait in
 * pendingRequests for their reply or their 30 second timeout (DispatchTask action 12).
 */
public final class MessengerConnection implements ServiceConnection {

    public final MessengerClient client;
    public final SparseArray<PendingRequest> pendingRequests = new SparseArray<>();
    public final ArrayDeque<PendingRequest> queue = new ArrayDeque<>();
    public final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper(), this::handleReply));
    public MessengerProxy messenger;
    public int state;

    public MessengerConnection(MessengerClient client) {
        this.client = client;
    }

    public final synchronized void send(PendingRequest request) {
        queue.add(request);
        if (state == 0 || state == 3) {
            state = 1;
            Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
            intent.setPackage("com.google.android.gms");
            if (!client.context.bindService(intent, this, android.content.Context.BIND_AUTO_CREATE)) {
                fail(0, "the messaging service can't be bound");
            }
        } else if (state == 2) {
            client.executor.execute(new ConnectionTask(this, 1));
        } else if (state == 4) {
            queue.remove(request);
            request.fail(new RequestException("the messaging connection has failed before", null));
        }
    }

    /**
     * Sends the queued requests; each one waits in pendingRequests with its timeout armed.
     */
    public final void sendQueued() {
        while (true) {
            PendingRequest request;
            synchronized (this) {
                if (state != 2) {
                    return;
                }
                request = queue.poll();
                if (request == null) {
                    unbindIfIdle();
                    return;
                }
                pendingRequests.put(request.requestId, request);
                client.executor.schedule(new DispatchTask(12, request, this), 30, TimeUnit.SECONDS);
            }
            try {
                messenger.send(request.toMessage(replyTo));
            } catch (android.os.RemoteException e) {
                fail(2, e.getMessage());
                return;
            }
        }
    }

    public final boolean handleReply(Message message) {
        PendingRequest request;
        synchronized (this) {
            request = pendingRequests.get(message.arg1);
            if (request == null) {
                return true;
            }
            pendingRequests.remove(message.arg1);
            unbindIfIdle();
        }
        Bundle data = message.getData().getBundle("data");
        request.finish(data != null ? data : new Bundle());
        return true;
    }

    /**
     * Fails every queued and waiting request with the message and unbinds for good.
     */
    public final synchronized void fail(int code, String message) {
        if (state == 4) {
            return;
        }
        boolean bound = state == 1 || state == 2;
        state = 4;
        if (bound) {
            client.context.unbindService(this);
        }
        RequestException e = new RequestException(message, null);
        for (PendingRequest request : queue) {
            request.fail(e);
        }
        queue.clear();
        for (int i = 0; i < pendingRequests.size(); i++) {
            pendingRequests.valueAt(i).fail(e);
        }
        pendingRequests.clear();
    }

    /**
     * Unbinds once nothing is queued or waiting for a reply.
     */
    public final synchronized void unbindIfIdle() {
        if (state == 2 && queue.isEmpty() && pendingRequests.size() == 0) {
            state = 3;
            client.context.unbindService(this);
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        client.executor.execute(new DispatchTask(11, binder, this));
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        client.executor.execute(() -> fail(2, "the messaging service went away"));
    }
}
