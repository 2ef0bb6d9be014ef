/*
 * Builds one row of a chat list: a vertical layout holding a relative-layout row (avatar, title,
 * description, elapsed time, option icons) and a thin divider below it. The constructor creates
 * and anchors the views, then calls refresh, which maps the chat's seen, closed, bookmarked,
 * important, flag and muted state, plus the row's selected, highlighted and showOptionButtons
 * state, onto colors, icons, visibility and the star's anchor. setHighlighted and
 * setShowOptionButtons change that state and then call refresh. The row listens on the message bus
 * for theme, chat-status and (for non-multi-user chats only) composing messages, filters them down
 * to this chat and posts the follow-up work to the UI thread. An optional checkbox from
 * setCheckable is toggled on click, and setOnClickListener and setToggleCallBack only reach it if
 * it already exists.
 */
package app.ui2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.messages.ComposingMessage;
import com.rensator.android.library.messages.ThemeUpdateMessage;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.Avatar;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.ElapsingTimeView;
import com.rensator.messenger.components.MaskedImageView;
import com.rensator.messenger.components.ToggleCheck;

import app.dispatch.AttachmentClickListener;
import app.dispatch.TaskRunnable;
import app.device.NotificationHelper;
import app.emoji.MessageBus;
import app.text.TextUtil;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.ui.UiActionTask2;
import chat.ChatToggleListener;
import app.config.AppConfig;
import theme.ThemeColor;
import app.model.ChatFlag;
import app.model.ChatType;
import colors.ColorUtils;

import java.util.Date;

/**
 * Extends LinearLayout so the row and the divider stack vertically; the three listener interfaces
 * are the bus callbacks registered in the constructor.
 */
