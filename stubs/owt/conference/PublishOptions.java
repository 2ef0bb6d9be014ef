// Stands in for Open WebRTC Toolkit's owt.conference.PublishOptions.
package owt.conference;

import java.util.ArrayList;
import java.util.List;

import owt.base.AudioEncodingParameters;
import owt.base.VideoEncodingParameters;

public final class PublishOptions {
    public final List<AudioEncodingParameters> audioEncodingParameters;
    public final List<VideoEncodingParameters> videoEncodingParameters;

    PublishOptions(List<AudioEncodingParameters> audio, List<VideoEncodingParameters> video) {
        this.audioEncodingParameters = audio;
        this.videoEncodingParameters = video;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<AudioEncodingParameters> audio = new ArrayList<>();
        private final List<VideoEncodingParameters> video = new ArrayList<>();

        public Builder addVideoParameter(VideoEncodingParameters parameter) {
            video.add(parameter);
            return this;
        }

        public Builder addAudioParameter(AudioEncodingParameters parameter) {
            audio.add(parameter);
            return this;
        }

        public PublishOptions build() {
            return new PublishOptions(audio, video);
        }
    }
}
