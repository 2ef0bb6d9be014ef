// Stands in for m4m's media format (shrunk): the platform format a node puts out.
package w8;

import android.media.MediaFormat;

public final class h0_2 {
    public final MediaFormat format;

    public h0_2(MediaFormat format) {
        this.format = format;
    }
}
