/*
 * Codec configuration with a MIME type, which the transcoder uses to choose an audio encoder.
 */
package app.media2;

import codecs.CodecConfig;

public abstract class TrackFormat extends CodecConfig
{
    public String mimeType;
}
