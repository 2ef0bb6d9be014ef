package app.ui2;

import android.view.View;

public final class QualityPanelButtonListener
		implements View.OnClickListener
{

	public final boolean showPanel;

	public QualityPanelButtonListener(final boolean showPanel)
	{
		this.showPanel = showPanel;
	}

	@Override
	public void onClick(final View view)
	{
		// Showing needs the download layout; otherwise, even with showPanel set, this marks the
		// overlay shown and dismisses the quality popup.
		if(showPanel && PanelPopup.downloadLayout != null)
		{
			final View uploadLayout = PanelPopup.uploadLayout;
			if(uploadLayout != null)
			{
				uploadLayout.setVisibility(View.GONE);
			}
			PanelPopup.downloadLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			PanelPopup.overlayShown = true;
			PanelPopup.qualityPopup.dismiss();
		}
	}
}
