/*
 * Shows a full-screen fingerprint prompt. The constructor inflates the panel, sizes it, picks the
 * message and button text by initialSetup, and publishes itself in the static activePopup and
 * statusText. showAtLocation displays the window and then starts authentication through
 * FingerprintHelper, using a fresh CancellationSignal and a FingerprintAuthCallback. If
 * fingerprint use is not possible, it dismisses the popup at once. dismiss cancels any pending
 * authentication and clears both static references before closing the window.
 */
package app.ui2;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.MaskedImageView;

import colors.ColorUtils;
import app.media.FingerprintHelper;
import theme.ThemeColor;
import app.ui.DimenIds;
import app.ui.IdRes;
import app.ui.LayoutIds;

public final class FingerprintPopup
		extends PopupWindow
{
	/**
	 * These are static, so each new popup overwrites them and dismiss sets both to null.
	 */
	public static FingerprintPopup activePopup = null;

	public static CustomTextView statusText;

	public final Context context;

	public CancellationSignal cancelSignal;

	/**
	 * Both are reset on each successful show; startTime holds the wall-clock milliseconds at which
	 * the window appeared.
	 */
	public boolean listening;
	public long startTime;

	public FingerprintPopup(final Context context, final boolean initialSetup)
	{
		// The content is an empty RelativeLayout that matches the parent in both directions, and
		// the window is not focusable.
		super(new RelativeLayout(context), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false);

		final RelativeLayout content = (RelativeLayout) getContentView();

		content.setGravity(Gravity.CENTER);
		content.setId(View.generateViewId());

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(inflater != null)
		{
			inflater.inflate(LayoutIds.fingerprint_panel, content);

			// The width is capped by both the popup maximum and the screen; for example, a 400 px
			// maximum gives 400 on a 1080 px screen and 320 on a 320 px screen. The inner panel's
			// height is half the screen height.
			final int maxWidth = Math.min(context.getResources().getDimensionPixelSize(DimenIds.popup_window_max_width), context.getResources().getDisplayMetrics().widthPixels);

			final RelativeLayout innerLayout = content.findViewById(IdRes.fingerprint_panel_inner_layout);
			final RelativeLayout.LayoutParams innerLayoutParams = (RelativeLayout.LayoutParams) innerLayout.getLayoutParams();
			innerLayoutParams.width = maxWidth;
			innerLayoutParams.height = context.getResources().getDisplayMetrics().heightPixels / 2;

			final MaskedImageView imageView = content.findViewById(IdRes.fingerprint_panel_image);
			imageView.setMaskColor(ColorUtils.getThemeColor(ThemeColor.MAIN));

			final String message;
			final String buttonText;

			if(initialSetup)
			{
				message = context.getResources().getString(StringResourceIds.hash_fe3c000684a6396963fdb53c9e83ec0f);
				buttonText = context.getResources().getString(StringResourceIds.hash_b70e7b267b0652ee4030c4043cba7cf7);
			}
			else
			{
				message = context.getResources().getString(StringResourceIds.hash_20cc6c3f06cbd95d6e18ba480e3f72f6);
				buttonText = context.getResources().getString(StringResourceIds.hash_66f724da42baf908c4084759381f33e0);
			}

			statusText = content.findViewById(IdRes.fingerprint_panel_text);
			statusText.setText(message);

			final CustomTextView buttonView = content.findViewById(IdRes.fingerprint_panel_button);
			buttonView.setText(buttonText);
			buttonView.setOnClickListener(new DialogClickListener(7));

			final RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) buttonView.getLayoutParams();
			buttonLayoutParams.width = maxWidth;
		}

		this.context = context;

		// The popup registers itself even when no inflater was obtained and the panel is empty.
		activePopup = this;
	}

	@Override
	public void dismiss()
	{
		// cancel can throw; the listed exceptions are swallowed so dismiss still clears state and
		// closes the window.
		if(cancelSignal != null)
		{
			try
			{
				cancelSignal.cancel();
			}
			catch(IllegalStateException | IllegalArgumentException | NullPointerException ignored)
			{
				// NOP
			}

			cancelSignal = null;
		}

		activePopup = null;
		statusText = null;

		super.dismiss();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y)
	{
		final Context context = this.context;

		try
		{
			// Showing the window fails with BadTokenException when the parent's window token
			// cannot be used; the method then returns without starting authentication.
			super.showAtLocation(parent, gravity, x, y);
		}
		catch(WindowManager.BadTokenException ex)
		{
			return;
		}

		listening = false;
		startTime = System.currentTimeMillis();

		final FingerprintAuthCallback callback = new FingerprintAuthCallback(this);

		try
		{
			final FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
			// Authentication starts only with a fingerprint service and a FingerprintHelper state
			// of 0.
			if(fingerprintManager != null && FingerprintHelper.checkFingerprintState(context) == 0)
			{
				cancelSignal = new CancellationSignal();

				FingerprintHelper.authenticate(fingerprintManager, cancelSignal, callback);

				// Returning here keeps the popup open while authentication runs.
				return;
			}
		}
		catch(IllegalStateException | IllegalArgumentException | NullPointerException ignored)
		{
			// NOP
		}

		// This is reached when the service is missing, the state is not 0, or one of the caught
		// exceptions was thrown.
		dismiss();
	}
}
