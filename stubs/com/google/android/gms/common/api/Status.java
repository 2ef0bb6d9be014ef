// Stands in for Play services' com.google.android.gms.common.api.Status (a result code; the app only
// passes it along).
package com.google.android.gms.common.api;

public final class Status {
    public final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }
}
