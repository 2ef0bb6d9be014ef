/*
 * Shows a small map of one location with an optional address overlay above it. The constructor
 * inflates the layout, turns on JavaScript in the embedded WebView and attaches a
 * LocationWebViewClient that shows or hides the map as pages load or fail. setLocation stores the
 * location, reverse-geocodes it to fill or hide the overlay, then calls loadMap; onSizeChanged
 * stores the new size and calls loadMap too. The map page is therefore built only once both a
 * location and a non-zero size are known, and rebuilt after each later change to either.
 */
package app.ui2;

import android.view.View;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.call.TouchDispatcher;
import app.device.LocationPushManager;
import app.listeners.ClickActionListener;
import app.text.TextUtil;
import app.ui.ColorResources;
import app.ui.IdRes;
import app.ui.LayoutIds;

import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.ShadeView;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class LocationThumbnailView extends RelativeLayout
{
    /**
     * Always 0; read by LocationWebViewClient's HTTP error handler.
     */
    public static final int DEFAULT_MODE;
    /**
     * Null until setLocation is called; while null, loadMap returns without drawing.
     */
    public Location location;
    public Context context;
    public WebView mapView;
    /**
     * Kept in step with the view's size by onSizeChanged; loadMap needs both sides at least 1.
     */
    public int viewWidth;
    public int viewHeight;
    
    static {
        DEFAULT_MODE = 0;
    }
    
    public LocationThumbnailView(final Context context) {
        super(context);
        if (this.mapView == null) {
            this.context = context;
            final LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                layoutInflater.inflate(LayoutIds.location_thumbnail_view, this);
                ((CustomTextView)this.findViewById(IdRes.location_thumbnail_unavailable_text)).setLight(true);
                // JavaScript must be on because the page built in loadMap draws the map and marker
                // from script.
                final WebSettings settings = (this.mapView = (WebView)this.findViewById(IdRes.location_thumbnail_map)).getSettings();
                if (settings != null) {
                    settings.setJavaScriptEnabled(true);
                }
                this.mapView.setWebViewClient(new LocationWebViewClient(this));
                this.mapView.setOnTouchListener(new TouchDispatcher(this, 2));
                // Before layout a view reports a size of 0, so these normally start at 0 and
                // loadMap does nothing until onSizeChanged supplies the real size.
                this.viewWidth = this.getWidth();
                this.viewHeight = this.getHeight();
                this.setOnClickListener(new ClickActionListener(this, 7));
            }
        }
    }
    
    /**
     * Builds a self-contained HTML page that loads the Leaflet map library, centres a zoom-16 map
     * on the location, adds map tiles and a marker at the same point, and loads it into the
     * WebView. It returns early with no location or with a zero size.
     */
    public final void loadMap() {
        if (this.location == null) {
            return;
        }
        if (this.viewWidth < 1 || this.viewHeight < 1) {
            return;
        }
        // Locale.US forces a dot as the decimal separator, which the JavaScript array literal
        // below needs; a comma locale would break the script. Four decimals: 52.520008 becomes
        // "52.5200".
        final String format = String.format(Locale.US, "%.4f", this.location.getLatitude());
        final String format2 = String.format(Locale.US, "%.4f", this.location.getLongitude());
        final StringBuilder sb = new StringBuilder();
        // The map div is the view size divided by 2.5 and truncated: a 1000 by 500 view gives a
        // div of 400 by 200 px.
        sb.append("<html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">").append("<link rel=\"stylesheet\" href=\"https://unpkg.com/leaflet@1.9.4/dist/leaflet.css\" integrity=\"sha256-p4NxAoJBhIIN+hmNHrzRCf9tD/miZyoHS5obTRR9BMY=\" crossorigin=\"\"/>").append("<script src=\"https://unpkg.com/leaflet@1.9.4/dist/leaflet.js\" integrity=\"sha256-20nQCchB9co0qIjJZRGuk2/Z9VM+kNiyxNV1lvTlZBo=\" crossorigin=\"\"></script>").append("<style>body {padding: 0px; margin: 0px;}</style></head><body>").append("<div id=\"mapid\" style=\"width: ").append((int)((float)this.viewWidth / 2.5)).append("px; height: ").append((int)((float)this.viewHeight / 2.5)).append("px;\"></div>")
				.append("<script>var map = L.map('mapid', {zoomControl: false}).setView([")
				.append(format)
				.append(", ")
				.append(format2)
				.append("], 16);")
				.append("L.tileLayer('https://tile.openstreetmap.org/{z}/{x}/{y}.png', {attribution: '\u00a9 OpenStreetMap'}).addTo(map);")
				.append("L.marker([")
				.append(format)
				.append(", ")
				.append(format2)
				.append("]).addTo(map);")
				.append("</script></body></html>");
        // Replaces whatever page was loaded before, so each call redraws the map from scratch.
        this.mapView.loadData(sb.toString(), "text/html", "UTF-8");
    }
    
    @Override
    public final void onSizeChanged(final int width, final int height, final int n, final int n2) {
        // The size is stored before loadMap so the page is built with the new dimensions.
        super.onSizeChanged(width, height, n, n2);
        this.viewWidth = width;
        this.viewHeight = height;
        this.loadMap();
    }
    
    @SuppressLint({ "SetJavaScriptEnabled" })
    public void setLocation(final Location androidLocation) {
        this.location = androidLocation;
        if (androidLocation == null) {
            return;
        }
        final LocationPushManager instance = LocationPushManager.getInstance(this.context);
        // The Geocoder is built from the context held by LocationPushManager, not from this view's
        // context.
        final Geocoder geocoder = new Geocoder(instance.context, Locale.getDefault());
        final double latitude = androidLocation.getLatitude();
        final double longitude = androidLocation.getLongitude();
        String addressText = "";
        // Geocoder throws IOException when the lookup fails and IllegalArgumentException for
        // out-of-range coordinates; both are caught and leave the address text empty, which hides
        // the overlay.
        try {
            // At most one address is requested, so the loop below normally runs once.
            final List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null) {
                final Iterator<Address> iterator = addresses.iterator();
                while (iterator.hasNext()) {
                    final Address address = iterator.next();
                    // getMaxAddressLineIndex returns -1 for an address with no lines, which makes
                    // the count 0 and skips it.
                    final int n = address.getMaxAddressLineIndex() + 1;
                    for (int n2 = 0; n2 < n; ++n2) {
                        // A separator is added only between parts: lines "Main St 1" and
                        // "Springfield" become "Main St 1, Springfield".
                        if (!addressText.equals("")) {
                            addressText += ", ";
                        }
                        addressText += address.getAddressLine(n2);
                    }
                }
            }
        }
        catch (IOException | IllegalArgumentException ex) {}
        // The overlay is shown when an address is found and hidden when a location yields none.
        if (!addressText.isEmpty()) {
            // The shade colour is set on every call, so it always follows the current colour
            // resource.
            final ShadeView shadeView = (ShadeView)this.findViewById(IdRes.location_thumbnail_shade);
            shadeView.setColor(TextUtil.getColorCompat(this.context.getResources(), ColorResources.location_thumbnail_shade));
            shadeView.setVisibility(View.VISIBLE);
            ((ImageView)this.findViewById(IdRes.location_thumbnail_address_pin)).setVisibility(View.VISIBLE);
            final CustomTextView customTextView = (CustomTextView)this.findViewById(IdRes.location_thumbnail_address_text);
            customTextView.setText(addressText);
            customTextView.setVisibility(View.VISIBLE);
        }
        else {
            this.findViewById(IdRes.location_thumbnail_shade).setVisibility(View.GONE);
            this.findViewById(IdRes.location_thumbnail_address_pin).setVisibility(View.GONE);
            this.findViewById(IdRes.location_thumbnail_address_text).setVisibility(View.GONE);
        }
        // Runs after the overlay update; it draws nothing until the view has a non-zero size.
        this.loadMap();
    }
}
