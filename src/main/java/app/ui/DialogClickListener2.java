/*
 * Handles a dialog button by action code, ignoring which button was pressed. Code 0 stores
 * .accepted_root_risks as true in the activity's prefs. Any other code finishes an auth screen, or
 * else calls showErrorAndStopService on it.
 */
package app.ui;

import t1.BaseActivity;
import android.content.DialogInterface;

public final class DialogClickListener2 implements DialogInterface.OnClickListener
{
	public final int action;
	public final BaseActivity activity;

	public DialogClickListener2(BaseActivity activity, int action)
	{
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch(this.action)
		{
			case 0:
			{
				this.activity.prefs.putBoolean(".accepted_root_risks", true);
				break;
			}
			default:
			{
				if(this.activity.isAuthScreen())
				{
					this.activity.finish();
				}
				else
				{
					this.activity.showErrorAndStopService(true, false, false, null);
				}
			}
		}
	}
}
