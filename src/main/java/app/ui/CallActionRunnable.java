/*
 * Runs one of several call-screen UI actions on a CallActivity, chosen by the kind number fixed at
 * construction, so one class can serve as many separate Runnables. Each instance is either posted
 * to the activity's handler or run directly. Every branch reads and changes the activity's public
 * fields and views directly, so it expects to run on the thread that owns those views. Kind 0 can
 * repost itself and so forms a retry loop. Kinds 9 and above only swap button icons. Any kind
 * above 15, or a negative one, falls into the default branch.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import app.dialog.DialogUtils;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.components.CallWindowLayout;
import com.rensator.messenger.CallActivity;

public final class CallActionRunnable implements Runnable
{
    /**
     * Selects the branch taken in run and stays the same for the life of the instance.
     */
    public final int kind;
    public final CallActivity activity;

    public CallActionRunnable(final CallActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                // Focus is requested only while the activity is resumed, but the check below runs
                // either way, so a paused activity keeps polling until focus is held.
                if (this.activity.resumed) {
                    final int defaultMode = CallActivity.DEFAULT_MODE;
                    this.activity.acquireAudioFocus();
                }
                if (!this.activity.hasAudioFocus) {
                    // Reposts this same instance after one second, and the loop ends only once
                    // hasAudioFocus is true.
                    this.activity.handler.postDelayed(this, 1000L);
                    break;
                }
                break;
            }
            case 1: {
                if (this.activity.resumed) {
                    final int defaultMode = CallActivity.DEFAULT_MODE;
                    this.activity.showOwnVideoWindow();
                    break;
                }
                break;
            }
            case 2: {
                // An active room clears the placeholder by passing -1. Otherwise a placeholder
                // message is shown over the call window.
                if (this.activity.callSession.isRoomActive()) {
                    this.activity.callWindowLayout.setPlaceholder(-1);
                    break;
                }
                this.activity.callWindowLayout.setPlaceholder(StringResourceIds.hash_68a274606982bc68b879fabdb8ca919e);
                break;
            }
            case 3: {
                // Shows a message, then tears down the call window before finishing the activity.
                DialogUtils.showMessage(this.activity, StringResourceIds.hash_a13373f9c88793f0a5a5272ca851bba1, false, true);
                this.activity.callWindowLayout.setPlaceholder(-1);
                final CallWindowLayout layout = this.activity.callWindowLayout;
                // The layout is released before its stream views and child views are dropped. The
                // placeholder view is then left visible until finish takes effect.
                layout.release();
                layout.streamViews.clear();
                layout.streamContainer.removeAllViews();
                layout.placeholderView.setVisibility(View.VISIBLE);
                this.activity.finish();
                break;
            }
            case 4: {
                DialogUtils.showMessage(this.activity, StringResourceIds.hash_2dd44c28a7bf259ce1a16c267f53c6c9, true, true);
                break;
            }
            case 5: {
                DialogUtils.showMessage(this.activity, StringResourceIds.hash_80d548e0330299262ba61d9c8d047ca6, true, true);
                break;
            }
            case 6: {
                // If any of the three views is missing, nothing changes.
                if (this.activity.callWindowLayout != null && this.activity.chatSubjectView != null && this.activity.bottomLayout != null) {
                    final int mode = this.activity.callWindowLayout.getMode();
                    // Modes 1 and 2 hide the subject and the bottom bar so the call window has the
                    // screen. Any other mode shows them again.
                    if (mode == 2 || mode == 1) {
                        this.activity.chatSubjectView.setVisibility(View.GONE);
                        this.activity.bottomLayout.setVisibility(View.GONE);
                        break;
                    }
                    this.activity.chatSubjectView.setVisibility(View.VISIBLE);
                    this.activity.bottomLayout.setVisibility(View.VISIBLE);
                    break;
                }
                break;
            }
            case 7: {
                // Kinds 7 and 8 do the same thing: the call is ended only when the session has a
                // chat.
                if (this.activity.callSession.hasChat()) {
                    this.activity.callSession.endCall();
                    break;
                }
                break;
            }
            case 8: {
                if (this.activity.callSession.hasChat()) {
                    this.activity.callSession.endCall();
                    break;
                }
                break;
            }
            case 9: {
                // Kinds 9 and 10 set the video button to its active and muted icons. Nothing
                // happens while the button is null.
                if (this.activity.muteVideoButton != null) {
                    this.activity.muteVideoButton.setImageResource(DrawableIds.icon_video_call_white);
                    break;
                }
                break;
            }
            case 10: {
                if (this.activity.muteVideoButton != null) {
                    this.activity.muteVideoButton.setImageResource(DrawableIds.icon_video_mute_white);
                    break;
                }
                break;
            }
            case 11: {
                // Kinds 11 and 12 do the same for the microphone button, with the normal and muted
                // icons.
                if (this.activity.muteAudioButton != null) {
                    this.activity.muteAudioButton.setImageResource(DrawableIds.icon_microphone_white);
                    break;
                }
                break;
            }
            case 12: {
                if (this.activity.muteAudioButton != null) {
                    this.activity.muteAudioButton.setImageResource(DrawableIds.icon_microphone_mute_white);
                    break;
                }
                break;
            }
            case 13: {
                // Kinds 13 and 14 switch the attention request button between its hand-down and
                // hand-up icons.
                if (this.activity.attentionRequestButton != null) {
                    this.activity.attentionRequestButton.setImageResource(DrawableIds.hand_down_icon);
                    break;
                }
                break;
            }
            case 14: {
                if (this.activity.attentionRequestButton != null) {
                    this.activity.attentionRequestButton.setImageResource(DrawableIds.hand_up_icon);
                    break;
                }
                break;
            }
            case 15: {
                // Kind 15 shows the normal background icon, and the default branch below shows the
                // blurred one.
                if (this.activity.virtualBackgroundButton != null) {
                    this.activity.virtualBackgroundButton.setImageResource(DrawableIds.background_normal);
                    break;
                }
                break;
            }
            default: {
                // Reached by every kind not listed above, including 16.
                final ImageView view = this.activity.virtualBackgroundButton;
                if (view != null) {
                    view.setImageResource(DrawableIds.background_blur_blurred);
                    break;
                }
                break;
            }
        }
    }
}
