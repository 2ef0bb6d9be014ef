package scroll;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.MainView;

import app.dialog.DialogUtils;
import app.media.MediaUtils;
import app.ui2.HeaderAnimTask;

import common.Holder;

import listeners.ToggleClickListener;

/**
 * Pull to refresh on the main view's chat list. A pull on the "all" pane opens the refresh header,
 * its circle filling up to refreshOverScroll; releasing past it reconnects an offline session, and
 * the header then shrinks back. Reaching the bottom of a chat list loads its next page.
 */
public final class ListScrollCallback implements ToggleClickListener {
    // The callback case the list was given; 7 is the main view's chat list.
    public final int kind;
    public final MainView mainView;

    public ListScrollCallback(MainView mainView, int kind) {
        this.kind = kind;
        this.mainView = mainView;
    }

    @Override
    public void onOverscroll(int offset, int totalOffset) {
        if (totalOffset > 0 && mainView.selectedLeftPane == 0) {
            if (totalOffset > mainView.refreshOverScroll) {
                mainView.chatListView.setHeaderSize(mainView.refreshOverScroll);
                mainView.refreshProgress.setProgress(1.0f);
            } else {
                mainView.chatListView.setHeaderSize(totalOffset);
                mainView.refreshProgress.setProgress(totalOffset / ((float) mainView.refreshOverScroll));
            }
        }
        // The add buttons follow the drag, kept between fully shown and fully hidden.
        mainView.expandedAddHeight += offset;
        if (mainView.expandedAddHeight < 0) {
            mainView.expandedAddHeight = 0;
        } else if (mainView.expandedAddHeight > mainView.addButtonHeight) {
            mainView.expandedAddHeight = mainView.addButtonHeight;
        }
        mainView.addButtonsScroll.scrollTo(0, mainView.expandedAddHeight);
    }

    @Override
    public void onOverscrollReleased(int totalOffset) {
        if (totalOffset >= mainView.refreshOverScroll && mainView.selectedLeftPane == 0) {
            if (MediaUtils.isNetworkAvailable(mainView.activityContext)) {
                new Thread(new HeaderAnimTask(new Holder(mainView), 0)).start();
            } else {
                DialogUtils.showMessage(mainView.activityContext, StringResourceIds.offlineRefreshMessage);
            }
        }
        mainView.post(new HeaderAnimTask(new Holder(mainView), 1));
    }

    @Override
    public void onScrolledToBottom() {
        switch (mainView.leftPaneType) {
            case 1:
            case 2:
            case 3:
                mainView.loadChatsFromServer(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrolledToTop() {
        // The header opens only on an overscroll drag, so reaching the top changes nothing.
    }

    @Override
    public void onScrolledAway(int delta) {
        // Leaving the top drops the drag; the header shrinks on release, so nothing is done here.
    }
}
