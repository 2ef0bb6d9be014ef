// Stands in for Google datatransport's Clock (shrunk).
package u2;

import app.time.TimeSource;

public interface a_2 extends TimeSource {
    // The same contract as TimeSource; the scheduler config names it under its own package.
}
