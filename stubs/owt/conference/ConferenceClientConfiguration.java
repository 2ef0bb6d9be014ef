// Stands in for Open WebRTC Toolkit's owt.conference.ConferenceClientConfiguration: the ICE servers
// and TLS context a conference client would connect with. Rooms live in the process here (see
// ConferenceClient), so the builder only takes them.
package owt.conference;

import org.webrtc.PeerConnection;

import javax.net.ssl.SSLContext;

public final class ConferenceClientConfiguration {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setRTCConfiguration(PeerConnection.RTCConfiguration rtcConfiguration) {
            return this;
        }

        public Builder setSSLContext(SSLContext sslContext) {
            return this;
        }

        public ConferenceClientConfiguration build() {
            return new ConferenceClientConfiguration();
        }
    }
}
