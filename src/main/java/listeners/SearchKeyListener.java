package listeners;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.rensator.messenger.components.MainView;

/**
 * Enter in the main view's search field. The search runs as the text changes, so Enter adds no
 * line and only hides the keyboard once it is released.
 */
public final class SearchKeyListener implements View.OnKeyListener {
    public final MainView mainView;

    public SearchKeyListener(MainView mainView) {
        this.mainView = mainView;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            InputMethodManager mgr = (InputMethodManager) mainView.activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mgr != null) {
                mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        return true;
    }
}
