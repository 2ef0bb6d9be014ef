/*
 * Shows one account as a row: the constructor inflates the layout and keeps its child views, and
 * setAccount fills them from an Account. setAccount highlights the row when the account id matches
 * the stored last-used account id, shows an unread badge, and sets the name and email text. It
 * then resolves the account theme, and setTheme paints the colour strip and logo. When the theme
 * data is not cached yet, setAccount starts a background thread running a DispatchTask that holds
 * this view, the client and the theme id, and returns without calling setTheme. The child view
 * fields are assigned only when a LayoutInflater is obtained, and both setters dereference them.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.components.WebImageView;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.ThemeData;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.RoundedBackground;

import app.emoji.AppPreferences;
import app.tasks2.DispatchTask;
import app.text.TextUtil;
import app.config.AppConfig;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.ui.IdRes;
import app.ui.LauncherIcons;
import app.ui.LayoutIds;

public final class AccountView
		extends RelativeLayout
{

	public Context context;
	public Account account;

	public RelativeLayout accountLayout;
	public View colorView;
	public WebImageView imageView;

	public RoundedBackground unreadBackground;
	public CustomTextView unreadView;

	public CustomTextView companyNameView;
	public CustomTextView companyDetailView;

	public AccountView(Context context)
	{
		super(context);

		this.context = context;

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(inflater != null)
		{
			inflater.inflate(LayoutIds.account_view, this);

			accountLayout = findViewById(IdRes.account_view_layout);
			colorView = findViewById(IdRes.account_view_color_view);
			imageView = findViewById(IdRes.account_view_image);

			unreadBackground = findViewById(IdRes.account_view_unread_layout);
			// The unread badge colour and corner radius come from resources and are set once here,
			// so setAccount only toggles the badge's visibility and text.
			unreadBackground.setColor(TextUtil.getColorCompat(context.getResources(), ColorResources.unread_span_background));
			unreadBackground.setMaxRoundEdge(getResources().getDimension(DimenIds.unread_round_radius));

			unreadView = findViewById(IdRes.account_view_unread);

			companyNameView = findViewById(IdRes.account_view_company_name);
			companyDetailView = findViewById(IdRes.account_view_company_detail);
		}
	}

	public Account getAccount()
	{
		return account;
	}

	public void setAccount(final Account account)
	{
		this.account = account;

		final ApiClient apiClient = ApiClient.getInstance(context);

		// The stored last-used account id decides the highlight; only the account whose id equals
		// it gets the pressed look.
		final long selectedAccountId = AppPreferences.getInstance(context).getLongSetting(-1L, ".account_last_used");
		if(account.getId() == selectedAccountId)
		{
			// The selected row gets the pressed background and description colour on both texts,
			// and every other row gets the plain white button and title colour. Each branch sets
			// all three values, so a reused row never keeps the previous account's styling.
			accountLayout.setBackgroundResource(ColorResources.white_button_background_pressed);

			companyNameView.setTextColor(TextUtil.getColorCompat(context.getResources(), ColorResources.label_description));
			companyDetailView.setTextColor(TextUtil.getColorCompat(context.getResources(), ColorResources.label_description));
		}
		else
		{
			accountLayout.setBackgroundResource(DrawableIds.white_button);

			companyNameView.setTextColor(TextUtil.getColorCompat(context.getResources(), ColorResources.label_title));
			companyDetailView.setTextColor(TextUtil.getColorCompat(context.getResources(), ColorResources.label_title));
		}

		// The badge shows only for a positive count; for example 3 shows "3", while 0 hides the
		// badge with GONE so it takes no layout space.
		final int unreadCount = apiClient.countUnseenChats(account);
		if(unreadCount > 0)
		{
			unreadBackground.setVisibility(VISIBLE);
			unreadView.setText(String.valueOf(unreadCount));
		}
		else
		{
			unreadBackground.setVisibility(GONE);
		}

		companyNameView.setText(TextUtil.getAccountName(account));

		String detail = TextUtil.getAccountEmail(account);

		// A null email becomes "" so the detail line always receives a string.
		if(detail == null)
		{
			detail = "";
		}

		companyDetailView.setText(detail);

		// There are three cases: a null or empty theme id applies the default look, a cached theme
		// is applied now, and an uncached theme is loaded on a new thread.
		final String themeId = account.getThemeId();
		if(themeId != null && !themeId.isEmpty())
		{
			final ThemeData themeData = apiClient.getThemeData(themeId);
			if(themeData != null)
			{
				this.setTheme(themeData);
			}
			else
			{
				// Theme not available yet, load it in the background
				new Thread(new DispatchTask(16, this, apiClient, themeId)).start();
				// Returning here leaves the colour strip and logo as they were before this call.
				return;
			}
		}
		else
		{
			this.setTheme(null);
		}
	}

	/**
	 * A null themeData uses the app primary colour and no logo URL; a theme with a null or empty
	 * logo URL still falls back to the launcher icon.
	 */
	public void setTheme(final ThemeData themeData)
	{
		final int mainColor;
		String imageUrl = null;
		if(themeData != null)
		{
			mainColor = themeData.getMainColor();
			imageUrl = themeData.getTopBarLogoUrl();
		}
		else
		{
			mainColor = AppConfig.getInstance().colorPrimary;
		}

		colorView.setBackgroundColor(mainColor);

		if(imageUrl != null && !imageUrl.isEmpty())
		{
			imageView.setUrl(imageUrl);
		}
		else
		{
			imageView.setImageResource(LauncherIcons.ic_launcher);
		}
	}
}
