/*
 * Handles clicks on the details screen by action code. Code 0 finishes the activity. Any other
 * code opens the profile of the clicked UserThumbnail, passing null as the first argument, and
 * clicks on any other view type do nothing.
 */
package app.ui;

import android.view.View;

import com.rensator.messenger.DetailsActivity;

import app.ui2.UserThumbnail;

public final class DetailsClickListener implements View.OnClickListener
{
	public final int action;
	public final DetailsActivity activity;

	public DetailsClickListener(DetailsActivity activity, int action)
	{
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		switch(this.action)
		{
			case 0:
			{
				this.activity.finish();
				break;
			}
			default:
			{
				if(view instanceof UserThumbnail)
					this.activity.openProfile(null, ((UserThumbnail)view).getUserInfo());
			}
		}
	}
}
