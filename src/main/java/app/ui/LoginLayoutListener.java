package app.ui;

import android.view.ViewTreeObserver;

import app.media.MediaUtils;

import com.rensator.messenger.LoginActivity;

public final class LoginLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	public final LoginActivity activity;

	public LoginLayoutListener(LoginActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout()
	{
		// Example: content height 1800, layout 1000 and minimum 600 give a freed height of 800,
		// which is at least 600, so the keyboard counts as visible.
		LoginActivity activity = this.activity;
		// The layout is considered shrunk by the keyboard when the freed height reaches the minimum keyboard height
		boolean keyboardVisible = MediaUtils.getContentHeight(activity) - activity.loginLayout.getHeight() >= activity.minimumKeyboardHeight;
		// Global layout fires on every layout pass. Comparing first keeps updateAlternativeButtons
		// from running when nothing changed.
		if(keyboardVisible != activity.hideAlternatives)
		{
			activity.hideAlternatives = keyboardVisible;
			activity.updateAlternativeButtons();
		}
	}
}
