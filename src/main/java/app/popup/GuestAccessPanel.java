/*
 * Shows a shaded popup with a chat's guest access details: a dial-in code, optional SIP phone and
 * address lines, and an optional guest link built from stored preferences. The constructor fills
 * the text once, registers with the message bus for chat status events, and wires copy, reset and
 * OK buttons, offering reset only to owners and admins. An UPDATED event for the same chat posts a
 * runnable to the text view, and dismiss unregisters the listener, so each panel should end with
 * dismiss to stop receiving events.
 */
package app.popup;

import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.widget.RelativeLayout;

import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.CustomTextView;

import app.dispatch.AttachmentClickListener;

import app.emoji.AppPreferences;
import app.emoji.MessageBus;

import app.chat.ui.ActionClickListener;

import app.ui2.BackgroundTaskRunner;

import app.ui.IdRes;
import app.ui.LayoutIds;

import app.listeners.ClickActionListener;

import app.config.AppConfig;

public final class GuestAccessPanel
extends PopupPanel
implements ChatStatusMessage.ChatStatusListener
{

	public static final int NO_FLAGS = 0;

	public final AppPreferences prefs;
	public final CustomTextView textView;
	/**
	 * Not final; updateText and onEvent both return early while it is null.
	 */
	public Chat chat;

	public GuestAccessPanel(final Context context, final RelativeLayout anchorView, final Chat chat) {
		super(context, anchorView, true, LayoutIds.guest_access_panel);

		this.chat = chat;

		this.prefs = AppPreferences.getInstance(context);

		final RelativeLayout layout = (RelativeLayout) contentView.findViewById(IdRes.guest_access_panel_layout);
		layout.setClickable(true);
		// Caps the card at maxWidth, the smaller of the popup dimension and the screen width.
		layout.getLayoutParams().width = maxWidth;

		textView = (CustomTextView) contentView.findViewById(IdRes.guest_access_text);
		// Runs before bus registration, so the first text is set before any status event can
		// arrive.
		updateText();

		MessageBus.getInstance().addListener(this, ChatStatusMessage.getType());

		final CustomTextView copyButton = (CustomTextView) contentView.findViewById(
				IdRes.guest_access_copy_button);
		copyButton.setOnClickListener(new AttachmentClickListener(13, this, context));

		final CustomTextView resetButton = (CustomTextView) contentView.findViewById(
				IdRes.guest_access_reset_button);
		if (chat.isOwner() || chat.isAdmin()) {
			// Only show the reset button if the user is owner or admin of the chat
			resetButton.setText(
					AppConfig.instance().guestAccessResetText);
			resetButton.setOnClickListener(new ActionClickListener(this, context, anchorView, chat, 1));
		}
		else {
			resetButton.setVisibility(View.GONE);

			final View divider = contentView.findViewById(IdRes.guest_access_reset_button_divider);
			divider.setVisibility(View.GONE);
		}

		final CustomTextView okButton = (CustomTextView) contentView.findViewById(
				IdRes.guest_access_ok_button);
		okButton.setOnClickListener(new ClickActionListener(this, 12));
	}

	/**
	 * Rebuilds the whole text from the chat and preferences on each call, so it can be rerun after
	 * updates. A guest code counts only when both the code and the URL code are non-empty.
	 */
	public final void updateText() {
		if (chat == null || textView == null)
			return;
		String sipCode = chat.getSipId();
		boolean hasSIP = sipCode != null && !sipCode.isEmpty();
		String guestAccessCode = chat.getGuestAccessCode();
		String guestAccessUrlCode = chat.getGuestAccessUrlCode();
		boolean hasCode = guestAccessCode != null && !guestAccessCode.isEmpty() && guestAccessUrlCode != null && !guestAccessUrlCode.isEmpty();
		if (!hasSIP) {
			// When the chat has no separate SIP code, don't show it and use the guest access code if present
			if (hasCode) {
				// When no SIP code present, always fallback to guest access code
				sipCode = guestAccessCode;
			}
			else {
				// An empty string keeps the length check and concatenation below away from null.
				sipCode = "";
			}
		}
		String accessText = contentView.getResources().getString(AppConfig.instance().guestAccessCodeLabel);
		// Nine-character codes are split into groups of three, e.g. 123456789 becomes 123 456 789
		// under the label; other lengths are appended unchanged.
		if (sipCode.length() == 9) {
			accessText = new StringBuilder(accessText).append(":\n")
					.append(sipCode.substring(0, 3)).append(" ")
					.append(sipCode.substring(3, 6)).append(" ")
					.append(sipCode.substring(6, 9)).toString();
		}
		else {
			accessText = accessText + ":\n" + sipCode;
		}
		final AppPreferences prefs = this.prefs;
		// SIP lines appear only when the chat has its own SIP id: a phone number and an address of
		// the form sipId@domain, both read from preferences with empty defaults.
		if (hasSIP) {
			accessText = new StringBuilder(accessText).append("\n\n")
					.append(contentView.getResources().getString(StringResourceIds.hash_7933b0269394de3a40a8e8088a489638)).append(":\n")
					.append(prefs.getStringSetting(".sip_phone_number", "")).append("\n\n")
					.append(contentView.getResources().getString(StringResourceIds.hash_289946ddcae107271d4b5449844e6590)).append(":\n")
					.append(chat.getSipId()).append("@")
					.append(prefs.getStringSetting(".sip_domain", "")).toString();
		}
		if (hasCode) {
			// The stored template has its {code} placeholder replaced by the URL code, e.g. a
			// template ending in /{code} with URL code ab12 ends in /ab12.
			String url = prefs.getStringSetting(".guest_access_url",	"");
			accessText = new StringBuilder(accessText).append("\n\n")
					.append(contentView.getResources().getString(StringResourceIds.hash_3ab06ac8daf268aa345b197b2da8779a)).toString()
							+ ":\n" + url.replace("{code}", guestAccessUrlCode);
		}
		textView.setText(accessText);
		// Runs after setText so phone numbers in the finished text become tappable.
		Linkify.addLinks(textView, Linkify.PHONE_NUMBERS);
	}

	@Override
	public void dismiss() {
		super.dismiss();

		// Unregistering after the window closes stops the bus from delivering events to a
		// dismissed panel.
		MessageBus.getInstance().removeListener(this, ChatStatusMessage.getType());
	}

	@Override
	public void onEvent(ChatStatusMessage event) {
		Chat chat = event.getChat();
		if (chat == null || this.chat == null)
			return;
		// Events for other chats are ignored; matching relies on Chat.equals.
		if (!chat.equals(this.chat)) {
			// Not for this chat
			return;
		}
		if (event.getEventType() == ChatStatusMessage.EventType.UPDATED) {
			// Posting runs the work on the text view's UI thread rather than on the thread that
			// delivered the event.
			textView.post(new BackgroundTaskRunner(this, 5));
		}
	}
}
