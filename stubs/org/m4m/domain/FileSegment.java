// Stands in for m4m's org.m4m.domain.FileSegment: a time range of a media file (start and end in
// microseconds; 0, 0 means the whole file).
package org.m4m.domain;

public class FileSegment {
    public final long start;
    public final long end;

    public FileSegment(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
