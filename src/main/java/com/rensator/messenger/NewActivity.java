/*
 * Shows a screen with a back button and four entries (coworker, contact, private, group), each
 * wired to a NewActivityClickHandler, and keeps a selection of user ids and invite users across
 * the screen's lifetime. onCreate reads the search text, request type, group flag and selection
 * from the saved extras, builds the entries from AppConfig, and subscribes to account status
 * messages; onDestroy removes that subscription. Each account update goes through handleAccount,
 * which closes the screen when the session allows neither inviting users nor creating threads.
 * startInvite opens InviteActivity with request code 10, and onActivityResult appends what it
 * returns to the lists. returnSelection hands both lists back to the caller in the result intent.
 */
package com.rensator.messenger;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.messenger.components.CustomTextView;

import app.emoji.AccountFeatures;
import app.emoji.MessageBus;
import app.text.TextUtil;
import t1.BaseActivity;
import app.ui.DimenIds;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.NewActivityClickHandler;
import app.ui.ResourceKeys;
import app.ui.RunnableTask;

import enums.EnumUtils;

import java.util.ArrayList;

import app.config.AppConfig;
import config.InviteUser;
import theme.ThemeColor;

import colors.ColorUtils;

import strings.TextBuilder;

public class NewActivity extends BaseActivity
{
	/**
	 * Defaults to an empty string when the extras hold no search text, and startInvite passes it
	 * on unchanged.
	 */
	public String searchText;
	/**
	 * Looked up in TextBuilder.typeValues() at the stored index, so it stays 0 after a missing or
	 * out-of-range index until onCreate applies its default.
	 */
	public int requestType;
	public boolean isGroupInvite;

	/**
	 * Not null once onCreate has run, because a null list is replaced with an empty one; ids
	 * returned by InviteActivity are appended with add, so duplicates are kept.
	 */
	public ArrayList<Long> selectedUserIds;
	/**
	 * Follows the same rule as selectedUserIds; each stored element is cast to InviteUser, so
	 * another Parcelable type under that key throws ClassCastException.
	 */
	public ArrayList<InviteUser> invitedUsers;

	/**
	 * Its canInviteUsers and canCreateThread results decide in handleAccount whether the screen
	 * stays open.
	 */
	public AccountFeatures accountSession;

	public CustomTextView exchangeWithView;

	public RelativeLayout coworkerLayout;
	public View coworkerDivider;

	public RelativeLayout contactLayout;
	public View contactDivider;

	public RelativeLayout privateLayout;
	public View privateDivider;

	public RelativeLayout groupLayout;
	public View groupDivider;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(LayoutIds.activity_new);

		this.accountSession = AccountFeatures.getInstance(this);

		// The keys read below are the same ones that onSaveInstanceState writes and
		// returnSelection returns.
		Bundle input = this.getSavedExtras();

		this.searchText = input.getString(getResources().getString(ResourceKeys.key_search_text), "");

		// -1 marks a missing index. A negative index or one past the array's end throws, the
		// exception is swallowed, and requestType stays 0. For example, index 5 on a three-element
		// array leaves it at 0.
		int index = input.getInt(getResources().getString(ResourceKeys.key_request_type), -1);
		if(index != -1)
		{
			try
			{
				this.requestType = TextBuilder.typeValues()[index];
			}
			catch (IndexOutOfBoundsException ignored){}
		}

		// No valid request type given, use the default one
		if(this.requestType == 0)
		{
			this.requestType = 23;
		}

		this.isGroupInvite = input.getBoolean(getResources().getString(ResourceKeys.key_is_group_invite), false);

		long[] selectedUserIds = input.getLongArray(getResources().getString(ResourceKeys.key_selected_users));
		// The null check below keeps the field a list whatever toLongList returns for a missing
		// array.
		this.selectedUserIds = TextUtil.toLongList(selectedUserIds);
		if(this.selectedUserIds == null)
		{
			this.selectedUserIds = new ArrayList<>();
		}

