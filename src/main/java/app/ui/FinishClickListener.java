/*
 * Shared close handler. The action code picks which activity class the target is cast to, and a
 * code that does not match the target's real class throws ClassCastException. Every code finishes
 * its activity except 4.
 */
package app.ui;

import t1.BaseActivity;
import android.view.View;

import com.rensator.messenger.AboutActivity;
import com.rensator.messenger.ChatActivity;
import com.rensator.messenger.ChatsActivity;
import com.rensator.messenger.EditProfileActivity;
import com.rensator.messenger.PinActivity;
import com.rensator.messenger.QRCodeActivity;
import com.rensator.messenger.ViewMediaActivity;
import com.rensator.messenger.VoicePlaybackActivity;
import com.rensator.messenger.WhiteboardActivity;

public final class FinishClickListener implements View.OnClickListener {
	public final BaseActivity target;
	public final int action;

	public FinishClickListener(BaseActivity target, int action) {
		this.action = action;
		this.target = target;
	}

	@Override
	public final void onClick(View view) {
		switch (this.action) {
			case 0:
				((AboutActivity) this.target).finish();
				break;
			case 1:
				((ChatActivity) this.target).finish();
				break;
			case 2:
				((ChatsActivity) this.target).finish();
				break;
			case 3:
				((EditProfileActivity) this.target).finish();
				break;
			// Code 4 keeps the screen open; it clears the typed PIN to an empty string and resets
			// the entry view to zero digits.
			case 4:
				((PinActivity) this.target).pinCode = "";
				((PinActivity) this.target).pinEntryView.setEnteredLength(0);
				break;
			case 5:
				((QRCodeActivity) this.target).finish();
				break;
			case 6:
				((ViewMediaActivity) this.target).finish();
				break;
			case 7:
				((VoicePlaybackActivity) this.target).finish();
				break;
			// Any code outside 0 to 7, including negatives, treats the target as a
			// WhiteboardActivity.
			default:
				((WhiteboardActivity) this.target).finish();
		}

	}
}
