/*
 * Avatar view combining an AvatarImage, user and company verification badges and a composing
 * indicator, kept current by MessageBus events. setChat and setUser set what it shows. A group
 * chat shows the chat's picture and listens for chat status. A one-to-one chat or plain user shows
 * the user's picture and listens for user status, plus presence when showStatus is on. Event
 * handlers react only to the shown user or chat: they reload it from DatabaseManager and post the
 * visual update to the UI thread.
 */
package com.rensator.messenger.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.DrawableResourceIds;
import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.messages.PresenceMessage;
import com.rensator.android.library.messages.ThemeUpdateMessage;
import com.rensator.android.library.messages.UserStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;

import app.dispatch.TaskRunnable;

import app.emoji.MessageBus;

import app.store.DatabaseManager;

import app.ui.DrawableIds;
import app.ui.IdRes;
import app.ui.LayoutIds;

import app.ui2.AvatarUrlTask;
import app.ui2.ViewUpdateTask;

import app.config.AppConfig;
import theme.ThemeColor;

import app.model.StatusType;
import app.model.UserType;

import errors.AccountException;

import colors.ColorUtils;

public class Avatar extends RelativeLayout implements UserStatusMessage.UserListener, ChatStatusMessage.ChatStatusListener, PresenceMessage.PresenceListener, ThemeUpdateMessage.ThemeUpdateListener {

	public static final int NONE = 0;

	public AvatarImage avatarImage;
	public ImageView userVerifiedImage;
	public ImageView companyVerifiedImage;
	public ComposingView composingView;

	public boolean showVerifications;
	public boolean showStatus;

	public Chat chat;
	public UserInfo user;

	public ThemeColor backgroundType;
	public Context context;

	public Avatar(Context context) {
		super(context);
		init(context);
	}

	public Avatar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Writes AvatarImage.backgroundColor directly, which its onDraw paints around the image as a
	 * color; an equal value skips the redraw.
	 */
	public final void setDefaultBackground(int backgroundId) {
		if (this.avatarImage.backgroundColor == backgroundId) {
			return;
		}
		AvatarImage avatarImage = this.avatarImage;
		avatarImage.backgroundColor = backgroundId;
		avatarImage.invalidate();
	}

	public final void init(Context context) {
		// Once inflated, later calls return here, so the layout is not inflated twice and theme
		// updates are not subscribed again.
		if (this.avatarImage != null) {
			return;
		}

		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater == null) {
			return;
		}
		inflater.inflate(LayoutIds.avatar, this);
		this.avatarImage = (AvatarImage) findViewById(IdRes.avatar_image);
		this.userVerifiedImage = (ImageView) findViewById(IdRes.avatar_user_verified_image);
		this.companyVerifiedImage = (ImageView) findViewById(IdRes.avatar_company_verified_image);
		this.composingView = (ComposingView) findViewById(IdRes.avatar_composing_view);

		this.showVerifications = true;
		this.showStatus = false;

		ThemeColor backgroundType = ThemeColor.AVATAR_BACKGROUND;
		this.backgroundType = backgroundType;
		// Sets the image view's own background, not the AvatarImage.backgroundColor field that
		// setDefaultBackground changes.
		this.avatarImage.setBackgroundColor(ColorUtils.getColor(backgroundType));

