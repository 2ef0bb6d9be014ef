// Stands in for WebRTC's org.webrtc.VideoSink: what a stream's video is attached to. The calls carry
// no media here, so no frame is ever delivered and the interface has no members.
package org.webrtc;

public interface VideoSink {
}
