/*
 * Runs the screen for editing the signed-in user's profile. It builds a tab strip with one tab and
 * keeps it in step with a ViewPager whose pages come from ProfilePagerAdapter. It restores the tab
 * index and adapter state from the saved bundle. From onCreate until onDestroy it listens on the
 * MessageBus for account and user status messages, updating currentUser and posting UI tasks. The
 * back key closes open popups and then the adapter's busy dialog before normal handling.
 * onSaveInstanceState writes the tab index, the name and job title fields, and the provider ids
 * that onCreate later reads back.
 */
package com.rensator.messenger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import app.popup.PopupPanel;

import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.messages.AccountStatusMessage.EventType;
import com.rensator.android.library.messages.UserStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.InputFieldView;
import com.rensator.messenger.components.UnderlineButton;

import java.util.ArrayList;
import java.util.Iterator;

import app.emoji.MessageBus;

import theme.ThemeColor;

import errors.AccountException;

import colors.ColorUtils;

import app.pager.PageSelectionListener;

import app.ui.ActivityClickListener;
import t1.BaseActivity;
import app.ui.DimenIds;
import app.ui.FinishClickListener;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;
import app.ui.RunnableTask;

import app.chat.ui.IdentityProviderAdapter;
import app.chat.ui.ProfilePagerAdapter;

public class EditProfileActivity extends BaseActivity implements PageSelectionListener, UserStatusMessage.UserListener {

	/**
	 * Stays null until an account yields a user; onEvent(UserStatusMessage) does nothing while it
	 * is null and otherwise matches incoming users against its jid.
	 */
	public UserInfo currentUser;

	public ViewPager viewPager;
	/**
	 * Acts as a stack: the back key dismisses and removes the last entry first, casting it to
	 * PopupWindow, so only PopupWindow objects may be added.
	 */
	public ArrayList popupWindows;

	public UnderlineButton[] tabButtons;
	/**
	 * May hold an index outside tabButtons; selectTab checks the range before it touches a button.
	 */
	public int selectedTabIndex;

	public HorizontalScrollView tabScrollView;

