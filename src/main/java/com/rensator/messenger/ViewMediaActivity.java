/*
 * Shows a full-screen pager of image and video attachments with a tappable name label across the
 * top. onCreate builds the pager, the label and a zero-size SurfaceView in code, then restores the
 * chat id, attachment ids, selected index and sort order from saved state or from the launching
 * intent. It then registers with the MessageBus and calls loadAttachments for the current account.
 * loadAttachments filters, sorts and picks the start index, then hands the list to a DispatchTask
 * on the UI thread; once pagerAdapter exists it returns at once. onSaveInstanceState writes the
 * adapter's ids back so a recreated activity reloads the same list.
 */
package com.rensator.messenger;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.rensator.android.library.controllers.AttachmentController;
import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.messenger.components.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.chat.ui.AttachmentPagerAdapter;
import app.emoji.MessageBus;
import app.model.SortOrder;
import app.pager.PageSelectionListener;
import app.sort.SortComparator;
import app.store.DatabaseManager;
import com.rensator.android.library.ApiClient;
import app.text.TextUtil;
import app.ui.AttachmentUpdateTask;
import t1.BaseActivity;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DispatchTask;
import app.ui.FinishClickListener;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;
import app.ui.UiActionTask;
import app.ui2.AttachmentBubble;

public class ViewMediaActivity extends BaseActivity implements MessageStatusMessage.MessageStatusListener, PageSelectionListener
{
	public static final int DEFAULT_INDEX = 0;
	/**
	 * Milliseconds the label stays fully opaque before hideLabelRunnable runs, so the label hides
	 * one second after the last page change or resume.
	 */
	private static final int HIDE_DELAY = 1000;

	public ViewPager viewPager;
	public CustomTextView labelView;

	/**
	 * -1 means no chat was given; loadAttachments then falls back to every attachment of the
	 * account.
	 */
	public long chatId = -1;
	/**
	 * When non-null, for example after a restore, this exact id list is loaded instead of querying
	 * by chat or account.
	 */
	public long[] attachmentIds;
	/**
	 * Id of the attachment to open first; it is searched for in the sorted list only when it is
	 * above 0.
	 */
	public long attachmentId;

	/**
	 * onCreate sets this to -1 to mean not chosen, and loadAttachments turns a still-unset -1 into
	 * 0.
	 */
	public int selectedIndex = 0;
	public SortOrder sortOrder;

	public AttachmentPagerAdapter pagerAdapter;

	public Handler handler;

	/**
	 * Created lazily by scheduleLabelHide and then reused; onResume also treats a non-null value
	 * as a sign that a page was selected earlier.
	 */
	public UiActionTask hideLabelRunnable;

	/**
	 * Makes the label fully visible again by clearing any running animation and resetting alpha.
	 * It then removes a pending hide, so at most one is queued, and posts it HIDE_DELAY later.
	 */
	public final void scheduleLabelHide()
	{
		labelView.setAnimation(null);
		labelView.setAlpha(1F);

		if(hideLabelRunnable != null)
			handler.removeCallbacks(hideLabelRunnable);
		if(hideLabelRunnable == null)
			hideLabelRunnable = new UiActionTask(this, 24);
		handler.postDelayed(hideLabelRunnable, HIDE_DELAY);
	}

	@Override
	public final int getThemeColorIndex()
	{
		return TextUtil.getColorCompat(getResources(), ColorResources.black);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_view_media);

		RelativeLayout layout = (RelativeLayout) findViewById(IdRes.view_media_layout);

		layout.setBackgroundColor(TextUtil.getColorCompat(getResources(), ColorResources.black));

		// Children are added in the order pager, label, surface view, so the label is drawn above
		// the pager.
		viewPager = new ViewPager(this);
		viewPager.setId(View.generateViewId());
		layout.addView(viewPager);

		// Layout params exist only after addView; the cast holds because the parent is a
		// RelativeLayout.
		RelativeLayout.LayoutParams viewPagerParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		viewPagerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		viewPagerParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

		// getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		float messageTextSize = getResources().getDimension(DimenIds.description_text_size);

		int standardPadding = getResources().getDimensionPixelSize(DimenIds.view_media_label_label_padding);

		int labelTextColor = TextUtil.getColorCompat(getResources(), ColorResources.label_white);

