package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.rensator.android.library.StringResourceIds;

/**
 * Messages to the user: a message dialog with one button that only dismisses it, or a toast.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * A dialog with the message and an OK button that only dismisses it. A screen that is gone
     * shows nothing.
     */
    public static void showMessage(Context context, int messageId) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setNeutralButton(StringResourceIds.hash_533d33b04e4b9c4bcb01fd095fc402e1, null)
                .setCancelable(true)
                .create();
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // The window of the screen is no longer there
        }
    }

    public static void showMessage(Context context, int messageId, boolean longDuration, boolean hideKeyboard) {
        showMessage(context, context.getResources().getString(messageId), longDuration, hideKeyboard);
    }

    /**
     * A toast, which outlives the screen that shows it, so a caller may finish right after.
     * longDuration shows it for the long toast time; hideKeyboard first closes the soft keyboard
     * of an activity, so the toast is not hidden behind it.
     */
    public static void showMessage(Context context, String text, boolean longDuration, boolean hideKeyboard) {
        if (hideKeyboard && context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
        Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * A short toast.
     */
    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }
}