@SuppressWarnings({"unused", "deprecation", "ConstantConditions", "SameParameterValue"})
public final class ChatListItem extends LinearLayout implements
		ThemeUpdateMessage.ThemeUpdateListener,
		ChatStatusMessage.ChatStatusListener,
		ComposingMessage.ComposingListener
{
    // The activity passed to the constructor; onDetachedFromWindow checks that it is an Activity
    // before deciding whether to unregister from the bus.
    public final Context context;
	// Public and mutable; refresh and the event handlers read the current value, but the avatar
	// keeps the chat it was given in the constructor.
	public Chat chat;
	// Null until setCheckable(true) adds it and null again after setCheckable(false); every method
	// that touches it null-checks first.
	public ToggleCheck checkBox;
	public final RelativeLayout container;
	public final Avatar avatar;
	public final CustomTextView titleView;
	public final CustomTextView descriptionView;
	public final ElapsingTimeView timeView;
	public final LinearLayout optionsLayout;
	public final ImageView priorityIcon;
	public final ImageView flagIcon;
	public final ImageView starIcon;
	public final ImageView lockIcon;
	public final ImageView muteIcon;
	public final MaskedImageView balloonIcon;
	// Treated like isSelected() in refresh: it forces the selected background and suppresses the
	// unread styling.
	public boolean highlighted;
	// Starts true, so a first setShowOptionButtons(true) returns early and the icons keep their
	// default visibility.
	public boolean showOptionButtons;

	public ChatListItem(final Activity activity, final Chat chat) {
		super(activity);

        this.context = activity;
		this.chat = chat;
		highlighted = false;
		showOptionButtons = true;
		// These registrations last beyond a simple detach; onDetachedFromWindow removes them only
		// once the activity is finishing.
		MessageBus.getInstance().addListener(this, ThemeUpdateMessage.getType());
	    MessageBus.getInstance().addListener(this, ChatStatusMessage.getType());
        // onDetachedFromWindow uses the same multi-user test to decide whether this listener has
        // to be removed.
        if(!chat.isMultiUserChat())
            MessageBus.getInstance().addListener(this, ComposingMessage.getType());

	    // The container is added first and the divider second, so the divider sits under the row.
	    setOrientation(VERTICAL);

        final Resources resources = activity.getResources();

		final int itemHeight = resources.getDimensionPixelSize(DimenIds.main_view_item_height);

		container = new RelativeLayout(activity);
        LayoutParams containerParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		container.setLayoutParams(containerParams);
        final int containerPadding = resources.getDimensionPixelSize(DimenIds.chat_button_padding);
		// No right padding, so the top-right options strip and the bottom-right icons reach the
		// right edge.
		container.setPadding(containerPadding, containerPadding, 0, containerPadding);
		// Rules below reference siblings by id, so each anchored child gets a generated id before
		// any rule points at it.
		container.setId(View.generateViewId());

		avatar = new Avatar(activity);

		avatar.setShowStatus(!chat.isMultiUserChat());
		avatar.setChat(chat);
	    avatar.setId(View.generateViewId());
		// Adding a child without params gives it RelativeLayout default params, which the cast on
		// the next line relies on; every child here follows the same add-then-cast order.
		container.addView(avatar);

		final RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) avatar.getLayoutParams();
		avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		avatarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		avatarParams.width = resources.getDimensionPixelSize(DimenIds.avatar_width);
		avatarParams.height = resources.getDimensionPixelSize(DimenIds.avatar_height);

        final int optionButtonWidth = resources.getDimensionPixelSize(DimenIds.chat_button_option_width);
        final int optionButtonHeight = resources.getDimensionPixelSize(DimenIds.chat_button_option_height);
        final int optionLayoutButtonPadding = resources.getDimensionPixelSize(DimenIds.half_default_padding);

		// Top-right strip holding the mute and unread-balloon icons; the title is kept left of it.
		optionsLayout = new LinearLayout(activity);
        optionsLayout.setOrientation(HORIZONTAL);
        optionsLayout.setId(View.generateViewId());
        container.addView(optionsLayout);

        final RelativeLayout.LayoutParams optionsLayoutParams = (RelativeLayout.LayoutParams) optionsLayout.getLayoutParams();
	    optionsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    optionsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        optionsLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        optionsLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		muteIcon = new ImageView(activity);

		muteIcon.setImageResource(DrawableIds.icon_mute_gray);
        muteIcon.setPadding(0, optionLayoutButtonPadding, 0, optionLayoutButtonPadding);
        muteIcon.setId(View.generateViewId());
        optionsLayout.addView(muteIcon);

		final LinearLayout.LayoutParams muteIconParams = (LinearLayout.LayoutParams) muteIcon.getLayoutParams();
		muteIconParams.width = optionButtonWidth;
		muteIconParams.height = optionButtonHeight;

		balloonIcon = new MaskedImageView(activity);

        balloonIcon.setImageResource(DrawableIds.icon_balloon_mask);
        // The balloon is tinted with the theme's main color once here; refresh only changes its
        // visibility.
        balloonIcon.setMaskColor(ColorUtils.getColor(ThemeColor.MAIN));
        balloonIcon.setPadding(0, optionLayoutButtonPadding, 0, optionLayoutButtonPadding);
        balloonIcon.setId(View.generateViewId());
        optionsLayout.addView(balloonIcon);

        final LinearLayout.LayoutParams balloonIconParams = (LinearLayout.LayoutParams) balloonIcon.getLayoutParams();
        balloonIconParams.width = optionButtonWidth;
        balloonIconParams.height = optionButtonHeight;

		titleView = new CustomTextView(activity);

		titleView.setText(TextUtil.getChatTitle(activity, chat));
	    titleView.setSingleLine();
	    titleView.setEllipsize(TextUtils.TruncateAt.END);
	    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
			    resources.getDimension(DimenIds.label_text_size));
	    titleView.setId(View.generateViewId());
	    container.addView(titleView);

	    final RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
	    titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleParams.setMargins(containerPadding, 0, containerPadding, 0);
	    titleParams.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
        // setCheckable later replaces this LEFT_OF anchor with the checkbox and restores it when
        // the checkbox is removed.
        titleParams.addRule(RelativeLayout.LEFT_OF, optionsLayout.getId());

		lockIcon = new ImageView(activity);

		lockIcon.setImageResource(DrawableIds.icon_lock_enabled);
        // The integer passed to each click listener differs per icon: 0 for lock, 1 for star, 2
        // for flag, 3 for priority.
        lockIcon.setOnClickListener(new ActionClickListener3(this, 0));
        lockIcon.setPadding(0, optionLayoutButtonPadding, 0, optionLayoutButtonPadding);
	    lockIcon.setId(View.generateViewId());
	    container.addView(lockIcon);

		final RelativeLayout.LayoutParams lockIconParams = (RelativeLayout.LayoutParams) lockIcon.getLayoutParams();
		// The bottom line is laid out right to left: lock at the right edge, then star, flag and
		// priority, with the time view filling the space back to the avatar.
		lockIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lockIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lockIconParams.width = optionButtonWidth;
        lockIconParams.height = optionButtonHeight;

		starIcon = new ImageView(activity);

        // No image is set here; refresh picks the star, flag and priority images from the chat
        // state.
        starIcon.setOnClickListener(new ActionClickListener3(this, 1));
        starIcon.setPadding(0, optionLayoutButtonPadding, 0, optionLayoutButtonPadding);
        starIcon.setId(View.generateViewId());
        container.addView(starIcon);

		final RelativeLayout.LayoutParams starIconParams = (RelativeLayout.LayoutParams) starIcon.getLayoutParams();
		starIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The star leaves room for the lock only when the lock will be shown, which is the same
		// closed multi-user test refresh uses. refresh sets this rule again whenever it toggles
		// the lock's visibility.
		if (chat.isClosed() && chat.isMultiUserChat())
			starIconParams.addRule(RelativeLayout.LEFT_OF, lockIcon.getId());
		else
			starIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        starIconParams.width = optionButtonWidth;
        starIconParams.height = optionButtonHeight;

		flagIcon = new ImageView(activity);

        flagIcon.setOnClickListener(new ActionClickListener3(this, 2));
        flagIcon.setPadding(0, optionLayoutButtonPadding, 0, optionLayoutButtonPadding);
        flagIcon.setId(View.generateViewId());
        container.addView(flagIcon);

		final RelativeLayout.LayoutParams flagIconParams = (RelativeLayout.LayoutParams) flagIcon.getLayoutParams();
		flagIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		flagIconParams.addRule(RelativeLayout.LEFT_OF, starIcon.getId());
        flagIconParams.width = optionButtonWidth;
        flagIconParams.height = optionButtonHeight;

		priorityIcon = new ImageView(activity);

        priorityIcon.setOnClickListener(new ActionClickListener3(this, 3));
        priorityIcon.setPadding(0, optionLayoutButtonPadding, 0, optionLayoutButtonPadding);
        priorityIcon.setId(View.generateViewId());
        container.addView(priorityIcon);

		final RelativeLayout.LayoutParams priorityIconParams = (RelativeLayout.LayoutParams) priorityIcon.getLayoutParams();
		priorityIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		priorityIconParams.addRule(RelativeLayout.LEFT_OF, flagIcon.getId());
        priorityIconParams.width = optionButtonWidth;
        priorityIconParams.height = optionButtonHeight;

		descriptionView = new CustomTextView(activity);

		// Private chats show a fixed description from the app config and every other chat type
		// shows the company name; refresh repeats this choice.
		if (chat.getType() == ChatType.PRIVATE) {
			descriptionView.setText(AppConfig.getInstance().privateChatDescription);
		} else {
			descriptionView.setText(chat.getCompanyName());
		}
	    descriptionView.setSingleLine();
	    descriptionView.setEllipsize(TextUtils.TruncateAt.END);
	    descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
			    resources.getDimension(DimenIds.description_text_size));
		descriptionView.setTextColor(TextUtil.getColorCompat(getResources(), ColorResources.label_description));
		descriptionView.setPadding(containerPadding, 0, containerPadding, 0);
	    descriptionView.setId(View.generateViewId());
	    container.addView(descriptionView);

	    final RelativeLayout.LayoutParams descriptionParams = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
        descriptionParams.addRule(RelativeLayout.BELOW, titleView.getId());
	    // Unlike the title, the description runs to the parent's right edge instead of stopping at
	    // the options strip; setCheckable adds a LEFT_OF rule beside this one.
	    descriptionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    descriptionParams.addRule(RelativeLayout.RIGHT_OF, avatar.getId());

		// Same color as the description text, reused for the elapsed-time label.
		final int textColor = TextUtil.getColorCompat(getResources(), ColorResources.label_description);

		timeView = new ElapsingTimeView(activity);

	    timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
			    resources.getDimension(DimenIds.description_text_size));
		timeView.setTextColor(textColor);
        timeView.setPadding(containerPadding, 0, containerPadding, 0);
	    timeView.setId(View.generateViewId());
	    container.addView(timeView);

	    final RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) timeView.getLayoutParams();
	    timeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    timeParams.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
	    // The time text ends at the priority icon, the leftmost of the bottom icons.
	    timeParams.addRule(RelativeLayout.LEFT_OF, priorityIcon.getId());
	    timeParams.setMargins(0, 0, containerPadding, 0);

		addView(container);

		final View divider = new View(activity);
		divider.setBackgroundColor(TextUtil.getColorCompat(getResources(), ColorResources.divider));
		divider.setId(View.generateViewId());
		addView(divider);

		final LinearLayout.LayoutParams dividerParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
		dividerParams.height = resources.getDimensionPixelSize(DimenIds.divider_size);
		dividerParams.width = LayoutParams.MATCH_PARENT;

		// refresh reads every view created above, so it has to run last.
		refresh(); // Refresh item
	}

	// Callers invoke this after changing the chat or the row state; each call sets every dependent
	// color, image, visibility and star rule again from scratch.
	public final void refresh() {
		final Context themedContext = context;

		int backgroundColor;
		// Selected or highlighted wins; otherwise, with options shown or the chat closed, an
		// unseen chat is white, a seen closed multi-user chat gets the locked color and any other
		// seen chat the normal one; with options hidden on an open chat the row is white. Example:
		// seen, closed, multi-user, not selected gives the locked color even with options hidden.
		if (isSelected() || highlighted) {
			backgroundColor = TextUtil.getColorCompat(themedContext.getResources(), ColorResources.chat_button_background_selected);
		} else if (showOptionButtons || chat.isClosed()) {
			if (!chat.isHasSeen())
				backgroundColor = TextUtil.getColorCompat(themedContext.getResources(), ColorResources.white_button_background);
			else if (chat.isClosed() && chat.isMultiUserChat())
				backgroundColor = TextUtil.getColorCompat(themedContext.getResources(), ColorResources.chat_button_background_locked);
			else
				backgroundColor = TextUtil.getColorCompat(themedContext.getResources(), ColorResources.chat_button_background);
		} else {
			backgroundColor = TextUtil.getColorCompat(themedContext.getResources(), ColorResources.white_button_background);
		}

		setBackgroundColor(backgroundColor);
		// The avatar's default background follows the row color on every refresh.
		avatar.setDefaultBackground(backgroundColor);

		int titleTextColor;
		// Closed multi-user chats use the dimmer description color for the title as well.
		if (chat.isClosed() && chat.isMultiUserChat())
			titleTextColor = TextUtil.getColorCompat(themedContext.getResources(), ColorResources.label_description);
		else
			titleTextColor = TextUtil.getColorCompat(themedContext.getResources(), ColorResources.label_title);

		titleView.setTextColor(titleTextColor);

		// Since && binds tighter than ||, this reads: seen, or closed multi-user, or selected, or
		// highlighted. Only an unseen chat that is not a closed multi-user chat, not selected and
		// not highlighted gets style 1 and a visible balloon.
		if (chat.isHasSeen() || chat.isClosed() && chat.isMultiUserChat() || isSelected() || highlighted) {
			titleView.setStyle(0);
			balloonIcon.setVisibility(GONE);
		} else {
			titleView.setStyle(1);
			balloonIcon.setVisibility(VISIBLE);
		}

		titleView.setText(TextUtil.getChatTitle(themedContext, chat));

		if (chat.getType() == ChatType.PRIVATE) {
			descriptionView.setText(AppConfig.getInstance().privateChatDescription);
		} else {
			descriptionView.setText(chat.getCompanyName());
		}

		// A last-message time of 0 skips the update, so the time view keeps whatever it showed
		// before.
		final Date lastMessageDate = chat.getLastMessage();
		if (lastMessageDate.getTime() != 0)
			timeView.updateTime(lastMessageDate, 1);

		if (chat.isBookmarked())
			starIcon.setImageResource(DrawableIds.icon_star_enabled);
		else
			starIcon.setImageResource(DrawableIds.icon_star_disabled);

		if (chat.isImportant())
			priorityIcon.setImageResource(DrawableIds.icon_prio_enabled);
		else
			priorityIcon.setImageResource(DrawableIds.icon_prio_disabled);

		final ChatFlag chatFlag = chat.getFlag();
		// A flag value other than NONE, FLAGGED or DONE leaves the previous flag image in place.
		if (chatFlag == ChatFlag.NONE) {
			flagIcon.setImageResource(DrawableIds.icon_flag_disabled);
		} else if (chatFlag == ChatFlag.FLAGGED) {
			flagIcon.setImageResource(DrawableIds.icon_flag_enabled);
		} else if (chatFlag == ChatFlag.DONE) {
			flagIcon.setImageResource(DrawableIds.icon_check_enabled);
		}

		// The star's anchor follows the lock: when the lock shows, ALIGN_PARENT_RIGHT is removed
		// and the star sits left of the lock; otherwise LEFT_OF is removed and the star moves to
		// the right edge. Removing the other rule first keeps both anchors from being set
		// together.
		final RelativeLayout.LayoutParams starIconParams = (RelativeLayout.LayoutParams) starIcon.getLayoutParams();
		if (chat.isClosed() && chat.isMultiUserChat()) {
			starIconParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			starIconParams.addRule(RelativeLayout.LEFT_OF, lockIcon.getId());
			lockIcon.setVisibility(VISIBLE);
		} else {
			starIconParams.removeRule(RelativeLayout.LEFT_OF);
			starIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lockIcon.setVisibility(GONE);
		}
		// Setting the params again requests a layout pass so the changed rule takes effect.
		starIcon.setLayoutParams(starIconParams);

		// The mute icon appears only for a muted chat while option buttons are shown.
		if (NotificationHelper.getInstance(themedContext).isChatMuted(chat) && showOptionButtons) {
			muteIcon.setVisibility(VISIBLE);
		} else {
			muteIcon.setVisibility(GONE);
		}
	}

	public Avatar getAvatar() {
		return avatar;
	}

	public Chat getChat() {
		return chat;
	}

	// A detach while the activity keeps running leaves the bus registrations in place; they are
	// removed only when the hosting activity is finishing.
	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if(context instanceof Activity) {
            if(((Activity) context).isFinishing()) {
                MessageBus.getInstance().removeListener(this, ThemeUpdateMessage.getType());
                MessageBus.getInstance().removeListener(this, ChatStatusMessage.getType());
                // Repeats the constructor's multi-user test against the current chat and skips the
                // composing removal when chat is null.
                if (!(chat == null || chat.isMultiUserChat()))
                    MessageBus.getInstance().removeListener(this, ComposingMessage.getType());
            }
		}
	}

	@Override
	public void onEvent(ThemeUpdateMessage themeMessage) {
		// post queues the task on this view's UI thread, whichever thread delivered the message.
		post(new ViewUpdateTask(this, 4));
	}

	@SuppressWarnings("WeakerAccess")
    @Override
	public final boolean performClick() {
	    // The checkbox is toggled before super.performClick runs the click listener, so the
	    // listener already sees the new checked state.
	    if (checkBox != null) {
		    checkBox.toggle();
	    }
		return super.performClick();
	}

	// Acts only on a change: it adds a checkbox when none exists or removes an existing one, and
	// repeated calls with the same value do nothing.
	public void setCheckable(final boolean checkable) {
		if(checkable && checkBox == null)
        {
            final Resources resources = context.getResources();
            final int checkBoxSize = resources.getDimensionPixelSize(DimenIds.user_thumbnail_toggle_size);

            checkBox = new ToggleCheck(context);
			checkBox.setChecked(false);
            checkBox.setId(View.generateViewId());
            container.addView(checkBox);

            final RelativeLayout.LayoutParams checkBoxParams = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
            checkBoxParams.addRule(RelativeLayout.CENTER_VERTICAL);
            checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            checkBoxParams.width = checkBoxSize;
            checkBoxParams.height = checkBoxSize;

            // addRule with LEFT_OF replaces the title's earlier anchor to the options strip, so
            // the title now ends at the checkbox.
            if (titleView != null && container != null && titleView.getParent() == container) {
				final RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) titleView
						.getLayoutParams();
				textParams.addRule(RelativeLayout.LEFT_OF, checkBox.getId());
			}

			if (descriptionView != null && container != null && descriptionView.getParent() == container) {
				final RelativeLayout.LayoutParams subTextParams = (RelativeLayout.LayoutParams) descriptionView
						.getLayoutParams();
				subTextParams.addRule(RelativeLayout.LEFT_OF, checkBox.getId());
			}
		}
		else if(!checkable && checkBox != null)
		{
			// Removing the checkbox leaves the description LEFT_OF rule pointing at its id. The
			// title is anchored to the options layout again.
			container.removeView(checkBox);
			checkBox = null;
			final RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
			textParams.addRule(RelativeLayout.LEFT_OF, optionsLayout.getId());
		}
	}

	public void setChecked(final boolean checked) {
		if (checkBox != null) {
			checkBox.setChecked(checked);
		}
	}

	// Redraws at once so the background, title style and balloon reflect the new value.
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
		refresh();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void setOnClickListener(final OnClickListener listener) {
		// Only a checkbox that exists now gets a listener built from this row and the given
		// listener; one added later by setCheckable gets none, so setCheckable(true) must come
		// first.
		if (checkBox != null)
		{
			checkBox.setOnClickListener(new AttachmentClickListener(9, this, listener));
		}
		super.setOnClickListener(listener);
	}

	// Returns early when nothing changes; otherwise it shows or hides the three bottom icons and
	// the whole options strip, mute and balloon included. The lock is left to refresh, which also
	// recomputes the background and mute icon that depend on this flag.
	public void setShowOptionButtons(boolean showOptionButtons) {
		if(this.showOptionButtons == showOptionButtons)
			return;
		this.showOptionButtons = showOptionButtons;
		if (showOptionButtons) {
		    starIcon.setVisibility(VISIBLE);
		    flagIcon.setVisibility(VISIBLE);
		    priorityIcon.setVisibility(VISIBLE);
		    optionsLayout.setVisibility(VISIBLE);
		} else {
			starIcon.setVisibility(GONE);
			flagIcon.setVisibility(GONE);
			priorityIcon.setVisibility(GONE);
			optionsLayout.setVisibility(GONE);
		}
		refresh();
	}

	// Like setOnClickListener, this has no effect unless the checkbox already exists.
	public void setToggleCallBack(final ChatToggleListener callback) {
		if (checkBox != null) {
			checkBox.setToggleCallback(callback);
		}
	}

	@Override
    @SuppressWarnings("deprecation")
	public void onEvent(final ChatStatusMessage chatStatusMessage) {
		// Keeps only messages whose chat equals this row's chat; only UPDATED events lead to work,
		// posted to the UI thread with the chat taken from the message.
		final Chat otherChat = chatStatusMessage.getChat();
		if (otherChat == null) {
			return;
		}
		if (chat == null) {
			return;
		}
		if (!otherChat.equals(chat)) {
			return;
		}
		final ChatStatusMessage.EventType eventType = chatStatusMessage.getEventType();
		if (eventType == ChatStatusMessage.EventType.UPDATED) {
			post(new TaskRunnable(27, this, otherChat));
		}
	}

	@Override
	public void onEvent(final ComposingMessage composingMessage) {
		final Chat otherChat = composingMessage.getChat();
		final UserInfo otherInfo = composingMessage.getUserInfo();
		if (otherChat == null) {
			return;
		}
		if (otherInfo == null) {
			return;
		}
		if (chat == null) {
			return;
		}
		// Matches by chat id here, unlike the equals test used for status messages.
		if (otherChat.getId() != chat.getId()) {
			return;
		}
		if (chat.isMultiUserChat()) {
			return;
		}
		// The message's user must have the same non-null jid as the chat, otherwise it is ignored;
		// the composing flag is read now and handed to the posted task.
		if (chat.getJid() != null && otherInfo.getJid() != null && chat.getJid().equals(
				otherInfo.getJid())) {
			boolean composing = composingMessage.isComposing();
			post(new UiActionTask2(8, this, composing));
		}
	}

}
