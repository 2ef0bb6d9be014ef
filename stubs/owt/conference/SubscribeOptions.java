// Stands in for Open WebRTC Toolkit's owt.conference.SubscribeOptions: which tracks of a remote stream
// are wanted and in which codecs. The calls carry no media here, so the builders only take them.
package owt.conference;

import owt.base.AudioCodecParameters;
import owt.base.VideoCodecParameters;

public final class SubscribeOptions {
    public static Builder builder(boolean audio, boolean video) {
        return new Builder();
    }

    public static final class Builder {
        public Builder setAudioOption(AudioSubscriptionConstraints option) {
            return this;
        }

        public Builder setVideoOption(VideoSubscriptionConstraints option) {
            return this;
        }

        public SubscribeOptions build() {
            return new SubscribeOptions();
        }
    }

    public static final class AudioSubscriptionConstraints {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public Builder addCodec(AudioCodecParameters codec) {
                return this;
            }

            public AudioSubscriptionConstraints build() {
                return new AudioSubscriptionConstraints();
            }
        }
    }

    public static final class VideoSubscriptionConstraints {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public Builder addCodec(VideoCodecParameters codec) {
                return this;
            }

            public VideoSubscriptionConstraints build() {
                return new VideoSubscriptionConstraints();
            }
        }
    }
}
