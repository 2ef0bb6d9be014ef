/*
 * Reapplies a PanelPopup filter for one checkbox and tag on click. Action 0 applies the filter
 * only, and any other value toggles the checkbox before applying it.
 */
package app.ui2;

import android.view.View;

public final class ActionClickListener2
		implements View.OnClickListener
{

	public final int action;
	public final CustomCheckBox target;
	public final String tag;

	public ActionClickListener2(final CustomCheckBox target, final String tag, final int action)
	{
		this.action = action;
		this.target = target;
		this.tag = tag;
	}

	@Override
	public void onClick(final View v)
	{
		switch(action)
		{
			case 0:
				PanelPopup.applyFilter(target, tag);
				break;
			default:
				target.toggle();
				PanelPopup.applyFilter(target, tag);
				break;
		}
	}
}
