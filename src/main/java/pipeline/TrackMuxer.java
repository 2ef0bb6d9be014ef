package pipeline;

import codecs.CodecConfig;

/**
 * A sink that writes tracks into one file; addTrack assigns the video or audio track index.
 */
public abstract class TrackMuxer implements TrackSelector {

    public int videoTrackIndex = -1;
    public int audioTrackIndex = -1;

    public abstract void addTrack(CodecConfig format);
}
