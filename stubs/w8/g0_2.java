// Stands in for m4m's pipeline plugin (shrunk): k0() the format it puts out, r0(..) is told the
// format it takes in (nothing here converts, so it is not kept), D(..) queues a command for it, o0() its input surface (null until one is
// made).
package w8;

import android.view.Surface;

import java.util.LinkedList;

public class g0_2 {
    public h0_2 outputFormat;
    public Surface inputSurface;
    public final LinkedList<l_2> inputCommands = new LinkedList<>();

    public h0_2 k0() {
        return outputFormat;
    }

    public void r0(h0_2 format) {
    }

    public synchronized void D(l_2 command) {
        inputCommands.add(command);
    }

    public Surface o0() {
        return inputSurface;
    }
}
