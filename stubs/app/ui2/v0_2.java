// Stands in for a Google Play services location listener (shrunk): b is told a location.
package app.ui2;

import android.location.Location;

public interface v0_2 {
    void b(Location location);
}
