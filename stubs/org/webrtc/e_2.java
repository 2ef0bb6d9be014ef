// Stands in for WebRTC's desugared EglBase companion (EglBase$-CC, shrunk to org.webrtc.e_2): a() is
// EglBase.create().
package org.webrtc;

public final class e_2 {
    public static EglBase a() {
        return new EglBase();
    }
}
