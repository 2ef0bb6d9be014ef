/*
 * Concrete identity-provider view that, on initView, inflates the big identity-provider layout and
 * fills the base view's image and title fields from it.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;

import com.rensator.android.library.components.WebImageView;
import com.rensator.messenger.components.CustomTextView;

import app.ui.IdRes;
import app.ui.LayoutIds;

public final class IdentityProviderView extends IdentityProviderBaseView {

	@Override
	public final void initView(Context context) {
		// title is only set after inflation, so repeated calls do not inflate the layout twice.
		if(title != null) return;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Without an inflater nothing is inflated and title stays null, so a later call tries
		// again.
		if(inflater == null) return;

		inflater.inflate(LayoutIds.identity_provider_big_view, this);

		image = (WebImageView) findViewById(IdRes.identity_provider_view_image);
		title = (CustomTextView) findViewById(IdRes.identity_provider_view_text);
	}

	public IdentityProviderView(Context context) {
		super(context);
	}
}
