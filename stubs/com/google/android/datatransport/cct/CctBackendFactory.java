// Stands in for Google datatransport's CctBackendFactory (the Clearcut backend of Firebase's event
// transport): the app finds it by name and makes one with the no-argument constructor; nothing in
// the app calls a member of it, and no Google server is reached.
package com.google.android.datatransport.cct;

public class CctBackendFactory {
    public CctBackendFactory() {
    }
}