		this.invitedUsers = new ArrayList<>();
		Parcelable[] inviteUsers = input.getParcelableArray(getResources().getString(ResourceKeys.key_invite_users));
		if(inviteUsers != null)
		{
			for(Parcelable parcelable : inviteUsers)
			{
				this.invitedUsers.add((InviteUser) parcelable);
			}
		}

		RelativeLayout mainLayout = (RelativeLayout) this.findViewById(IdRes.new_layout);

		ImageView backButton = (ImageView) this.findViewById(IdRes.new_back_button);
		ColorUtils.applyThemeColor(backButton, ThemeColor.MAIN, ThemeColor.MAIN_ACTIVE);
		// The second argument selects the clicked view: 0 back, 1 coworker, 2 contact, 3 private, 4 group
		backButton.setOnClickListener(new NewActivityClickHandler(this, 0));

		CustomTextView label = (CustomTextView) this.findViewById(IdRes.new_activity_label);
		label.setBackgroundColor(ColorUtils.getColor(ThemeColor.MAIN));

		int doublePadding = this.getResources().getDimensionPixelSize(DimenIds.double_default_padding);

		int listLabelSize = this.getResources().getDimensionPixelSize(DimenIds.label_text_size);

		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		int screenWidthPx = displayMetrics.widthPixels;

		int maxWidthPx = this.getResources().getDimensionPixelSize(DimenIds.list_max_width);
		// The scroll area is capped at list_max_width but is never wider than the screen: with a
		// 720 px maximum, a 1080 px screen gives 720 and a 600 px screen gives 600.
		int legalWidthPx = Math.min(maxWidthPx, screenWidthPx);

		ScrollView scrollView = (ScrollView) mainLayout.findViewById(IdRes.new_activity_scroll);
		RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
		// The params object is changed in place during onCreate, before the view is laid out.
		scrollParams.width = legalWidthPx;

		this.exchangeWithView = (CustomTextView) mainLayout.findViewById(IdRes.new_activity_exchange_with);

		// Each entry follows the same steps: attach a click handler with its own index, fill the
		// icon and label from AppConfig, and keep its divider in a field.
		this.coworkerLayout = (RelativeLayout) mainLayout.findViewById(IdRes.new_activity_coworker_layout);
		this.coworkerLayout.setOnClickListener(new NewActivityClickHandler(this, 1));
		ImageView coworkerIcon = (ImageView) mainLayout.findViewById(IdRes.new_activity_coworker_icon);
		coworkerIcon.setImageResource(AppConfig.getInstance().coworkerIcon);
		CustomTextView coworkerLabel = (CustomTextView) mainLayout.findViewById(IdRes.new_activity_coworker_label);
		coworkerLabel.setText(AppConfig.getInstance().coworkerLabel);
		this.coworkerDivider = mainLayout.findViewById(IdRes.new_activity_coworker_divider);

		this.contactLayout = (RelativeLayout) mainLayout.findViewById(IdRes.new_activity_contact_layout);
		this.contactLayout.setOnClickListener(new NewActivityClickHandler(this, 2));
		ImageView contactIcon = (ImageView) mainLayout.findViewById(IdRes.new_activity_contact_icon);
		contactIcon.setImageResource(AppConfig.getInstance().contactIcon);
		CustomTextView contactLabel = (CustomTextView) mainLayout.findViewById(IdRes.new_activity_contact_label);
		contactLabel.setText(AppConfig.getInstance().contactLabel);
		this.contactDivider = mainLayout.findViewById(IdRes.new_activity_contact_divider);

		this.privateLayout = (RelativeLayout) mainLayout.findViewById(IdRes.new_activity_private_layout);
		this.privateLayout.setOnClickListener(new NewActivityClickHandler(this, 3));
		ImageView privateIcon = (ImageView) mainLayout.findViewById(IdRes.new_activity_private_icon);
		privateIcon.setImageResource(AppConfig.getInstance().privateIcon);
		CustomTextView privateLabel = (CustomTextView) mainLayout.findViewById(IdRes.new_activity_private_label);
		privateLabel.setText(AppConfig.getInstance().privateLabel);
		this.privateDivider = mainLayout.findViewById(IdRes.new_activity_private_divider);