		// Every avatar subscribes to theme updates here; the other subscriptions come from
		// setChat, setUser and setShowStatus.
		MessageBus.getInstance().addListener(this, ThemeUpdateMessage.getType());
	}

	public final void updateStatus() {
		StatusType statusType = null;

		// With status shown, a known user gets presence from ApiClient by JID and a missing user
		// counts as OFFLINE; a null status makes AvatarImage drop its ring.
		if (this.showStatus) {
			if (this.user != null) {
				ApiClient apiClient = ApiClient.getInstance(this.context);
				statusType = apiClient.getPresence(this.user.getJid());
			} else {
				statusType = StatusType.OFFLINE;
			}

			this.avatarImage.setStatusType(statusType);
		} else {
			this.avatarImage.setStatusType(null);
		}
	}

	public final void updateVerifications() {
		if (this.userVerifiedImage == null || this.companyVerifiedImage == null) {
			return;
		}
		// Both badges are hidden when badges are turned off, when no user is set, and in group
		// chats.
		if (!this.showVerifications || this.user == null) {
			this.userVerifiedImage.setVisibility(GONE);
			this.companyVerifiedImage.setVisibility(GONE);
			return;
		}
		if (this.chat != null && this.chat.isMultiUserChat()) {
			this.userVerifiedImage.setVisibility(GONE);
			this.companyVerifiedImage.setVisibility(GONE);
			return;
		}

		boolean hasUserVerification = this.user.getHasUserVerification();
		boolean hasCompanyVerification = this.user.getHasCompanyVerification();

		// User badge: the verified icon if verified, otherwise the alert icon when the config asks
		// for unverified-user alerts, otherwise hidden.
		if (hasUserVerification) {
			this.userVerifiedImage.setImageResource(DrawableIds.icon_verified_profile);
			this.userVerifiedImage.setVisibility(VISIBLE);
		} else if (AppConfig.getInstance().showUnverifiedUserAlert) {
			this.userVerifiedImage.setImageResource(DrawableIds.icon_not_verified_alert);
			this.userVerifiedImage.setVisibility(VISIBLE);
		} else {
			this.userVerifiedImage.setVisibility(GONE);
		}

		// Company badge: the verified icon if verified; otherwise the alert shows only when the
		// config enables it and the user is not PRIVATE, so an unverified PRIVATE user never gets
		// it.
		if (hasCompanyVerification) {
			this.companyVerifiedImage.setImageResource(DrawableIds.icon_verified_company);
			this.companyVerifiedImage.setVisibility(VISIBLE);
		} else if (!AppConfig.getInstance().showUnverifiedCompanyAlert || this.user.getType() == UserType.PRIVATE) {
			this.companyVerifiedImage.setVisibility(GONE);
		} else {
			this.companyVerifiedImage.setImageResource(DrawableIds.icon_not_verified_alert);
			this.companyVerifiedImage.setVisibility(VISIBLE);
		}
	}

	public UserInfo getUser() {
		return this.user;
	}

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Context context = this.context;
		// Listeners are removed only when the activity is finishing, mirroring how they were
		// added: user status in setUser for non-group chats, presence when showStatus is on, chat
		// status in setChat for group chats.
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			MessageBus.getInstance().removeListener(this, ThemeUpdateMessage.getType());
			if (this.user != null) {
				Chat chat = this.chat;
				if (chat == null || !chat.isMultiUserChat()) {
					MessageBus.getInstance().removeListener(this, UserStatusMessage.getType());
				}
				if (this.showStatus) {
					MessageBus.getInstance().removeListener(this, PresenceMessage.getType());
				}
			}
			Chat chat2 = this.chat;
			if (chat2 != null && chat2.isMultiUserChat()) {
				MessageBus.getInstance().removeListener(this, ChatStatusMessage.getType());
			}
		}
	}

	@Override
	public void onEvent(UserStatusMessage message) {
		if (this.user == null) {
			return;
		}
		UserInfo user = message.getUserInfo();
		if (user == null) {
			return;
		}
		// Events about other users are ignored; matching is by JID, then the fresh record is
		// loaded by id.
		if (!user.getJid().equals(this.user.getJid())) {
			return;
		}
		this.user = DatabaseManager.getInstance().getUserInfo(user.getId());

		Chat chat = this.chat;
		// In a group chat the avatar shows the chat's picture, so a user change leaves it alone.
		if (chat != null && chat.isMultiUserChat()) {
			return;
		}

		String avatarUrl = this.user.getAvatarUrl();
		// The new avatar URL is applied on the UI thread through post.
		post(new AvatarUrlTask(this, avatarUrl, 0));
	}

	public void setChat(Chat chat) {
		if (chat == null) {
			return;
		}
		this.chat = chat;
		// Runs before the group check, so group chats hide their badges at once.
		updateVerifications();

		if (this.chat.isMultiUserChat()) {
			MessageBus.getInstance().addListener(this, ChatStatusMessage.getType());
			this.avatarImage.setFallbackResId(AppConfig.getInstance().groupAvatarResId);
			this.avatarImage.setUrl(this.chat.getAvatarUrl());
		} else {
			Account account = null;
			// An AccountException is treated like a missing account: the method stops and no user
			// is set.
			try {
				account = this.chat.getAccount();
			} catch (AccountException e) {
			}
			if (account == null) {
				return;
			}
			ApiClient apiClient = ApiClient.getInstance(this.context);
			UserInfo user = apiClient.getUserInfo(account, this.chat.getJid());
			if (user != null) {
				setUser(user);
			}
		}
	}

	public void setComposing(boolean composing) {
		this.composingView.setComposing(composing);
	}

	public void setShowStatus(boolean showStatus) {
		// Skipping an unchanged value keeps the presence subscription from being added or removed
		// twice.
		if (this.showStatus == showStatus) {
			return;
		}
		this.showStatus = showStatus;
		// Without a user only the flag changes; setUser subscribes to presence later if the flag
		// is on.
		if (this.user != null) {
			if (showStatus) {
				MessageBus.getInstance().addListener(this, PresenceMessage.getType());
			} else {
				MessageBus.getInstance().removeListener(this, PresenceMessage.getType());
			}
		}
		updateStatus();
	}

	public void setShowVerifications(boolean showVerifications) {
		this.showVerifications = showVerifications;
		updateVerifications();
	}

	public void setStatusStroke(float size) {
		this.avatarImage.setStatusStroke(size);
		// Pads the image by 1.5 times the stroke, truncated, to leave room for the ring: a stroke
		// of 3.0 gives 4 px on each side.
		int i = (int) (size * 1.5f);
		this.avatarImage.setPadding(i, i, i, i);
	}

	public void setUser(UserInfo UserInfo) {
		if (UserInfo == null) {
			return;
		}
		this.user = UserInfo;

		Chat chat = this.chat;
		// User status is followed only outside group chats, matching the removal in
		// onDetachedFromWindow.
		if (chat == null || !chat.isMultiUserChat()) {
			MessageBus.getInstance().addListener(this, UserStatusMessage.getType());
			this.avatarImage.setFallbackResId(DrawableResourceIds.avatar_anonymous);
		}
		this.avatarImage.setUrl(this.user.getAvatarUrl());

		// Status and badges are refreshed after the user is stored, because both read this.user.
		updateStatus();
		updateVerifications();
		if (this.showStatus) {
			MessageBus.getInstance().addListener(this, PresenceMessage.getType());
		}
	}

	public void setVerificationPadding(int padding) {
		this.userVerifiedImage.setPadding(padding, padding, padding, padding);
		this.companyVerifiedImage.setPadding(padding, padding, padding, padding);
	}

	public void setVerificationSize(int size) {
		// Both badges get the same square size; their layout params are changed in place.
		ViewGroup.LayoutParams layoutParams = this.userVerifiedImage.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.width = size;
			layoutParams.height = size;
		}
		ViewGroup.LayoutParams layoutParams2 = this.companyVerifiedImage.getLayoutParams();
		if (layoutParams2 != null) {
			layoutParams2.width = size;
			layoutParams2.height = size;
		}
	}

	@Override
	public void onEvent(ChatStatusMessage chatStatusMessage) {
		Chat existingChat = this.chat;
		Chat newChat = chatStatusMessage.getChat();
		if (newChat == null) {
			return;
		}
		// Only events for the chat shown here count; if no chat is set, equals(null) is false and
		// the event is ignored.
		if (!newChat.equals(existingChat)) {
			return;
		}
		this.chat = DatabaseManager.getInstance().getChat(newChat.getId());
		// If the reloaded chat is no longer a group chat, the avatar is left unchanged.
		if (!this.chat.isMultiUserChat()) {
			return;
		}

		String avatarUrl = this.chat.getAvatarUrl();
		post(new AvatarUrlTask(this, avatarUrl, 1));
	}

	@Override
	public void onEvent(PresenceMessage presenceMessage) {
		// Presence is ignored when status display is off, no user is set, the user differs or the
		// status is null; an accepted status goes to a posted task.
		if (!this.showStatus) {
			return;
		}
		if (this.user == null) {
			return;
		}
		UserInfo UserInfo = presenceMessage.getUserInfo();
		if (UserInfo == null) {
			return;
		}
		if (!UserInfo.getJid().equals(this.user.getJid())) {
			return;
		}
		StatusType statusType = presenceMessage.getUserStatusType();
		if (statusType == null) {
			return;
		}
		post(new TaskRunnable(26, this, statusType));
	}

	@Override
	public void onEvent(ThemeUpdateMessage themeUpdateMessage) {
		// Theme changes are applied on the UI thread through a posted task.
		post(new ViewUpdateTask(this, 1));
	}
}
