// Stands in for m4m's media source (shrunk): L() the first command waiting in its output queue
// (f, the end of the file, once none is left), h(track) drops the first command for that track.
package w8;

import java.util.Iterator;
import java.util.LinkedList;

public class z_2 {
    public final LinkedList<l_2> outputCommands = new LinkedList<>();

    public synchronized l_2 L() {
        l_2 first = outputCommands.peek();
        return first != null ? first : l_2.f;
    }

    public synchronized void h(int track) {
        Iterator<l_2> iterator = outputCommands.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().d == track) {
                iterator.remove();
                return;
            }
        }
    }
}
