package app.tasks;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.View;

import java.io.IOException;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.CallActivity;
import com.rensator.messenger.RegisterActivity;
import com.rensator.messenger.components.CallAnswerView;
import com.rensator.messenger.components.CustomTextView;

import app.dialog.DialogUtils;
import app.emoji.CallManager;
import app.emoji.PlaybackCompletionHandler;
import app.ui2.FingerprintAuthCallback;
import app.ui2.FingerprintPopup;
import app.ui2.NumberPicker;
import app.ui2.ScrollPostTask;
import app.ui2.ViewUpdateTask;

/**
 * UI step that carries one int. The mode decides what session is and what the value means:
 * 2 CallManager and a call sound type, 3 a CallActivityTask and a message id, 4 a DispatchTask on
 * the RegisterActivity and an API error code, 6 a NumberPicker and a child index, 7 a
 * FingerprintAuthCallback and a fingerprint error id. Built from a CallAnswerView, it fades the
 * hint texts of that view.
 */
public final class AuthErrorRunnable implements Runnable {
    // Asset files of the call sounds 1 (joined), 2 (someone joined) and 3 (someone left).
    public static final String[] CALL_SOUNDS = {"sounds/call_joined.ogg", "sounds/participant_joined.ogg", "sounds/participant_left.ogg"};

    public final int value;
    public final int mode;
    public final Object session;

    public AuthErrorRunnable(final int value, final int mode, final Object session) {
        this.value = value;
        this.mode = mode;
        this.session = session;
    }

    public AuthErrorRunnable(final CallAnswerView view) {
        this(0, 0, view);
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Fades the hint texts in while the circle rests and out while it is dragged,
                // 0x33 alpha a frame.
                final CallAnswerView view = (CallAnswerView) this.session;
                final boolean resting = view.dragY == -1 || view.dragY == view.baseY;
                final int target = resting ? 0xff : 0;
                if (view.textAlpha < target) {
                    view.textAlpha = Math.min(target, view.textAlpha + 0x33);
                } else if (view.textAlpha > target) {
                    view.textAlpha = Math.max(target, view.textAlpha - 0x33);
                }
                view.invalidate();
                if (view.textAlpha != target) {
                    view.postDelayed(this, 16L);
                }
                return;
            }
            case 2: {
                final CallManager manager = (CallManager) this.session;
                if (this.value < 1 || this.value > CALL_SOUNDS.length) {
                    return;
                }
                // A sound still playing is cut off by the new one.
                if (manager.ringtonePlayer != null) {
                    manager.ringtonePlayer.release();
                    manager.ringtonePlayer = null;
                }
                final MediaPlayer player = new MediaPlayer();
                try {
                    final AssetFileDescriptor descriptor = manager.assets.openFd(CALL_SOUNDS[this.value - 1]);
                    player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    descriptor.close();
                    // The completion handler releases the player on the call handler.
                    player.setOnCompletionListener(new PlaybackCompletionHandler(this, 0));
                    player.prepare();
                    player.start();
                    manager.ringtonePlayer = player;
                } catch (IOException | IllegalStateException e) {
                    player.release();
                }
                return;
            }
            case 3: {
                final CallActivity activity = ((app.ui.CallActivityTask) this.session).activity;
                DialogUtils.showMessage(activity, this.value, false, true);
                activity.finish();
                return;
            }
            case 4: {
                final RegisterActivity activity = (RegisterActivity) ((app.ui.DispatchTask) this.session).target;
                activity.dismissKeyboardPopup();
                DialogUtils.showMessage(activity, activity.getResources().getString(StringResourceIds.ERROR_DEFAULT).replace("%%error_code%%", String.valueOf(this.value)), false, true);
                return;
            }
            case 6: {
                // The value counts the leading spacer, as getCurrentIndex does.
                final NumberPicker picker = (NumberPicker) this.session;
                final View child = picker.itemContainer.getChildAt(this.value);
                if (child instanceof CustomTextView) {
                    new ScrollPostTask(picker, (CustomTextView) child, 0).run();
                }
                return;
            }
            case 7: {
                // The error is shown for a moment, then the prompt closes (ViewUpdateTask 18).
                final CustomTextView statusText = FingerprintPopup.statusText;
                if (statusText != null) {
                    statusText.setText(statusText.getResources().getString(StringResourceIds.fingerprint_error) + " (" + this.value + ")");
                    statusText.postDelayed(new ViewUpdateTask(this, 18), 1500L);
                } else {
                    ((FingerprintAuthCallback) this.session).dialog.dismiss();
                }
                return;
            }
            default:
                return;
        }
    }
}
