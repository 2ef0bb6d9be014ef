/*
 * Collects location fixes for a chat view and keeps the most accurate one, handing it to the view
 * once it is good enough. requestLocation only shows an acquiring message. onLocation takes each
 * fix, and its true result means the view has received a location.
 */
package app.ui2;

import android.location.Location;
import android.location.LocationManager;

import app.dialog.DialogUtils;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.ChatView;

public final class LocationFinder {

    public final ChatView view;

    public Location location;
    public int updateCount;

    public LocationFinder(final ChatView view) {
        this.view = view;

        updateCount = 0;
    }

    public void requestLocation() {

        DialogUtils.showMessage(view.activity, StringResourceIds.acquiring_location,
                true, view.keyboardVisible);
    }

    public boolean onLocation(final Location newLocation) {
        if(newLocation == null)
            return false;

        if(location == null) {
            location = newLocation;
        } else if(newLocation.getAccuracy() < location.getAccuracy()) {
            location = newLocation;
        }

        // Use the best fix after 10 updates, once it is accurate enough, or for non-GPS providers
        updateCount++;
        // Example: GPS fixes of 50, 30 and 8 meters return false, false and then true, while a
        // first fix from a non-GPS provider returns true at once.
        if (updateCount > 10 || location.getAccuracy() <= 10.0F
                || !LocationManager.GPS_PROVIDER.equals(newLocation.getProvider())) {

            view.setLocation(location);

            return true;
        }

        return false;
    }
}
