package pipeline;

import app.media.ChatController;

import codecs.CodecConfig;

/**
 * A pipeline node that plays one track of a source through a codec.
 */
public abstract class Player extends ChatController {

    public int trackId;

    public abstract void setSource(Source source);

    public abstract CodecConfig getOutputFormat();
}
