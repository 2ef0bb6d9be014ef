// Stands in for WebRTC's org.webrtc.PeerConnection: only the ICE server list the conference client is
// configured with. No peer connection is made here (see owt.conference.ConferenceClient), so the
// servers are not kept.
package org.webrtc;

import java.util.List;

public class PeerConnection {
    public static class IceServer {
        public IceServer(String uri, String username, String password) {
        }
    }

    public static class RTCConfiguration {
        public RTCConfiguration(List<IceServer> iceServers) {
        }
    }
}
