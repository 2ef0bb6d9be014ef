/*
 * Holds one extractor-backed input so a stream plan can list it.
 */
package app.media2;

import pipeline.ExtractorSource;

public final class StreamSource
{
    public StreamSource(ExtractorSource source) {
        this.source = source;
    }

    public final ExtractorSource source;
}
