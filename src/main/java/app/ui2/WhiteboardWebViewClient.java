/*
 * Ties the loading of a whiteboard's web view to the view's own state. A progress indicator shows
 * while a page loads and hides when it finishes; at that point the web content is shown and the
 * view is marked active, unless the view is already finished. An SSL error or any load error
 * reported to this client closes the whole whiteboard.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensator.messenger.components.WhiteboardView;

public final class WhiteboardWebViewClient extends WebViewClient {

    public final WhiteboardView view;

    public WhiteboardWebViewClient(final WhiteboardView view) {
        this.view = view;
    }

    @Override
    public void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);

        view.setProgressVisible(true);
    }

    @Override
    public void onPageFinished(final WebView webView, final String url) {
        super.onPageFinished(webView, url);

        view.setProgressVisible(false);
        // A view already marked finished stays hidden and inactive when a page completes.
        if (!view.finished) {
            view.setWebVisible(true);
            view.active = true;
        }
    }

    @Override
    public void onReceivedSslError(final WebView webView,
                                   final SslErrorHandler handler, final SslError error) {
        super.onReceivedSslError(webView, handler, error);

        WhiteboardView.close(view);
    }

    @Override
    public void onReceivedError(final WebView webView,
                                final WebResourceRequest request,
                                final WebResourceError error) {
        super.onReceivedError(webView, request, error);

        WhiteboardView.close(view);
    }
}
