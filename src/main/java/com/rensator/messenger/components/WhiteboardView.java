/*
 * Holds a JavaScript-enabled WebView behind a progress spinner, both taken from an inflated
 * layout. The WebView starts hidden and uses a WhiteboardWebViewClient bound to this view;
 * setProgressVisible and setWebVisible switch the two on and off. close hides everything and marks
 * the view inactive and finished. When a callback is set, it also shows a cancellation message and
 * finishes the activity.
 */
package com.rensator.messenger.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.components.ProgressCircle;
import com.rensator.messenger.WhiteboardActivity;

import chat.WhiteboardCallback;
import app.dialog.DialogUtils;
import app.ui.DimenIds;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui2.WhiteboardWebViewClient;

public class WhiteboardView extends RelativeLayout {

    public static final int INITIAL_VALUE = 0;

    public ApiClient apiClient;

    public WebView webView;
    public ProgressCircle progressCircle;

    public String pageUrl;

    public WhiteboardCallback callback;

    public long startTime = -1;

    public boolean active = false, finished = false;

    // The chat whose whiteboard this view loads (set by WhiteboardActivity before loading).
    public long chatId;

    public WhiteboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (webView != null) return;

        this.apiClient = ApiClient.getInstance(context);

        // Set layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is returned, webView and progressCircle stay null and the visibility
        // setters below return early.
        if (inflater != null) {
            inflater.inflate(LayoutIds.whiteboard_view, this);

            // Set up web view
            webView = (WebView) findViewById(IdRes.whiteboard_web_view);
            WebSettings webSettings = webView.getSettings();
            if (webSettings != null) {
                webSettings.setJavaScriptEnabled(true);
            }
            WebViewClient webViewClient = new WhiteboardWebViewClient(this);
            webView.setWebViewClient(webViewClient);
            setWebVisible(false);

            // Set up progress circle
            progressCircle = (ProgressCircle) findViewById(IdRes.whiteboard_progress_circle);
            Resources res = getResources();
            int defaultProgressSize = res.getDimensionPixelSize(DimenIds.progress_panel_progress_size);
            // The spinner is capped at the shared progress-panel size and set to indeterminate.
            progressCircle.setMaximumSize(defaultProgressSize);
            progressCircle.setDrawOffColor(false);
            progressCircle.setIndeterminate(true);
        }
    }

    public final void setProgressVisible(boolean visible) {
        if (progressCircle == null)
            return;
        if (visible) {
            progressCircle.setVisibility(View.VISIBLE);
            // Set again on every show, so the spinner always comes back indeterminate.
            progressCircle.setIndeterminate(true);
        }
        else {
            progressCircle.setVisibility(View.GONE);
        }
    }

    public final void setWebVisible(boolean visible) {
        if (webView == null)
            return;

        // GONE rather than INVISIBLE, so the hidden WebView takes no layout space.
        if (visible)
            webView.setVisibility(View.VISIBLE);
        else
            webView.setVisibility(View.GONE);
    }

    public void setCallback(WhiteboardCallback callback) {
        this.callback = callback;
    }

    /**
     * Static helper; whiteboardView must not be null.
     */
    public static void close(WhiteboardView whiteboardView) {
        whiteboardView.setWebVisible(false);
        whiteboardView.setVisibility(View.GONE);
        whiteboardView.active = false;
        whiteboardView.finished = true;
        if(whiteboardView.callback != null) {
            // The callback must be the WhiteboardActivity itself because it is cast here; any
            // other WhiteboardCallback type throws a ClassCastException.
            Activity activity = (WhiteboardActivity) whiteboardView.callback;
            DialogUtils.showMessage(activity, StringResourceIds.whiteboard_canceled_in_progress);
            activity.finish();
        }
    }
}
