/*
 * Applies a stream event from the view's queue: mode 0 binds the stream to the window, and any
 * other mode loads the user info for the stream's id from the controller and shows it.
 */
package app.call;

import app.media.CallStream;

public final class StreamUpdateTask implements Runnable {

    public final int mode;
    public final CallWindowView view;
    public final CallStream stream;

    public StreamUpdateTask(CallWindowView view, CallStream stream, int mode) {
        this.mode = mode;
        this.view = view;
        this.stream = stream;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                view.setStream(stream);
                return;
            default:
                view.setUserInfo(view.controller.getUserInfo(stream.getStreamId()));
        }
    }

}
