/*
 * Watches one subscribed remote stream: when it ends, an UnsubscribeTask for that stream is posted
 * to the call's handler while the call's lock is held; updates are only logged.
 */
package app.emoji;

import owt.base.RemoteStream;

public final class RemoteStreamObserver implements RemoteStream.StreamObserver {

    public final SubscribeTask task;

    public RemoteStreamObserver(final SubscribeTask task) {
        this.task = task;
    }

    @Override
    public void onEnded() {
        CrashReporter.instance.log("w".concat(".subscribeRemoteStream() onEnded"));
        // The lock is held only while posting; the stream is removed later, when the handler runs
        // the task.
        synchronized (task.call) {
            CrashReporter.instance.log("w".concat(".unsubscribeRemoteStream()"));
            task.call.handler.post(new UnsubscribeTask(task.call, task.stream));
        }
    }

    @Override
    public void onUpdated() {
        CrashReporter.instance.log("w".concat(".subscribeRemoteStream() onUpdated"));
    }
}
