/*
 * On each click, posts a call-status message with event type TRY_START_CALL to the shared message
 * bus; the clicked view is not used.
 */
package app.ui2;

import android.view.View;

import com.rensator.android.library.messages.CallStatusMessage;

import app.emoji.MessageBus;

public final class StartCallListener implements View.OnClickListener {
	@Override
	@SuppressWarnings("deprecation")
	public final void onClick(final View v) {
		MessageBus.getInstance().post(new CallStatusMessage(CallStatusMessage.EventType.TRY_START_CALL));
	}
}
