/*
 * Subscribes the call to one remote stream. Streams with neither audio nor video are skipped. The
 * options ask for Opus audio and, except on Epson and Vuzix M300 devices, VP9 video. A
 * RemoteStreamObserver is attached, then subscribe is called with a SubscribeCallback that stores
 * the result. The task carries both the CallStream holder and the library RemoteStream so the
 * callbacks can reach both.
 */
package app.emoji;

import owt.base.AudioCodecParameters;
import owt.base.MediaCodecs;
import owt.base.VideoCodecParameters;
import owt.conference.ConferenceClient;
import owt.conference.RemoteStream;
import owt.conference.SubscribeOptions;

import app.media.MediaUtils;
import app.media.CallStream;

public final class SubscribeTask implements Runnable {

    public final CallManager call;
    public final CallStream stream;
    public final RemoteStream remoteStream;

    public SubscribeTask(final CallManager call,
                           final CallStream stream,
                           final RemoteStream remoteStream) {
        this.call = call;
        this.stream = stream;
        this.remoteStream = remoteStream;
    }

    @Override
    public void run() {
        // Returns without subscribing when the call has no conference client.
        if(call.conferenceClient == null) {
            return;
        }

        final boolean hasAudio = stream.hasAudio();
        final boolean hasVideo = stream.hasVideo();

        if(!hasAudio && !hasVideo) {
            return;
        }

        // The builder flags follow what the stream carries; for example, an audio-only stream gets
        // only the audio option set.
        final SubscribeOptions.Builder optionsBuilder = SubscribeOptions.builder(hasAudio, hasVideo);
        if(hasAudio) {
            final SubscribeOptions.AudioSubscriptionConstraints.Builder audioBuilder =
                    SubscribeOptions.AudioSubscriptionConstraints.builder();

            audioBuilder.addCodec(new AudioCodecParameters(MediaCodecs.AudioCodec.OPUS));

            optionsBuilder.setAudioOption(audioBuilder.build());
        }

        if(hasVideo) {
            final SubscribeOptions.VideoSubscriptionConstraints.Builder videoBuilder =
                    SubscribeOptions.VideoSubscriptionConstraints.builder();
            // VP9 is not requested on Epson and Vuzix M300 devices
            if(!MediaUtils.isEpsonDevice() && !MediaUtils.isVuzixM300()) {
                videoBuilder.addCodec(new VideoCodecParameters(MediaCodecs.VideoCodec.VP9));
            }
            optionsBuilder.setVideoOption(videoBuilder.build());
        }

        // The observer is attached before subscribe is called, so it stays on the remote stream
        // even if the subscription then fails.
        remoteStream.addObserver(new RemoteStreamObserver(this));

        // The client is read into a local once, so the null check and the subscribe call use the
        // same object.
        final ConferenceClient client = call.conferenceClient;
        if(client == null) {
            return;
        }

        client.subscribe(remoteStream, optionsBuilder.build(),
                new SubscribeCallback(this));
    }
}
