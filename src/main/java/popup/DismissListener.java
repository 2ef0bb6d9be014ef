package popup;

import android.widget.PopupWindow;

import app.ui2.DispatchTask;
import app.ui2.MainViewClickListener;
import app.ui2.PanelPopup;

import com.rensator.messenger.components.MainView;

import java.util.ArrayList;

/**
 * Closes a main view popup. Action 2 is the status panel: a picked status is sent off the UI
 * thread (DispatchTask action 2). Any other action is the search filter panel: confirmed filters
 * become the searched kinds and the search runs again. Either popup is dropped, as dismissing it
 * recycles its views.
 */
public final class DismissListener implements PopupWindow.OnDismissListener {

    public final int action;
    public final MainViewClickListener owner;

    public DismissListener(MainViewClickListener owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onDismiss() {
        MainView mainView = owner.mainView;
        switch (action) {
            case 2:
                if (mainView.primaryAdapter != null) {
                    if (mainView.primaryAdapter.getPanelShownFlag()) {
                        new Thread(new DispatchTask(2, this, PanelPopup.selectedStatus)).start();
                    }
                    mainView.activityContext.popupWindows.remove(mainView.primaryAdapter);
                    mainView.primaryAdapter = null;
                }
                return;
            default:
                if (mainView.secondaryAdapter != null) {
                    if (mainView.secondaryAdapter.getPanelShownFlag()) {
                        mainView.availableChatTypes = new ArrayList<>(PanelPopup.selectedFilters);
                        if (mainView.searchText != null) {
                            MainView.loadChatList(mainView, true);
                        }
                    }
                    mainView.activityContext.popupWindows.remove(mainView.secondaryAdapter);
                    mainView.secondaryAdapter = null;
                }
                return;
        }
    }
}
