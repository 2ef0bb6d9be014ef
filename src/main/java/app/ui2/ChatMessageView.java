/*
 * Builds and maintains one chat message bubble. The constructor inflates a layout chosen by bubble
 * position and ownership, wires the click listeners and schedules lifespan expiry, then calls
 * updateText, updateStatusIcon and, when there are attachments or a location, updateVisibility.
 * Later changes arrive through MessageBus: status events for this message are posted as
 * StatusUpdateRunnable tasks and theme events as a ViewUpdateTask. refreshViews re-syncs likes,
 * time, lifespan, status and attachments from the shared messageData and rebuilds the attachment
 * list only when it no longer matches. An early return in the constructor leaves the view fields
 * null, and several update methods check for that.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.components.ProgressCircle;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.messages.ThemeUpdateMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.AudioAttachment;
import com.rensator.messenger.components.Avatar;
import com.rensator.messenger.components.BorderLayout;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.ElapsingTimeView;
import com.rensator.messenger.components.MessageArrow;
import com.rensator.messenger.components.MessageLayout;

import app.chat.ui.LongClickListener;
import app.dispatch.AttachmentClickListener;
import app.emoji.AccountFeatures;
import app.emoji.MessageBus;
import errors.AccountException;
import app.model.MessageStatus;
import types.MessageType;
import app.model.SortOrder;
import app.sort.SortComparator;
import app.store.DatabaseManager;
import app.text.TextUtil;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.ui.IdRes;
import app.ui.LayoutIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class ChatMessageView extends RelativeLayout implements
        ThemeUpdateMessage.ThemeUpdateListener, MessageStatusMessage.MessageStatusListener {

	public final Context context;
	public MessageData messageData;
	/**
	 * Bubble position fixed at construction; it selects the layout, the bottom padding and whether
	 * updateText adds a sender prefix.
	 */
	public final BubblePosition style;

	public ElapsingTimeView timestampView;
	/**
	 * Last search term applied; setLatestSearchString compares against it to skip repeating the
	 * same highlight.
	 */
	public String latestSearchString;
	/**
	 * Unhighlighted text built by updateText; search highlighting always starts from this copy,
	 * and refreshViews sets it to null for deleted messages so no highlight is applied to them.
	 */
	public CharSequence messageText;
	/**
	 * Created lazily by getLifespanRunnable and then reused, so removeCallbacks can cancel an
	 * earlier scheduling of the same instance before it is posted again.
	 */
	public ExpiredMessageTask lifespanRunnable;
	public ElapsingTimeView lifespanView;

	public CustomTextView likeTextView;

	public Avatar avatar;
	public MessageLayout messageLayout;
	public CustomTextView messageTextView;
	public ProgressCircle statusProgress;
	public ImageView statusImage;

	public LinearLayout attachmentLayout;

	/**
	 * Bubbles built by the last updateVisibility run, in display order; null until that method has
	 * run on a non-deleted message, and refreshViews skips attachment handling while it is null.
	 */
	public ArrayList<AttachmentBubble> attachmentViews;
	/**
	 * While false, updateVisibility skips attachments marked hidden.
	 */
	public boolean showHiddenAttachments;

	/**
	 * Set only when both stored coordinates are finite; a non-null value makes updateVisibility
	 * add a location thumbnail.
	 */
	public Location location;

	/**
	 * Length of the "sender: " prefix that updateText puts in front of the text, or 0 when no
	 * prefix has been built; it is passed along when search terms are highlighted.
	 */
	public int senderPrefixLength;

	public ChatMessageView(Activity context, MessageData messageData, BubblePosition style) {
		super(context);

		this.context = context;

		this.messageData = messageData;
		// Own messages that are not yet confirmed are swapped for the stored copy with the same
		// id, when one exists, so the bubble starts from the stored status.
		if(this.messageData.isOwner() && this.messageData.getStatus() != MessageStatus.SENT_CONFIRMED) {
			MessageData localMessageData = DatabaseManager.getInstance().getMessageData(this.messageData.getId());
			if(localMessageData != null) {
				this.messageData = localMessageData;
			}
		}
		this.style = style;

		Account account;
		UserInfo userInfo;
		// If the user or chat cannot be resolved, construction stops here: every view field stays
		// null and no bus listener is registered.
		try {
			userInfo = this.messageData.getUser();
			account = this.messageData.getChat().getAccount();
		} catch (AccountException accountException) {
			return;
		}

		boolean isOwner = this.messageData.isOwner();
		int fillColor = TextUtil.getColorCompat(context.getResources(), ColorResources.white_button_background);
		int dividerColor = TextUtil.getColorCompat(context.getResources(), ColorResources.divider);

		showHiddenAttachments = false;
		senderPrefixLength = 0;

		int layout;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The same happens without an inflater.
		if(inflater == null) return;
		// NORMAL and TOP bubbles get the avatar and an arrow on the owner's side; any other
		// position uses the plain left or right layout.
		if(style == BubblePosition.NORMAL || style == BubblePosition.TOP) {
			if(isOwner) layout = LayoutIds.chat_message_avatar_right;
			else layout = LayoutIds.chat_message_avatar_left;
			inflater.inflate(layout, this);

			avatar = (Avatar) findViewById(IdRes.chat_message_avatar);
			avatar.setShowStatus(true);
			avatar.setUser(userInfo);

			MessageArrow arrow = (MessageArrow) findViewById(IdRes.chat_message_arrow);
			arrow.setColor(fillColor);
			arrow.setOwner(isOwner);
		} else {
			if(isOwner) layout = LayoutIds.chat_message_right;
			else layout = LayoutIds.chat_message_left;
			inflater.inflate(layout, this);
		}

		messageLayout = (MessageLayout) findViewById(IdRes.chat_message_message_layout);
		messageLayout.setStyle(style);
		messageLayout.setMessageColor(fillColor);
		messageLayout.setDividerColor(dividerColor);

		// Only NORMAL and BOTTOM bubbles get extra bottom padding.
		if(style == BubblePosition.NORMAL || style == BubblePosition.BOTTOM) {
			int padding = context.getResources().getDimensionPixelSize(DimenIds.double_default_padding);
			messageLayout.setPadding(0, 0, 0, padding);
		}

		// The shared content layout goes inside messageLayout, so every findViewById below
		// resolves in both layout variants.
		inflater.inflate(LayoutIds.chat_message_content, messageLayout);
		
		// Messages from the "mail" client that are not deleted get a bordered warning banner
		// inflated into the warning slot.
		if(this.messageData.getClient().equals("mail") && !this.messageData.isDeleted()) {
			int smallPadding = context.getResources().getDimensionPixelSize(DimenIds.quarter_default_padding);
			int mediumPadding = context.getResources().getDimensionPixelSize(DimenIds.chat_message_inner_padding);

			RelativeLayout warningLayout = (RelativeLayout) findViewById(IdRes.chat_message_warning_layout);
			warningLayout.setPadding(0, smallPadding, 0, mediumPadding);

			inflater.inflate(LayoutIds.mail_warning_layout, warningLayout);

			BorderLayout borderLayout = (BorderLayout) findViewById(IdRes.mail_warning_border_layout);
			borderLayout.setOnClickListener(new ActionClickListener(this, 0));
			borderLayout.setOnLongClickListener(new LongClickListener(this, 3));
			borderLayout.setInnerColor(TextUtil.getColorCompat(context.getResources(), ColorResources.chat_message_mail_warning));
			borderLayout.setBorderColor(TextUtil.getColorCompat(context.getResources(), ColorResources.chat_message_mail_warning_edge));
		}
		
		messageTextView = (CustomTextView) findViewById(IdRes.chat_message_text);
		messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		attachmentLayout = (LinearLayout) findViewById(IdRes.chat_message_attachment_layout);

		likeTextView = (CustomTextView) findViewById(IdRes.chat_message_like_text);

		// The like counter is hidden unless the account both allows likes and has the like
		// feature; only in that case are its listeners set.
		if(!account.getCanLike() || !account.getFeatureLike()) {
			likeTextView.setVisibility(INVISIBLE);
		} else {
			long likes = this.messageData.getNumLikes();
			String likeString;
			// Zero likes or a deleted message show an empty string; otherwise the count is
			// followed by one of two string resources picked by whether the count is exactly 1,
			// e.g. 3 likes gives "3 " plus the second resource.
			if(likes == 0 || this.messageData.isDeleted()) {
				likeString = "";

			} else {
				if(likes == 1) likeString = likes + " " + context.getResources().getString(StringResourceIds.hash_09fba1602f8adae9800b4412114a3283);
				else likeString = likes + " " + context.getResources().getString(StringResourceIds.hash_6063684c4ecd8e5c803414da4dad3dc5);
			}

			likeTextView.setText(likeString);

			likeTextView.setOnClickListener(new ActionClickListener(this, 1));
			likeTextView.setOnLongClickListener(new LongClickListener(this, 3));
		}

		statusProgress = (ProgressCircle) findViewById(IdRes.chat_message_status_progress);
		statusProgress.setIndeterminate(true);
		statusProgress.setDrawOffColor(false);

		statusImage = (ImageView) findViewById(IdRes.chat_message_status_image);

		// Only the owner's messages get listeners on the status icon.
		if(isOwner) {
			statusImage.setOnClickListener(new ActionClickListener(this, 2));
			statusImage.setOnLongClickListener(new LongClickListener(this, 3));
		}

		timestampView = (ElapsingTimeView) findViewById(IdRes.chat_message_timestamp);
		timestampView.updateTime(this.messageData.getCreated(), 1);
		timestampView.setOnClickListener(new ActionClickListener(this, 3));
		timestampView.setOnLongClickListener(new LongClickListener(this, 3));
		
		lifespanView = (ElapsingTimeView) findViewById(IdRes.chat_message_lifespan);
		
		// Messages with a lifespan show the expiry time and schedule the expiry task; the others
		// hide the lifespan view but keep its space.
		if(this.messageData.hasLifespan()) {
			Date expiration = this.messageData.getLifespan();
			
			lifespanView.updateTime(expiration, 2);
			lifespanView.setSuffix(" \u2022 ");
			lifespanView.setStyle(2);
			lifespanView.setOnClickListener(new ActionClickListener(this, 4));
			lifespanView.setOnLongClickListener(new LongClickListener(this, 3));
			
			// Milliseconds until expiry; e.g. an expiration 5000 ms ahead posts the task with a
			// 5000 ms delay, while a past or current expiration posts EXPIRED on the bus at once.
			long time = expiration.getTime() - System.currentTimeMillis();
			if(time <= 0) {
				MessageBus.getInstance().post(new MessageStatusMessage(this.messageData, MessageStatusMessage.EventType.EXPIRED));
			} else {
				Runnable runnable = getLifespanRunnable();
				// Removing first means the single shared task is never queued twice.
				removeCallbacks(runnable);
				postDelayed(runnable, time);
			}
		} else {
			lifespanView.setVisibility(INVISIBLE);
		}

		double latitude = this.messageData.getLatitude();
		double longitude = this.messageData.getLongitude();
		// Infinite coordinates mean no location was stored.
		if (!Double.isInfinite(latitude) && !Double.isInfinite(longitude)) {
			location = new Location("LatLong");
			location.setLatitude(latitude);
			location.setLongitude(longitude);
		}

		updateText();
		updateStatusIcon();
		
		// updateVisibility is needed only when there is something to put in the attachment area.
		if(this.messageData.getType() == MessageType.ATTACHMENT || location != null) {
			updateVisibility();
		}
		
		// These registrations are removed only in onDetachedFromWindow while the activity is
		// finishing.
		MessageBus.getInstance().addListener(this, ThemeUpdateMessage.getType());
		MessageBus.getInstance().addListener(this, MessageStatusMessage.getType());
	}

    /**
     * Moves the status forward only. It is written and the icon redrawn when no status is set yet,
     * or when the new one differs and has an equal or higher enum ordinal; e.g. with a current
     * ordinal of 3, ordinal 2 is ignored and ordinal 4 is applied. A null status is ignored.
     */
    public static void applyStatus(ChatMessageView messageView, MessageStatus status) {
		if(status == null) return;
		MessageStatus currentStatus = messageView.messageData.getStatus();
		if(currentStatus == null || currentStatus != status && currentStatus.ordinal() <= status.ordinal()) {
			messageView.messageData.setStatus(status);

			messageView.updateStatusIcon();
		}
    }
    
    private Runnable getLifespanRunnable() {
    	if(lifespanRunnable == null) {
    		lifespanRunnable = new ExpiredMessageTask(this);
    	}
    	
    	return lifespanRunnable;
    }
	
	/**
	 * Rebuilds the attachment area from scratch: a coloured divider under non-empty text, then a
	 * location thumbnail, then each visible attachment sorted by ascending date, with a spacer of
	 * inner-padding height between items.
	 */
	public final void updateVisibility() {
		if(messageData == null) return;
		
		attachmentLayout.removeAllViews();
		
		// Deleted messages get an empty area without padding, and attachmentViews keeps its
		// previous list.
		if(messageData.isDeleted()) {
			attachmentLayout.setPadding(0, 0, 0, 0);
			return;
		} else {
			attachmentViews = new ArrayList<>();
		}
		
		List<Attachment> attachments = messageData.getAttachments();
		Location location = this.location;

		// Nothing to show: the padding is cleared so the area takes no space.
		if(location == null && attachments.isEmpty()) {
			attachmentLayout.setPadding(0, 0, 0, 0);
			return;
		}

		View emptyView;
		LinearLayout.LayoutParams emptyParams;

		Context context = this.context;
		int mediumPadding = context.getResources().getDimensionPixelSize(DimenIds.chat_message_inner_padding);
		// Without text the area gets a small top padding instead of a divider; with text a divider
		// line of divider_size height separates text and attachments.
		if(messageData.getMessage().isEmpty()) {
			int smallPadding = context.getResources().getDimensionPixelSize(DimenIds.quarter_default_padding);
			attachmentLayout.setPadding(0, smallPadding, 0, mediumPadding);
		} else {
			attachmentLayout.setPadding(0, 0, 0, mediumPadding);

			emptyView = new View(context);
			emptyView.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.divider));
			emptyView.setId(View.generateViewId());
			attachmentLayout.addView(emptyView);

			emptyParams = (LinearLayout.LayoutParams) emptyView.getLayoutParams();
			emptyParams.height = context.getResources().getDimensionPixelSize(DimenIds.divider_size);
			emptyParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		}

		if(location != null) {
			// The spacer goes before the thumbnail only when text is present, because only then is
			// there a divider above it.
			if(!messageData.getMessage().isEmpty()) {
				emptyView = new View(context);
				emptyView.setId(View.generateViewId());
				attachmentLayout.addView(emptyView);

				emptyParams = (LinearLayout.LayoutParams) emptyView.getLayoutParams();
				emptyParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				emptyParams.height = mediumPadding;
			}

			LocationThumbnailView locationThumbnailView = new LocationThumbnailView(context);
			locationThumbnailView.setLocation(location);
			locationThumbnailView.setId(View.generateViewId());
			attachmentLayout.addView(locationThumbnailView);

			emptyParams = (LinearLayout.LayoutParams) locationThumbnailView.getLayoutParams();
			emptyParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			emptyParams.height = context.getResources().getDimensionPixelSize(DimenIds.chat_message_media_attachment_height);
		}

		if(!attachments.isEmpty()) {
			// Sorts the list returned by getAttachments in place; with no attachments the method
			// ends after the location thumbnail.
			Collections.sort(attachments, new SortComparator(SortOrder.DATE_ASCENDING, 2));
		} else {
			return;
		}
		
		for(Attachment attachment : attachments) {
			// A skipped attachment gets neither a bubble nor a spacer.
			if(attachment.isHidden() && !showHiddenAttachments) continue;
			
			// A spacer precedes an attachment whenever something is already above it; e.g. with no
			// text and no location the first attachment gets none, and each later one gets one.
			if(attachmentLayout.getChildCount() > 0 || !messageData.getMessage().isEmpty()) {
				emptyView = new View(context);
				emptyView.setId(View.generateViewId());
				attachmentLayout.addView(emptyView);
	
				emptyParams = (LinearLayout.LayoutParams) emptyView.getLayoutParams();
				emptyParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				emptyParams.height = mediumPadding;
			}
			
			// 1 = image, 2 = video, 3 = audio, anything else is a generic attachment
			int attachmentType = TextUtil.getAttachmentType(attachment.getMime());
			
			final AttachmentBubble attachmentView;
			int width, height;
			// The bubble class follows the type from the comment above, and anything unrecognised
			// falls back to the generic message bubble.
			if(attachmentType == 1) {
				attachmentView = new AttachmentImageView(context);
			} else if(attachmentType == 2) {
				attachmentView = new AttachmentVideoView(context);
			} else if(attachmentType == 3) {
				attachmentView = new AudioAttachment(context);
			} else {
				attachmentView = new AttachmentMessageView(context);
			}
			
			attachmentView.setAttachment(attachment);
			attachmentView.setOnClickListener(new AttachmentClickListener(10, this, attachmentView));
			attachmentView.setId(View.generateViewId());
			attachmentViews.add(attachmentView);

			// Registered for the context menu so long-pressing an attachment opens the activity's
			// menu.
			if(context instanceof Activity) {
				((Activity) context).registerForContextMenu(attachmentView);
			}
			
			attachmentLayout.addView(attachmentView);
			
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) attachmentView.getLayoutParams();
			width = RelativeLayout.LayoutParams.MATCH_PARENT;
			params.width = width;
			// Images and videos use the taller media height; audio and generic attachments use the
			// regular attachment height.
			if(attachmentType == 1 || attachmentType == 2) {
				height = context.getResources().getDimensionPixelSize(DimenIds.chat_message_media_attachment_height);
				params.height = height;
			} else {
				height = context.getResources().getDimensionPixelSize(DimenIds.chat_message_attachment_height);
				params.height = height;
			}
		}
		
		// Every attachment was hidden and nothing else was added, so the padding is cleared as in
		// the empty case.
		if(attachmentLayout.getChildCount() == 0) {
			attachmentLayout.setPadding(0, 0, 0, 0);
		}
	}
	
	/**
	 * Chooses between the progress circle, a check icon, a red marker or nothing, based on
	 * ownership, status and the account's message-status feature.
	 */
	public final void updateStatusIcon() {
		// The views are null when construction stopped early.
		if(statusImage == null || statusProgress == null) return;
		
		if(!messageData.isOwner()) {
			statusProgress.setVisibility(GONE);
			statusImage.setVisibility(GONE);
		} else {
			MessageStatus status = messageData.getStatus();
			// Queued messages show only the spinner; the icon stays INVISIBLE so the layout keeps
			// its space.
			if (status == MessageStatus.QUEUEING || status == MessageStatus.QUEUED) {
				statusImage.setVisibility(INVISIBLE);
				statusProgress.setVisibility(VISIBLE);
			} else {
				AccountFeatures accountFeatures = AccountFeatures.getInstance(context);
				Account account = accountFeatures.account;
				// Without an account, or when the account lacks the message-status feature, both
				// indicators are removed from the layout.
				if(account == null || !account.getFeatureMessageStatus()) {
					statusProgress.setVisibility(GONE);
					statusImage.setVisibility(GONE);
					return;
				}

				statusProgress.setVisibility(INVISIBLE);
				statusImage.setVisibility(VISIBLE);

				statusImage.setBackgroundColor(Color.TRANSPARENT);
				// SENT_CONFIRMED shows the double check and SENT the single check; any other
				// status clears the image and shows a red background instead.
				if(status == MessageStatus.SENT_CONFIRMED) {
					statusImage.setImageResource(DrawableIds.icon_checks_green);
				} else if(status == MessageStatus.SENT){
					statusImage.setImageResource(DrawableIds.icon_check_green);
				} else {
					statusImage.setImageBitmap(null);
					statusImage.setBackgroundColor(Color.RED);
				}
			}
		}
	}

	/**
	 * Builds the message text, adds the sender prefix where needed and linkifies it, or hides the
	 * text view when the bubble shows only an attachment or a location.
	 */
	public final void updateText() {
		if(messageData == null || messageTextView == null) return;
		
		UserInfo senderInfo;
		Chat chat;
		
		try {
			senderInfo = messageData.getUser();
			chat = messageData.getChat();
		} catch (AccountException e) {
			return;
		}
		
		String message = messageData.getMessage();
		boolean userPrefix = false;
		// Only other people's messages in multi-user chats get a sender prefix, and only on NORMAL
		// or TOP bubbles, which start a group.
		if(chat.isMultiUserChat() && !messageData.isOwner() &&
				(style == BubblePosition.NORMAL || style == BubblePosition.TOP)) userPrefix = true;
		
		// The text view is hidden only when the text is empty, the message is not deleted, no
		// prefix is needed and an attachment or a location fills the bubble.
		if(message.isEmpty() && !messageData.isDeleted() && !userPrefix && (messageData.getType() == MessageType.ATTACHMENT || location != null)) {
			messageTextView.setVisibility(GONE);
			return;
		}

		messageTextView.setVisibility(VISIBLE);
		messageText = TextUtil.createMessageText(context, messageData, userPrefix, false);
		messageTextView.setText(messageText);
		// e.g. if the sender's toString gives "Ann", the prefix is "Ann: " and senderPrefixLength
		// becomes 5.
		if(userPrefix) {
			String prefix = senderInfo.toString() + ": ";
			senderPrefixLength = prefix.length();
		}
		// Errors while adding links are ignored, so the text that is already set stays in place
		// without links.
		try {
			Linkify.addLinks(messageTextView, Linkify.ALL);
		} catch (Exception ignored) {
		}
	}

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Marks the message as seen the first time it is drawn and stores it; later draws skip the
        // save because the flag is already set.
        if(messageData != null && !messageData.isHasSeen()) {
			messageData.setHasSeen(true);
			DatabaseManager.getInstance().saveMessageData(messageData);
		}
    }

	/**
	 * Re-syncs every part of the bubble from the current messageData without inflating a new
	 * layout.
	 */
	public final void refreshViews() {
		updateStatusIcon();

		// Uses the same empty-or-count text as the constructor; the listeners set there are left
		// as they are.
		if(likeTextView != null) {
			long likes = messageData.getNumLikes();
			String likeString;
			if(likes == 0 || messageData.isDeleted()) {
				likeString = "";

			} else {
				if(likes == 1) likeString = likes + " " + context.getResources().getString(StringResourceIds.hash_09fba1602f8adae9800b4412114a3283);
				else likeString = likes + " " + context.getResources().getString(StringResourceIds.hash_6063684c4ecd8e5c803414da4dad3dc5);
			}

			likeTextView.setText(likeString);
		}

		if(timestampView != null) {
			timestampView.updateTime(messageData.getCreated(), 1);
		}

		if(lifespanView != null) {
			if(messageData.hasLifespan()) {
				Date expiration = messageData.getLifespan();
				
				lifespanView.setVisibility(VISIBLE);
				
				long time = expiration.getTime() - System.currentTimeMillis();
				// An expired message posts EXPIRED again on each refresh; otherwise the expiry
				// task is rescheduled from the current time.
				if(time <= 0) {
					MessageBus.getInstance().post(new MessageStatusMessage(messageData, MessageStatusMessage.EventType.EXPIRED));
				} else {
					lifespanView.updateTime(expiration, 2);
					Runnable runnable = getLifespanRunnable();
					removeCallbacks(runnable);
					postDelayed(runnable, time);
				}
			} else {
				lifespanView.setVisibility(INVISIBLE);
			}
		}

		// Deleted messages drop the cached text and every attachment view.
		if(messageData.isDeleted()) {
			messageText = null;
			attachmentLayout.removeAllViews();
		} else {
			if(attachmentViews != null) {
				List<Attachment> attachments = messageData.getAttachments();
				boolean hiddenAttachments = false;
				// Any hidden attachment forces a rebuild, because updateVisibility alone applies
				// the hidden filter.
				for(Attachment attachment : attachments) {
					if(attachment.isHidden()) {
						hiddenAttachments = true;
						break;
					}
				}

				boolean missingAttachmentIds = false;
				// A bubble whose attachment has no id yet forces a rebuild.
				for(AttachmentBubble attachmentView : attachmentViews) {
					Attachment attachment = attachmentView.getAttachment();
					if(attachment == null) continue;
					String attachmentId = attachment.getAttachmentId();
					if(attachmentId == null || attachmentId.isEmpty()) {
						missingAttachmentIds = true;
						break;
					}
				}

				// Rebuilds when the number of bubbles differs from a non-empty attachment list, or
				// when either flag above is set; e.g. 2 bubbles and 3 attachments rebuild, while 2
				// and 2 with ids and nothing hidden only refresh each bubble's content.
				if(attachmentViews.size() != attachments.size() && !attachments.isEmpty()
						|| hiddenAttachments || missingAttachmentIds) {
					updateVisibility();
				} else {
					for(AttachmentBubble attachmentView : attachmentViews) {
						attachmentView.refreshContent();
					}
				}
			}
		}
	}

	public MessageData getMessageData() {
		return messageData;
	}

	public BubblePosition getStyle() {
		return style;
	}

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Listeners are removed only while the activity is finishing; a detach in any other case
		// keeps this view registered.
		if(context instanceof Activity && ((Activity) context).isFinishing()) {
			MessageBus.getInstance().removeListener(this, ThemeUpdateMessage.getType());
			MessageBus.getInstance().removeListener(this, MessageStatusMessage.getType());
		}
	}

	@Override
	public void onEvent(ThemeUpdateMessage updateMessage) {
		// Handled through a posted ViewUpdateTask instead of updating the views directly in this
		// callback.
		post(new ViewUpdateTask(this, 6));
	}

	public void setLatestSearchString(String latestSearchString) {
		// Returns early only when the new term equals the non-null current one; null followed by
		// null still runs.
		if(this.latestSearchString != null && this.latestSearchString.equals(latestSearchString)) return;
		this.latestSearchString = latestSearchString;

		// Without built text, or for deleted messages, only the term is stored.
		if(messageTextView == null || messageText == null || messageData.isDeleted()) return;

		if(latestSearchString != null && !latestSearchString.isEmpty()) {
			// A non-empty term highlights a copy of messageText, passing the prefix length and
			// Integer.MAX_VALUE along; an empty or null term restores the plain text.
			messageTextView.setText(TextUtil.highlightSearchTerms(context, messageText, latestSearchString, senderPrefixLength, Integer.MAX_VALUE));
		} else {
			messageTextView.setText(messageText);
		}
		try {
			Linkify.addLinks(messageTextView, Linkify.ALL);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Set on the root, the bubble and the text view so the listener is attached to each of them.
	 */
	public void setOnMessageClickListener(OnClickListener listener) {
		setOnClickListener(listener);
		if(messageLayout != null) {
			messageLayout.setOnClickListener(listener);
		}
		if(messageTextView != null) {
			messageTextView.setOnClickListener(listener);
		}
	}

	public void setOnAvatarClickListener(OnClickListener listener) {
		if(avatar != null){
			avatar.setOnClickListener(listener);
		}
	}

	@Override
    public final String toString() {
        return "d0" + ": " + (messageData != null ? messageData.getMessage() : "");
    }

	@Override
	public void onEvent(MessageStatusMessage statusMessage) {
		MessageData eventMessageData = statusMessage.getMessageData();
		if(eventMessageData == null) return;
		// Events for other messages are ignored; matching relies on MessageData.equals.
		if(!eventMessageData.equals(this.messageData)) return;

		MessageStatusMessage.EventType eventType = statusMessage.getEventType();
		// UPDATED and STATUS_UPDATED are posted with modes 0 and 1; all other event types are
		// ignored here.
		if(eventType == MessageStatusMessage.EventType.UPDATED) {
			post(new StatusUpdateRunnable(this, eventMessageData, 0));
		} else if(eventType == MessageStatusMessage.EventType.STATUS_UPDATED) {
			post(new StatusUpdateRunnable(this, eventMessageData, 1));
		}
	}

}
