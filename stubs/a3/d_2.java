// Stands in for Google Play services' ApiException (shrunk): a call failed with status.
package a3;

import com.google.android.gms.common.api.Status;

public final class d_2 extends Exception {
    public final Status status;

    public d_2(Status status) {
        super(String.valueOf(status));
        this.status = status;
    }
}
