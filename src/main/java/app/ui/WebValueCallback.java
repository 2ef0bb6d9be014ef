/*
 * Reloads WebActivity's WebView when the Boolean callback fires, ignoring the value. It loads
 * samlLocation as a URL when that is non-null and non-empty. Otherwise it renders samlContents as
 * UTF-8 HTML with no base URL.
 */
package app.ui;

import android.webkit.ValueCallback;

import com.rensator.messenger.WebActivity;

public final class WebValueCallback implements ValueCallback<Boolean>
{
	public final WebActivity activity;

	public WebValueCallback(WebActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceiveValue(Boolean value)
	{
		WebActivity activity = this.activity;
		if(activity.samlLocation != null && !activity.samlLocation.isEmpty())
			activity.webView.loadUrl(activity.samlLocation);
		else
			activity.webView.loadDataWithBaseURL(null, activity.samlContents, "text/html", "UTF-8", null);
	}
}
