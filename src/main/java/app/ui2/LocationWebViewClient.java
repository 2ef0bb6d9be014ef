/*
 * Shows the thumbnail's map WebView only when a page has loaded without error, and hides it on any
 * resource or HTTP error. pageLoaded is set when loading starts and cleared by errors;
 * onPageFinished then shows the map only if no error came after the start.
 */
package app.ui2;

import android.view.View;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class LocationWebViewClient extends WebViewClient
{
    public final LocationThumbnailView thumbnailView;
    /**
     * True from the start of a load until an error; an error keeps it false until the next load
     * starts.
     */
    public boolean pageLoaded;
    
    public LocationWebViewClient(final LocationThumbnailView thumbnailView) {
        this.thumbnailView = thumbnailView;
    }
    
    @Override
    public final void onPageFinished(final WebView webView, final String s) {
        super.onPageFinished(webView, s);
        // A page that finished after an error stays hidden, and so does a finish with no start
        // seen first.
        if (this.thumbnailView.mapView != null && this.pageLoaded) {
            this.thumbnailView.mapView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public final void onPageStarted(final WebView webView, final String s, final Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        this.pageLoaded = true;
    }
    
    @Override
    public final void onReceivedError(final WebView webView, final WebResourceRequest webResourceRequest, final WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        // INVISIBLE, not GONE, keeps the map's space in the layout, so the thumbnail keeps its
        // size.
        this.pageLoaded = false;
        if (this.thumbnailView.mapView != null) {
            this.thumbnailView.mapView.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    public final void onReceivedHttpError(final WebView webView, final WebResourceRequest webResourceRequest, final WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        final int mode = LocationThumbnailView.DEFAULT_MODE;
        webResourceResponse.getReasonPhrase();
        this.pageLoaded = false;
        if (this.thumbnailView.mapView != null) {
            this.thumbnailView.mapView.setVisibility(View.INVISIBLE);
        }
    }
}
