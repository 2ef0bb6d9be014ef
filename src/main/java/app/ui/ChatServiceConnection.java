/*
 * Connects a BaseActivity to ChatService and then decides whether that screen may stay open. On
 * connect it stores the service on the activity, sets serviceBound and calls onChatServiceBound
 * before any routing. Auth screens stop there, and so do IdpActivity or WebActivity started with
 * request type 27, 28 or 37. Otherwise a pending logout stops the service with an error, a missing
 * token sends the user to LoginActivity and closes this screen, and a RootActivity restarts the
 * app. onServiceDisconnected clears the stored service and the flag.
 */
package app.ui;

import t1.BaseActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.rensator.messenger.IdpActivity;
import com.rensator.messenger.LoginActivity;
import com.rensator.messenger.RootActivity;
import com.rensator.messenger.WebActivity;
import com.rensator.messenger.services.ChatService;

import binder.ChatServiceBinder;

public final class ChatServiceConnection implements ServiceConnection
{
	public final BaseActivity activity;

	public ChatServiceConnection(BaseActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder binder)
	{
		// The cast needs the service to return a ChatServiceBinder; any other IBinder throws
		// ClassCastException here.
		ChatService chatService = ((ChatServiceBinder)binder).chatService;
		BaseActivity baseActivity = this.activity;
		baseActivity.chatService = chatService;
		baseActivity.serviceBound = true;
		// This runs before every early return below, so the activity is told about the binding
		// even on auth screens and excluded request types.
		baseActivity.onChatServiceBound();

		if(baseActivity.isAuthScreen())
			return;

		if(baseActivity instanceof IdpActivity || baseActivity instanceof WebActivity)
		{
			// Some request types are handled by the screen itself
			Intent intent = baseActivity.getIntent();
			if(intent != null)
			{
				// -1 is returned when the extra is absent. It matches none of the listed types, so
				// such an intent falls through to the checks below.
				int requestType = intent.getIntExtra(baseActivity.getResources().getString(ResourceKeys.key_request_type), -1);

				if(requestType == 27
						|| requestType == 28
						|| requestType == 37)
				{
					return;
				}
			}
		}

		// A logout is still in progress
		if(baseActivity.prefs.getBoolean(".logging_out", false))
		{
			baseActivity.showErrorAndStopService(true, true, false, null);
		}
		// App is not configured
		else if(!baseActivity.prefs.hasToken())
		{
			if(!baseActivity.isAuthScreen())
			{
				Intent intent = new Intent(baseActivity, LoginActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing LoginActivity in
				// the task and brings that instance forward instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				String redirectUrlSuffix = baseActivity.redirectUrlSuffix;
				// The suffix is forwarded only when it is non-null and non-empty, so LoginActivity
				// gets no extra otherwise.
				if(redirectUrlSuffix != null && !redirectUrlSuffix.isEmpty())
					intent.putExtra(baseActivity.getResources().getString(ResourceKeys.key_redirect_url_suffix), baseActivity.redirectUrlSuffix);

				baseActivity.startActivity(intent);
			}

			// This screen finishes whether or not LoginActivity was started.
			baseActivity.finish();
		}
		else if(baseActivity instanceof RootActivity)
		{
			// Reached only with a token present and no logout pending.
			baseActivity.restartApp(false);
			baseActivity.finish();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName)
	{
		// Android calls this when the connection to the service is lost, not on a normal unbind.
		// serviceBound stays false until onServiceConnected runs again.
		this.activity.chatService = null;
		this.activity.serviceBound = false;
	}
}
