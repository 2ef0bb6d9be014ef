// Stands in for Open WebRTC Toolkit's owt.conference.SubscribeOptions.
package owt.conference;

import java.util.ArrayList;
import java.util.List;

import owt.base.AudioCodecParameters;
import owt.base.VideoCodecParameters;

public final class SubscribeOptions {
    public final boolean audio, video;
    public final AudioSubscriptionConstraints audioOption;
    public final VideoSubscriptionConstraints videoOption;

    SubscribeOptions(boolean audio, boolean video, AudioSubscriptionConstraints audioOption, VideoSubscriptionConstraints videoOption) {
        this.audio = audio;
        this.video = video;
        this.audioOption = audioOption;
        this.videoOption = videoOption;
    }

    public static Builder builder(boolean subscribeAudio, boolean subscribeVideo) {
        return new Builder(subscribeAudio, subscribeVideo);
    }

    public static final class Builder {
        private final boolean audio, video;
        private AudioSubscriptionConstraints audioOption;
        private VideoSubscriptionConstraints videoOption;

        Builder(boolean audio, boolean video) {
            this.audio = audio;
            this.video = video;
        }

        public Builder setAudioOption(AudioSubscriptionConstraints option) {
            this.audioOption = option;
            return this;
        }

        public Builder setVideoOption(VideoSubscriptionConstraints option) {
            this.videoOption = option;
            return this;
        }

        public SubscribeOptions build() {
            return new SubscribeOptions(audio, video, audioOption, videoOption);
        }
    }

    public static final class AudioSubscriptionConstraints {
        public final List<AudioCodecParameters> codecs;

        AudioSubscriptionConstraints(List<AudioCodecParameters> codecs) {
            this.codecs = codecs;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final List<AudioCodecParameters> codecs = new ArrayList<>();

            public Builder addCodec(AudioCodecParameters codec) {
                codecs.add(codec);
                return this;
            }

            public AudioSubscriptionConstraints build() {
                return new AudioSubscriptionConstraints(codecs);
            }
        }
    }

    public static final class VideoSubscriptionConstraints {
        public final List<VideoCodecParameters> codecs;

        VideoSubscriptionConstraints(List<VideoCodecParameters> codecs) {
            this.codecs = codecs;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final List<VideoCodecParameters> codecs = new ArrayList<>();

            public Builder addCodec(VideoCodecParameters codec) {
                codecs.add(codec);
                return this;
            }

            public VideoSubscriptionConstraints build() {
                return new VideoSubscriptionConstraints(codecs);
            }
        }
    }
}
