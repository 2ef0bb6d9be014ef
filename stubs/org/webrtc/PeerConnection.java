// Stands in for WebRTC's org.webrtc.PeerConnection: only the ICE server list configuration the
// conference client is given.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class PeerConnection {
    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = new ArrayList<>(iceServers);
        }
    }
}