		labelView = new CustomTextView(this);
		labelView.setBackgroundColor(TextUtil.getColorCompat(getResources(), ColorResources.panel_shade));
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);
		labelView.setTextColor(labelTextColor);
		labelView.setGravity(Gravity.CENTER);
		labelView.setOnClickListener(new FinishClickListener(this, 6));
		labelView.setPadding(standardPadding, standardPadding, standardPadding, standardPadding);
		labelView.setId(View.generateViewId());
		layout.addView(labelView);

		RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) labelView.getLayoutParams();
		labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		labelParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		labelParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

		// This SurfaceView is given a width and height of 0, so it takes no space in the layout.
		SurfaceView holdingView = new SurfaceView(this);
		holdingView.setId(View.generateViewId());
		layout.addView(holdingView);

		RelativeLayout.LayoutParams viewLayoutParams = (RelativeLayout.LayoutParams) holdingView.getLayoutParams();
		viewLayoutParams.width = 0;
		viewLayoutParams.height = 0;

		selectedIndex = -1;

		if(savedInstanceState != null)
		{
			// Saved state wins over the intent, so after recreation the list comes from
			// attachmentIds rather than from a fresh query.
			chatId = savedInstanceState.getLong(getResources().getString(ResourceKeys.key_chat_id), -1);

			attachmentIds = savedInstanceState.getLongArray(getResources().getString(ResourceKeys.key_attachment_ids));

			selectedIndex = savedInstanceState.getInt(getResources().getString(ResourceKeys.key_selected_view), -1);

			// An out-of-range ordinal is swallowed and leaves sortOrder null, which becomes
			// DATE_DESCENDING below.
			try
			{
				int sortIndex = savedInstanceState.getInt(getResources().getString(ResourceKeys.key_selected_sort), -1);
				if(sortIndex != -1)
					sortOrder = SortOrder.values()[sortIndex];
			}
			catch(IndexOutOfBoundsException e){}

			boolean isPlaying = savedInstanceState.getBoolean(getResources().getString(ResourceKeys.key_is_playing), false);
			int milliseconds = savedInstanceState.getInt(getResources().getString(ResourceKeys.key_milliseconds), -1);
		}
		else
		{
			// On a first launch only the chat id, the start attachment id and the sort order come
			// from the extras. attachmentIds stays null, so loadAttachments queries by chat or
			// account, and a missing key yields -1.
			Intent intent = getIntent();
			if(intent != null)
			{
				Bundle bundle = intent.getExtras();
				if(bundle != null)
				{
					chatId = bundle.getInt(getResources().getString(ResourceKeys.key_chat_id), -1);
					attachmentId = bundle.getInt(getResources().getString(ResourceKeys.key_attachment_id), -1);
					try
					{
						int sortIndex = bundle.getInt(getResources().getString(ResourceKeys.key_selected_sort), -1);
						if(sortIndex != -1)
							sortOrder = SortOrder.values()[sortIndex];
					}
					catch (IndexOutOfBoundsException e) {}
				}
			}
		}

		if(sortOrder == null)
			sortOrder = SortOrder.DATE_DESCENDING;

		// The no-argument Handler binds to the looper of the thread running onCreate, which is the
		// one scheduleLabelHide posts to.
		handler = new Handler();

		hideSystemUi();

		// Volume keys adjust the media stream while this screen is open; onDestroy restores the
		// default.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		MessageBus.getInstance().addListener(this, AccountStatusMessage.getType());
		MessageBus.getInstance().addListener(this, MessageStatusMessage.getType());

		// With no current account, loading waits for an AccountStatusMessage with event CURRENT.
		Account account = ApiClient.getInstance(this).getCurrentAccount();
		if(account != null)
			loadAttachments(account);
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();

		MessageBus.getInstance().removeListener(this, AccountStatusMessage.getType());
		MessageBus.getInstance().removeListener(this, MessageStatusMessage.getType());

		setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

		// Empties the adapter's view map, which onPageSelected uses to find a page's bubble.
		if(pagerAdapter != null)
			pagerAdapter.views.clear();
	}

	@Override
	public void onEvent(AccountStatusMessage accountMessage)
	{
		// Repeated CURRENT events are harmless, because loadAttachments returns once the adapter
		// exists.
		if(accountMessage.getEventType() == AccountStatusMessage.EventType.CURRENT)
			loadAttachments(accountMessage.getAccount());
	}

	@Override
	public void onEvent(MessageStatusMessage messageMessage)
	{
		MessageData messageData = messageMessage.getMessageData();
		if(messageData == null)
			return;

		// Adapter changes go through runOnUiThread: mode 0 for received messages, and mode 1 for
		// updates marked deleted and for expired or rejected messages.
		MessageStatusMessage.EventType eventType = messageMessage.getEventType();

		if(eventType == MessageStatusMessage.EventType.RECEIVED)
			runOnUiThread(new AttachmentUpdateTask(this, messageData, 0));

		else if((eventType == MessageStatusMessage.EventType.UPDATED && messageData.isDeleted())
				|| eventType == MessageStatusMessage.EventType.EXPIRED
				|| eventType == MessageStatusMessage.EventType.REJECTED)
			runOnUiThread(new AttachmentUpdateTask(this, messageData, 1));
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		hideSystemUi();

		// The timer restarts only if a page change has already created the runnable.
		if(hideLabelRunnable != null)
			scheduleLabelHide();
	}

	/**
	 * Returns without work while pagerAdapter exists or account is null. Saved ids win over
	 * chatId, and chatId wins over the whole account.
	 */
	public final void loadAttachments(Account account)
	{
		if(pagerAdapter != null)
			return;

		if(account == null)
			return;

		// Only images (1) and videos (2) are shown
		List<Attachment> allAttachments = new ArrayList<>();

		// Ids that no longer resolve in the database are skipped, so the loaded list can be
		// shorter than attachmentIds.
		if(attachmentIds != null)
		{
			for(long id : attachmentIds)
			{
				Attachment attachment = DatabaseManager.getInstance().getAttachment(id);
				if(attachment != null)
				{
					int type = TextUtil.getAttachmentType(attachment.getMime());
					if(type == 1
							|| type == 2)
						allAttachments.add(attachment);

					else
					{
						String name = attachment.getName();
					}
				}
			}
		}
		else
		{
			List<Attachment> sourceAttachments;

			if(chatId != -1)
			{
				Chat chat = DatabaseManager.getInstance().getChat(chatId);
				sourceAttachments = ApiClient.getInstance(this).getAttachmentsForChat(chat);
			}
			else
				sourceAttachments = ApiClient.getInstance(this).getAttachments(account);

			for(Attachment attachment : sourceAttachments)
			{
				int type = TextUtil.getAttachmentType(attachment.getMime());
				if(type != 1
						&& type != 2)
					continue;
				allAttachments.add(attachment);
			}
		}

		// Sorting comes before the id search, so selectedIndex is a position in the sorted list.
		if(sortOrder != null)
			Collections.sort(allAttachments, new SortComparator(sortOrder, 2));

		// Example: sorted ids [9, 7, 4] with attachmentId 7 give selectedIndex 1. If 7 is absent,
		// the restored value or -1 stays, and -1 then becomes 0.
		if(attachmentId > 0)
		{
			int count = 0;
			for(Attachment attachment : allAttachments)
			{
				if(attachment.getId() == attachmentId)
				{
					selectedIndex = count;
					break;
				}
				count++;
			}
		}

		if(selectedIndex == -1)
			selectedIndex = 0;

		// An empty list dispatches nothing and leaves pagerAdapter null, so a later CURRENT
		// account event can try again.
		if(!allAttachments.isEmpty())
		{
			runOnUiThread(new DispatchTask(9, this, allAttachments));
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);

		bundle.putLong(getResources().getString(ResourceKeys.key_chat_id), chatId);

		bundle.putInt(getResources().getString(ResourceKeys.key_selected_view), selectedIndex);

		if(sortOrder != null)
			bundle.putInt(getResources().getString(ResourceKeys.key_selected_sort), sortOrder.ordinal());

		// The adapter's current list is saved rather than the first query, so pages removed since
		// the load stay removed after recreation.
		if(pagerAdapter != null)
		{
			List<Attachment> attachments = pagerAdapter.attachments;
			// An empty adapter saves no array; onCreate then reads null and queries again.
			long[] ids = null;
			if(!attachments.isEmpty())
			{
				ids = new long[attachments.size()];

				int count = 0;
				for(Attachment attachment : attachments)
				{
					ids[count] = attachment.getId();
					count ++;
				}
			}
			this.attachmentIds = ids;

			if(attachmentIds != null)
				bundle.putLongArray(getResources().getString(ResourceKeys.key_attachment_ids), attachmentIds);
		}
	}

	/**
	 * Called from both onCreate and onResume, so these flags are applied again each time the
	 * screen returns.
	 */
	public final void hideSystemUi()
	{
		Window window = getWindow();
		if(window == null)
			return;
		View decorView = window.getDecorView();
		if(decorView == null)
			return;
		decorView.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LOW_PROFILE
				| View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	@Override
	public final void onPageScrollStarted(){}

	@Override
	public final void onPageScrollEnded(){}

	@Override
	public final void onPageSelected(int newSelection)
	{
		// Selecting the current index again returns early, so the label timer and decryption are
		// not retriggered.
		if(selectedIndex == newSelection)
			return;

		selectedIndex = newSelection;

		if(pagerAdapter != null)
		{
			Attachment attachment = null;
			// The bounds check keeps an index past the adapter's list from being used.
			if(newSelection > -1 && newSelection < pagerAdapter.attachments.size())
				attachment = (Attachment) pagerAdapter.attachments.get(newSelection);

			if(attachment != null)
			{
				labelView.setText(attachment.getName());

				scheduleLabelHide();

				// An encrypted attachment whose existing-file lookup is empty gets
				// decryptAttachment(false) on its bubble; a page whose view is not in the map is
				// skipped.
				if(AttachmentController.isEncrypted(this, attachment)
						&& AttachmentController.findExistingFile(this, attachment).isEmpty())
				{
					AttachmentBubble attachmentBubble = (AttachmentBubble) pagerAdapter.views.get(attachment);
					if(attachmentBubble != null)
						attachmentBubble.decryptAttachment(false);
				}
			}
		}
	}
}