		this.groupLayout = (RelativeLayout) mainLayout.findViewById(IdRes.new_activity_group_layout);
		this.groupLayout.setOnClickListener(new NewActivityClickHandler(this, 4));
		ImageView groupIcon = (ImageView) mainLayout.findViewById(IdRes.new_activity_group_icon);
		groupIcon.setImageResource(AppConfig.getInstance().groupIcon);
		CustomTextView groupLabel = (CustomTextView) mainLayout.findViewById(IdRes.new_activity_group_label);
		groupLabel.setText(AppConfig.getInstance().groupLabel);
		this.groupDivider = mainLayout.findViewById(IdRes.new_activity_group_divider);

		// Registering before the current account is checked lets onEvent call handleAccount for
		// later account changes as well.
		MessageBus.getInstance().addListener(this, AccountStatusMessage.getType());

		// libraryController is inherited; when there is no current account, nothing is decided
		// until a CURRENT message arrives.
		Account account = libraryController.getCurrentAccount();
		if(account != null)
		{
			this.handleAccount(account);
		}
	}

	@Override
	public final void onDestroy()
	{
		// Uses the same message type as the addListener call in onCreate, so the bus stops
		// delivering to this activity.
		MessageBus.getInstance().removeListener(this,
				AccountStatusMessage.getType());
		super.onDestroy();
	}

	@Override
	public void onEvent(AccountStatusMessage message)
	{
		// Events of any other type are ignored.
		if(message.getEventType() == AccountStatusMessage.EventType.CURRENT)
		{
			this.handleAccount(message.getAccount());
		}
	}

	public final void handleAccount(final Account account)
	{
		// The screen stays open only when at least one of the two permissions holds; the account
		// passed in plays no part in this check.
		if(!this.accountSession.canInviteUsers() && !this.accountSession.canCreateThread())
		{
			this.finish();
			return;
		}

		// The remaining work runs on the UI thread as a RunnableTask that is given this activity
		// and the account.
		this.runOnUiThread(new RunnableTask(29, this, account));
	}

	@Override
	public final int getThemeColorIndex()
	{
		// Returns the resolved MAIN color, the same one used for the label background in onCreate.
		return ColorUtils.getColor(ThemeColor.MAIN);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if(this.requestType != 0)
		{
			// Saved as an index through EnumUtils.ordinal, the form that onCreate turns back into
			// a value with typeValues().
			outState.putInt(getResources().getString(ResourceKeys.key_request_type),
					EnumUtils.ordinal(this.requestType));
		}

		if(this.searchText != null)
		{
			outState.putString(getResources().getString(ResourceKeys.key_search_text),
					this.searchText);
		}

		// Each list is converted to an array; a null result leaves the key out, and onCreate then
		// falls back to an empty list.
		long[] selectedUserIds = TextUtil.toPrimitiveLongs(this.selectedUserIds);
		if(selectedUserIds != null)
		{
			outState.putLongArray(getResources().getString(ResourceKeys.key_selected_users),
					selectedUserIds);
		}

		Parcelable[] inviteUsers = TextUtil.toParcelableArray(this.invitedUsers);
		if(inviteUsers != null)
		{
			outState.putParcelableArray(getResources().getString(ResourceKeys.key_invite_users),
					inviteUsers);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// 10 is the request code startInvite uses for InviteActivity.
		if(requestCode == 10)
		{
			if(resultCode == RESULT_OK)
			{
				if(data != null)
				{
					Bundle bundle = data.getExtras();

					if(bundle != null)
					{
						long[] selectedUserIds = bundle.getLongArray(getResources().getString(ResourceKeys.key_selected_users));
						if(selectedUserIds != null)
						{
							for(long userId : selectedUserIds)
							{
								// Appended to the existing selection, so repeated invite rounds
								// add up.
								this.selectedUserIds.add(userId);
							}
						}

						Parcelable[] inviteUsers = bundle.getParcelableArray(getResources().getString(ResourceKeys.key_invite_users));
						if(inviteUsers != null)
						{
							for(Parcelable parcelable : inviteUsers)
							{
								this.invitedUsers.add((InviteUser) parcelable);
							}
						}

						// A missing done flag reads as false and leaves this screen open for more
						// choices.
						boolean donePressed = bundle.getBoolean(getResources().getString(ResourceKeys.key_done));

						if(donePressed)
						{
							this.returnSelection();
						}
					}
				}
			}
		}
		else if(requestCode == 22)
		{
			if(resultCode == RESULT_OK)
			{
				if(data != null)
				{
					Bundle bundle = data.getExtras();

					if(bundle != null)
					{
						long chatId = bundle.getLong(getResources().getString(ResourceKeys.key_chat_id), -1);
						// A missing chat id reads as -1 and is ignored; otherwise the id goes to
						// this activity's caller and the screen closes.
						if(chatId != -1)
						{
							Intent returnIntent = new Intent();
							returnIntent.putExtra(getResources().getString(ResourceKeys.key_chat_id), chatId);
							setResult(RESULT_OK, returnIntent);
							finish();
						}
					}
				}
			}
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back always ends the screen through returnSelection, so the current selection is handed
		// back instead of the screen closing with no result.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.returnSelection();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public final void returnSelection()
	{
		Intent returnIntent = new Intent();

		long[] selectedUserIds = TextUtil.toPrimitiveLongs(this.selectedUserIds);
		if(selectedUserIds != null)
		{
			returnIntent.putExtra(getResources().getString(ResourceKeys.key_selected_users), selectedUserIds);
		}

		Parcelable[] inviteUsers = TextUtil.toParcelableArray(this.invitedUsers);
		if(inviteUsers != null)
		{
			returnIntent.putExtra(getResources().getString(ResourceKeys.key_invite_users),
					inviteUsers);
		}

		// RESULT_OK is set only when at least one array was produced; otherwise the caller gets
		// the default RESULT_CANCELED.
		if(selectedUserIds != null || inviteUsers != null)
		{
			this.setResult(RESULT_OK, returnIntent);
		}

		this.finish();
	}

	public static void startInvite(NewActivity activity, int inviteTypeIndex)
	{
		Intent inviteIntent = new Intent(activity, InviteActivity.class);

		Bundle inviteInput = new Bundle();
		String keyInviteType = activity.getResources().getString(ResourceKeys.key_invite_type);
		// 0 stands for a missing invite type
		if(inviteTypeIndex == 0)
		{
			throw new NullPointerException();
		}
		// Any nonzero index is shifted down by one before it is sent, so index 1 is stored as 0.
		inviteInput.putInt(keyInviteType, inviteTypeIndex - 1);
		String keySearchText = activity.getResources().getString(ResourceKeys.key_search_text);
		// Only the search text, the group flag and the invite users go to InviteActivity;
		// selectedUserIds are not sent.
		inviteInput.putString(keySearchText, activity.searchText);
		String keyIsGroupInvite = activity.getResources().getString(ResourceKeys.key_is_group_invite);
		inviteInput.putBoolean(keyIsGroupInvite, activity.isGroupInvite);

		Parcelable[] inviteUsers = TextUtil.toParcelableArray(activity.invitedUsers);
		if(inviteUsers != null)
		{
			String keyInviteUsers = activity.getResources().getString(ResourceKeys.key_invite_users);
			inviteIntent.putExtra(keyInviteUsers, inviteUsers);
		}

		// putExtras adds the bundle's entries to the intent, which already holds the invite users.
		inviteIntent.putExtras(inviteInput);

		// Results come back to onActivityResult under request code 10.
		activity.startActivityForResult(inviteIntent, 10);
	}
}
