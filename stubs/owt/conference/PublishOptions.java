// Stands in for Open WebRTC Toolkit's owt.conference.PublishOptions: the encodings the own stream is
// offered in. The calls carry no media here, so the builder only takes them.
package owt.conference;

import owt.base.AudioEncodingParameters;
import owt.base.VideoEncodingParameters;

public final class PublishOptions {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder addVideoParameter(VideoEncodingParameters parameter) {
            return this;
        }

        public Builder addAudioParameter(AudioEncodingParameters parameter) {
            return this;
        }

        public PublishOptions build() {
            return new PublishOptions();
        }
    }
}
