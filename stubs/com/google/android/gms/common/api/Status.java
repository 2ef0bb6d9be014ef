// Stands in for Play services' com.google.android.gms.common.api.Status: the app only passes one
// along, so it carries nothing.
package com.google.android.gms.common.api;

public final class Status {
}
