// Stands in for Open WebRTC Toolkit's owt.base.LocalStream: the own camera and microphone stream,
// without media.
package owt.base;

import java.util.UUID;

public final class LocalStream extends Stream {
    public final VideoCapturer videoCapturer;
    public final MediaConstraints.AudioTrackConstraints audioConstraints;
    private boolean disposed;

    public LocalStream(VideoCapturer videoCapturer, MediaConstraints.AudioTrackConstraints audioConstraints) {
        this.id = UUID.randomUUID().toString();
        this.videoCapturer = videoCapturer;
        this.audioConstraints = audioConstraints;
    }

    // Releases the tracks: the stream then has neither audio nor video and no sinks.
    public synchronized void dispose() {
        disposed = true;
        sinks.clear();
    }

    @Override
    public boolean hasAudio() {
        return !disposed && audioConstraints != null;
    }

    @Override
    public boolean hasVideo() {
        return !disposed && videoCapturer != null;
    }
}