	public ProfilePagerAdapter profilePagerAdapter;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_edit_profile);
		// Uses the same key_selected_view key that onSaveInstanceState writes, and falls back to
		// tab 0 on a first launch.
		selectedTabIndex = getSavedExtras().getInt(getResources().getString(ResourceKeys.key_selected_view),
				0);

		RelativeLayout filterLayout = (RelativeLayout) findViewById(IdRes.edit_profile_filter_layout);
		filterLayout.setBackgroundColor(ColorUtils.getColor(ThemeColor.MAIN));

		final ImageView backButton = (ImageView) findViewById(IdRes.edit_profile_back_button);
		ColorUtils.applyThemeColor(backButton, ThemeColor.MAIN, ThemeColor.MAIN_ACTIVE);

		View.OnClickListener closeListener = new FinishClickListener(this, 3);
		backButton.setOnClickListener(closeListener);

		int width = getResources().getDisplayMetrics().widthPixels;
		int maxListWidth = getResources().getDimensionPixelSize(DimenIds.list_max_width);
		// Caps the tab strip at the screen width, e.g. a 720 px maximum on a 600 px screen gives
		// 600 px, and on a 1080 px screen stays 720 px.
		maxListWidth = Math.min(maxListWidth, width);

		tabScrollView = (HorizontalScrollView) findViewById(IdRes.edit_profile_tab_scroll);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabScrollView.getLayoutParams();
		layoutParams.width = maxListWidth;

		// Only one tab exists, so selectTab can mark a button for position 0 only.
		tabButtons = new UnderlineButton[1];

		final UnderlineButton basicsButton = (UnderlineButton) findViewById(IdRes.edit_profile_basics_button);

		View.OnClickListener tabClickListener = new ActivityClickListener(this, 0, 1);
		basicsButton.setOnClickListener(tabClickListener);
		tabButtons[0] = basicsButton;

		// Tab 0 is marked directly here; any other saved index goes through selectTab once the
		// pager exists.
		if(selectedTabIndex == 0) {
			basicsButton.setSelected(true);
		}

		if(popupWindows == null) {
			popupWindows = new ArrayList();
		}

		profilePagerAdapter = new ProfilePagerAdapter(this);
		// These adapter fields are set before setAdapter, so they are in place before the pager
		// asks the adapter for pages.
		if(savedInstanceState != null) {
			profilePagerAdapter.savedState = savedInstanceState;
			Context context = profilePagerAdapter.context;
			// Yields null when no ids were saved, because onSaveInstanceState leaves out this key
			// for an empty provider list.
			profilePagerAdapter.pendingProviderIds = savedInstanceState.getLongArray(
					context.getResources().getString(ResourceKeys.key_user_identity_provider_ids));
			profilePagerAdapter.verificationsLoading = savedInstanceState.getBoolean(
					context.getResources().getString(ResourceKeys.key_retrieved_locked_vcard), false);
		}

		viewPager = (ViewPager) findViewById(IdRes.edit_profile_view_pager);
		viewPager.setAdapter(profilePagerAdapter);

		if(selectedTabIndex != 0) {
			// Passing false jumps to the page without a scroll animation; selectTab then marks the
			// tab and scrolls the strip to it.
			viewPager.setCurrentItem(selectedTabIndex, false);
			selectTab(selectedTabIndex);
		}

		viewPager.b(this);

		// Each registration here must be matched by the removal in onDestroy, or the bus keeps
		// delivering events to a destroyed activity.
		MessageBus.getInstance().addListener(this, AccountStatusMessage.getType());
		MessageBus.getInstance().addListener(this, UserStatusMessage.getType());

		Account account = libraryController.getCurrentAccount();
		if(account != null) {
			UserInfo user = null;
			try {
				// An AccountException leaves user null, so currentUser stays unset and no UI task
				// is posted.
				user = account.getUser();
			} catch (AccountException e) {}
			if(user != null) {
				currentUser = user;

				runOnUiThread(new RunnableTask(17, this, account));
			}
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

		MessageBus.getInstance().removeListener(this, AccountStatusMessage.getType());
		MessageBus.getInstance().removeListener(this, UserStatusMessage.getType());
	}

	@Override
	public void onEvent(final UserStatusMessage message) {
		if(currentUser == null) return;

		final UserInfo userInfo = message.getUserInfo();
		if(userInfo == null) return;
		// Ignores updates for other users, e.g. a status for one jid while another is shown is
		// dropped before currentUser changes.
		if(!userInfo.getJid().equals(currentUser.getJid())) return;

		currentUser = userInfo;

		runOnUiThread(new RunnableTask(18, this, userInfo));
	}

	@Override
	public void onEvent(final AccountStatusMessage message) {
		Account account = message.getAccount();
		if(account == null) return;

		EventType eventType = message.getEventType();

		// Only CURRENT and UPDATED events go further. UPDATED must also match the shown user's
		// jid, while CURRENT is taken for any account and replaces currentUser.
		if(eventType != EventType.CURRENT && eventType != EventType.UPDATED) {
			return;
		}

		if(eventType == EventType.UPDATED && (currentUser == null || !currentUser.getJid().equals(account.getJid()))) {
			return;
		}

		UserInfo user = null;
		try {
			user = account.getUser();
		} catch (AccountException e) {}
		// A failed or empty user lookup drops the event, leaving currentUser as it was.
		if(user == null) return;

		currentUser = user;

		runOnUiThread(new RunnableTask(17, this, account));
	}

	@Override
	public final int getThemeColorIndex() {
		return ColorUtils.getColor(ThemeColor.MAIN);
	}

	public final void selectTab(int position) {
		// Marks the new tab and scrolls the strip to its left edge only when the position is in
		// range. The old tab is cleared only if it differs and is in range, and the position is
		// stored even when out of range. For example, moving from 0 to 0 selects tab 0 and clears
		// nothing.
		if(position > -1 && position < tabButtons.length) {
			final UnderlineButton tab = tabButtons[position];
			tab.setSelected(true);
			int tabLeft = tab.getLeft();
			tabScrollView.scrollTo(tabLeft, 0);
		}

		if(selectedTabIndex != position && selectedTabIndex > -1 && selectedTabIndex < tabButtons.length) {
			final UnderlineButton tab = tabButtons[selectedTabIndex];
			tab.setSelected(false);
		}

		selectedTabIndex = position;
	}

	@Override
	public final void onPageScrollStarted() {}

	@Override
	public final void onPageScrollEnded() {}

	@Override
	public final void onPageSelected(int position) {
		selectTab(position);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Close the most recently opened popup window first
				if(popupWindows.size() > 0) {
					PopupWindow lastWindow = (PopupWindow) popupWindows.get(popupWindows.size() - 1);
					lastWindow.dismiss();
					popupWindows.remove(lastWindow);
					return true;
				}

				// With no popups left, a showing busy dialog is dismissed next and the key is
				// consumed; otherwise control falls to the default back handling.
				PopupPanel popupPanel = profilePagerAdapter.busyDialog;
				boolean closed;
				if(popupPanel != null && popupPanel.isShowing()) {
					profilePagerAdapter.busyDialog.dismiss();
					closed = true;
				} else {
					closed = false;
				}
				if(closed) return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Key names match the ones onCreate reads, so the open tab survives recreation.
		outState.putInt(getResources().getString(ResourceKeys.key_selected_view), selectedTabIndex);

		if(profilePagerAdapter != null) {
			InputFieldView firstNameField = profilePagerAdapter.firstNameField;
			Context context = profilePagerAdapter.context;
			// Each field's text and enabled flag are saved only when the adapter has created that
			// field.
			if(firstNameField != null) {
				outState.putString(context.getResources().getString(ResourceKeys.key_first_name),
						profilePagerAdapter.firstNameField.getStringText());
				outState.putBoolean(context.getResources().getString(ResourceKeys.key_first_name_editable),
						profilePagerAdapter.firstNameField.isEnabled());
			}
			if(profilePagerAdapter.lastNameField != null) {
				outState.putString(context.getResources().getString(ResourceKeys.key_last_name),
						profilePagerAdapter.lastNameField.getStringText());
				outState.putBoolean(context.getResources().getString(ResourceKeys.key_last_name_editable),
						profilePagerAdapter.lastNameField.isEnabled());
			}
			if(profilePagerAdapter.jobTitleField != null) {
				outState.putString(context.getResources().getString(ResourceKeys.key_job_title),
						profilePagerAdapter.jobTitleField.getStringText());
				outState.putBoolean(context.getResources().getString(ResourceKeys.key_job_title_editable),
						profilePagerAdapter.jobTitleField.isEnabled());
			}
			IdentityProviderAdapter providerAdapter = profilePagerAdapter.verificationsAdapter;
			if(providerAdapter != null) {
				ArrayList providers = providerAdapter.providers;
				long[] providerIds;
				// An empty provider list yields null so the key is omitted, which onCreate then
				// reads back as null.
				if(providers.isEmpty()) {
					providerIds = null;
				} else {
					providerIds = new long[providers.size()];
					Iterator iterator = providers.iterator();
					int index = 0;
					while(iterator.hasNext()) {
						providerIds[index] = ((IdentityProvider) iterator.next()).getId();
						index++;
					}
				}
				if(providerIds != null) {
					outState.putLongArray(context.getResources().getString(ResourceKeys.key_user_identity_provider_ids),
							providerIds);
				}
			}
			// Written whenever the adapter exists, matching the default-false read in onCreate.
			outState.putBoolean(context.getResources().getString(ResourceKeys.key_retrieved_locked_vcard),
					profilePagerAdapter.verificationsLoading);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			// On success for request code 7, reloads the user from the current account and passes
			// it to the adapter. A null account or an AccountException leaves currentUser and the
			// pages unchanged.
			if(requestCode == 7) {
				try {
					Account account = libraryController.getCurrentAccount();
					if(account == null) return;
					UserInfo user = account.getUser();
					currentUser = user;
					if(profilePagerAdapter != null) {
						profilePagerAdapter.setUser(user, false);
					}
				} catch (AccountException e) {}
			}
		}
	}
}
