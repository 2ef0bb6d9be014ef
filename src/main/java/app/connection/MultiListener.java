/*
 * Routes many unrelated UI and connection callbacks through one object, casting its target to a
 * different type in each method: OverflowMenuPresenter for menu events, ServiceClient for results,
 * AddParticipantsActivity for scrolling, CallActivity for video size and ActionMenuView for
 * dispatch. An instance therefore works only for the callbacks that match its target's type, and
 * any callback that casts to another type throws ClassCastException.
 */
package app.connection;

import androidx.appcompat.widget.ActionMenuView;

import com.rensator.messenger.AddParticipantsActivity;
import com.rensator.messenger.CallActivity;

import chatlist.ChatListListener;
import content.ContentListener;
import dispatch.ResultDispatcher;
import menu.MenuCallback;
import app.task.MenuHelper;
import menu.MenuItemEntry;
import results.ConnectionStatus;
import model.RoomData;
import video.VideoSizeListener;
import app.dispatch.OverflowMenuPresenter;
import listeners.ToggleClickListener;

public final class MultiListener implements ResultListener, MenuCallback, ToggleClickListener, ContentListener, ChatListListener, VideoSizeListener, listeners.CompletionListener {
    public final Object target;

    public MultiListener(Object target){
        this.target = target;
    }

    @Override
    public void onMenuClosed(MenuHelper menuHelper, boolean closeAll) {
        // A submenu entry closes its whole root menu first, then the close is passed to the
        // presenter's callback when one is set.
        if (menuHelper instanceof MenuItemEntry) {
            ((MenuItemEntry)menuHelper).getRootMenu().close(false);
        }
        MenuCallback callback = ((OverflowMenuPresenter)this.target).callback;
        if (callback != null) {
            callback.onMenuClosed(menuHelper, closeAll);
        }
    }

    @Override
    public void onResult(ConnectionStatus status) {
        // Status 0 requests the remote service with the client's scopes. Any other status goes to
        // the failure listener's target, and is ignored when no failure listener is set.
        if(status.statusCode == 0)
            ((ServiceClient)target).getRemoteService(null,((ServiceClient)target).scopes);
        else if(((ServiceClient)target).connectionFailedListener != null)
            ((ResultDispatcher)((ServiceClient)target).connectionFailedListener.target).onConnectionFailed(status);
    }

    @Override
    public void onOverscrollReleased(int state) {
    }

    @Override
    public void onScrolledToBottom() {
        // Reaching the bottom fetches more search results, only for source type 1.
        if (((AddParticipantsActivity)this.target).sourceType == 1) {
            AddParticipantsActivity.startSearch((AddParticipantsActivity) target,false);
        }
    }

    @Override
    public void onOverscroll(int start, int end) {
    }

    @Override
    public void onRoomUpdated(RoomData roomData) {
    }

    @Override
    public void onScrolledAway(int position) {
    }

    @Override
    public boolean onSubMenuOpened(MenuHelper menu) {
        if (menu == null) {
            return false;
        }
        ((OverflowMenuPresenter)this.target).getClass();
        ((MenuItemEntry)menu).item.getClass();
        MenuCallback callback = ((OverflowMenuPresenter)this.target).callback;
        // With no callback, the submenu open is reported as not handled.
        return callback != null && callback.onSubMenuOpened(menu);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Width and height are ignored; the window's aspect comes from the stream view's current
        // frame, and only when both views exist.
        CallActivity callActivity = (CallActivity) target;
        if (callActivity.ownVideoWindow != null && callActivity.ownStreamView != null){
            callActivity.ownVideoWindow.setAspect(callActivity.ownStreamView.getCurrentFrameAspect());
        }
    }

    public void dispatchToListener(){
        // Forwards only when the target's y field is set.
        if (((ActionMenuView)target).y != null)
            ((ActionMenuView)target).y.dispatchToListener();
    }

    @Override
    public void onScrolledToTop() {
    }

    @Override
    public void onComplete(tasks.RoomData task) {
        // Target is ReviewFlowCallback: the review flow has ended and Play core tells nothing more.
    }
}
