/*
 * Runs one of five jobs on a BaseActivity, picked by mode. Mode 0 schedules a connection stop,
 * updates PIN timing for ordinary screens and posts a UiActionTask 60 s later. Mode 2 sets window
 * flags and, when the status bar colour differs from a darkened theme colour, schedules a
 * UiActionTask mode 2 one second later. Modes 1 and 3 each call a single activity method, and any
 * other mode reconnects the library controller. The task keeps no state of its own; what it shares
 * lives in fields of the activity.
 */
package app.ui;

import t1.BaseActivity;
import android.view.Window;

import app.text.TextUtil;
import com.rensator.messenger.CallNotifyActivity;
import com.rensator.messenger.PinActivity;
import com.rensator.messenger.RootActivity;
import com.rensator.messenger.services.ChatService;

/**
 * Runnable whose mode picks one maintenance job for a BaseActivity; modes 1 and 2 are also used as
 * UiActionTask modes.
 */
public final class ActivityMaintenanceTask implements Runnable {

    public final BaseActivity activity;

    public ActivityMaintenanceTask(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    private final int mode;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ChatService.scheduleConnectionStop(activity);
                // PIN bookkeeping is skipped for PinActivity, auth screens, RootActivity and
                // CallNotifyActivity.
                if (!(activity instanceof PinActivity) && !activity.isAuthScreen() && !(activity instanceof RootActivity) && !(activity instanceof CallNotifyActivity)) {
                    // When ".use_pin" is on and either requirePinAgain is false or the last
                    // authentication is not recent, requirePinAgain is cleared; in every other
                    // case lastAuthTime is set to the current time.
                    if (activity.prefs.getBoolean(".use_pin", false) && (!PinActivity.requirePinAgain || !PinActivity.isRecentlyAuthenticated())) {
                        PinActivity.requirePinAgain = false;
                    } else {
                        boolean wasVisible = PinActivity.isVisible;
                        PinActivity.lastAuthTime = System.currentTimeMillis();
                    }
                }
                // The UiActionTask is created once and reused, and mode 0 posts it again 60 s later
                // on every run.
                if (activity.pendingRunnable == null) {
                    activity.pendingRunnable = new UiActionTask(this, 1);
                }
                // Without a handler nothing is posted, so the 60-second cycle stops.
                if (activity.handler != null) {
                    activity.handler.postDelayed(activity.pendingRunnable, 60000L);
                }
                break;
            case 1:
                activity.requestInAppReview();
                break;
            case 2:
                Window window = activity.getWindow();
                if (window != null) {
                    window.addFlags(Integer.MIN_VALUE);
                    window.clearFlags(67108864);
                    // pendingCounter holds the current status bar colour and retryCount the
                    // target, which is the theme colour from getThemeColorIndex passed through
                    // TextUtil.darkenColor; when the two are equal nothing is scheduled.
                    activity.pendingCounter = window.getStatusBarColor();
                    activity.retryCount = TextUtil.darkenColor(activity.getThemeColorIndex());
                    if (activity.pendingCounter != activity.retryCount) {
                        // The first run creates the mode 2 task; later runs remove the copy
                        // already queued so only one delayed update is pending, and lastUpdateTime
                        // records when it is due, one second from now.
                        if (activity.delayedRunnable == null) {
                            activity.delayedRunnable = new UiActionTask(this, 2);
                        } else {
                            activity.handler.removeCallbacks(activity.delayedRunnable);
                        }
                        activity.lastUpdateTime = System.currentTimeMillis() + 1000L;
                        activity.handler.postDelayed(activity.delayedRunnable, 1000L);
                        break;
                    }
                }
                break;
            case 3:
                activity.showNeedToUpdateMessages();
                break;
            default:
                // Reached for every mode other than 0 to 3.
                activity.libraryController.connect(true);
        }
    }

}
