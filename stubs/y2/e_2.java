// Stands in for Google Play services' IMessengerCompat proxy (shrunk): the binder messages go to.
package y2;

import android.os.IBinder;

public final class e_2 {
    public final IBinder binder;

    public e_2(IBinder binder) {
        this.binder = binder;
    }
}
