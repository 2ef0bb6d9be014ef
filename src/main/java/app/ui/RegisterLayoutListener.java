/*
 * Detects the on-screen keyboard on the registration screen after each layout pass and hides
 * haveAccountText while the keyboard is up. The keyboard counts as shown when the content height
 * exceeds the layout height by at least minimumKeyboardHeight. For example, 1800 minus 1100 is
 * 700, which counts as shown when the minimum is 300.
 */
package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import app.media.MediaUtils;
import com.rensator.messenger.RegisterActivity;

public final class RegisterLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final RegisterActivity activity;
    public final RelativeLayout layout;

    public RegisterLayoutListener(final RegisterActivity activity, final RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    public void onGlobalLayout() {
        final RegisterActivity activity = this.activity;
        final boolean b = MediaUtils.getContentHeight(activity) - this.layout.getHeight() >= activity.minimumKeyboardHeight;
        // Only a change of state touches the view, so repeated layout passes with the keyboard in
        // the same state do nothing.
        if (b != activity.keyboardShown) {
            activity.keyboardShown = b;
            if (b) {
                activity.haveAccountText.setVisibility(View.GONE);
            }
            else {
                activity.haveAccountText.setVisibility(View.VISIBLE);
            }
        }
    }
}
