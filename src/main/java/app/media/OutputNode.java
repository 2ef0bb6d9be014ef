package app.media;

import codecs.CodecConfig;

import pipeline.CommandQueue;
import pipeline.TrackType;

/**
 * A pipeline node whose output the next node pulls, told what to do through its command queue.
 */
public interface OutputNode {

    CommandQueue getOutputCommandQueue();

    void pull(Frame frame);

    CodecConfig getMediaFormat(TrackType type);
}
